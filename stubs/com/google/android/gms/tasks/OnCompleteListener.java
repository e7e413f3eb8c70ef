/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks): called
 * once the task is complete, whether it succeeded or failed.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
