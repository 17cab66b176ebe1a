/*
 * Binds the main layout, whose root is a DrawerLayout holding the bottom navigation, a discovery
 * view, an overlay view and an included search bar. The search bar's fields are reached through
 * searchLayout, which IncludeSearchBarBinding.bind builds from the view with id search_layout. Two
 * inflate overloads exist; the short one forwards with no parent and no attaching.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.discovery.DiscoveryView;

/** View binding of layout activity_main, written as the view binding generator would. */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull private final DrawerLayout rootView;
    @NonNull public final BottomNavigationView bottomNavigationView;
    @NonNull public final DiscoveryView discovery;
    @NonNull public final DrawerLayout drawerLayout;
    @NonNull public final View overlayView;
    @NonNull public final IncludeSearchBarBinding searchLayout;

    private ActivityMainBinding(@NonNull DrawerLayout rootView) {
        this.rootView = rootView;
        this.bottomNavigationView = rootView.findViewById(R.id.bottom_navigation_view);
        this.discovery = rootView.findViewById(R.id.discovery);
        // drawerLayout and rootView are the same object, so drawer calls can go through either.
        this.drawerLayout = rootView;
        this.overlayView = rootView.findViewById(R.id.overlay_view);
        this.searchLayout = IncludeSearchBarBinding.bind(rootView.findViewById(R.id.search_layout));
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's own root. With true, the parent would
        // be returned, and the DrawerLayout cast would fail on it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching is done by hand after inflation. A true flag needs a non-null parent, or this
        // call throws NullPointerException.
        if (attachToParent) parent.addView(root);
        return new ActivityMainBinding((DrawerLayout) root);
    }
}
