package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnSuccessListener: called with the result of a successful task.
 */
public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
