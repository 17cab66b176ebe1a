/*
 * Runnable that stops the content cards fragment's pull-to-refresh indicator; a null
 * mContentCardsSwipeLayout throws NullPointerException.
 */
package unnamed;

import com.appboy.ui.AppboyContentCardsFragment;

public final class StopRefreshRunnable implements Runnable {

    public final AppboyContentCardsFragment fragment;

    public StopRefreshRunnable(AppboyContentCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.mContentCardsSwipeLayout.setRefreshing(false);
    }
}
