/*
 * Carries one spot geofence in two roles: as spot data parsed from the server by Gson, and as a
 * local transition event that GeoSpotUtil sends or stores. The Gson-named fields describe the
 * spot. transition, timeStamp, isOffline and databaseId track one event and its stored copy. The
 * Geofence constructor takes only the request id from the geofence and reads the coordinates back
 * out of its toString text.
 */
package es.galrobex.android.data.geospot;

import com.google.android.gms.location.Geofence;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SpotsGeofence implements Serializable {
  public static final String TRANSITION_DWELL = "ENTER";
  public static final String TRANSITION_ENTER = "INSIDE";
  public static final String TRANSITION_EXIT = "EXIT";

  @SerializedName("distance")
  private float distance;
  @SerializedName("triggerTimeout")
  private int dwellTime;
  @SerializedName("id")
  private String id;
  @SerializedName("lat")
  private double latitude;
  @SerializedName("lng")
  private double longitude;
  @SerializedName("name")
  private String name;
  /**
   * Gson fills radius from the "storeRadious" key and dwellTime from "triggerTimeout", so changing
   * these annotations changes which server values arrive.
   */
  @SerializedName("storeRadious")
  private float radius;

  /**
   * Row id of the stored copy, which GeoSpotUtil passes to removeSpot after a resend succeeds.
   */
  private double databaseId;
  private boolean isOffline;
  private String transition;
  private long timeStamp;

  public SpotsGeofence() {
  }

  public SpotsGeofence(Geofence geofence, String transition) {
    this.id = geofence.getRequestId();
    this.transition = transition;
    // The event time is taken when the object is built, in milliseconds since the epoch.
    this.timeStamp = new Date().getTime();
    setGeofenceLatLng(geofence);
  }

  public SpotsGeofence(String id, String transition, long timeStamp, int dwellTime) {
    setId(id);
    setTransition(transition);
    setTimeStamp(timeStamp);
    setDwellTime(dwellTime);
  }

  private void setGeofenceLatLng(Geofence geofence) {
    // Latitude is the text after the last space of the first comma-separated piece, and longitude
    // is the first space-separated token of the second piece. A toString text laid out differently
    // makes the constructor throw.
    String[] values = geofence.toString().split(",");
    this.latitude = Double.parseDouble(values[0].substring(values[0].lastIndexOf(" ")).trim());
    this.longitude = Double.parseDouble(values[1].trim().split(" ")[0]);
  }

  public double getDatabaseId() {
    return databaseId;
  }

  public float getDistance() {
    return distance;
  }

  public int getDwellTime() {
    return dwellTime;
  }

  public String getId() {
    return id;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getName() {
    return name;
  }

  public float getRadius() {
    return radius;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  public String getTransition() {
    return transition;
  }

  public boolean isOffline() {
    return isOffline;
  }

  public void setDatabaseId(double databaseId) {
    this.databaseId = databaseId;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public void setDwellTime(int dwellTime) {
    this.dwellTime = dwellTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOffline(boolean isOffline) {
    this.isOffline = isOffline;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  public void setTransition(String transition) {
    this.transition = transition;
  }

  @Override
  public String toString() {
    return "id , " + id
        + " , transition , " + transition
        + " , latitude , " + latitude
        + " , longitude , " + longitude
        + " , timestamp , " + timeStamp
        + " , isOffline , " + isOffline;
  }
}
