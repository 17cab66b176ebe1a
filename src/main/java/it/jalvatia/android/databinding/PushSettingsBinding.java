/*
 * Inflates the push_settings layout with no parent and keeps its root and the RecyclerView found
 * in it. That list still needs a layout manager and an adapter from its caller before it shows
 * items.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout push_settings, written as the view binding generator would. */
public final class PushSettingsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView recyclerView;

    private PushSettingsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PushSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // The root element must be a LinearLayout for the cast, and its layout_ attributes are not
        // applied.
        return new PushSettingsBinding((LinearLayout) inflater.inflate(R.layout.push_settings, null, false));
    }
}
