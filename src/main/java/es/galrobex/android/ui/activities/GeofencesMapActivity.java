package es.galrobex.android.ui.activities;

import android.graphics.Color;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.R;

import unnamed.BaseActivity;
import unnamed.CameraUpdates;
import unnamed.GoogleMapHolder;
import unnamed.MapReadyListener;
import unnamed.MapCircle;
import unnamed.StoreList;

public class GeofencesMapActivity extends BaseActivity implements MapReadyListener {
  //------------------------------------------------------------------------------------------------
  // LOCAL ATTRIBUTES
  //------------------------------------------------------------------------------------------------
  private static LatLng center;
  /**
   * Static state is shared by every instance and outlives the activity. setCenter must run before
   * the map is ready for the centre circle to use its values.
   */
  private static StoreList stores;
  private static GoogleMapHolder map;
  private static double radius;
  //------------------------------------------------------------------------------------------------
  // OVERRIDE METHOD
  //------------------------------------------------------------------------------------------------
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_map);
    ButterKnife.bind(this);
    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    mapFragment.a(this);
  }

  public static void setCenter(LatLng latLng, double radio) {
    center = latLng;
    radius = radio;
  }

  @Override public final void onMapReady(GoogleMapHolder googleMap) {
    map = googleMap;

    // With stores null, nothing is drawn and the camera is not moved, not even for the centre
    // circle.
    if (stores != null) {
      for (int index = 0; index < stores.size(); index++) {
        // Each store gets two circles: one at its store radius and one at its proximity radius.
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.a = stores.get(index).getLatLng();
        circleOptions.b = stores.get(index).getStoreRadius();

        MapCircle circle = map.a(circleOptions);
        circle.a(0x4800FF00);
        circle.a(3.0F);

        CircleOptions circleOptionsArea = new CircleOptions();
        circleOptionsArea.a = stores.get(index).getLatLng();
        circleOptionsArea.b = stores.get(index).getProximityRadius();

        MapCircle circleArea = map.a(circleOptionsArea);
        // The proximity circle has a transparent fill with a thinner stroke.
        circleArea.a(Color.TRANSPARENT);
        circleArea.a(1.0F);
      }
      CircleOptions circleOptions = new CircleOptions();
      circleOptions.a = center;
      circleOptions.b = radius;
      MapCircle circle = map.a(circleOptions);
      circle.a(0x100022FF);

      //Move camera
      map.a(CameraUpdates.a(stores.get(0).getLatLng(), (float) 14));
    }
  }
}
