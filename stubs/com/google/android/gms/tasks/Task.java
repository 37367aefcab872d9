// Stand-in for Google Play services' Task (not served here): the stand-in Firebase calls do their
// work at once, so every Task here is already completed with a result. A success listener added to
// it is called at once with that result; a failure listener is never called.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // Runs the listener inside this call on the caller's thread; the real Task posts it to the
        // main thread, even when already complete.
        listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        // Completed successfully: nothing to report.
        return this;
    }
}
