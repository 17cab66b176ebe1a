/*
 * Turns a free-text address into a PlaceInfo on a background thread with the platform Geocoder,
 * asking for one match at most. It passes that place to the callback on the main thread, or null
 * when nothing is found or the lookup fails.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks an address line up with the platform geocoder, off the main thread, and hands the place
 * found (null when none) to the callback.
 */
public class GeocodeTask extends AsyncTask<Void, Void, PlaceInfo> {
    private final Context context;
    private final String address;
    private final ResolvedLocationCallback callback;

    public GeocodeTask(Context context, String address, ResolvedLocationCallback callback) {
        // Keeps only the application context, so the task never holds on to a screen while the
        // lookup runs.
        this.context = context.getApplicationContext();
        this.address = address;
        this.callback = callback;
    }

    static PlaceInfo toPlace(Address address) {
        PlaceInfo place = new PlaceInfo();
        // getMaxAddressLineIndex is -1 when the address has no lines, and then address stays null.
        place.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        // When no locality is set, the sub-admin area stands in as the city.
        place.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        place.countryCode = address.getCountryCode();
        // Latitude and longitude keep their defaults unless both are present.
        if (address.hasLatitude() && address.hasLongitude()) {
            place.latitude = address.getLatitude();
            place.longitude = address.getLongitude();
        }
        return place;
    }

    @Override
    protected PlaceInfo doInBackground(Void... params) {
        // A null address, or a device with no geocoder backend, gives null without a lookup.
        if (address == null || !Geocoder.isPresent()) return null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 1);
            return addresses == null || addresses.isEmpty() ? null : toPlace(addresses.get(0));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PlaceInfo place) {
        callback.onResult(place);
    }
}
