/*
 * Holds the views of the all-stories layout, a ViewPager2 and a loading view, each found by id
 * once from the inflated root. Callers reach them as fields. The constructor is private, so
 * inflate is how a binding is made.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCLoadingView;

/** View binding of layout activity_all_stories, written as the view binding generator would. */
public final class ActivityAllStoriesBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final ViewPager2 viewPager;
    @NonNull public final DCLoadingView loadingView;

    private ActivityAllStoriesBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.loadingView = rootView.findViewById(R.id.loading_view);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAllStoriesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the root gets no layout params from a
        // parent. The cast needs the layout's root to be a FrameLayout.
        return new ActivityAllStoriesBinding((FrameLayout) inflater.inflate(R.layout.activity_all_stories, null, false));
    }
}
