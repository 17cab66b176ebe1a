/*
 * Event subscriber that casts each event to e0 and passes it, with the captured x, to the static
 * x.p; any other event type throws ClassCastException.
 */
package unnamed;

import bo.app.e0;
import bo.app.x;

import com.appboy.events.IEventSubscriber;

public final class RepositoryEventHandler implements IEventSubscriber {
    public final x repository;

    public RepositoryEventHandler(x repository) {
        this.repository = repository;
    }

    @Override
    public final void trigger(Object obj) {
        x.p(this.repository, (e0) obj);
    }
}
