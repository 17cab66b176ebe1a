/*
 * Runnable that, when run, passes its captured p3 and b2 to the static p3.d, so that call can be
 * handed to an executor.
 */
package unnamed;

import bo.app.b2;
import bo.app.p3;

public final class DispatchTask implements Runnable {
    public final p3 repository;
    public final b2 session;

    public DispatchTask(p3 repository, b2 session) {
        this.repository = repository;
        this.session = session;
    }

    @Override
    public final void run() {
        p3.d(this.repository, this.session);
    }
}
