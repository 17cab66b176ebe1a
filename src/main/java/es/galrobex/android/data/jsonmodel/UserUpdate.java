/*
 * Builder-style Gson body for a user update: each setter stores a value and returns this, so calls
 * can be chained, and toString lists every field on its own line. Fields are boxed types, so a
 * value never set stays null, and Gson by default leaves null fields out of the JSON.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserUpdate implements Serializable {

    @SerializedName("deviceToken") private String mDeviceToken;
    @SerializedName("version") private String mVersion;
    @SerializedName("lat") private Long mLatitude;
    @SerializedName("lng") private Long mLongitude;
    @SerializedName("optin") private Boolean mEnableToReceivePush;
    @SerializedName("adid") private String mAdid;


    public UserUpdate setAdid(String adid) {
        mAdid = adid;
        return this;
    }

    public UserUpdate setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
        return this;
    }

    public UserUpdate setVersion(String version) {
        mVersion = version;
        return this;
    }

    /**
     * Coordinates are stored as whole numbers; the long parameter is autoboxed into the Long
     * field.
     */
    public UserUpdate setLatitude(long latitude) {
        mLatitude = latitude;
        return this;
    }

    public UserUpdate setLongitude(long longitude) {
        this.mLongitude = longitude;
        return this;
    }

    public UserUpdate setEnableToReceivePush(boolean enableToReceivePush) {
        mEnableToReceivePush = enableToReceivePush;
        return this;
    }

    @Override
    public String toString() {
        return  "Device token: " + mDeviceToken + "\n" +
                "Adid: " + mAdid + "\n" +
                "Version: " + mVersion + "\n" +
                "Latitude: " + mLatitude + "\n" +
                "Longitude: " + mLongitude + "\n" +
                "OptIn: " + mEnableToReceivePush;
    }
}
