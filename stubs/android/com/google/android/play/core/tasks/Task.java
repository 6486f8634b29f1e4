/*
 * Stands in for com.google.android.play.core.tasks.Task of Google Play Core (in-app updates),
 * which no registry serves. A small replacement written for this project; it holds only what the
 * app calls.
 */
package com.google.android.play.core.tasks;

/**
 * A task that is already complete with a result. Success listeners are called with that result
 * as soon as they are added, on the calling thread.
 */
public class Task<ResultT> {

    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        listener.onSuccess(result);
        return this;
    }
}
