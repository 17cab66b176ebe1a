/*
 * Gson model for one brochure entry; the JSON "id" key lands in brochureId and is read through
 * getBrochureId.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Catalog implements Serializable{
    @SerializedName("id") private String brochureId;

    public String getBrochureId() {
        return brochureId;
    }
}
