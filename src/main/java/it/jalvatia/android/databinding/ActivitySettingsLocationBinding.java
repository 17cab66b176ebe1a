/*
 * Binds the location settings layout: the predictions list, a loading overlay and three holders.
 * The holders group the search field, the country selector, and the mode, GPS and permission
 * controls. Each holder is built from the whole root rather than from a sub-view, so its ids are
 * searched across the entire layout and have to be unique in it. The constructor fills the plain
 * fields first and then the holders, none of which depends on another.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.CountrySelectorConstraintView;
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView;
import it.jalvatia.android.ui.drawer.location.settingslocation.SettingsLocationAutoCompleteTextView;

/**
 * View binding of layout activity_settings_location, written as the view binding generator would,
 * with its search bar, header and actions parts.
 */
public final class ActivitySettingsLocationBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final FrameLayout content;
    @NonNull public final RecyclerView predictionsList;
    @NonNull public final FrameLayout loadingOverlay;
    @NonNull public final SearchBar searchBar;
    @NonNull public final Header header;
    @NonNull public final Actions actions;

    /** The search field and its clear button. */
    public static final class SearchBar {
        @NonNull public final SettingsLocationAutoCompleteTextView searchField;
        @NonNull public final ImageView clearButton;

        /**
         * Field names differ from the ids: searchField is search_location_field and clearButton is
         * search_location_cancel.
         */
        SearchBar(@NonNull View root) {
            searchField = root.findViewById(R.id.search_location_field);
            clearButton = root.findViewById(R.id.search_location_cancel);
        }
    }

    /** The country the location is set in. */
    public static final class Header {
        @NonNull public final CountrySelectorConstraintView countrySelector;

        /**
         * Found anywhere in the layout, since root is the whole screen.
         */
        Header(@NonNull View root) {
            countrySelector = root.findViewById(R.id.location_settings_country_selector);
        }
    }

    /** The mode switch, the GPS button and the permission panel. */
    public static final class Actions {
        @NonNull public final Button primaryButton;
        @NonNull public final Button secondaryButton;
        @NonNull public final LinearLayout permissionPanel;
        @NonNull public final Button permissionButton;
        @NonNull public final DCSpannableTextView permissionDescription;

        Actions(@NonNull View root) {
            // primaryButton is the view with id location_settings_actions_change_mode, and
            // secondaryButton the one with location_settings_actions_gps.
            primaryButton = root.findViewById(R.id.location_settings_actions_change_mode);
            secondaryButton = root.findViewById(R.id.location_settings_actions_gps);
            permissionPanel = root.findViewById(R.id.location_settings_permission_panel);
            permissionButton = root.findViewById(R.id.location_settings_permission_button);
            permissionDescription = root.findViewById(R.id.location_settings_permission_description);
        }
    }

    private ActivitySettingsLocationBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // content is the root itself; both fields refer to the same FrameLayout.
        this.content = rootView;
        this.predictionsList = rootView.findViewById(R.id.location_settings_predictions);
        this.loadingOverlay = rootView.findViewById(R.id.location_settings_loading);
        // Each holder gets the root, not a sub-view, so a holder's lookups see every view in the
        // layout.
        this.searchBar = new SearchBar(rootView);
        this.header = new Header(rootView);
        this.actions = new Actions(rootView);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent; the cast needs a FrameLayout root.
        return new ActivitySettingsLocationBinding((FrameLayout) inflater.inflate(R.layout.activity_settings_location, null, false));
    }
}
