/*
 * Plain value holder for a store's display data, set once through the constructor and only read
 * afterwards. Its fields are private and have no setters, so an instance does not change after
 * construction.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

public class StoreData implements Serializable {

    private String mId;
    private String mTitle;
    private String mLargeLogoUrl;
    private String mRetailerName;
    private String mPrettyDistance;
    private String mStreet;
    private String mZip;
    private String mZipAndCity;
    private String mCity;
    private String mOpeningHours;
    private String mTelNumber;

    /**
     * All eleven parameters are Strings, so the compiler cannot catch two swapped arguments.
     * Callers must follow this exact order, and the assignments below map them one-to-one. Zip,
     * city and the combined zip-and-city are stored separately, and nothing here keeps them
     * consistent. The same holds for the formatted distance, which is kept as text rather than as
     * a number.
     */
    public StoreData(String id,
                     String title,
                     String largeLogoUrl,
                     String retailerName,
                     String prettyDistance,
                     String street,
                     String zip,
                     String zipAndCity,
                     String city,
                     String openingHours,
                     String telNumber) {

        mId = id;
        mTitle = title;
        mLargeLogoUrl = largeLogoUrl;
        mRetailerName = retailerName;
        mPrettyDistance = prettyDistance;
        mStreet = street;
        mZip = zip;
        mZipAndCity = zipAndCity;
        mCity = city;
        mOpeningHours = openingHours;
        mTelNumber = telNumber;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLargeLogoUrl() {
        return mLargeLogoUrl;
    }

    public String getRetailerName() {
        return mRetailerName;
    }

    public String getPrettyDistance() {
        return mPrettyDistance;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getZip() {
        return mZip;
    }

    public String getZipAndCity() {
        return mZipAndCity;
    }

    public String getCity() {
        return mCity;
    }

    public String getOpeningHours() {
        return mOpeningHours;
    }

    public String getTelNumber() {
        return mTelNumber;
    }
}
