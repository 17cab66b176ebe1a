package es.galrobex.android.domain.entities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The city and country of a coordinate, found by reverse geocoding. requestAddress blocks, so it
 * is called off the main thread; until it finds an address, city and country code stay null.
 */
public class ReverseAddress {

    private final Context context;
    private final double latitude;
    private final double longitude;
    private String city;
    private String countryCode;

    public ReverseAddress(Context context, double latitude, double longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Looks the coordinate up with the platform geocoder. With no geocoder, no network or no
     * address for the point, city and country code are left as they were.
     */
    public void requestAddress() {
        if (!Geocoder.isPresent()) return;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                countryCode = address.getCountryCode();
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address for this point
        }
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
