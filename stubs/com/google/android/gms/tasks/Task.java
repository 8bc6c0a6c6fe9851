// Stand-in for com.google.android.gms.tasks.Task: every task is complete when made, so a listener runs at once.
package com.google.android.gms.tasks;

import android.app.Activity;

import tasks.TaskResult;
import w3.d_2;
import w3.e_2;
import w3.f_2;
import w3.i_2;

public abstract class Task<T> implements TaskResult<T> {
    private final T result;
    private final Exception exception;

    protected Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public boolean r() {
        return isSuccessful();
    }

    public T getResult() {
        return result;
    }

    public T n() {
        return getResult();
    }

    public Exception getException() {
        return exception;
    }

    public Exception m() {
        return getException();
    }

    @SuppressWarnings("unchecked")
    private i_2<T> self() {
        return (i_2<T>) this;
    }

    public i_2<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return self();
    }

    public i_2<T> d(d_2<T> listener) {
        return addOnCompleteListener(t -> listener.a(self()));
    }

    public i_2<T> b(Activity activity, d_2<T> listener) {
        return d(listener);
    }

    public i_2<T> addOnFailureListener(e_2 listener) {
        if (exception != null) listener.onFailure(exception);
        return self();
    }

    public i_2<T> f(e_2 listener) {
        return addOnFailureListener(listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public i_2<T> h(f_2<? extends T> listener) {
        if (exception == null) ((f_2) listener).b(result);
        return self();
    }

    public <R> i_2<R> j(i_2.Continuation<T, R> continuation) {
        try {
            return Tasks.forResult(continuation.then(self()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
