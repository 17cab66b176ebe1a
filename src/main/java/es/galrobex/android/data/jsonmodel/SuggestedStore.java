/*
 * Gson model of one suggested retailer: the JSON "id" becomes retailerId and "name" becomes name,
 * both public and also exposed by getters.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuggestedStore implements Serializable {

    @SerializedName("id") public String retailerId;
    @SerializedName("name") public String name;

    public String getName() {
        return name;
    }

    public String getRetailerId() {
        return retailerId;
    }
}
