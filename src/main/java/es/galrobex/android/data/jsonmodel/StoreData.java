/*
 * Holds store details that the constructor sets once, with only getters afterwards. Values such as
 * the distance and the combined zip and city arrive as ready-made strings, and nothing is derived
 * here.
 */
package es.galrobex.android.data.jsonmodel;

import java.io.Serializable;

public class StoreData implements Serializable{
    private String mStreet;
    private String mZip;
    private String mCity;
    private String mZipAndCity;
    private String mPrettyDistance;
    private String mId;
    private String mTitle;
    private String mLargeLogoUrl;
    private String mOpeningHours;
    private String mRetailerName;
    private String mTelNumber;


    /**
     * All eleven parameters are Strings, so their order matters and the compiler will not catch a
     * swap. zipAndCity comes before city, and name is stored as the title that getTitle returns.
     */
    public StoreData(String id, String name, String largeLogoUrl, String retailerName, String prettyDistance,
                     String street, String zip, String zipAndCity, String city, String openingHours, String telNumber) {
        mId = id;
        mTitle = name;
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


    public String getCity() {
        return mCity;
    }

    public String getId() {
        return mId;
    }

    public String getLargeLogoUrl() {
        return mLargeLogoUrl;
    }

    public String getOpeningHours() {
        return mOpeningHours;
    }

    public String getPrettyDistance() {
        return mPrettyDistance;
    }

    public String getRetailerName() {
        return mRetailerName;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getTelNumber() {
        return mTelNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getZip() {
        return mZip;
    }

    public String getZipAndCity() {
        return mZipAndCity;
    }
}
