// Stand-in for com.google.firebase.firestore.FirebaseFirestore: an in-memory document store for the process,
// seeded from the JSON file named by the system property firestore.seed ({collection: {docId: {fields}}}).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import com.google.android.gms.tasks.Task;

public class FirebaseFirestore {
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

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    // For tests: empties the store.
    public static void reset() {
        getInstance().docs.clear();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /**
     * One attempt on the calling thread; Firestore retries the function, five attempts by default,
     * when documents it read change.
     */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        Transaction transaction = new Transaction();
        try {
            T result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    // A value as stored: maps, lists, strings, booleans, Long, Double; a Date becomes epoch millis.
    static Object toValue(Object value) {
        return GSON.fromJson(GSON.toJsonTree(value), Object.class);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) {
        Map<String, Object> data = (Map<String, Object>) toValue(object);
        for (Field f : object.getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(ServerTimestamp.class) && data.get(f.getName()) == null) {
                // Local clock millis at write time, where Firestore fills in the server's time as
                // a Timestamp.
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
        // Values of different kinds throw ClassCastException here; Firestore orders mixed types by
        // a fixed type order.
        return ((Comparable<Object>) a).compareTo(b);
    }

    static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }
}
