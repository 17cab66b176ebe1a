/*
 * Holds a retailer's id, name and image URL, which Gson fills from the JSON keys in each
 * @SerializedName. It is Serializable, so the whole object can pass through Java serialization.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A retailer the user can create a loyalty card for (card suggestions and top retailers).
 */
public class CardRetailer implements Serializable {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("imageUrl") private String imageUrl;

    /**
     * A no-argument constructor lets Gson create the object before it sets the fields, and lets
     * code build one with the setters.
     */
    public CardRetailer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
