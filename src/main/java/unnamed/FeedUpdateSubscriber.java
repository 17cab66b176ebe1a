/*
 * Feed update subscriber that passes each FeedUpdatedEvent and the captured ListView to fragment.a
 * on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.appboy.events.FeedUpdatedEvent;
import com.appboy.events.IEventSubscriber;
import com.appboy.ui.AppboyFeedFragment;

public final class FeedUpdateSubscriber implements IEventSubscriber<FeedUpdatedEvent> {

    public final AppboyFeedFragment fragment;
    public final ListView listView;

    public FeedUpdateSubscriber(AppboyFeedFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public final void trigger(FeedUpdatedEvent event) {
        final Activity activity = fragment.getActivity();
        // A fragment that is not attached returns a null activity, and the update is dropped
        // instead of posted.
        if (activity != null) {

            activity.runOnUiThread(() -> {

                fragment.a(event, listView);

            });

        }
    }
}
