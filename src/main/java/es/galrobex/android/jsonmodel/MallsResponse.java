/*
 * Gson wrapper for a response whose "list" key holds Mall objects; the no-argument constructor and
 * the setter let it be built by Gson or by hand.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.galrobex.android.data.jsonmodel.Mall;

public class MallsResponse implements Serializable {

    @Expose
    @SerializedName("list")
    private List<Mall> list;

    public MallsResponse() {
    }

    public List<Mall> getList() {
        return list;
    }

    public void setList(List<Mall> list) {
        this.list = list;
    }
}
