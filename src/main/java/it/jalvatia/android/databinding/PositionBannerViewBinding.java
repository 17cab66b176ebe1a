/*
 * Exposes the position_banner_view layout's texts and its two buttons, found once in the root
 * LinearLayout after inflation. inflate lets the caller either attach the banner to a parent at
 * once or keep it detached while still using the parent's layout params.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView;

/** View binding of layout position_banner_view, written as the view binding generator would. */
public final class PositionBannerViewBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView title;
    @NonNull public final TextView messageTitle;
    /**
     * message is an app DCSpannableTextView, while the titles are plain TextViews. The implicit
     * cast needs that type at the message id.
     */
    @NonNull public final DCSpannableTextView message;
    @NonNull public final Button button;
    @NonNull public final Button buttonDontAskAgain;

    private PositionBannerViewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.title);
        this.messageTitle = rootView.findViewById(R.id.message_title);
        this.message = rootView.findViewById(R.id.message);
        this.button = rootView.findViewById(R.id.button);
        this.buttonDontAskAgain = rootView.findViewById(R.id.button_dont_ask_again);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PositionBannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params without the view being added. addView then attaches
        // it, and only a non-null parent can take that branch.
        View root = inflater.inflate(R.layout.position_banner_view, parent, false);
        if (attachToParent) parent.addView(root);
        return new PositionBannerViewBinding((LinearLayout) root);
    }
}
