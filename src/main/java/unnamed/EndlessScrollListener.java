/*
 * Each scroll of a staggered grid reports its direction. A downward scroll that brings the last
 * visible item within four of the end requests one load. Further requests wait until resume()
 * clears the flag.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Endless scrolling of the old brochure grid: near the end asks once for the next page (until
 * resume()), and reports the scroll direction.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 4;
    private final ScrollCallbacks callbacks;
    private boolean requestPending = false;

    public EndlessScrollListener(Context context, ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public void resume() {
        requestPending = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            callbacks.onScrollDown();
        } else if (dy < 0) {
            callbacks.onScrollUp();
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (dy <= 0 || requestPending || !(manager instanceof StaggeredGridLayoutManager)) {
            return;
        }
        // Each span reports its own last visible position, and the largest one is the grid's last
        // shown item.
        int[] last = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
        int lastVisible = 0;
        for (int position : last) {
            lastVisible = Math.max(lastVisible, position);
        }
        // Example with 20 items: a last visible position of 16 gives 16 + 4 = 20 >= 20, so a load
        // is requested; a position of 15 does not.
        if (lastVisible + VISIBLE_THRESHOLD >= manager.getItemCount()) {
            requestPending = true;
            callbacks.onLoadMore();
        }
    }
}
