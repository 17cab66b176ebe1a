/*
 * Resolves the retailer_details layout after parentless inflation: the root ConstraintLayout, the
 * TabLayout inside the toolbar_layout view, and the ViewPager. The tab strip is reached through
 * the ToolbarLayout holder, which keeps no reference to its own root.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.galrobex.android.R;

/** View binding of layout retailer_details, written as the view binding generator would. */
public final class RetailerDetailsBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final ConstraintLayout container;
    @NonNull public final ToolbarLayout toolbarLayout;
    @NonNull public final ViewPager viewPager;

    private RetailerDetailsBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        // container is the same object as rootView.
        this.container = rootView;
        // The toolbar_layout view is searched first, and tab_layout only inside it.
        this.toolbarLayout = new ToolbarLayout(rootView.findViewById(R.id.toolbar_layout));
        this.viewPager = rootView.findViewById(R.id.view_pager);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RetailerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return new RetailerDetailsBinding((ConstraintLayout) inflater.inflate(R.layout.retailer_details, null, false));
    }

    /** The toolbar with the retailer's tabs. */
    public static final class ToolbarLayout {
        @NonNull public final TabLayout tabLayout;

        ToolbarLayout(@NonNull View root) {
            // root arrives as a plain View, so its element type is not checked, but tab_layout
            // must be a TabLayout for the cast.
            this.tabLayout = root.findViewById(R.id.tab_layout);
        }
    }
}
