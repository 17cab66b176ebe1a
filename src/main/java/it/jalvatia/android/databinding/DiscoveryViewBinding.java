/*
 * Resolves the discovery_view layout's button, holed custom view and message once, and keeps them
 * on a binding whose root is a FrameLayout. inflate builds the tree, attaches it to a parent when
 * asked, and then hands the root to the private constructor.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.discovery.DiscoveryHoledView;

/** View binding of layout discovery_view, written as the view binding generator would. */
public final class DiscoveryViewBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final Button discoveryButton;
    @NonNull public final DiscoveryHoledView discoveryCustomView;
    /**
     * This is the only field marked nullable here, so callers should check it before use.
     */
    @Nullable public final TextView discoveryMessage;

    private DiscoveryViewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.discoveryButton = rootView.findViewById(R.id.discovery_button);
        this.discoveryCustomView = rootView.findViewById(R.id.discovery_custom_view);
        this.discoveryMessage = rootView.findViewById(R.id.discovery_message);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiscoveryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets parent supply the layout params, while the add
        // happens separately afterwards and only when attachToParent is true.
        View root = inflater.inflate(R.layout.discovery_view, parent, false);
        if (attachToParent) parent.addView(root);
        return new DiscoveryViewBinding((FrameLayout) root);
    }
}
