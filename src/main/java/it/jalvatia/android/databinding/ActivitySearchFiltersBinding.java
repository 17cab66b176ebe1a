/*
 * Binds the search filters layout: a RecyclerView of filters, an apply button, an empty state
 * view, and two nested holders. BottomBar holds the reset control and LoadingContainer the loading
 * view. The constructor finds each holder's root view by id, and the holder then searches only
 * inside that view. So reset_button has to lie under bottom_bar, and loading_view under
 * loading_container.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCLoadingView;
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStateView;

/** View binding of layout activity_search_filters, written as the view binding generator would. */
public final class ActivitySearchFiltersBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView filtersRecyclerView;
    @NonNull public final Button applyButton;
    @NonNull public final BottomBar bottomBar;
    @NonNull public final LoadingContainer loadingContainer;
    @NonNull public final EmptyStateView filtersEmptyView;

    private ActivitySearchFiltersBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.filtersRecyclerView = rootView.findViewById(R.id.filters_recycler_view);
        this.applyButton = rootView.findViewById(R.id.apply_button);
        // BottomBar takes any View, so bottom_bar can be of any view type.
        this.bottomBar = new BottomBar(rootView.findViewById(R.id.bottom_bar));
        // The lookup result is cast to FrameLayout for LoadingContainer's parameter, so
        // loading_container has to be a FrameLayout or a ClassCastException follows.
        this.loadingContainer = new LoadingContainer(rootView.findViewById(R.id.loading_container));
        this.filtersEmptyView = rootView.findViewById(R.id.filters_empty_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySearchFiltersBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent; the cast needs a LinearLayout root.
        return new ActivitySearchFiltersBinding((LinearLayout) inflater.inflate(R.layout.activity_search_filters, null, false));
    }

    /** The bar with the reset button. */
    public static final class BottomBar {
        @NonNull public final TextView resetButton;

        BottomBar(@NonNull View root) {
            // Searched only inside the bar's own view, not the whole screen.
            this.resetButton = root.findViewById(R.id.reset_button);
        }
    }

    /** View binding of layout include_loading. */
    public static final class LoadingContainer {
        @NonNull public final DCLoadingView loadingView;

        LoadingContainer(@NonNull FrameLayout root) {
            this.loadingView = root.findViewById(R.id.loading_view);
        }
    }
}
