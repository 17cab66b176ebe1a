/*
 * Shows one store's position on a Google map. When the map becomes available it is configured and
 * cleared, then given a marker for the current store, and the camera jumps to the store's
 * coordinates. The marker image is read from an on-disk image cache and scaled on a background
 * task. It is added on the main thread only if that store is still the one shown. setStore swaps
 * the store, redraws the marker and recentres the camera, while onStart and onStop open and close
 * an analytics session.
 */
package de.zenrorix.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.ImageCacheManager;

import java.util.concurrent.RejectedExecutionException;

public class MallMapStoreDetailFragment extends SupportMapFragment implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback {
    private static final String TAG = MallMapStoreDetailFragment.class.getSimpleName();

    public static final String EXTRA_BOUNDING_BOX = "extraBoundingBox";

    public static final int LOAD_LIMIT_STORES = 50;

    private static final int DEFAULT_MAP_ZOOM = 18;

    /**
     * Static, so shared by every instance; the only write shown clears it at the end of setupMap.
     */
    private static boolean isLoading = false;

    private Store mStore;

    private GoogleMap mMap;

    /**
     * Cached in onCreate and read by the background marker task to scale the icon to the screen.
     */
    private float mDisplayDensity;

    public MallMapStoreDetailFragment() {
        super();
    }

    /**
     * The store is only kept here; its marker is drawn once the map is obtained and setupMap runs.
     */
    public MallMapStoreDetailFragment(Store store) {
        super();
        this.mStore = store;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // MapsInitializer must run before factory classes such as CameraUpdateFactory and
        // BitmapDescriptorFactory are used; the null check keeps an already obtained map from
        // being configured again.
        if (mMap == null) {
            MapsInitializer.initialize(getActivity());
            setUpMapIfNeeded();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the end call in onStop, so each visible period counts as one analytics
        // session.
        AnalyticsManager.onStartSession(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(getActivity());
    }

    /**
     * Sets up the map if it can be obtained and has not already been instantiated. This ensures
     * that {@link #setupMap()} is only called once {@link #mMap} is not null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setupMap();
                animateToCurrentLocation();
            }
        }
    }

    public void setupMap() {

        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setMyLocationEnabled(true);
        mMap.setIndoorEnabled(false);

        final UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setIndoorLevelPickerEnabled(false);

        // Removes markers left from an earlier setup before the current store's marker is added.
        mMap.clear();

        if (mStore != null) {
            mMap.clear();

            addStoreMarker();
        }

        isLoading = false;
    }

    private void addStoreMarker() {
        if (mStore == null)
            return;
        final Store store = mStore;
        AsyncTask<String, Void, MarkerOptions> markerTask = new AsyncTask<String, Void, MarkerOptions>() {

            @Override
            protected void onPostExecute(MarkerOptions result) {
                super.onPostExecute(result);
                // The identity check drops a result for a store that setStore has since replaced,
                // so a slow load cannot add a stale marker; a null result, meaning missing
                // coordinates or icon, adds nothing.
                if (result != null && store == mStore) {
                    mMap.addMarker(result);
                }
            }

            @Override
            protected MarkerOptions doInBackground(String... params) {
                // get marker
                Bitmap marker;
                // Reads the image bytes from the "marker" cache directory, keyed by the store's
                // marker URL; a cache miss gives null and no new bitmap.
                byte[] data = ImageCacheManager.getByteArray(
                        ImageCacheManager.getCacheDir(MainApplication.getContext(), "marker"),
                        store.getMarkerUrl());
                if (data != null) {
                    marker = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    marker = null;
                }
                if (marker != null) {
                    // Halves in integer pixels, then scales by density: a 101-pixel-wide image at
                    // density 2.0 gives 101 / 2 = 50, times 2.0 = 100 pixels.
                    int sizeW = (int) (marker.getWidth() / 2 * mDisplayDensity);
                    int sizeH = (int) (marker.getHeight() / 2 * mDisplayDensity);
                    marker = Bitmap.createScaledBitmap(marker, sizeW, sizeH, true);
                    // Kept on the store, so if a later cache read misses, the icon from an earlier
                    // run is still used for the marker.
                    store.setRetailerMarker(marker);
                }
                
                return store.getLatitude() != null && store.getLongitude() != null && store.getRetailerMarker() != null ?
                        new MarkerOptions()
                        .position(new LatLng(store.getLatitude(), store.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(store.getRetailerMarker()))
                        .snippet(Integer.toString(store.getId())) : null;
            }
        };
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool lets
        // marker loads run in parallel; a rejected task is dropped and no marker appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                markerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ignored) {
            }

        } else {
            markerTask.execute();
        }
    }

    public void setStore(Store mStore) {
        this.mStore = mStore;
        setUpMapIfNeeded();
        // Markers of the previous store are cleared before the new one loads, then the camera
        // jumps to the new coordinates.
        mMap.clear();
        addStoreMarker();
        animateToStoreLocation();
    }

    private void animateToCurrentLocation() {
        // Moves only when a store is set; otherwise the camera keeps its default position.
        if (mStore != null) {
            animateToStoreLocation();
        }
    }

    /**
     * Does nothing if the store lacks a latitude or a longitude. The camera jumps without
     * animation, at zoom 18.
     */
    private void animateToStoreLocation() {
        LatLng mapLatLng;
        CameraUpdate mapUpdate = null;
        if (mStore.getLatitude() == null || mStore.getLongitude() == null)
            return;
        mapLatLng = new LatLng(mStore.getLatitude(), mStore.getLongitude());
        if (mapLatLng != null) {
            mapUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mapLatLng.latitude,
                    mapLatLng.longitude), DEFAULT_MAP_ZOOM);
        }
        if (mapUpdate != null) {
            setUpMapIfNeeded();
            mMap.moveCamera(mapUpdate);
        }
    }

    /**
     * Both callbacks are registered in setupMap but are empty, so neither map load nor camera
     * movement changes any state.
     */
    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

}
