// Stand-in for com.google.android.libraries.places.compat.Place (Places compatibility library, not
// served): the place picked, as PlaceAutocomplete.getPlace reads it from the picker's result.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
