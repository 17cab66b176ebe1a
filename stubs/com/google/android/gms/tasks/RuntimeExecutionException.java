// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (Google Play services
// tasks): thrown by Task.getResult() when the task failed; its cause is the task's exception.
package com.google.android.gms.tasks;

public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
