/*
 * Binds the location_reminder merge layout by inflating its children straight into a given host
 * and wrapping the host itself. The error icon, position text and close icon end up as direct
 * content of the caller's view group.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout location_reminder (a merge layout), written as the view binding generator would. */
public final class LocationReminderBinding implements ViewBinding {
    @NonNull private final ViewGroup rootView;
    @NonNull public final ImageView headerLocationIconError;
    @NonNull public final TextView textPosition;
    @NonNull public final ImageView headerLocationIconClose;

    private LocationReminderBinding(@NonNull ViewGroup rootView) {
        this.rootView = rootView;
        this.headerLocationIconError = rootView.findViewById(R.id.header_location_icon_error);
        this.textPosition = rootView.findViewById(R.id.text_position);
        this.headerLocationIconClose = rootView.findViewById(R.id.header_location_icon_close);
    }

    @Override
    @NonNull
    public ViewGroup getRoot() {
        return rootView;
    }

    @NonNull
    public static LocationReminderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null parent, this inflate call attaches the merged children. Calling it twice
        // on one host adds a second set.
        inflater.inflate(R.layout.location_reminder, parent);
        // The lookups run over the whole host, not just the newly added children.
        return new LocationReminderBinding(parent);
    }
}
