/*
 * Shared touch listener for the feed that consumes a touch only while the touched view is VISIBLE,
 * and returns false for INVISIBLE or GONE views.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.appboy.ui.AppboyFeedFragment;

public final class VisibilityTouchListener implements View.OnTouchListener {

    public static final VisibilityTouchListener INSTANCE = new VisibilityTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        String unused = AppboyFeedFragment.SAVED_INSTANCE_STATE_KEY_PREVIOUS_VISIBLE_HEAD_CARD_INDEX;
        // This follows the same visibility rule as FeedTouchListener.
        return view.getVisibility() == View.VISIBLE;
    }
}
