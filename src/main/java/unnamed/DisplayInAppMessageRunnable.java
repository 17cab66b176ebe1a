/*
 * Runnable that logs a debug line under the background preparer's tag, then asks the singleton
 * in-app message manager to display the captured message, passing false as the second argument.
 */
package unnamed;

import com.appboy.models.IInAppMessage;
import com.appboy.support.AppboyLogger;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.appboy.ui.inappmessage.BackgroundInAppMessagePreparer;

public final class DisplayInAppMessageRunnable implements Runnable {

    public final IInAppMessage message;

    public DisplayInAppMessageRunnable(IInAppMessage message) {
        this.message = message;
    }

    @Override
    public final void run() {
        IInAppMessage message = this.message;
        AppboyLogger.d(BackgroundInAppMessagePreparer.TAG, "Displaying in-app message.");

        AppboyInAppMessageManager.getInstance().displayInAppMessage(message, false);

    }
}
