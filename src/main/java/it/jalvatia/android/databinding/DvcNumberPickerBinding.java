/*
 * Gives callers the dvc_number_picker layout's two step buttons and the quantity text as fields,
 * all found once after inflation. The root is a LinearLayout, and inflate can attach it to a
 * parent when asked.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout dvc_number_picker, written as the view binding generator would. */
public final class DvcNumberPickerBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageButton minusButton;
    @NonNull public final TextView quantityText;
    @NonNull public final ImageButton plusButton;

    private DvcNumberPickerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.minusButton = rootView.findViewById(R.id.minus_button);
        this.quantityText = rootView.findViewById(R.id.quantity_text);
        this.plusButton = rootView.findViewById(R.id.plus_button);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DvcNumberPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attach false, so the parent only supplies layout params, and
        // addView then attaches it on request. An attachToParent of true needs a non-null parent,
        // since addView is called on it.
        View root = inflater.inflate(R.layout.dvc_number_picker, parent, false);
        if (attachToParent) parent.addView(root);
        return new DvcNumberPickerBinding((LinearLayout) root);
    }
}
