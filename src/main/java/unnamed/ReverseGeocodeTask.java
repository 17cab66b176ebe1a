package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a coordinate with the platform geocoder, off the main thread, and hands
 * the place (null when none is found) to the callback.
 */
public class ReverseGeocodeTask extends AsyncTask<Void, Void, PlaceInfo> {
    private final LatLng coords;
    private final ReverseGeocodeCallback callback;

    public ReverseGeocodeTask(LatLng coords, ReverseGeocodeCallback callback) {
        this.coords = coords;
        this.callback = callback;
    }

    @Override
    protected PlaceInfo doInBackground(Void... params) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> addresses = new Geocoder(callback.activity, Locale.getDefault())
                    .getFromLocation(coords.latitude, coords.longitude, 1);
            if (addresses == null || addresses.isEmpty()) return null;
            PlaceInfo place = GeocodeTask.toPlace(addresses.get(0));
            place.latitude = coords.latitude;
            place.longitude = coords.longitude;
            return place;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PlaceInfo place) {
        callback.onResult(place);
    }
}
