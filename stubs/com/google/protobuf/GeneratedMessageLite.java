// Stand-in for com.google.protobuf.GeneratedMessageLite: default instance registry, builders with copy-on-write
// and message info; no wire format.
package com.google.protobuf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GeneratedMessageLite<M extends GeneratedMessageLite<M, B>, B extends GeneratedMessageLite.Builder<M, B>> {
    private static final Map<Class<?>, Object> DEFAULTS = new ConcurrentHashMap<>();

    public enum MethodToInvoke {
        GET_MEMOIZED_IS_INITIALIZED, SET_MEMOIZED_IS_INITIALIZED, BUILD_MESSAGE_INFO, NEW_MUTABLE_INSTANCE,
        NEW_BUILDER, GET_DEFAULT_INSTANCE, GET_PARSER
    }

    protected abstract Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1);

    protected static <T extends GeneratedMessageLite<?, ?>> void registerDefaultInstance(Class<T> type, T instance) {
        DEFAULTS.put(type, instance);
    }

    @SuppressWarnings("unchecked")
    static <T extends GeneratedMessageLite<?, ?>> T getDefaultInstance(Class<T> type) throws ClassNotFoundException {
        // Loads the class every call and passes ClassNotFoundException on; protobuf loads on a
        // miss and throws IllegalStateException.
        Class.forName(type.getName(), true, type.getClassLoader());
        T instance = (T) DEFAULTS.get(type);
        if (instance == null) {
            throw new IllegalStateException("No default instance for " + type.getName());
        }
        return instance;
    }

    protected static Object newMessageInfo(Object defaultInstance, String info, Object[] objects) {
        return new RawMessageInfo(defaultInstance, info, objects);
    }

    Object buildMessageInfo() {
        return dynamicMethod(MethodToInvoke.BUILD_MESSAGE_INFO, null, null);
    }

    @SuppressWarnings("unchecked")
    protected final B createBuilder() {
        return (B) dynamicMethod(MethodToInvoke.NEW_BUILDER, null, null);
    }

    public static final class RawMessageInfo implements MessageInfo {
        public final Object defaultInstance;
        public final String info;
        public final Object[] objects;

        RawMessageInfo(Object defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }

    public abstract static class Builder<M extends GeneratedMessageLite<M, B>, B extends Builder<M, B>> {
        private final M defaultInstance;
        protected M instance;

        protected Builder(M defaultInstance) {
            this.defaultInstance = defaultInstance;
            instance = defaultInstance;
        }

        // Copies the shared default instance before the first write.
        @SuppressWarnings("unchecked")
        protected final void copyOnWrite() {
            // Copies only the shared default; protobuf copies whenever the instance is no longer
            // mutable, as after build().
            if (instance != defaultInstance) {
                return;
            }
            M copy = (M) instance.dynamicMethod(MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
            try {
                // Shallow reflective field copy; protobuf merges the old instance into the new one
                // through its schema.
                for (Field f : instance.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(copy, f.get(instance));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            instance = copy;
        }
    }

    public static class DefaultInstanceBasedParser<T extends GeneratedMessageLite<T, ?>> implements Parser<T> {
        private final T defaultInstance;

        public DefaultInstanceBasedParser(T defaultInstance) {
            this.defaultInstance = defaultInstance;
        }
    }
}
