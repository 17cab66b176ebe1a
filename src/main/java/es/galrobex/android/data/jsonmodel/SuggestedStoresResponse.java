/*
 * Gson wrapper whose "retailers" array becomes a list of SuggestedStore, which is null when the
 * key is absent.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SuggestedStoresResponse implements Serializable {
    @SerializedName("retailers") private List<SuggestedStore> suggestedStores;

    public List<SuggestedStore> getSuggestedStores() {
        return suggestedStores;
    }
}
