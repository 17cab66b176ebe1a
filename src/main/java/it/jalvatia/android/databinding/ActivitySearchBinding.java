/*
 * Binds the search layout: an AppCompat SearchView and a FrameLayout container, both in one
 * LinearLayout root. Each is found by id once in the private constructor.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout activity_search, written as the view binding generator would. */
public final class ActivitySearchBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final SearchView searchView;
    @NonNull public final FrameLayout searchFragmentContainer;

    private ActivitySearchBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.searchView = rootView.findViewById(R.id.search_view);
        // The container has no fields of its own in this binding; whatever goes into it is added
        // by the caller.
        this.searchFragmentContainer = rootView.findViewById(R.id.search_fragment_container);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast needs a LinearLayout root, or it throws ClassCastException.
        return new ActivitySearchBinding((LinearLayout) inflater.inflate(R.layout.activity_search, null, false));
    }
}
