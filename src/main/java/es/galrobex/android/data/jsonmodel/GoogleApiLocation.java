/*
 * Gson model of a location lookup result: a UserLocation plus an accuracy value that two threshold
 * checks compare, a tighter one for city use and a looser one for country use.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import es.galrobex.android.domain.entities.UserLocation;

import java.io.Serializable;

public class GoogleApiLocation implements Serializable {
    public static final double ACCEPTED_CITY_ACCURACY = 1200;
    public static final double ACCEPTED_COUNTRY_ACCURACY = 1000000;
    @SerializedName("location") public UserLocation location;
    @SerializedName("accuracy") public double accuracy;

    public GoogleApiLocation() {}

    public double getAccuracy() {
        return accuracy;
    }

    public UserLocation getLocation() {
        return location;
    }

    /**
     * The comparison is strict: an accuracy of exactly 1200 fails, while 1199.9 passes.
     */
    public boolean isAccuracyAcceptedForCity() {
        return accuracy < ACCEPTED_CITY_ACCURACY;
    }

    public boolean isAccuracyAcceptedForCountry() {
        return accuracy < ACCEPTED_COUNTRY_ACCURACY;
    }
}
