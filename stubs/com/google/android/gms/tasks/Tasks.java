// Stand-in for com.google.android.gms.tasks.Tasks: makes finished tasks.
package com.google.android.gms.tasks;

import w3.i_2;

public final class Tasks {
    public static <T> i_2<T> forResult(T result) {
        return new i_2<>(result, null);
    }

    public static <T> i_2<T> forException(Exception e) {
        return new i_2<>(null, e);
    }
}
