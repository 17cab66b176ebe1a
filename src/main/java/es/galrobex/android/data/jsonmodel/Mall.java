/*
 * Gson fills every field from the mall JSON by its @SerializedName key; there are only getters, so
 * the values come from deserialization alone.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shopping mall of the malls list (mallGet), with its position and logo.
 */
public class Mall implements Serializable {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("address") private String address;
    @SerializedName("city") private String city;
    @SerializedName("logoUrl") private String logoUrl;
    /**
     * Boxed Double, so a missing lat or lng stays null instead of 0.0; callers must check for null
     * before using the position.
     */
    @SerializedName("lat") private Double lat;
    @SerializedName("lng") private Double lng;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
