// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks, not served here): the producer side of a Task.
package com.huawei.hmf.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return this.task;
    }

    public void setResult(TResult result) {
        this.task.complete(result, null);
    }

    public void setException(Exception exception) {
        this.task.complete(null, exception);
    }
}
