// Stand-in for com.google.android.gms.tasks.Task: every task is complete when made, so a listener runs at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Null for a failed task; Play services throws RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * Activity ignored; Play services drops the listener when the activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<T> addOnSuccessListener(OnSuccessListener<? extends T> listener) {
        if (exception == null) ((OnSuccessListener) listener).onSuccess(result);
        return this;
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        try {
            return Tasks.forResult(continuation.then(this));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
