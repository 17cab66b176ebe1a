/*
 * Shows a single store on a Google map, downloads its marker icon off the main thread and draws a
 * route from the user's location to it. onActivityCreated requests the map, and onMapReady
 * configures it and moves the camera onto the store. setupMap then schedules
 * StoreMarkersDownloader through getStore, and the downloader adds the marker. Once the map has
 * loaded, or the my-location button is pressed, traceRouteToStore fits the camera. When that
 * animation ends it schedules RouteDrawer, which draws the polyline and calls traceRouteToStore
 * again so the camera refits to the route. mMap stays null until onMapReady, so most entry points
 * do nothing before then.
 */
package es.galrobex.android.presentation.fragment.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.utils.GMapV2Direction;
import es.galrobex.android.presentation.utils.PermissionUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * onCameraChange is registered in setupMap but does nothing, so camera moves trigger no work here.
 */
public class StoreDetailsMapFragment extends SupportMapFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    /**
     * Picked by getDefaultZoomForDevice: an xlarge screen gets 17, every other screen gets 16.
     */
    private static final int DEFAULT_MAP_ZOOM_TABLET = 17;
    private static final int DEFAULT_MAP_ZOOM_MOBILE = 16;

    /**
     * Debounce delay shared by both runnables, so a burst of requests within half a second starts
     * only one task.
     */
    private static final int RELOAD_DELAY_MILLIS = 500;

    /**
     * Pixel padding passed to newLatLngBounds around the fitted area; landscape uses the smaller
     * value because it has less vertical room.
     */
    private static final int LANDSCAPE_MAP_PADDING = 70;
    private static final int DEFAULT_MAP_PADDING = 150;
    /**
     * Straight-line distance in meters below which the route is requested in walking mode instead
     * of driving.
     */
    private static final int MIN_METERS_TO_DRIVE_MODE = 1000;

    private static final String TAG = StoreDetailsMapFragment.class.getSimpleName();

    private Store mStore;
    private MyLocationStoreListener mListener;

    private GoogleMap mMap;
    /**
     * Kept between calls in portrait so later calls can add route points to the earlier store and
     * user points; rebuilt on the first call and on every landscape call.
     */
    private LatLngBounds.Builder mBoundsBuilder;
    private final Handler mHandler = new Handler();
    /**
     * Cancels any running downloader before starting a new one, so only the latest download
     * reaches onPostExecute.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mDownloader != null) {
                mDownloader.cancel(true);
            }
            mDownloader = new StoreMarkersDownloader();
            mDownloader.execute();
        }
    };

    /**
     * Same replace-and-restart pattern for the route task, posted from traceRouteToStore's
     * animation callback.
     */
    private final Runnable mRouteDrawerTask = new Runnable() {
        @Override
        public void run() {
            if (mRouteDrawer != null) {
                mRouteDrawer.cancel(true);
            }
            mRouteDrawer = new RouteDrawer();
            mRouteDrawer.execute();
        }
    };
    
    private StoreMarkersDownloader mDownloader;
    private RouteDrawer mRouteDrawer;
    /**
     * Null means no route has been drawn yet; traceRouteToStore then schedules RouteDrawer instead
     * of notifying the listener.
     */
    private Polyline mRoutePolyline;

    /**
     * Leaves mStore and mListener null, so marker and route work stays skipped until setStore
     * supplies a store.
     */
    public StoreDetailsMapFragment() {
    }
    
    /**
     * Lint is silenced because the system recreates fragments through the no-argument constructor,
     * which would drop the store and listener passed here.
     */
    @SuppressLint("ValidFragment")
    public StoreDetailsMapFragment(Store store, MyLocationStoreListener listener) {
        super();
        mStore = store;
        mListener = listener;
    }
    
    private void addStoreMarker() {
        if (mStore == null) {
            return;
        }
        getStore();
    }

    private void animateToCurrentLocation() {
        if (mStore == null) {
            return;
        }
        animateToStoreLocation();
    }

    /**
     * Example: a tablet whose size bits read xlarge gets zoom 17, and a normal phone gets 16.
     */
    private int getDefaultZoomForDevice() {
        if (isXLargeScreen()) {
            return DEFAULT_MAP_ZOOM_TABLET;
        } else {
            return DEFAULT_MAP_ZOOM_MOBILE;
        }
    }
    
    /**
     * Builds a geo URI such as geo:lat,lng?q=address and hands it to any app that handles
     * ACTION_VIEW; if startActivity throws, for instance because no app matches, a toast is shown
     * instead.
     */
    private void goToGoogleMaps() {
        Uri location = Uri.parse("geo:" + mStore.getLatitude() + "," + mStore.getLongitude())
                .buildUpon().appendQueryParameter("q", mStore.getAddressLine()).build();
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Masks out the size bits of screenLayout; xlarge is the largest size constant, so only xlarge
     * screens pass.
     */
    private boolean isXLargeScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * getMapAsync answers later in onMapReady, so callers that check mMap right after this still
     * see null on the first pass.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            getMapAsync(this);
        }
    }

    /**
     * Small screens get a fixed map, normal screens allow gestures only in portrait, and large,
     * xlarge or undefined sizes always allow them.
     */
    private boolean shouldEnableMapMovement() {
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return false;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                boolean isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                return isPortrait;
            default:
                return true;
        }
    }

    /**
     * Requires mStore to be non-null. moveCamera jumps without animating, and removing the
     * polyline makes the next traceRouteToStore schedule a fresh route.
     */
    public void animateToStoreLocation() {
        LatLng pos = new LatLng(mStore.getLatitude(), mStore.getLongitude());
        CameraUpdate cam = null;
        if (getActivity() != null) {
            setUpMapIfNeeded();
            if (mMap != null) {
                cam = CameraUpdateFactory.newLatLngZoom(pos, getDefaultZoomForDevice());
            }
        }
        if (cam != null) {
            mMap.moveCamera(cam);
        }
        if (mRoutePolyline != null) {
            mRoutePolyline.remove();
            mRoutePolyline = null;
        }
    }

    /**
     * doInBackground only fetches and scales the icon; the map is touched in onPostExecute, which
     * runs on the main thread as the map API needs.
     */
    public class StoreMarkersDownloader extends AsyncTask<Void, Void, Void> {

        private StoreMarkersDownloader() {
        }

        /**
         * Returns null if the coordinates or the icon are missing, so a failed icon download means
         * no marker and therefore no route.
         */
        private Marker getMarkerForStore(Store store) {
            Marker marker = null;
            if (store.getLatitude() != null && store.getLongitude() != null && store.getRetailerMarker() != null) {
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(store.getLatitude(), store.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(store.getRetailerMarker()))
                        .snippet(store.getId());
                marker = mMap.addMarker(options);
            }
            return marker;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                float density = getResources().getDisplayMetrics().density;
                Bitmap storeMarker = Picasso.get().load(mStore.getMarkerUrl()).get();
                if (storeMarker != null) {
                    // Halves the source size with integer division, then scales by density: a
                    // 101x80 image at density 2.0 becomes 100x80.
                    storeMarker = Bitmap.createScaledBitmap(storeMarker,
                            (int) ((storeMarker.getWidth() / 2) * density),
                            (int) ((storeMarker.getHeight() / 2) * density), true);
                    // An IOException is swallowed, leaving the retailer marker unset, so
                    // getMarkerForStore adds nothing.
                    mStore.setRetailerMarker(storeMarker);
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void avoid) {
            placeMarkerOnMap();
        }

        public void placeMarkerOnMap() {
            if (mStore != null) {
                setUpMapIfNeeded();
                if (mMap != null) {
                    Marker marker = getMarkerForStore(mStore);
                    if (marker == null) {
                        return;
                    }
                    // Returning true consumes the click, so a tap on the marker opens the external
                    // map app instead of the map's default marker handling.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            goToGoogleMaps();
                            return true;
                        }
                    });
                    // Saved on the store because traceRouteToStore and RouteDrawer read the
                    // destination from this marker's position.
                    mStore.setMarker(marker);
                }
            }
        }
    }

    public class RouteDrawer extends AsyncTask<Void, Void, Document> {
        
        public LatLng origin;
        public LatLng destination;
        public GMapV2Direction directions;

        private RouteDrawer() {
        }
        
        /**
         * Runs on the main thread before the network call; origin stays null when no stored user
         * location exists, and fetchRouteDocument then returns null.
         */
        @Override
        public void onPreExecute() {
            destination = mStore.getMarker().getPosition();
            UserLocation lastLocation = UserLocationUtil.getUserLocation(getActivity());
            if (lastLocation != null) {
                Double lat = lastLocation.getLatitude();
                Double lng = lastLocation.getLongitude();
                if (lat != null && lng != null) {
                    origin = new LatLng(lat, lng);
                }
            }
            super.onPreExecute();
        }
        
        @Override
        public Document doInBackground(Void... voids) {
            return fetchRouteDocument();
        }

        /**
         * A null document draws nothing and does not refit. Otherwise the old polyline is replaced
         * and onMyLocationButtonClick re-runs traceRouteToStore. Because mRoutePolyline is now
         * set, its animation ends by notifying the listener instead of scheduling another route.
         */
        @Override
        public void onPostExecute(Document document) {
            if (document != null) {
                ArrayList<LatLng> pointsPath = directions.getDirection(document);
                PolylineOptions routeOptions = new PolylineOptions().width(10).color(getResources().getColor(R.color.primary));
                for (int i = 0; i < pointsPath.size(); i++) {
                    routeOptions.add(pointsPath.get(i));
                }
                if (mRoutePolyline != null) {
                    mRoutePolyline.remove();
                }
                mRoutePolyline = mMap.addPolyline(routeOptions);
                onMyLocationButtonClick();
                super.onPostExecute(document);
            }
        }
        
        /**
         * Example: a store 800 m away is requested as walking, while one 1000 m or more away is
         * requested as driving.
         */
        public Document fetchRouteDocument() {
            if (origin == null) {
                return null;
            }
            directions = new GMapV2Direction();
            Location start = new Location("Current");
            start.setLatitude(origin.latitude);
            start.setLongitude(origin.longitude);
            Location end = new Location("Store");
            end.setLatitude(destination.latitude);
            end.setLongitude(destination.longitude);
            float distance = start.distanceTo(end);
            String directionMode = "driving";
            if (distance < MIN_METERS_TO_DRIVE_MODE) {
                directionMode = "walking";
            }
            return directions.getDocument(origin, destination, directionMode);
        }
    }
    
    /**
     * Drops any pending download and re-posts it 500 ms later, so repeated calls while the map is
     * ready produce one download; nothing is posted while mMap or mStore is null.
     */
    public void getStore() {
        synchronized (StoreDetailsMapFragment.this) {
            setUpMapIfNeeded();
            if (mMap != null && mStore != null) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mHandler.postDelayed(mUpdateTimeTask, RELOAD_DELAY_MILLIS);
                }
            }
        }
    }

    /**
     * Initializes the Maps API before the map is requested, so the factories used for camera
     * updates and marker icons are ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        if (mMap == null) {
            MapsInitializer.initialize(getActivity());
            setUpMapIfNeeded();
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * Stops the running marker download and any pending marker or route runnables before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mDownloader != null) {
            mDownloader.cancel(true);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.removeCallbacks(mRouteDrawerTask);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * First automatic route trace; it returns early if the store marker has not been placed yet.
     */
    @Override
    public void onMapLoaded() {
        traceRouteToStore();
    }

    /**
     * Keeps the map for later calls, configures it, then moves the camera onto the store if one is
     * set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            setupMap();
            animateToCurrentLocation();
        }
    }

    /**
     * Returning true consumes the click, so the map does not run its own my-location behaviour;
     * the button re-fits the view instead.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        traceRouteToStore();
        return true;
    }

    /**
     * Replaces the store, schedules its marker download and jumps the camera to it; a null store
     * would fail in animateToStoreLocation.
     */
    public void setStore(Store store) {
        mStore = store;
        setUpMapIfNeeded();
        addStoreMarker();
        animateToStoreLocation();
    }
    
    /**
     * The location layer is enabled only after PermissionUtil reports the fine location permission
     * as granted, which is why the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    public void setupMap() {
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setIndoorEnabled(false);
        if (PermissionUtil.isFineLocationPermissionGranted(getActivity())) {
            mMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        mMap.setOnMyLocationButtonClickListener(this);
        if (!shouldEnableMapMovement()) {
            uiSettings.setZoomGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(false);
        }
        // Clears overlays already on the map before the store marker is scheduled again.
        mMap.clear();
        if (mStore != null) {
            addStoreMarker();
        }
    }

    /**
     * Returns without doing anything until the store, its marker, the map and an attached activity
     * all exist.
     */
    public void traceRouteToStore() {
        if (mStore == null || mStore.getMarker() == null || mMap == null || getActivity() == null) {
            return;
        }
        final boolean isManual = UserLocationUtil.isManualLocated(getActivity());
        // With no builder yet, or in landscape, bounds restart from the store plus the automatic
        // user location. In portrait the existing builder is widened with every point of the drawn
        // route.
        if (mBoundsBuilder == null || getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBoundsBuilder = new LatLngBounds.Builder();
            mBoundsBuilder.include(mStore.getMarker().getPosition());
            if (!isManual) {
                UserLocation userLocation = UserLocationUtil.getUserLocation(getActivity());
                if (userLocation != null) {
                    LatLng currentLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                    mBoundsBuilder.include(currentLatLng);
                }
            }
        } else {
            if (mRoutePolyline != null) {
                List<LatLng> pointsPath = mRoutePolyline.getPoints();
                if (pointsPath != null && !pointsPath.isEmpty()) {
                    for (int i = 0; i < pointsPath.size(); i++) {
                        mBoundsBuilder.include(pointsPath.get(i));
                    }
                }
            }
        }
        // Landscape uses 70 px padding, anything else 150 px.
        int padding = DEFAULT_MAP_PADDING;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = LANDSCAPE_MAP_PADDING;
        }
        LatLngBounds bounds = mBoundsBuilder.build();
        // A manually chosen location only zooms onto the store, so no route is fitted or drawn;
        // otherwise the camera fits all collected bounds.
        CameraUpdate cam = isManual ? CameraUpdateFactory.newLatLngZoom(mStore.getMarker().getPosition(), getDefaultZoomForDevice()) : CameraUpdateFactory.newLatLngBounds(bounds, padding);
        try {
            mMap.animateCamera(cam, new GoogleMap.CancelableCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    // After the animation, a missing route with automatic location schedules
                    // RouteDrawer. An existing route notifies the listener, and a manual location
                    // with no route does nothing.
                    if (mRoutePolyline == null && !isManual && mHandler != null) {
                        mHandler.removeCallbacks(mRouteDrawerTask);
                        mHandler.postDelayed(mRouteDrawerTask, RELOAD_DELAY_MILLIS);
                    } else if (mRoutePolyline != null && mListener != null) {
                        mListener.onMyLocationStoreClicked();
                    }
                }
            });
        } catch (IllegalStateException exception) {
            // animateCamera may throw while the map is not ready yet; the route is simply not traced
        }
    }

    /**
     * Receives a notification once the camera has finished fitting a view that already shows the
     * drawn route.
     */
    public interface MyLocationStoreListener {
        void onMyLocationStoreClicked();
    }
}
