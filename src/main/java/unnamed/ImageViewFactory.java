/*
 * View factory for a ViewSwitcher that builds each new child as a plain ImageView using the card
 * view's application context, not the card view's own context.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.appboy.ui.feed.view.BaseFeedCardView;

public final class ImageViewFactory implements ViewSwitcher.ViewFactory {

    public final BaseFeedCardView view;

    public ImageViewFactory(BaseFeedCardView view) {
        this.view = view;
    }

    @Override
    public final View makeView() {
        BaseFeedCardView baseFeedCardView = this.view;
        if (baseFeedCardView != null) {
            return new ImageView(baseFeedCardView.mContext.getApplicationContext());
        }
        // A null card view ends in a NullPointerException.
        throw null;
    }
}
