/*
 * Holds the map filter layout's views: a RecyclerView for the list, a loading view and an empty
 * state view, which share one LinearLayout root. Each is found by id once in the private
 * constructor, which only inflate calls.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCLoadingView;
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStateView;

/** View binding of layout activity_map_filter, written as the view binding generator would. */
public final class ActivityMapFilterBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final DCLoadingView loadingView;
    /**
     * Nothing here switches between list, loading and empty state; the caller sets each view's
     * visibility.
     */
    @NonNull public final EmptyStateView emptyStateView;

    private ActivityMapFilterBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.emptyStateView = rootView.findViewById(R.id.empty_state_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMapFilterBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and casts the root, which has to be a LinearLayout.
        return new ActivityMapFilterBinding((LinearLayout) inflater.inflate(R.layout.activity_map_filter, null, false));
    }
}
