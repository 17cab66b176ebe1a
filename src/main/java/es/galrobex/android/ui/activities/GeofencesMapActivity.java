/*
 * Shows a map of store geofences. Each store gets a filled circle for its store radius and an
 * outlined circle for its proximity radius. An extra circle is drawn at a centre point set earlier
 * through setCenter. Everything is drawn in onMapReady once the map fragment delivers the map
 * asynchronously. The camera then moves to the first store.
 */
package es.galrobex.android.ui.activities;

import android.graphics.Color;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.R;

import unnamed.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import unnamed.StoreList;

public class GeofencesMapActivity extends BaseActivity implements OnMapReadyCallback {
  //------------------------------------------------------------------------------------------------
  // LOCAL ATTRIBUTES
  //------------------------------------------------------------------------------------------------
  private static LatLng center;
  /**
   * Static fields, so values set through setCenter are shared by every instance and persist until
   * overwritten.
   */
  private static StoreList stores;
  private static GoogleMap map;
  private static double radius;
  //------------------------------------------------------------------------------------------------
  // OVERRIDE METHOD
  //------------------------------------------------------------------------------------------------
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_map);
    ButterKnife.bind(this);
    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    mapFragment.getMapAsync(this);
  }

  /**
   * Needs to run before onMapReady for the centre circle to use these values; radio is the radius
   * in metres handed to CircleOptions.
   */
  public static void setCenter(LatLng latLng, double radio) {
    center = latLng;
    radius = radio;
  }

  @Override public final void onMapReady(GoogleMap googleMap) {
    map = googleMap;

    // Without stores nothing is drawn, not even the centre circle, and the camera keeps its
    // default position.
    if (stores != null) {
      for (int index = 0; index < stores.size(); index++) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(stores.get(index).getLatLng());
        circleOptions.radius(stores.get(index).getStoreRadius());

        Circle circle = map.addCircle(circleOptions);
        circle.setFillColor(0x4800FF00);
        circle.setStrokeWidth(3.0F);

        // The second circle outlines the proximity radius with a transparent fill, so the store
        // circle drawn before it stays visible.
        CircleOptions circleOptionsArea = new CircleOptions();
        circleOptionsArea.center(stores.get(index).getLatLng());
        circleOptionsArea.radius(stores.get(index).getProximityRadius());

        Circle circleArea = map.addCircle(circleOptionsArea);
        circleArea.setFillColor(Color.TRANSPARENT);
        circleArea.setStrokeWidth(1.0F);
      }
      CircleOptions circleOptions = new CircleOptions();
      circleOptions.center(center);
      circleOptions.radius(radius);
      Circle circle = map.addCircle(circleOptions);
      circle.setFillColor(0x100022FF);

      //Move camera
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(stores.get(0).getLatLng(), 14));
    }
  }
}
