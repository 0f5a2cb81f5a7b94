// Stand-in for Google Play services tasks (not served here): a task that never completes, as without Play services.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<T> {
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return this;
    }
}
