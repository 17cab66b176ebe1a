/*
 * Shows a Google Map with debug overlays of geofence data, one layer for each check box. The map
 * fragment delivers the map asynchronously; onMapReady stores it in mMap, centres the camera and
 * draws every checked layer. Any check box click clears the whole map and redraws all checked
 * layers from scratch, so a layer is never removed on its own. The layers are store circles with
 * name labels plus an area circle, received spot transitions, numbered step points joined by a
 * route, and offline geofences. Text labels are rendered into bitmaps by getNameMarker, and the
 * historic button passes the activity to GeoSpotHistoric.sendEmail.
 */
package es.galrobex.android.presentation.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import es.galrobex.android.R;
import es.galrobex.android.data.geospot.GeoSpot;
import es.galrobex.android.data.geospot.GeoSpotHistoric;
import es.galrobex.android.data.geospot.GeoSpotMapUtil;
import es.galrobex.android.data.geospot.GeoSpotProvider;
import es.galrobex.android.data.geospot.OfflineGeofence;
import es.galrobex.android.data.geospot.SpotsGeofence;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoSpotMapActivity extends BaseActivity implements OnMapReadyCallback {

    private static final int CAMERA_ZOOM = 14;
    /**
     * Null until onMapReady runs; every drawing helper uses it unchecked and is reached only
     * through drawGeofences, which checks it.
     */
    private GoogleMap mMap;

    @BindView(R.id.check_stores) public CheckBox mStoresCheckbox;
    @BindView(R.id.check_spots) public CheckBox mSpotsCheckbox;
    @BindView(R.id.check_steps) public CheckBox mStepsCheckbox;
    @BindView(R.id.offline) public CheckBox mOfflineCheckbox;


    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofences_map);
        ButterKnife.bind(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, so clicks that arrive before it find mMap still null.
        mapFragment.getMapAsync(this);
    }


    @Override public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng center = null;
        // Prefer the centre of the area geofence; fall back to the user's stored location when
        // none is available.
        Location area = GeoSpotMapUtil.getAreaGeofenceLocation();
        if (area != null) {
            center = new LatLng(area.getLatitude(), area.getLongitude());
        } else {
            UserLocation location = UserLocationUtil.getUserLocation(this);
            center = new LatLng(location.getLatitude(), location.getLongitude());
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, CAMERA_ZOOM));

        drawGeofences();
    }

    //region Check boxes
    @OnClick({ R.id.check_stores, R.id.check_spots, R.id.check_steps,  R.id.offline })
    public void checkClick() {
        // The map may not be ready yet
        if (mMap != null) mMap.clear();
        // Safe to call even when mMap is null, because drawGeofences repeats the check.
        drawGeofences();
    }

    private void drawGeofences() {
        if (mMap != null) {
            if (mStoresCheckbox.isChecked()) drawStores();

            if (mSpotsCheckbox.isChecked()) drawSpots();

            if (mStepsCheckbox.isChecked()) drawSteps();

            if (mOfflineCheckbox.isChecked()) drawOffline();
        }
    }
    //endregion

    //region TEST geofences
    // STORES
    private void drawStores() {
        List<SpotsGeofence> storeGeofences = GeoSpotMapUtil.getStoreGeofences();
        // A null list skips the whole layer, including the area circle; an empty list still draws
        // the area circle.
        if (storeGeofences != null) drawStoreGeofences(storeGeofences);
    }

    private void drawStoreGeofences(List<SpotsGeofence> storeGeofences) {
        for (SpotsGeofence geofence : storeGeofences) {
            LatLng center = new LatLng(geofence.getLatitude(), geofence.getLongitude());

            CircleOptions circleOptions = new CircleOptions().center(center).radius(geofence.getRadius());
            Circle geofenceCircle = mMap.addCircle(circleOptions);
            // ARGB colour: alpha 0x1A (26 of 255, about 10%) over pure green, so overlapping
            // stores stay visible.
            geofenceCircle.setFillColor(0x1A00FF00);
            geofenceCircle.setStrokeWidth(2f);

            String name = geofence.getName().trim();
            // Labels keep at most the first nine characters after trimming, e.g. "  Central Plaza
            // " becomes "Central P".
            if (name.length() > 9) name = name.substring(0, 9);
            mMap.addMarker(getNameMarker(name, center, 11));
        }

        // Get the location of the center of the geofence cloud
        Location centerLocation = GeoSpotMapUtil.getAreaGeofenceLocation();
        // The area circle is drawn as an outline only, with a thicker stroke than the store
        // circles.
        if (centerLocation != null) {
            LatLng center = new LatLng(centerLocation.getLatitude(), centerLocation.getLongitude());
            CircleOptions circleOptions = new CircleOptions().center(center)
                    .radius(GeoSpotMapUtil.getAreaGeofenceRadius()); // In meters
            Circle geofenceCircle = mMap.addCircle(circleOptions);
            geofenceCircle.setFillColor(Color.TRANSPARENT);
            geofenceCircle.setStrokeWidth(4f);
        }
    }


    // SPOTS
    private void drawSpots() {
        List<SpotsGeofence> receivedSpotGeofences = GeoSpotMapUtil.getReceivedSpotGeofences(this);
        if (receivedSpotGeofences != null) drawReceivedStoreGeofences(receivedSpotGeofences);
    }

    private void drawReceivedStoreGeofences(List<SpotsGeofence> receivedSpotGeofences) {
        List<LatLng> spotsVisits = new ArrayList<>();
        List<LatLng> spotsSeen = new ArrayList<>();
        int cont = 0;

        for (SpotsGeofence geofence : receivedSpotGeofences) {
            // Only the exact string "ENTER" counts as a visit; every other transition value goes
            // to the seen branch.
            boolean enter = geofence.getTransition().equals("ENTER");
            LatLng center = new LatLng(geofence.getLatitude(), geofence.getLongitude());
            if (enter) {
                // cont counts only ENTER entries, so for the transitions [EXIT, ENTER, ENTER] the
                // marker titles are "1 - [id]" and "2 - [id]".
                cont++;
                spotsVisits.add(center);
                MarkerOptions markerOptions = new MarkerOptions().position(center)
                        .title(cont + " - [" + geofence.getId() + "]")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                mMap.addMarker(markerOptions);

            } else {
                spotsSeen.add(center);
                CircleOptions circleOptions = new CircleOptions().center(center).radius(25);
                Circle geofenceCircle = mMap.addCircle(circleOptions);
                geofenceCircle.setFillColor(0x99FFAA11);
                geofenceCircle.setStrokeWidth(0f);
            }
        }

        // Each route joins its points in list order: visits as a nearly opaque green line, seen
        // spots as a translucent orange one.
        drawRoute(spotsVisits, 0xEE22CC55);
        drawRoute(spotsSeen, 0x55FFAA11);
    }


    // STEPS
    private void drawSteps() {
        List<SpotsGeofence> stepGeofences = GeoSpotMapUtil.getReceivedStepGeofences(this);
        if (stepGeofences != null) drawReceivedRouteGeofences(stepGeofences);
    }

    private void drawReceivedRouteGeofences(List<SpotsGeofence> receivedStepGeofences) {
        List<LatLng> path = new ArrayList<>();
        int cont = 0;
        for (SpotsGeofence geofence : receivedStepGeofences) {
            // Every step is numbered, so the labels "[ 1 ]", "[ 2 ]" and so on follow the same
            // order as the polyline drawn below.
            cont++;
            LatLng center = new LatLng(geofence.getLatitude(), geofence.getLongitude());
            path.add(center);
            CircleOptions circleOptions = new CircleOptions().center(center).radius(15);
            Circle geofenceCircle = mMap.addCircle(circleOptions);
            geofenceCircle.setFillColor(0xFF2255FF);
            geofenceCircle.setStrokeWidth(0f);

            MarkerOptions spot = getNameMarker("[ " + cont + " ]", center, 16);
            mMap.addMarker(spot);
        }

        drawRoute(path, 0xFF2255FF);
    }


    // OFFLINELY
    private void drawOffline() {
        GeoSpotProvider spotProvider = new GeoSpotProvider(this);
        List<OfflineGeofence> offlineGeofences = spotProvider.getOfflineGeofences();
        if (offlineGeofences != null) drawOfflineGeofences(offlineGeofences);
    }

    private void drawOfflineGeofences(List<OfflineGeofence> offlineGeofences) {
        List<LatLng> path = new ArrayList<>();
        List<LatLng> spots = new ArrayList<>();

        for (OfflineGeofence geofence : offlineGeofences) {
            CircleOptions circleOptions = new CircleOptions().center(geofence.getLatLng()).radius(12);
            // The fill colour depends on isStep, while the route a point joins is chosen
            // separately by comparing getType with the string of GeoSpot.Type.STEPS.
            int color = geofence.isStep() ? 0xFFFF5522 : 0xFFEE4499;
            Circle geofenceCircle = mMap.addCircle(circleOptions);
            geofenceCircle.setFillColor(color);
            geofenceCircle.setStrokeWidth(0f);

            if (geofence.getType().equals(GeoSpot.Type.STEPS.toString())) path.add(geofence.getLatLng());
            else spots.add(geofence.getLatLng());
        }
        drawRoute(path, 0x66FF5522);
        drawRoute(spots, 0x66EE4499);
    }
    //endregion

    private void drawRoute(List<LatLng> path, int color) {
        // A list with fewer than two points produces no visible segment.
        PolylineOptions polylineOptions = new PolylineOptions().addAll(path).color(color).width(9);
        mMap.addPolyline(polylineOptions);

    }

    private MarkerOptions getNameMarker(String text, LatLng location, int size) {

        // The TextView is never shown; it only supplies a Paint already set to the requested text
        // size.
        TextView txtView = new TextView(this);
        txtView.setText(text);
        txtView.setTextSize(size);

        Paint paintText = txtView.getPaint();
        Rect boundsText = new Rect();
        // Measures the tight pixel box of the text, which sets the bitmap size; createBitmap
        // rejects a zero width or height, so the text must contain visible glyphs.
        paintText.getTextBounds(text, 0, txtView.length(), boundsText);
        paintText.setTextAlign(Paint.Align.CENTER);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmpText = Bitmap.createBitmap(boundsText.width(), boundsText.height(), conf);
        Canvas canvasText = new Canvas(bmpText);
        paintText.setColor(0xFF002266); // Text Color
        // With CENTER alignment, x at half the width centres the text; the baseline at height
        // minus bounds.bottom keeps descenders inside. For example, bounds from top -20 to bottom
        // 5 give a height of 25 and a baseline at 20.
        canvasText.drawText(text, canvasText.getWidth() / 2, canvasText.getHeight() - boundsText.bottom, paintText);

        // An anchor of (0.5, 1) puts the bottom centre of the label bitmap on the geofence centre.
        return new MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(bmpText))
                .anchor(0.5f, 1);
    }


    //region Historic records
    @OnClick(R.id.historic)
    public void historicClick() {
        GeoSpotHistoric.sendEmail(this);
    }
    //endregion
}
