/*
 * Gives typed access to the views of the Bluetooth modal layout: an allow button, a skip button
 * and a confirmation text. Each is looked up by id once, when inflate builds the binding. getRoot
 * hands back the LinearLayout they live in.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView;

/** View binding of layout activity_bluetooth_modal, written as the view binding generator would. */
public final class ActivityBluetoothModalBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button allowButton;
    @NonNull public final Button skipButton;
    @NonNull public final DCSpannableTextView confirmText;

    private ActivityBluetoothModalBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.allowButton = rootView.findViewById(R.id.allow_button);
        this.skipButton = rootView.findViewById(R.id.skip_button);
        this.confirmText = rootView.findViewById(R.id.confirm_text);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBluetoothModalBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent; a root of any type other than LinearLayout makes the cast throw
        // ClassCastException.
        return new ActivityBluetoothModalBinding((LinearLayout) inflater.inflate(R.layout.activity_bluetooth_modal, null, false));
    }
}
