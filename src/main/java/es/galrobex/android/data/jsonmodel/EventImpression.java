/*
 * Gson model for an impression report that is only written to: callers fill it through setters,
 * and Gson turns it into the JSON body sketched in the block comment below. Each Impression in the
 * list becomes one element of "brochures". lat, lng and geolocated are primitives, so they are
 * always emitted, as 0.0 and false when never set, while unset strings and the list stay null.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/*
    Expected JSON output:

 {
     "brochures":[
         {
             "brochure_id":"123_456-xyz7890",
             "page_num":1
         },
         ...
     ],
     "lat":12.345,
     "lng":67.890,
     "geolocated":true,
     "device":"android",
     "adid":"121-232-343",
     "udid":"456-343-456",
     "source":"mall",
     "campaign_id":"someid"
 }
 */

public class EventImpression implements Serializable {

    @SerializedName("brochures") private List<Impression> impressionList;
    @SerializedName("lat") private double latitude;
    @SerializedName("lng") private double longitude;
    @SerializedName("geolocated") private boolean geolocated;
    /**
     * Defaults to "android", so a report built without setDevice still names the platform;
     * setDevice replaces it.
     */
    @SerializedName("device") private String device = "android";
    @SerializedName("adid") private String adid;
    @SerializedName("udid") private String udid;
    @SerializedName("source") private String source;
    @SerializedName("campaign_id") private String campaignId;

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setGeolocated(boolean geolocated) {
        this.geolocated = geolocated;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up
     * when the object is serialized.
     */
    public void setImpressionList(List<Impression> impressionList) {
        this.impressionList = impressionList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
