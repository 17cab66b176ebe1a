/*
 * Runnable that calls the static p4.m on its captured p4 when run.
 */
package unnamed;

import bo.app.p4;

public final class ProcessTask implements Runnable {
    public final p4 repository;

    public ProcessTask(p4 repository) {
        this.repository = repository;
    }

    @Override
    public final void run() {
        p4.m(this.repository);
    }
}
