// Stand-in for com.google.firebase.firestore.FirebaseFirestore: an in-memory document store for the process,
// seeded from the JSON file named by the system property firestore.seed ({collection: {docId: {fields}}}).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import w3.i_2;

public class FirebaseFirestore {
    // Firestore maps a class by its fields even when it extends a collection.
    private static final TypeAdapterFactory BEANS = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (!Collection.class.isAssignableFrom(raw) || raw.getName().startsWith("java")) return null;
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    JsonObject json = new JsonObject();
                    try {
                        for (Field f : fields(raw)) json.add(f.getName(), gson.toJsonTree(f.get(value), f.getGenericType()));
                    } catch (IllegalAccessException e) {
                        throw new JsonParseException(e);
                    }
                    gson.toJson(json, out);
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    JsonObject json = gson.fromJson(in, JsonObject.class);
                    try {
                        T bean = (T) raw.getDeclaredConstructor().newInstance();
                        for (Field f : fields(raw)) {
                            if (json.has(f.getName())) f.set(bean, gson.fromJson(json.get(f.getName()), f.getGenericType()));
                        }
                        return bean;
                    } catch (ReflectiveOperationException e) {
                        throw new JsonParseException(e);
                    }
                }
            };
        }
    };

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    out.value(date.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .registerTypeAdapterFactory(BEANS)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private static FirebaseFirestore instance;
    // full document path (collection/id[/sub/id]) -> fields
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();

    @SuppressWarnings("unchecked")
    private FirebaseFirestore() {
        String seed = System.getProperty("firestore.seed");
        if (seed == null) return;
        try (Reader in = Files.newBufferedReader(Paths.get(seed))) {
            Map<String, Map<String, Map<String, Object>>> collections = GSON.fromJson(in, Map.class);
            collections.forEach((c, ds) -> ds.forEach((id, d) -> docs.put(c + "/" + id, d)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FirebaseFirestore g() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public static FirebaseFirestore getInstance() {
        return g();
    }

    // For tests: empties the store.
    public static void reset() {
        g().docs.clear();
    }

    public CollectionReference c(String path) {
        return new CollectionReference(this, path);
    }

    public CollectionReference collection(String path) {
        return c(path);
    }

    public <T> i_2<T> m(Transaction.Function<T> function) {
        Transaction transaction = new Transaction();
        try {
            T result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    // A value as stored: maps, lists, strings, booleans, Long, Double; a Date becomes epoch millis.
    static Object toValue(Object value) {
        return GSON.fromJson(GSON.toJsonTree(value), Object.class);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) {
        Map<String, Object> data = (Map<String, Object>) toValue(object);
        for (Field f : object.getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(b0_2.class) && data.get(f.getName()) == null) {
                data.put(f.getName(), System.currentTimeMillis());
            }
        }
        return data;
    }

    static Object get(Map<String, Object> data, String path) {
        Object value = data;
        for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    @SuppressWarnings("unchecked")
    static void set(Map<String, Object> data, String path, Object value) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = data.get(keys[i]);
            if (!(next instanceof Map)) data.put(keys[i], next = new LinkedHashMap<String, Object>());
            data = (Map<String, Object>) next;
        }
        data.put(keys[keys.length - 1], toValue(value));
    }

    // Numbers compare by value whatever their Java type.
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }
}
