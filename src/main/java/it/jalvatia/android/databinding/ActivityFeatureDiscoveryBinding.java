/*
 * Binds the feature discovery layout in two levels: the outer FrameLayout, and a Content holder
 * for the artwork, message, buttons and spacer. Content's views sit inside the view with id
 * feature_discovery_content. The outer binding builds Content from that view, and Content then
 * searches only its subtree. So the ids of its seven views have to sit under that container. Three
 * buttons, negative, positive and never, are exposed; what each does is left to the caller.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView;

/** View binding of layout activity_feature_discovery, written as the view binding generator would; its content gets a binding of its own. */
public final class ActivityFeatureDiscoveryBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final FrameLayout featureDiscoveryContainer;
    @NonNull public final Content featureDiscoveryContent;

    private ActivityFeatureDiscoveryBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The container is the root itself, so both fields refer to one FrameLayout.
        this.featureDiscoveryContainer = rootView;
        // The layout has to contain feature_discovery_content. If it is missing, Content gets null
        // and its first findViewById throws.
        this.featureDiscoveryContent = new Content(rootView.findViewById(R.id.feature_discovery_content));
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeatureDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent leaves the root's layout_ attributes unapplied until it is
        // added somewhere. The cast needs a FrameLayout root.
        return new ActivityFeatureDiscoveryBinding((FrameLayout) inflater.inflate(R.layout.activity_feature_discovery, null, false));
    }

    public static final class Content {
        @NonNull public final ImageView featureDiscoveryArtwork;
        @NonNull public final DCSpannableTextView featureDiscoveryMessage;
        @NonNull public final LinearLayout featureDiscoveryButtons;
        @NonNull public final Button featureDiscoveryNegative;
        @NonNull public final View featureDiscoverySpacer;
        @NonNull public final Button featureDiscoveryPositive;
        @NonNull public final Button featureDiscoveryNever;

        /**
         * Package-private, so only this package builds a Content. Each field is found under root,
         * not in the whole screen.
         */
        Content(@NonNull View root) {
            featureDiscoveryArtwork = root.findViewById(R.id.feature_discovery_artwork);
            featureDiscoveryMessage = root.findViewById(R.id.feature_discovery_message);
            featureDiscoveryButtons = root.findViewById(R.id.feature_discovery_buttons);
            featureDiscoveryNegative = root.findViewById(R.id.feature_discovery_negative);
            featureDiscoverySpacer = root.findViewById(R.id.feature_discovery_spacer);
            featureDiscoveryPositive = root.findViewById(R.id.feature_discovery_positive);
            featureDiscoveryNever = root.findViewById(R.id.feature_discovery_never);
        }
    }
}
