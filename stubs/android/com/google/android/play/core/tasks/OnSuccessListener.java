/*
 * Stands in for com.google.android.play.core.tasks.OnSuccessListener of Google Play Core (in-app
 * updates), which no registry serves. A small replacement written for this project; it holds only
 * what the app calls.
 */
package com.google.android.play.core.tasks;

/**
 * Receives the result of a {@link Task} that finished successfully.
 */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
