package es.galrobex.android.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for tests that give a location (Robolectric's answers only on the instance a
 * test holds, and the app makes its own): it names the city and country set with {@link #place}.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static Address address;

    /** The city and country code the geocoder finds at any point. */
    public static void place(String city, String countryCode) {
        address = new Address(Locale.getDefault());
        address.setLocality(city);
        address.setCountryCode(countryCode);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (address != null) {
            Address a = new Address(address.getLocale());
            a.setLocality(address.getLocality());
            a.setCountryCode(address.getCountryCode());
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            found.add(a);
        }
        return found;
    }

    @Resetter
    public static void reset() {
        address = null;
    }
}
