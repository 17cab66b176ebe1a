/*
 * Exposes the views of the landing permission layout as fields: artwork, subtitle and description
 * texts, a primary button, a dismiss text and a progress bar. Each is found by id once, when
 * inflate builds the binding. The dismiss control is a spannable text view rather than a Button;
 * like any view, it can still take a click listener.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView;

/** View binding of layout activity_landing_permission, written as the view binding generator would. */
public final class ActivityLandingPermissionBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView artworkImage;
    @NonNull public final DCSpannableTextView subtitleText;
    @NonNull public final DCSpannableTextView descriptionText;
    @NonNull public final Button primaryButton;
    @NonNull public final DCSpannableTextView dismissText;
    @NonNull public final ProgressBar progressBar;

    private ActivityLandingPermissionBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.artworkImage = rootView.findViewById(R.id.artwork_image);
        this.subtitleText = rootView.findViewById(R.id.subtitle_text);
        this.descriptionText = rootView.findViewById(R.id.description_text);
        this.primaryButton = rootView.findViewById(R.id.primary_button);
        this.dismissText = rootView.findViewById(R.id.dismiss_text);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLandingPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast needs activity_landing_permission's root to be a LinearLayout; any other root
        // throws ClassCastException here.
        return new ActivityLandingPermissionBinding((LinearLayout) inflater.inflate(R.layout.activity_landing_permission, null, false));
    }
}
