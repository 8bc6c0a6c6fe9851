// Stand-in for com.google.android.gms.common.internal.Objects: equality, hash code and toString helpers.
package com.google.android.gms.common.internal;

import java.util.Arrays;
import java.util.StringJoiner;

public final class Objects {
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object instance) {
        return new ToStringHelper(instance);
    }

    public static final class ToStringHelper {
        private final StringJoiner fields;

        ToStringHelper(Object instance) {
            fields = new StringJoiner(", ", instance.getClass().getSimpleName() + "{", "}");
        }

        public ToStringHelper add(String name, Object value) {
            fields.add(name + "=" + value);
            return this;
        }

        @Override
        public String toString() {
            return fields.toString();
        }
    }
}
