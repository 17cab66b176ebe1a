/*
 * Shows one mall on a Google map with a marker and moves the camera to it. The map is fetched
 * lazily by setUpMapIfNeeded, which onActivityCreated, setMall and animateToMallLocation call. The
 * first time getMap returns a map, setupMap registers listeners, sets UI options and adds the
 * marker before the camera jumps to the mall. Clicking the marker's info window opens the Google
 * Maps app at the mall's coordinates, and analytics sessions follow onStart and onStop.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.utils.AnalyticsManager;

public class MallMapFragment extends SupportMapFragment implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Higher zoom means closer in; extra-large screens use 18 and all others use 17.
     */
    private static final int DEFAULT_MAP_ZOOM_TABLET = 18;
    private static final int DEFAULT_MAP_ZOOM_MOBILE = 17;

    private GoogleMap mMap;
    private Mall mMall;

    public MallMapFragment() {

    }

    public MallMapFragment(Mall mall) {
        this.mMall = mall;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        if (mMap == null) {
            // Initializes the Maps classes so factories such as BitmapDescriptorFactory and
            // CameraUpdateFactory can be used before the map is fully set up.
            MapsInitializer.initialize(getActivity());
            setUpMapIfNeeded();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(getActivity());
    }

    /**
     * getMap can return null while the map is not ready; mMap then stays null and the next caller
     * tries again.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setupMap();
                animateToCurrentLocation(false);
            }
        }
    }

    /**
     * Assumes mMap is already non-null; only setUpMapIfNeeded calls it inside this class.
     */
    public void setupMap() {
        // Set map settings
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraChangeListener(this);

        mMap.setMyLocationEnabled(true);
        mMap.setIndoorEnabled(true);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        // With rotation gestures and the compass off, the map stays north-up.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(true);

        // Enable indoor level picker (Mall Floor Picker)
        uiSettings.setIndoorLevelPickerEnabled(true);

        mMap.setOnIndoorStateChangeListener(new GoogleMap.OnIndoorStateChangeListener() {

            @Override
            public void onIndoorLevelActivated(IndoorBuilding building) {
                int activeLevelIndex = building.getActiveLevelIndex();
                @SuppressWarnings("unused")
                IndoorLevel indoorLevel = building.getLevels().get(activeLevelIndex);
            }

            @Override
            public void onIndoorBuildingFocused() {
            }
        });

        // Clearing first means repeated setup leaves exactly one mall marker.
        mMap.clear();

        if (mMall != null) {
            addMallMarker();
        }
    }

    private void addMallMarker() {
        if (mMall != null) {
            Bitmap markerMallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_pin_home);

            LatLng position = mMall.getLatLng();
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerMallBitmap))
                    .title(mMall.getName())
                    .snippet(mMall.getStreet());

            // The returned marker is kept so its info window can be opened right after adding.
            Marker mallMarker = mMap.addMarker(markerOptions);

            // Opens the mall location in Google Maps when the info window is clicked
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The URI takes the form geo:lat,lng?q=street with the street URI-encoded, for
                    // example geo:52.5,13.4?q=Main%20St%201.
                    AnalyticsManager.logEvent("DirectionsToMallClick");
                    marker.showInfoWindow();

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                            .parse(
                                    "geo:" + mMall.getLatLng().latitude + "," + mMall.getLatLng().longitude
                                            + "?q=" + Uri.encode(mMall.getStreet())));
                    // With the package set, only the Google Maps app can receive this intent.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            });

            // Opens the title and street popup without waiting for a tap.
            mallMarker.showInfoWindow();
        }

    }

    /**
     * If this call obtains the map for the first time, setupMap already adds a marker; the clear
     * and re-add that follow still leave exactly one marker before the camera moves.
     */
    public void setMall(Mall mall) {
        mMall = mall;
        setUpMapIfNeeded();
        if (mMap != null) {
            mMap.clear();
            addMallMarker();
            animateToMallLocation();
        }
    }

    /**
     * Moves the camera to the mall location if a mall is set
     *
     * @param shortAnimation unused
     */
    private void animateToCurrentLocation(boolean shortAnimation) {
        if (mMall != null) {
            animateToMallLocation();
        }
    }

    /**
     * Requires mMall to be non-null, since its coordinates are read before any check; moveCamera
     * applies the update at once without animation.
     */
    public void animateToMallLocation() {
        CameraUpdate cameraUpdate = null;

        LatLng latLng = mMall.getLatLng();
        if (latLng != null) {
            LatLng position = new LatLng(latLng.latitude, latLng.longitude);
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, getDefaultZoomForDevice());
        }

        if (cameraUpdate != null) {
            setUpMapIfNeeded();
            if (mMap != null) {
                mMap.moveCamera(cameraUpdate);
            }
        }

    }

    /**
     * An xlarge screen gets 18; large, normal and small screens get 17.
     */
    private int getDefaultZoomForDevice() {
        return isXLargeScreen() ? DEFAULT_MAP_ZOOM_TABLET : DEFAULT_MAP_ZOOM_MOBILE;
    }

    private boolean isXLargeScreen() {
        boolean isXLarge = false;
        // Only the XLARGE size bucket passes the >= test, so large tablets count as mobile here.
        isXLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return isXLarge;
    }

    /**
     * Registered in setupMap through setOnMapLoadedCallback; it takes no action once the map has
     * loaded.
     */
    @Override
    public void onMapLoaded() {
    }

    /**
     * Registered in setupMap as the camera listener; camera movements trigger no action.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

}
