/*
 * Wraps an already inflated include_web_ad view and keeps the ad container found within it.
 * WebViewBinding creates one this way for its ad_layout child.
 */
package it.jalvatia.android.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout include_web_ad, written as the view binding generator would. */
public final class IncludeWebAdBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final FrameLayout adContainer;

    private IncludeWebAdBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.adContainer = rootView.findViewById(R.id.ad_container);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeWebAdBinding bind(@NonNull View view) {
        // The view must be a FrameLayout; any other type makes the cast throw.
        return new IncludeWebAdBinding((FrameLayout) view);
    }
}
