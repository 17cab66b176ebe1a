/*
 * Shared ButterKnife Unbinder whose unbind does nothing and may be called any number of times.
 */
package unnamed;

import butterknife.Unbinder;

public final class NoOpUnbinder implements Unbinder {
    public static final NoOpUnbinder INSTANCE = new NoOpUnbinder();

    @Override
    public final void unbind() {
    }
}
