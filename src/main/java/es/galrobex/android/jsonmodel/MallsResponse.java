package es.galrobex.android.jsonmodel;

import java.io.Serializable;
import java.util.List;

import unnamed.eeb;
import unnamed.eed;

public class MallsResponse implements Serializable {

    @eeb
    @eed(a = "list")
    private List<Mall> list;

    public MallsResponse() {
    }

    public List<Mall> getList() {
        return list;
    }

    /**
     * Stores the given list itself, so later changes to it show through getList.
     */
    public void setList(List<Mall> list) {
        this.list = list;
    }
}
