/*
 * Gson-mapped location result with an accuracy value, checked against two fixed thresholds;
 * smaller accuracy values pass.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import es.galrobex.android.domain.entities.UserLocation;

public class GoogleApiLocation implements Serializable{

    public static final double ACCEPTED_CITY_ACCURACY = 2000.0;
    public static final double ACCEPTED_COUNTRY_ACCURACY = 1000000.0;

    @SerializedName("location")
    UserLocation location;

    @SerializedName("accuracy")
    double accuracy;

    public UserLocation getLocation() {
        return location;
    }

    public double getAccuracy() {
        return accuracy;
    }

    /**
     * The comparison is strict. An accuracy of exactly 2000.0 fails the city check but passes the
     * country check, which accepts anything under 1000000.0.
     */
    public boolean isAccuracyAcceptedForCity() {
        return accuracy < ACCEPTED_CITY_ACCURACY;
    }

    public boolean isAccuracyAcceptedForCountry() {
        return accuracy < ACCEPTED_COUNTRY_ACCURACY;
    }
}
