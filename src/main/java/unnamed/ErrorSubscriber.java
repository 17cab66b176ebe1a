/*
 * Event subscriber that casts each event to Throwable and passes it, with the captured x and
 * Semaphore, to the static x.y.
 */
package unnamed;

import bo.app.x;

import com.appboy.events.IEventSubscriber;

import java.util.concurrent.Semaphore;

public final class ErrorSubscriber implements IEventSubscriber {
    public final Semaphore latch;
    public final x repository;

    public ErrorSubscriber(x repository, Semaphore latch) {
        this.repository = repository;
        this.latch = latch;
    }

    @Override
    public final void trigger(Object obj) {
        // An event that is not a Throwable fails here with ClassCastException.
        x.y(this.repository, this.latch, (Throwable) obj);
    }
}
