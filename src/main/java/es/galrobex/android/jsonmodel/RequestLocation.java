/*
 * Gson-mapped wrapper holding WifiAccesPoint entries under the JSON key "wifiAccessPoints"; that
 * key, not the field name, sets the serialized name.
 */
package es.galrobex.android.jsonmodel;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import es.galrobex.android.domain.entities.WifiAccesPoint;

public class RequestLocation {

    @SerializedName("wifiAccessPoints")
    List<WifiAccesPoint> wifiAccesPoints;

    public RequestLocation(List<WifiAccesPoint> wifiAccesPoints) {
        this.wifiAccesPoints = wifiAccesPoints;
    }
}
