package es.galrobex.android.data.geospot;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One 100 m "step" of the user, sent in the events of a StepsEvent. Offline steps were stored on
 * the device while they could not be sent and are sent again later.
 */
public class StepsGeofence implements Serializable {

  @SerializedName("offline")
  private boolean offline;
  @SerializedName("latitude")
  private double latitude;
  @SerializedName("longitude")
  private double longitude;
  @SerializedName("accuracy")
  private double accuracy;
  @SerializedName("timestamp")
  private long timestamp;

  public boolean isOffline() {
    return offline;
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public double getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(double accuracy) {
    this.accuracy = accuracy;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    return "latitude , " + latitude
        + " , longitude , " + longitude
        + " , accuracy , " + accuracy
        + " , timestamp , " + timestamp
        + " , isOffline , " + offline;
  }
}
