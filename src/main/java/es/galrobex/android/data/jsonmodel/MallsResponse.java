/*
 * Gson wrapper for the "list" key of a malls response; @Expose keeps the field even when Gson is
 * set to exclude fields without that annotation.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallsResponse implements Serializable{
    @SerializedName("list") @Expose private List<Mall> list;

    public List<Mall> getList() {
        return list;
    }

    public void setList(List<Mall> list) {
        this.list = list;
    }
}
