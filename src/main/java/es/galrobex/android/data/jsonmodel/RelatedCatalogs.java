/*
 * Gson model that splits related brochures into two lists by JSON key; either list is null when
 * its key is absent.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RelatedCatalogs implements Serializable{

    /**
     * Filled from "sectorBrochures" and read through getRelatedSectorCatalogs.
     */
    @SerializedName("sectorBrochures") private List<Catalog> relatedCatalogs;
    @SerializedName("retailerBrochures") private List<Catalog> relatedRetailerCatalogs;

    public List<Catalog> getRelatedRetailerCatalogs() {
        return relatedRetailerCatalogs;
    }

    public List<Catalog> getRelatedSectorCatalogs() {
        return relatedCatalogs;
    }
}
