/*
 * Runnable that restores a content cards fragment from a saved Bundle: it reapplies the
 * RecyclerView layout manager's saved state and gives the saved impressed card IDs back to the
 * card adapter.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.appboy.ui.AppboyContentCardsFragment;

import java.util.ArrayList;

public final class RestoreStateRunnable implements Runnable {

    public final AppboyContentCardsFragment fragment;
    public final Bundle savedState;

    public RestoreStateRunnable(AppboyContentCardsFragment fragment, Bundle savedState) {
        this.fragment = fragment;
        this.savedState = savedState;
    }

    @Override
    public final void run() {
        AppboyContentCardsFragment fragment = this.fragment;
        Bundle savedState = this.savedState;
        if (fragment == null) {
            // Throwing null raises a NullPointerException for a missing fragment, and a null
            // savedState fails the same way on the next line.
            throw null;
        }
        Parcelable savedRecyclerViewState = savedState.getParcelable("LAYOUT_MANAGER_SAVED_INSTANCE_STATE_KEY");
        RecyclerView recyclerView = fragment.mRecyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The layout state is restored only when both the saved Parcelable and a layout
            // manager exist; if either is missing, the current scroll position is kept.
            if (!(savedRecyclerViewState == null || layoutManager == null)) {
                layoutManager.onRestoreInstanceState(savedRecyclerViewState);
            }
        }
        // A missing adapter or a missing ID list leaves the adapter's impressed card IDs as they
        // are.
        if (fragment.mCardAdapter != null) {
            ArrayList<String> impressedCardIds = savedState.getStringArrayList("KNOWN_CARD_IMPRESSIONS_SAVED_INSTANCE_STATE_KEY");
            if (impressedCardIds != null) {
                fragment.mCardAdapter.setImpressedCardIds(impressedCardIds);
            }
        }
    }
}
