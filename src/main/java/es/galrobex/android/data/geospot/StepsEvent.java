/*
 * Request body for the steps tracking call, serialized by Gson as "udid" plus an "events" array.
 * The constructor keeps the caller's list itself, so later changes to that list show here.
 */
package es.galrobex.android.data.geospot;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StepsEvent implements Serializable {
  @SerializedName("udid")
  private String udid;
  @SerializedName("events")
  private List<StepsGeofence> events;

  public StepsEvent(String udid, List<StepsGeofence> geofence) {
    this.udid = udid;
    this.events = geofence;
  }

  public List<StepsGeofence> getEvents() {
    return events;
  }

  public String getUdid() {
    return udid;
  }

  public void setEvents(List<StepsGeofence> events) {
    this.events = events;
  }

  public void setUdid(String udid) {
    this.udid = udid;
  }
}
