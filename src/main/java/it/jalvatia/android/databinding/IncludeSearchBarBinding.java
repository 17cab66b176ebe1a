/*
 * Wraps an already inflated include_search_bar view and exposes the search button found in it.
 * There is no inflate method here, so the view must come from elsewhere.
 */
package it.jalvatia.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout include_search_bar, written as the view binding generator would. */
public final class IncludeSearchBarBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button searchBar;

    private IncludeSearchBarBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.searchBar = rootView.findViewById(R.id.search_bar);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeSearchBarBinding bind(@NonNull View view) {
        // The passed view becomes the binding's root and must be a LinearLayout, or the cast
        // throws ClassCastException.
        return new IncludeSearchBarBinding((LinearLayout) view);
    }
}
