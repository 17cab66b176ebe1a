/*
 * Immutable holder for three location flags set once by the constructor: whether the location is
 * custom, whether a location is available and whether it lies in the country.
 */
package es.galrobex.android.domain.entities;

public class CurrentLocationData {

    private boolean mIsCustomLocation;
    private boolean mLocationAvailable;
    private boolean mIsLocationInCountry;

    public CurrentLocationData(boolean isCustomLocation, boolean locationAvailable, boolean isLocationInCountry) {
        mIsCustomLocation = isCustomLocation;
        mLocationAvailable = locationAvailable;
        mIsLocationInCountry = isLocationInCountry;
    }

    public boolean isCustomLocation() {
        return mIsCustomLocation;
    }

    public boolean isLocationAvailable() {
        return mLocationAvailable;
    }

    public boolean isLocationInCountry() {
        return mIsLocationInCountry;
    }

}
