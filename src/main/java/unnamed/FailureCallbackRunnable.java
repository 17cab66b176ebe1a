/*
 * Runnable that delivers a failure to a Retrofit Callback, passing the enclosing call (this$0 of
 * the captured wrapper) and the stored throwable to onFailure.
 */
package unnamed;

import retrofit2.Callback;
import retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1;

public final class FailureCallbackRunnable implements Runnable {

    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    public final Callback callback;
    public final Throwable throwable;

    public FailureCallbackRunnable(DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, Callback callback, Throwable throwable) {
        this.call = call;
        this.callback = callback;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        Callback callback = this.callback;
        Throwable throwable = this.throwable;

        // Unlike ResponseCallbackRunnable, this makes no cancellation check and reports the stored
        // throwable as it is.
        callback.onFailure(this.call.this$0, throwable);

    }
}
