// Stand-in for com.google.android.gms.tasks.Continuation: makes a task's result from a finished task.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
