/*
 * Shared touch listener that marks a touch as consumed only while the touched view is VISIBLE; for
 * INVISIBLE or GONE views it returns false, so the event is not consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.appboy.ui.AppboyXamarinFormsFeedFragment;

public final class FeedTouchListener implements View.OnTouchListener {

    public static final FeedTouchListener INSTANCE = new FeedTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = AppboyXamarinFormsFeedFragment.a;
        return view.getVisibility() == View.VISIBLE;
    }
}
