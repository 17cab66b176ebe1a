/*
 * Holds a position and a type string, and isStep tells whether the type equals the STEPS value of
 * GeoSpot.Type.
 */
package es.galrobex.android.data.geospot;

import com.google.android.gms.maps.model.LatLng;

public class OfflineGeofence {
  private LatLng latLng;
  private String type;

  public OfflineGeofence(String type, LatLng latLng) {
    this.type = type;
    this.latLng = latLng;
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public String getType() {
    return type;
  }

  /**
   * Throws NullPointerException when type is null.
   */
  public boolean isStep() {
    return type.equals(GeoSpot.Type.STEPS.toString());
  }

  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  public void setType(String type) {
    this.type = type;
  }
}
