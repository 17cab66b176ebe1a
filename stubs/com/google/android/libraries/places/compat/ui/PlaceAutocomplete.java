// Stand-in for com.google.android.libraries.places.compat.ui.PlaceAutocomplete (Places
// compatibility library, not served). Google's picker activity is not part of this build:
// IntentBuilder.build returns an Intent with action ACTION_AUTOCOMPLETE (extras "mode",
// "type_filter", "country") that no activity of the app answers. Whoever plays the picker (a host
// or test) answers the caller's startActivityForResult with RESULT_OK and
//     PlaceAutocomplete.newResultIntent(name, latLng)
// and getPlace(context, data) then returns that place.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.compat.ui.AUTOCOMPLETE";
    private static final String EXTRA_PLACE_NAME = "place_name";
    private static final String EXTRA_PLACE_LATITUDE = "place_latitude";
    private static final String EXTRA_PLACE_LONGITUDE = "place_longitude";

    private PlaceAutocomplete() {
    }

    /** The result a picker returns for the place named name at latLng. */
    public static Intent newResultIntent(CharSequence name, LatLng latLng) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PLACE_NAME, name);
        data.putExtra(EXTRA_PLACE_LATITUDE, latLng.latitude);
        data.putExtra(EXTRA_PLACE_LONGITUDE, latLng.longitude);
        return data;
    }

    /** The place in a picker result; null if the intent holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_LATITUDE) || !intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
            return null;
        }
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_PLACE_NAME);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public String toString() {
                return "Place{" + name + " " + latLng + "}";
            }
        };
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity) {
            Intent intent = new Intent(ACTION_AUTOCOMPLETE);
            intent.putExtra("mode", mode);
            if (filter != null) {
                intent.putExtra("type_filter", filter.getTypeFilter());
                intent.putExtra("country", filter.getCountry());
            }
            return intent;
        }
    }
}
