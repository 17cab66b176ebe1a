/*
 * Event subscriber that casts each event to h0 and passes it, with the captured x, to the static
 * x.m; any other event type throws ClassCastException.
 */
package unnamed;

import bo.app.h0;
import bo.app.x;

import com.appboy.events.IEventSubscriber;

public final class RepositoryEventForwarder implements IEventSubscriber {
    public final x repository;

    public RepositoryEventForwarder(x repository) {
        this.repository = repository;
    }

    @Override
    public final void trigger(Object obj) {
        x.m(this.repository, (h0) obj);
    }
}
