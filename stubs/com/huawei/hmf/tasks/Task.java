// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks, not served here): the result of an asynchronous
// operation. Listeners are called on the main thread once the task completes; a listener added after
// completion is called (posted) at once.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            if (!this.complete) {
                this.successListeners.add(listener);
                return this;
            }
        }
        if (this.exception == null) {
            postSuccess(listener);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!this.complete) {
                this.failureListeners.add(listener);
                return this;
            }
        }
        if (this.exception != null) {
            postFailure(listener);
        }
        return this;
    }

    void complete(TResult value, Exception error) {
        List<OnSuccessListener<? super TResult>> onSuccess;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = value;
            this.exception = error;
            onSuccess = new ArrayList<>(this.successListeners);
            onFailure = new ArrayList<>(this.failureListeners);
            this.successListeners.clear();
            this.failureListeners.clear();
        }
        if (error == null) {
            for (OnSuccessListener<? super TResult> listener : onSuccess) {
                postSuccess(listener);
            }
        } else {
            for (OnFailureListener listener : onFailure) {
                postFailure(listener);
            }
        }
    }

    private void postSuccess(final OnSuccessListener<? super TResult> listener) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(Task.this.result);
            }
        });
    }

    private void postFailure(final OnFailureListener listener) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(Task.this.exception);
            }
        });
    }
}
