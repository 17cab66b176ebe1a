/*
 * One brochure page view, written as "brochure_id" and "page_num" inside the "brochures" array of
 * EventImpression; it has setters only.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Impression implements Serializable {

    @SerializedName("brochure_id") private String brochureId;
    @SerializedName("page_num") private int pageNum;

    public void setBrochureId(String brochureId) {
        this.brochureId = brochureId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
