/*
 * Shared runnable that sets DebouncingOnClickListener.a back to true each time it runs.
 */
package unnamed;

import butterknife.internal.DebouncingOnClickListener;

public final class ResetDebounceRunnable implements Runnable {

    public static final ResetDebounceRunnable INSTANCE = new ResetDebounceRunnable();

    @Override
    public final void run() {
        DebouncingOnClickListener.a = true;
    }
}
