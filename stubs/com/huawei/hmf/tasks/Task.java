/*
 * Stand-in for Huawei's task library (com.huawei.hmf.tasks.Task, not served): the outcome of an HMS
 * call, already complete with its result or its failure. A listener added to it is called at once
 * with that outcome; the stand-ins make tasks with fromResult / fromException.
 */
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        return new Task<TResult>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null)
            listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            listener.onFailure(exception);
        return this;
    }
}
