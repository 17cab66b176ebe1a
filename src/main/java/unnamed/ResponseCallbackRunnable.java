/*
 * Runnable that delivers a Retrofit result to a Callback, naming the enclosing call (this$0 of the
 * captured wrapper) as the source.
 */
package unnamed;

import java.io.IOException;

import retrofit2.Callback;
import retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1;
import retrofit2.Response;

public final class ResponseCallbackRunnable implements Runnable {

    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    public final Callback callback;
    public final Response response;

    public ResponseCallbackRunnable(DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, Callback callback, Response response) {
        this.call = call;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        Callback callback = this.callback;
        Response response = this.response;

        // Cancellation is checked when this runs, not when the response arrived, so a call
        // cancelled in between reaches the callback as onFailure with an IOException reading
        // "Canceled" and never as onResponse.
        if (call.this$0.delegate.isCanceled()) {

            callback.onFailure(call.this$0, new IOException("Canceled"));

        } else {

            callback.onResponse(this.call.this$0, response);

        }
    }
}
