/*
 * Analytics event model: setters fill the category, action and screen, up to four extras, and a
 * set of device and location details, all held as strings and mapped to snake_case JSON keys by
 * Gson. setExtras spreads a list over the numbered extra fields by position. toString renders the
 * event as a multi-line readable listing, printing extras only when set and every other field even
 * when null. Only the screen has a getter; the other fields are read by serializing the object or
 * through toString.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EventInternal implements Serializable {

    @SerializedName("category") private String mCategory;
    @SerializedName("action") private String mAction;
    @SerializedName("screen") private String mScreen;
    @SerializedName("extra1") private String mExtra1;
    @SerializedName("extra2") private String mExtra2;
    @SerializedName("extra3") private String mExtra3;
    @SerializedName("extra4") private String mExtra4;
    @SerializedName("extra5") private String mExtra5;
    @SerializedName("timestamp") private String mTimestamp;
    @SerializedName("udid") private String mUdid;
    @SerializedName("language") private String mLanguage;
    @SerializedName("latitude") private String mLatitude;
    @SerializedName("longitude") private String mLongitude;
    @SerializedName("municipality") private String mMunicipality;
    @SerializedName("has_token") private String mHasToken;
    @SerializedName("carrier") private String mCarrier;
    @SerializedName("app_version") private String mAppVersion;
    @SerializedName("network") private String mNetwork;
    @SerializedName("model") private String mModel;
    /**
     * Defaults to "android" and has no setter, so every event carries this value under
     * "device_type"; toString labels it "OS".
     */
    @SerializedName("device_type") private String mDeviceType = "android";
    @SerializedName("os_version") private String mOsVersion;

    public String getScreen() {
        return mScreen;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    /**
     * Position decides the field: index 0 goes to mExtra1 and so on up to index 3 in mExtra4, and
     * later entries match no case and are ignored. A two-item list such as ["a","b"] sets mExtra1
     * and mExtra2 and leaves mExtra3 and mExtra4 as any earlier call set them. extras must not be
     * null, since size() is called on it.
     */
    public void setExtras(List<String> extras) {
        for (int i = 0; i < extras.size(); i++) {
            String currentString = extras.get(i);
            switch (i) {
                case 0:
                    mExtra1 = currentString;
                    break;
                case 1:
                    mExtra2 = currentString;
                    break;
                case 2:
                    mExtra3 = currentString;
                    break;
                case 3:
                    mExtra4 = currentString;
                    break;
            }
        }
    }

    public void setHasToken(String hasToken) {
        mHasToken = hasToken;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public void setMunicipality(String municipality) {
        mMunicipality = municipality;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setScreen(String screen) {
        mScreen = screen;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    public void setUdid(String udid) {
        mUdid = udid;
    }

    @Override
    public String toString() {
        // Extras are appended only when non-null, each on its own line, so an event with only
        // mExtra1 set adds a single "Extra 1: ..." line.
        String extrasList = "";
        if (mExtra1 != null) {
            extrasList += "Extra 1: " + mExtra1 + "\n";
        }
        if (mExtra2 != null) {
            extrasList += "Extra 2: " + mExtra2 + "\n";
        }
        if (mExtra3 != null) {
            extrasList += "Extra 3: " + mExtra3 + "\n";
        }
        if (mExtra4 != null) {
            extrasList += "Extra 4: " + mExtra4 + "\n";
        }
        if (mExtra5 != null) {
            extrasList += "Extra 5: " + mExtra5 + "\n";
        }
        // Unlike the extras, every remaining field is always printed, so an unset one shows as the
        // text "null"; the last line has no trailing newline.
        return  "Internal event fields:\n" +
                "Category: " + mCategory + "\n" +
                "Action: " + mAction + "\n" +
                "Screen: " + mScreen + "\n" +
                extrasList +
                "Date: " + mTimestamp + "\n" +
                "Udid: " + mUdid + "\n" +
                "Language: " + mLanguage + "\n" +
                "Latitude: " + mLatitude + "\n" +
                "Longitude: " + mLongitude + "\n" +
                "Municipality: " + mMunicipality + "\n" +
                "Has token: " + mHasToken + "\n" +
                "Carrier: " + mCarrier + "\n" +
                "App version: " + mAppVersion + "\n" +
                "Network: " + mNetwork + "\n" +
                "Model: " + mModel + "\n" +
                "OS: " + mDeviceType + "\n" +
                "OS version: " + mOsVersion;
    }
}
