/*
 * Binds the leave_review_banner merge layout, whose children go straight into a host view group,
 * so the binding's root is that host rather than a view of the layout. inflate adds the children
 * to the host and then binds. bind alone fits a host whose children are already in place.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import es.galrobex.android.R;

/** View binding of layout leave_review_banner (a merge layout), written as the view binding generator would. */
public final class LeaveReviewBannerBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final CardView cardView;
    @NonNull public final ImageView dismissButton;
    @NonNull public final MaterialButton positiveButton;
    @NonNull public final Button negativeButton;

    private LeaveReviewBannerBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.cardView = rootView.findViewById(R.id.card_view);
        this.dismissButton = rootView.findViewById(R.id.dismiss_button);
        this.positiveButton = rootView.findViewById(R.id.positive_button);
        this.negativeButton = rootView.findViewById(R.id.negative_button);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LeaveReviewBannerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // With a non-null parent, this two-argument inflate attaches the merged children to it, as
        // a merge layout requires.
        inflater.inflate(R.layout.leave_review_banner, parent);
        return bind(parent);
    }

    @NonNull
    public static LeaveReviewBannerBinding bind(@NonNull View view) {
        return new LeaveReviewBannerBinding(view);
    }
}
