/*
 * Shows stores as markers on a Google map and reloads them whenever the camera settles on a new
 * region. Map load, camera moves, location updates and filter changes all lead to getStores, which
 * captures the visible region and schedules mUpdateTimeTask after a debounce delay. That task
 * replaces any running StoreMarkersDownloader, which builds the request URL from the region,
 * fetches stores in the background, decodes each marker icon and publishes stores one by one so
 * markers appear on the UI thread as they arrive. When a load ends, markers of stores missing from
 * the new result are removed. The region, bounds, loading flag and stores map are static, so they
 * persist across fragment instances.
 */
package de.zenrorix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.MainApplication;
import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.models.UserLocation;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.Settings;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpException;
import org.json.JSONException;

public class StoreMapFragment extends SupportMapFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLoadedCallback {

    private static final String LOG_TAG = StoreMapFragment.class.getSimpleName();
    /**
     * Upper bound on stores per request, passed to UrlBuilder.limit.
     */
    public static final int LOAD_LIMIT_STORES = 50;
    /**
     * Debounce window: each getStores call restarts it, so a burst of camera moves yields one
     * download 800 ms after the last move.
     */
    private static final int RELOAD_DELAY_MILLIS = 800;
    public static final String EXTRA_BOUNDING_BOX = "extraBoundingBox";
    private GoogleMap mMap;
    /**
     * False right after a programmatic camera move; the next onCameraChange then skips its reload,
     * because the mover loads stores itself, and sets this back to true.
     */
    private boolean isCameraChangeManual = true;
    /**
     * Set by a marker tap so that the camera move centering that marker does not trigger a reload.
     */
    private boolean isMarkerClicked = false;
    /**
     * Screen density, used to scale marker bitmaps in the background task.
     */
    private float mDisplayDensity;
    private final Handler mHandler = new Handler();

    /**
     * Last region captured by resetVisibleRegion; read by getStores, isZeroVisibleRegion and the
     * URL builder on the background thread.
     */
    private static VisibleRegion mVisibleRegion;
    /**
     * Current download task, cancelled when a newer one starts or the fragment is destroyed.
     */
    private StoreMarkersDownloader mDownloader;

    /**
     * Bounds come from the visible region or, after a non-empty load, from the extent of the
     * loaded stores; animateToCurrentLocation frames them when any coordinate is nonzero.
     */
    private static LatLng mNorthEast;
    private static LatLng mSouthWest;
    /**
     * True between a download's onPreExecute and onPostExecute; onActivityCreated uses it to
     * restore the toolbar spinner.
     */
    private  static boolean isLoading = false;
    /**
     * Re-read from the user settings each time a URL is built.
     */
    private boolean mShowOnlyStoresWithOffers=false;


    /**
     * Stores whose markers are on the map, keyed by store id: onProgressUpdate adds,
     * refreshStoresMap prunes, and the info window adapter reads it.
     */
    @SuppressLint("UseSparseArrays")
    protected static HashMap<Integer, Store> mStoresMap = new HashMap<Integer, Store>();
    /**
     * Host activity, cast in onAttach; receives refresh, per-store and finish events.
     */
    OnNewStoreLoadedListener mListener;
    MapParentFragment mParentFragment;

    /**
     * The parent is set as a plain field, not stored in the arguments bundle.
     */
    public static StoreMapFragment newInstance(MapParentFragment parent) {
        StoreMapFragment fragment = new StoreMapFragment();
        fragment.setParent(parent);
        return fragment;
    }

    private void setParent(MapParentFragment parent) {
        this.mParentFragment = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; the background task scales every marker by it.
        this.mDisplayDensity = this.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        HomeActivity activity = (HomeActivity) this.getActivity();
        // Shows the spinner only when a download is still running and this fragment is visible.
        boolean isVisible = isLoading & this.isVisible();
        activity.changeToolBarProgressVisibility((isVisible ? View.VISIBLE : View.GONE));

        // Initialized before setUpMapIfNeeded so the camera and bitmap descriptor factories can be
        // used.
        MapsInitializer.initialize(getActivity());
        setUpMapIfNeeded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener makes attach fail right away.
            mListener = (OnNewStoreLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewStoreLoadedListener");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both the running download and the pending delayed start so no load starts or
        // finishes after destroy.
        if (this.mDownloader != null)
            this.mDownloader.cancel(true);
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);

        super.onDestroy();
    }

    /**
     * Does nothing once mMap is set; if getMap still returns null, later calls retry, which is why
     * many paths call this before touching the map.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = this.getMap();
            if (mMap != null) {
                setUpMap();
                animateToCurrentLocation();
            }
        }
    }

    /**
     * Registers this fragment for all map callbacks and the custom info window, then disables
     * rotation and the compass, which keeps the region corners north-up.
     */
    private void setUpMap() {
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setInfoWindowAdapter(new mInfoWindowAdapter());


        mMap.setMyLocationEnabled(true);
        mMap.setIndoorEnabled(false);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setIndoorLevelPickerEnabled(false);

        LocationHelper.getLocationParams();
        // Overwrites the static bounds with the new map's region before animateToCurrentLocation
        // reads them.
        resetVisibleRegion();

        // Markers belong to the old map, so both the stores map and the map are emptied; otherwise
        // onProgressUpdate would skip ids already present and draw no markers.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mStoresMap != null) {
                    mStoresMap.clear();
                }
                if (mMap != null) {
                    mMap.clear();
                }
            }
        });

        isLoading = false;
    }

    private void resetVisibleRegion() {
        if (mMap != null)
        {
            // With rotation off, farRight is the north-east corner and nearLeft the south-west
            // corner.
            mVisibleRegion = mMap.getProjection().getVisibleRegion();
            mNorthEast = mVisibleRegion.farRight;
            mSouthWest = mVisibleRegion.nearLeft;
        }
    }

    /**
     * Frames the stored bounds when any corner coordinate is nonzero, otherwise centers on the
     * user's location at zoom 16, falling back to the geocoder; if neither is known the camera
     * stays and no load starts here.
     */
    private void animateToCurrentLocation() {

        CameraUpdate cameraUpdate = null;
        if ((mSouthWest != null) && (mNorthEast != null)
                && (mSouthWest.latitude != 0 || mSouthWest.longitude != 0 || mNorthEast.latitude != 0 || mNorthEast.longitude != 0)) {
            // animate camera to last saved region
            try {
                // Uses the full screen size with no padding; LatLngBounds rejects a south-west
                // latitude above the north-east one with IllegalArgumentException.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(mSouthWest, mNorthEast),
                        getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0);
            } catch (IllegalArgumentException e) {
                // invalid bounds leave the camera where it is
            }
        } else {
            // no previous region could be found, so animate to user location
            UserLocation userLoc = LocationHelper.getUserLocation();
            if (userLoc == null)
                userLoc = LocationHelper.getLatestDeviceLocationFromGeocoder(getActivity());
            if (userLoc != null) {
                double latitude = userLoc.getLatitude();
                double longitude = userLoc.getLongitude();
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
            }
        }

        if (cameraUpdate != null) {
            setUpMapIfNeeded();
            mMap.moveCamera(cameraUpdate);

            // The move fires onCameraChange; the flag makes that callback skip its reload because
            // getStores is called directly below.
            isCameraChangeManual = false;
            getStores();
        }
    }

    @Override
    public void onMapLoaded() {
        // First load once the map has rendered.
        getStores();
    }

    /**
     * Refreshes the stored region and, unless it is all zero, restarts the delay, so only the last
     * call within 800 ms reaches the downloader.
     */
    synchronized public void getStores() {
        setUpMapIfNeeded();

        if (mMap != null && mHandler != null) {
            resetVisibleRegion();

            if (!isZeroVisibleRegion()) {

                mHandler.removeCallbacks(this.mUpdateTimeTask);
                mHandler.postDelayed(this.mUpdateTimeTask, RELOAD_DELAY_MILLIS);
            }
        }
    }

    /**
     * Runs on the main thread through mHandler; a cancelled AsyncTask gets no onPostExecute, so
     * the old task cannot prune markers.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            if (mDownloader != null)
                mDownloader.cancel(true);
            // Always true, so requests use the bounding box of the visible region.
            mDownloader = new StoreMarkersDownloader(true);
            mDownloader.execute();

        }
    };

    /**
     * Returns null for an all-zero region, in which case the downloader uses the Stores
     * constructor without a URL. The request is centered on the region, limited to its box or a
     * distance, filtered by sector and, if the setting is on, by offers, and capped at 50.
     */
    private String getStoresUrl(boolean loadBoundingBox) throws HttpException {
        String storesUrl = null;
        if (!isZeroVisibleRegion()) {
            UrlBuilder urlBuilder = new UrlBuilder("storesV2");
            urlBuilder.centerLocation(mVisibleRegion);

            if (loadBoundingBox)
                urlBuilder.location(mVisibleRegion);
            else
                urlBuilder.distance();

            urlBuilder.sectorFilter();
            mShowOnlyStoresWithOffers = Settings.getInstance(getActivity()).getUserFilterHasOffer(getActivity());
            if(mShowOnlyStoresWithOffers)
            urlBuilder.offerFilter();
            urlBuilder.limit(LOAD_LIMIT_STORES);
            storesUrl = urlBuilder.buildUrl(getActivity());
        }

        return storesUrl;
    }

    /**
     * True only when all eight corner coordinates are exactly zero, treated as no usable region.
     */
    private boolean isZeroVisibleRegion() {
        return (mVisibleRegion.farLeft.latitude == 0
                && mVisibleRegion.farLeft.longitude == 0
                && mVisibleRegion.farRight.latitude == 0
                && mVisibleRegion.farRight.longitude == 0
                && mVisibleRegion.nearLeft.latitude == 0
                && mVisibleRegion.nearLeft.longitude == 0
                && mVisibleRegion.nearRight.latitude == 0 && mVisibleRegion.nearRight.longitude == 0);
    }

    /**
     * Takes no execute parameters; the URL is built in doInBackground from the static region.
     */
    private class StoreMarkersDownloader extends AsyncTask<String, Store, HashMap<Integer, Store>> {

        private String storesUrl;
        /**
         * Chooses a bounding-box request when true and a distance request when false.
         */
        boolean mLoadBoundBox;

        public StoreMarkersDownloader(boolean loadBoundBox) {
            this.mLoadBoundBox = loadBoundBox;
        }



        @Override
        protected void onPreExecute() {
            // Without a listener no refresh event is sent and isLoading stays unchanged.
            if (mListener != null)
            {
                mListener.onListRefresh();

                HomeActivity activity = (HomeActivity) StoreMapFragment.this.getActivity();
               if(activity != null)
               {
                    activity.changeToolBarProgressVisibility((StoreMapFragment.this.isVisible() ? View.VISIBLE : View.GONE));
                    isLoading=true;

               }
            }
        }

        @SuppressLint("UseSparseArrays")
        @Override
        protected HashMap<Integer, Store> doInBackground(String... params) {

            HashMap<Integer, Store> mNewStores = new HashMap<Integer, Store>();
            mNewStores.clear();
            Stores stores;

            try {
                // Built on the background thread from whatever region getStores last captured.
                this.storesUrl = getStoresUrl(this.mLoadBoundBox);

                if (this.storesUrl != null)
                    stores = new Stores(getActivity(), this.storesUrl);
                else
                    stores = new Stores(getActivity());

                // A non-empty result resets the bounds to the extent of the loaded stores.
                if ((stores != null) && !stores.isEmpty())
                {
                    mNorthEast = stores.getNorthEast();
                    mSouthWest = stores.getSouthWest();
                }
                else
                {
                    // no stores: keep the currently visible region as bounds
                    if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Map objects must be touched on the main thread, so the visible
                            // region is read in a posted runnable.
                            mNorthEast = mMap.getProjection().getVisibleRegion().farRight;
                            mSouthWest = mMap.getProjection().getVisibleRegion().nearLeft;
                        }
                    });
                }

                // An empty result returns an empty map, not null, so onPostExecute removes every
                // existing marker.
                if ((stores == null) || stores.isEmpty())
                    return mNewStores;

                for (final Store store : stores) {

                    Bitmap marker = null;
                    // Icons come only from the disk cache keyed by marker URL; a store without a
                    // cached icon still enters the result but gets no marker.
                    byte[] markerBytes = ImageCacheManager.getByteArray(ImageCacheManager.getCacheDir(MainApplication.getContext(), "marker"), store.getMarkerUrl());
                    if (markerBytes != null)
                        marker = BitmapFactory.decodeByteArray(markerBytes, 0, markerBytes.length);
                    if (marker != null) {
                        // Integer division happens before scaling: a 65-pixel-wide icon becomes 65
                        // / 2 = 32, times density 3.0 gives 96.
                        int width = (int) (marker.getWidth() / 2 * mDisplayDensity);
                        int height = (int) (marker.getHeight() / 2 * mDisplayDensity);
                        marker = Bitmap.createScaledBitmap(marker, width, height, true);
                        store.setRetailerMarker(marker);

                    }

                    // A repeated store id overwrites the earlier entry.
                    mNewStores.put(store.getId(), store);

                    // Hands the store to onProgressUpdate on the UI thread so markers appear while
                    // loading continues.
                    publishProgress(store);
                }

            } catch (HttpException e) {
                // HTTP or JSON failure returns null, which onPostExecute reports as zero stores.
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return mNewStores;
        }

        @Override
        protected void onProgressUpdate(Store... progress) {
            HomeActivity activity = (HomeActivity) StoreMapFragment.this.getActivity();
            if(activity!=null)
                activity.changeToolBarProgressVisibility((StoreMapFragment.this.isVisible() ? View.VISIBLE : View.GONE));
            if (progress.length > 0) {
                Store store = progress[0];

                if (store != null) {
                    Marker marker = null;
                    // The listener hears of every published store, including ones already on the
                    // map.
                    if (mListener != null)
                        mListener.onNewStoreLoaded(store);

                    int storeId = store.getId();

                    // Only ids not yet shown get a marker, and a store is recorded only when a
                    // marker was made, so stores lacking coordinates or icon are tried again on
                    // the next load.
                    if (mStoresMap != null && !mStoresMap.containsKey(storeId)) {
                        setUpMapIfNeeded();
                        if (mMap != null) {
                            marker = this.getMarkerForStore(store);
                            if (marker != null) {
                                store.setMarker(marker);
                                mStoresMap.put(storeId, store);
                            }
                        }

                    }
                }
            }
        }

        private Marker getMarkerForStore(Store store) {
            Marker marker = null;

            // The snippet holds the store id as text; the info window and the click handler parse
            // it back to find the store.
            if ((store.getLatitude() != null) && (store.getLongitude() != null) && (store.getRetailerMarker() != null)) {
                MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(store.getLatitude(), store.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(store.getRetailerMarker()))
                        .snippet("" + store.getId());

                marker = mMap.addMarker(markerOpt);
            }

            return marker;
        }

        @Override
        protected void onPostExecute(HashMap<Integer, Store> newStores) {
            HomeActivity activity = (HomeActivity) StoreMapFragment.this.getActivity();
            if(activity!=null)
                activity.changeToolBarProgressVisibility(View.GONE);
            // Cleared before pruning so the spinner state matches even when the load failed.
            isLoading = false;
            // A failed load returns null and keeps the markers that are already shown.
            if (newStores != null)
                refreshStoresMap(newStores);

            // Reports the result size, or 0 after a failure.
            mListener.onLoadFinished(newStores != null ? newStores.size() : 0);
        }
    }

    /**
     * Removes stores absent from the newest result, using the iterator's remove so the key set can
     * change while it is walked. Example: shown {1, 2, 3}, new {2, 3, 4}: store 1's marker is
     * removed, and 4 was already added during progress.
     */
    private void refreshStoresMap(HashMap<Integer, Store> newStores) {
        if (mStoresMap != null) {
            Set<Integer> keys = mStoresMap.keySet();
            Iterator<Integer> it = keys.iterator();

            while (it.hasNext()) {
                int storeId = it.next();
                if (!newStores.containsKey(storeId)) {
                    Marker marker = mStoresMap.get(storeId).getMarker();
                    marker.remove();
                    it.remove();
                }
            }

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCameraChange(CameraPosition currentPos) {
        // Reloads only for user-driven moves; otherwise resets both flags, so one camera change is
        // skipped per programmatic move or marker tap.
        if (isCameraChangeManual && !isMarkerClicked) {
            getStores();
        } else {
            isCameraChangeManual = true;
            isMarkerClicked = false;
        }
    }

    /**
     * Returning false keeps the map's default behavior of centering the marker and opening its
     * info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // used to avoid reloading at onCameraChange
        isMarkerClicked = true;

        // our handling is done else where (onInfoWindowClick)
        return false;
    }

    /**
     * Opens the store detail page for the id parsed from the tapped marker's snippet.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        Intent storeDetailIntent = new Intent(getActivity(), StoreDetailActivity.class);
        storeDetailIntent.putExtra("storeId", Integer.parseInt(marker.getSnippet()));
        storeDetailIntent.putExtra("fromViewer", true);
        startActivity(storeDetailIntent);
    }

    /**
     * Call order per load: onListRefresh at start, onNewStoreLoaded for each published store,
     * onLoadFinished with the result size.
     */
    public interface OnNewStoreLoadedListener {
        public void onNewStoreLoaded(Store store);

        public void onLoadFinished(int size);

        public void onListRefresh();
    }

    /**
     * Drops the map reference and bounds so setUpMapIfNeeded refetches the map, reruns setUp
     * (clearing markers and stored stores) and picks the camera target again.
     */
    public void updateStores() {
        mMap = null;
        mSouthWest = null;
        mNorthEast = null;
        setUpMapIfNeeded();
    }

    /**
     * Animates to the user's location at zoom 16 and loads once the animation finishes; if the map
     * is not set up yet, runs the full setup instead.
     */
    public void onLocationChanged() {
        if (mMap != null) {
            UserLocation userLoc = LocationHelper.getUserLocation();

            if (userLoc != null) {
                double latitude = userLoc.getLatitude();
                double longitude = userLoc.getLongitude();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
                mMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        isCameraChangeManual = false;

                        getStores();

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled animation restores the flag so the next user move reloads
                        // normally.
                        isCameraChangeManual = true;
                    }
                });

            }
        } else {
            updateStores();
        }
    }

    /**
     * The offer filter is re-read from settings while the URL is built, so a plain reload applies
     * it.
     */
    public void onFilterChanged() {
        getStores();
    }

    /**
     * getInfoWindow returns null to keep the default window frame, while getInfoContents supplies
     * the inner view.
     */
    private class mInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public mInfoWindowAdapter() {

        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(StoreMapFragment.this.getActivity());
            View v = mLayoutInflater.inflate(R.layout.marker_info_window, null, false);
            // Fields are filled only when the stores map is non-empty; otherwise the inflated
            // layout is returned as is.
            if (marker != null && mStoresMap != null && mStoresMap.size() > 0) {
                int storeId = Integer.parseInt(marker.getSnippet());

                Store store = mStoresMap.get(storeId);

                TextView storeName = (TextView) v.findViewById(R.id.store_name);
                storeName.setText(store.getRetailerName());

                TextView storeAddress = (TextView) v.findViewById(R.id.store_address);
                storeAddress.setText(store.getStreet());

                TextView storeAddressLocality = (TextView) v.findViewById(R.id.store_address_locality);
                storeAddressLocality.setText(store.getZipAndCity());
            }

            return v;
        }
    }

}
