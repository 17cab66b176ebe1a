/*
 * Click listener for an in-app message view that reports the click to the wrapper's lifecycle
 * listener, along with the wrapper's closer, view and message.
 */
package unnamed;

import android.view.View;

import com.appboy.models.IInAppMessage;
import com.appboy.models.IInAppMessageImmersive;
import com.appboy.ui.inappmessage.DefaultInAppMessageViewWrapper;

public final class InAppMessageClickListener implements View.OnClickListener {

    public final DefaultInAppMessageViewWrapper wrapper;

    public InAppMessageClickListener(DefaultInAppMessageViewWrapper defaultInAppMessageViewWrapper) {
        this.wrapper = defaultInAppMessageViewWrapper;
    }

    @Override
    public final void onClick(View view) {
        DefaultInAppMessageViewWrapper wrapper = this.wrapper;

        IInAppMessage inAppMessage = wrapper.mInAppMessage;
        // An immersive message reports a click on its body only when it has no buttons; with one
        // or more buttons, this listener does nothing.
        if (inAppMessage instanceof IInAppMessageImmersive) {
            if (((IInAppMessageImmersive) inAppMessage).getMessageButtons().isEmpty()) {
                wrapper.mInAppMessageViewLifecycleListener.onClicked(wrapper.mInAppMessageCloser, wrapper.mInAppMessageView, wrapper.mInAppMessage);
            }
        } else {
            // Every message type that is not immersive always reports the click.
            wrapper.mInAppMessageViewLifecycleListener.onClicked(wrapper.mInAppMessageCloser, wrapper.mInAppMessageView, inAppMessage);
        }
    }
}
