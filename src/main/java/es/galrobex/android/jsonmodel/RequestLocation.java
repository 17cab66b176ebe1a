package es.galrobex.android.jsonmodel;

import java.util.List;

import unnamed.eed;
import unnamed.exx;

public class RequestLocation {

    @eed(a = "wifiAccessPoints")
    List<exx> wifiAccesPoints;

    /**
     * Keeps the caller's list rather than a copy.
     */
    public RequestLocation(List<exx> wifiAccesPoints) {
        this.wifiAccesPoints = wifiAccesPoints;
    }
}
