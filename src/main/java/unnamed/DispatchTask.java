package unnamed;

import bo.app.b2;
import bo.app.p3;

/**
 * Runnable that passes the stored repository and session to p3.d when run.
 */
public final class DispatchTask implements Runnable {
    public final p3 repository;
    public final b2 session;

    public DispatchTask(p3 repository2, b2 session2) {
        this.repository = repository2;
        this.session = session2;
    }

    @Override
    public final void run() {
        p3.d(this.repository, this.session);
    }
}
