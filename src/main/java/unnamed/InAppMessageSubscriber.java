/*
 * Subscriber for incoming in-app message events that offers each message to the manager's listener
 * first and queues it on the manager only when the listener returns false.
 */
package unnamed;

import com.appboy.events.IEventSubscriber;
import com.appboy.events.InAppMessageEvent;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

public final class InAppMessageSubscriber implements IEventSubscriber<InAppMessageEvent> {

    public final AppboyInAppMessageManager manager;

    public InAppMessageSubscriber(AppboyInAppMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void trigger(InAppMessageEvent simpleEvent) {
        AppboyInAppMessageManager manager = this.manager;
        // A true return from onInAppMessageReceived skips addInAppMessage completely.
        if (!manager.getInAppMessageManagerListener().onInAppMessageReceived(simpleEvent.getInAppMessage())) {
            manager.addInAppMessage(simpleEvent.getInAppMessage());
        }
    }
}
