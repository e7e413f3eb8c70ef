/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task): the result of an
 * asynchronous call. The stand-ins only hand out tasks that are already complete (see Tasks);
 * listeners are called on the main looper, as the real one calls them.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws a RuntimeException wrapping the failure if the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /**
     * The real task drops the listener when the activity stops; this one calls it on the main
     * looper like the unscoped form.
     */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
