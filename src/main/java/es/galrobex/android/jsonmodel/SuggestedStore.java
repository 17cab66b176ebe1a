/*
 * Gson-mapped id and name pair; SuggestedStoresResponse reads one of these for each entry in its
 * "retailers" list.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SuggestedStore implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
