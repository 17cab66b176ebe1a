// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): the result of an
// asynchronous call. Listeners run on the main thread, always posted, also when the task has
// already completed. The listener variants that take an Activity behave like the plain ones.
// Completed through TaskCompletionSource or made by Tasks.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** Throws IllegalStateException while incomplete and RuntimeExecutionException if it failed. */
    public abstract TResult getResult();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
