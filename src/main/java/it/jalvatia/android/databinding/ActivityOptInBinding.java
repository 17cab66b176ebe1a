/*
 * Binds the opt-in layout, whose FrameLayout root holds a loading view exposed as a field; getRoot
 * returns the root itself.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCLoadingView;

/** View binding of layout activity_opt_in, written as the view binding generator would. */
public final class ActivityOptInBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final DCLoadingView loadingView;

    private ActivityOptInBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The only lookup; any other view in the layout has to be found through getRoot.
        this.loadingView = rootView.findViewById(R.id.loading_view);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOptInBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent; the cast needs a FrameLayout root.
        return new ActivityOptInBinding((FrameLayout) inflater.inflate(R.layout.activity_opt_in, null, false));
    }
}
