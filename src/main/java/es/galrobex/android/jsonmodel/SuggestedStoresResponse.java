/*
 * Gson wrapper that reads the "retailers" JSON array into SuggestedStore objects; the list is null
 * if the key is missing.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SuggestedStoresResponse implements Serializable {

    @SerializedName("retailers")
    private List<SuggestedStore> suggestedStores;

    public List<SuggestedStore> getSuggestedStores() {
        return suggestedStores;
    }
}
