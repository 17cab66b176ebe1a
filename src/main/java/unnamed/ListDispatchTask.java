/*
 * Runnable that passes its captured p3 and list to the static p3.e when run; the list is kept by
 * reference, not copied.
 */
package unnamed;

import bo.app.p3;

import java.util.List;

public final class ListDispatchTask implements Runnable {
    public final List items;
    public final p3 repository;

    public ListDispatchTask(p3 repository, List items) {
        this.repository = repository;
        this.items = items;
    }

    @Override
    public final void run() {
        p3.e(this.repository, this.items);
    }
}
