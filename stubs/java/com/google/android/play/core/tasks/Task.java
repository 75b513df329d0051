package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task: the same finished task as the Play services stand-in, whose
 * listeners it shares.
 */
public class Task<T> extends com.google.android.gms.tasks.Task<T> {

    public Task(boolean successful, T result) {
        super(successful, result);
    }
}
