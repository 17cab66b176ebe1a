/*
 * Serializable holder of one Wi-Fi access point's MAC address and signal strength, which Gson maps
 * from or to the JSON keys macAddress and signalStrength.
 */
package es.galrobex.android.domain.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WifiAccesPoint implements Serializable{

    @SerializedName("macAddress")
    public String mac;

    @SerializedName("signalStrength")
    public String signalStrength;

    public WifiAccesPoint(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

}
