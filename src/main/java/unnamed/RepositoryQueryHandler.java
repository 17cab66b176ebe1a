/*
 * Event subscriber that casts each event to q0 and passes it, with the captured x, to the static
 * x.q; any other event type throws ClassCastException.
 */
package unnamed;

import bo.app.q0;
import bo.app.x;

import com.appboy.events.IEventSubscriber;

public final class RepositoryQueryHandler implements IEventSubscriber {
    public final x repository;

    public RepositoryQueryHandler(x repository) {
        this.repository = repository;
    }

    @Override
    public final void trigger(Object obj) {
        x.q(this.repository, (q0) obj);
    }
}
