/*
 * Shows stores as markers on a Google map for the region in view, and reloads them as the camera
 * moves. Camera changes call getStores, which saves the visible region and posts mUpdateTimeTask
 * after RELOAD_DELAY_MILLIS; each post first removes the pending one, so a burst of moves gives
 * one load. The task starts a StoreMarkersDownloader, which builds the URL from the saved region
 * and the parent's filter, loads stores in the background and hands each one to the UI thread,
 * where a marker is added. When the load ends, markers for stores missing from the result are
 * removed. The parent TickerDetailsFragment, held as mListener, gets load events and shows or
 * hides store details.
 */
package de.zenrorix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.MainApplication;
import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Registers itself for map load, camera, marker click and info window click events in resetMap.
 */
public class AlertMapFragment extends SupportMapFragment implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLoadedCallback {

    public static final String EXTRA_BOUNDING_BOX = "extraBoundingBox";
    /**
     * Passed to UrlBuilder.limit as the most stores asked for in one request.
     */
    public static final int LOAD_LIMIT_STORES = 50;
    /**
     * Debounce window: a camera change within 800 ms of the last one restarts the wait, so only
     * the final position is loaded.
     */
    private static final int RELOAD_DELAY_MILLIS = 800;
    /**
     * Static, so every instance shares it; written on the UI thread by getStores and
     * animateToCurrentLocation and read on the background thread by getStoresUrl.
     */
    private static VisibleRegion mVisibleRegion;
    /**
     * Static load flag, shared across instances: set in onPreExecute, cleared in onPostExecute and
     * resetMap, and read in onActivityCreated to restore the toolbar spinner.
     */
    private static boolean isLoading = false;
    OnNewStoreLoadedListener mListener;
    /**
     * Screen density from onCreate; scales marker bitmaps in doInBackground.
     */
    private float mDisplayDensity;

    /**
     * Callbacks to the parent during a load: onListRefresh before it starts, onNewStoreLoaded for
     * each store as it arrives, and onLoadFinished with the total count.
     */
    public static interface OnNewStoreLoadedListener {
        public void onNewStoreLoaded(Store store);

        public void onListRefresh();

        public void onLoadFinished(int newStores);
    }

    private StoreMarkersDownloader mDownloader;

    private GoogleMap mMap;

    /**
     * Cleared just before a programmatic camera move so the next camera change is skipped and does
     * not start a reload.
     */
    private boolean isCameraChangeManual = true;
    /**
     * Set on marker click so the camera change that click causes does not reload stores.
     */
    private boolean isMarkerClicked = false;

    /**
     * Set when an info window is built; while non-null, marker clicks on extra-large screens are
     * consumed in onMarkerClick.
     */
    private Store mSelectedStore;

    /**
     * Store id whose info window should open once its marker exists; -1 means none pending.
     */
    private int mShowStoreInfoId = -1;

    private final Handler mHandler = new Handler();

    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, Store> mStoresMap = new HashMap<Integer, Store>();

    /**
     * A new task is made for each load, since an AsyncTask runs only once.
     */
    private class StoreMarkersDownloader extends
            AsyncTask<String, Store, HashMap<Integer, Store>> {

        @Override
        protected void onPreExecute() {
            // isLoading is set only when both a listener and an activity are present.
            if (mListener != null) {
                mListener.onListRefresh();
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    activity.changeToolBarProgressVisibility(isVisible() ? View.VISIBLE
                            : View.GONE);
                    isLoading = true;
                }

            }
        }

        private String storesUrl;

        @SuppressLint("UseSparseArrays")
        @Override
        protected HashMap<Integer, Store> doInBackground(String... params) {

            HashMap<Integer, Store> mNewStores = new HashMap<Integer, Store>();

            mNewStores.clear();

            TickerDetailsFragment parentFragment = getDetailsParentFragment();

            if (parentFragment != null) {

                try {

                    // Null when the saved visible region is all zeros.
                    storesUrl = getStoresUrl();

                    String filterName = parentFragment.getObjectId();

                    String tickerType = parentFragment.getTickerType();

                    Stores stores = new Stores(getActivity());

                    // A filter name of "0" or null means no filter; in that case, or when there is
                    // no URL, the stores come from Stores(getActivity()) and the URL is not used.
                    if (storesUrl != null && !storesUrl.isEmpty() && filterName != null && !filterName.equals("0")) {
                        // A "SEARCH" ticker filters by product, any other by retailer; for example
                        // name 17 under "SEARCH" appends "&productFilter=17".
                        storesUrl += tickerType.equals("SEARCH") ? "&" + "productFilter=" + filterName
                                                                 : "&" + "retailerFilter=" + filterName;
                        stores = new Stores(getActivity(), storesUrl);
                    }

                    for (Store store : stores) {

                        Bitmap bitmap = null;

                        // Looks up marker image bytes in the "marker" directory of
                        // ImageCacheManager, keyed by the store's marker URL; with no bytes the
                        // store gets no marker bitmap.
                        byte[] byteArray = ImageCacheManager.getByteArray(ImageCacheManager.getCacheDir(MainApplication.getContext(), "marker"),
                                store.getMarkerUrl());

                        if (byteArray != null) {
                            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        }

                        if (bitmap != null) {

                            // The integer division happens before the density multiply: a 41 px
                            // wide bitmap at density 1.5 gives 41 / 2 = 20, then 20 * 1.5 = 30 px.
                            int width = (int) (bitmap.getWidth() / 2 * mDisplayDensity);

                            int height = (int) (bitmap.getHeight() / 2 * mDisplayDensity);

                            bitmap = Bitmap.createScaledBitmap(bitmap, width,
                                    height, true);

                            store.setRetailerMarker(bitmap);

                        }

                        // Every loaded store goes into the result, even one without a bitmap, so
                        // onLoadFinished counts it and refreshStoresMap keeps its existing marker.
                        mNewStores.put(store.getId(), store);

                        // Hands the store to onProgressUpdate on the UI thread, so markers appear
                        // one by one while the loop goes on.
                        this.publishProgress(store);

                    }

                    return mNewStores;
                } catch (HttpException e) {
                    e.printStackTrace();
                    // A null result makes onPostExecute skip the refresh, so the markers already
                    // shown stay.
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            // Reached when there is no parent, and returns an empty result. An empty result makes
            // refreshStoresMap remove every marker. A fetch or parse error returns null instead.
            return mNewStores;

        }

        @Override
        protected void onProgressUpdate(Store... store) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.changeToolBarProgressVisibility(isVisible() ? View.VISIBLE
                        : View.GONE);
            }
            if (store.length > 0) {

                Store newStore = store[0];

                if (newStore != null) {

                    if (mListener != null) {
                        mListener.onNewStoreLoaded(newStore);
                    }

                    int storeId = newStore.getId();

                    // A store already in the map keeps its marker, so a reload over an overlapping
                    // region does not add a duplicate.
                    if (mStoresMap != null
                            && !mStoresMap.containsKey(storeId)) {

                        setUpMapIfNeeded();

                        if (mMap != null) {

                            Marker m = getMarkerForStore(newStore);

                            // Without coordinates or a bitmap no marker is made and the store
                            // stays out of mStoresMap; it is tried again on the next load.
                            if (m != null) {
                                newStore.setMarker(m);

                                mStoresMap.put(storeId, newStore);

                            }

                        }

                    }
                }
            }
        }

        /**
         * Stores the id as the marker snippet; the info window code parses it back to find the
         * store in mStoresMap.
         */
        private Marker getMarkerForStore(Store s) {

            Marker m = null;

            if (s.getLatitude() != null
                    && s.getLongitude() != null
                    && s.getRetailerMarker() != null) {

                MarkerOptions mapsMarker = new MarkerOptions()
                        .position(new LatLng(s.getLatitude(), s.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(s
                                .getRetailerMarker()))
                        .snippet(Integer.toString(s.getId()));

                m = mMap.addMarker(mapsMarker);

            }
            return m;

        }

        @Override
        protected void onPostExecute(HashMap<Integer, Store> result) {

            HomeActivity activity = (HomeActivity) getActivity();

            if (activity != null) {
                activity.changeToolBarProgressVisibility(View.GONE);
            }
            isLoading = false;
            if (result == null) {
                return;
            }
            refreshStoresMap(result);
            // Reports the count of stores loaded, including those that got no marker.
            mListener.onLoadFinished(result.size());
        }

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

        // Shows the spinner only if a load is running, possibly one started by another instance
        // since isLoading is static, and this fragment is visible.
        boolean progressVisible = isLoading & this.isVisible();

        HomeActivity activity = (HomeActivity) getActivity();

        activity.changeToolBarProgressVisibility(progressVisible ? View.VISIBLE : View.GONE);

        if (mMap == null) {
            // Maps classes such as BitmapDescriptorFactory need this before use.
            MapsInitializer.initialize(getActivity());
            setUpMapIfNeeded();

        }
    }

    /**
     * The parent is stored as the listener; getDetailsParentFragment casts it back, so mListener
     * must be a TickerDetailsFragment.
     */
    public void setParentFragment(TickerDetailsFragment parentFragment) {
        mListener = parentFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsManager.onStartSession(getActivity());

    }

    @Override
    public void onDetach() {

        super.onDetach();
        ((HomeActivity) getActivity()).changeToolBarProgressVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsManager.onEndSession(getActivity());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDownloader != null) {
            // Cancelling the task and removing the pending post keeps any load from starting or
            // posting markers after the fragment is destroyed.
            mDownloader.cancel(true);
        }

        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * getMap can return null until the map is ready, so callers check mMap afterwards; once it is
     * set, listener setup and the first camera move run just once.
     */
    private void setUpMapIfNeeded() {

        if (mMap == null) {

            mMap = getMap();

            if (mMap != null) {
                resetMap();
                animateToCurrentLocation(false);

            }
        }

    }

    /**
     * Wires listeners and UI settings, then clears the map and mStoresMap so both start empty
     * together.
     */
    public void resetMap() {

        if (mMap != null) {

            mMap.setOnMapLoadedCallback(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);

            mMap.setInfoWindowAdapter(new mInfoWindowAdapter());

            mMap.setMyLocationEnabled(true);

            mMap.setIndoorEnabled(false);

            UiSettings usettings = mMap.getUiSettings();

            usettings.setMyLocationButtonEnabled(true);
            usettings.setMapToolbarEnabled(true);
            usettings.setRotateGesturesEnabled(false);
            usettings.setZoomControlsEnabled(true);
            usettings.setIndoorLevelPickerEnabled(false);
            usettings.setCompassEnabled(false);

            // Only extra-large screens show store details beside the map, so only there a tap on
            // empty map hides them.
            if (isXLargeScreen()) {
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng latLng) {

                        TickerDetailsFragment parent = getDetailsParentFragment();

                        if (parent != null) {

                            parent.hideStoreDetails(true);

                        }

                    }

                });

            }

            Activity activity = getActivity();

            if (activity != null) {

                // Clearing runs on the UI thread, keeping map and store map in step with markers
                // added by onProgressUpdate.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mStoresMap != null) {
                            mStoresMap.clear();
                        }

                        if (mMap != null) {
                            mMap.clear();
                        }
                    }
                });

            }

            isLoading = false;

        }

    }

    private boolean isXLargeScreen() {
        boolean isXLargeScreen = false;

        Activity activity = getActivity();

        if (activity != null) {

            // Masks the size bits out of screenLayout; sizes are ordered constants, so >= XLARGE
            // matches extra-large and anything larger.
            int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                isXLargeScreen = true;
            }

        }
        return isXLargeScreen;
    }

    /**
     * Moves to the parent's map position at zoom 14 if it has one, then saves the visible region
     * and schedules a store load in every branch.
     */
    private void animateToCurrentLocation(boolean resetCenter) {

        CameraUpdate cu = null;

        LatLng latLng = null;

        TickerDetailsFragment parent = getDetailsParentFragment();

        if (parent != null) {
            latLng = parent.getMapLatLng();

            if (latLng != null) {
                cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        latLng.latitude, latLng.longitude), 14);

            }

        }

        if (cu != null) {
            setUpMapIfNeeded();

            CameraPosition currentCameraPosition = mMap.getCameraPosition();

            // Compares positions by relative difference: current latitude 52.5200 against target
            // 52.5201 gives |52.5200 / 52.5201 - 1| ≈ 0.0000019, below 0.0001, so the camera stays
            // put.
            double latDiffRatio = Math.abs((currentCameraPosition.target.latitude / latLng.latitude) - 1);
            double lngDiffRatio = Math.abs((currentCameraPosition.target.longitude / latLng.longitude) - 1);

            // Only move the camera when it is not already on the target position
            if (latDiffRatio < 0.0001 && lngDiffRatio < 0.0001) {

                mVisibleRegion = mMap.getProjection().getVisibleRegion();

                getStores(false);

            } else {

                mMap.moveCamera(cu);
                // moveCamera triggers onCameraChange; this flag makes that callback skip its own
                // reload, since getStores runs just below.
                isCameraChangeManual = false;

                mVisibleRegion = mMap.getProjection().getVisibleRegion();

                getStores(false);

            }

        } else {

            mVisibleRegion = mMap.getProjection().getVisibleRegion();

            getStores(false);
        }

    }

    @Override
    public void onMapLoaded() {
        // Loads only when no markers are shown yet, so a map that already has stores does not
        // reload when it finishes loading.
        if (mStoresMap.isEmpty()) {
            getStores(false);
        }

    }

    /**
     * With resetCenter true the reload goes through animateToCurrentLocation, which calls back
     * here with false.
     */
    synchronized public void getStores(boolean resetCenter) {

        setUpMapIfNeeded();

        if (mMap != null && mHandler != null) {

            if (resetCenter) {

                animateToCurrentLocation(true);

            } else {

                // The region is captured now, at scheduling time, so the delayed task loads the
                // region seen at the last camera change.
                mVisibleRegion = mMap.getProjection().getVisibleRegion();

                mHandler.removeCallbacks(mUpdateTimeTask);
                mHandler.postDelayed(mUpdateTimeTask, RELOAD_DELAY_MILLIS);

            }

        }

    }

    /**
     * True only when all eight corner coordinates are exactly zero; then getStoresUrl returns
     * null.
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
     * Builds the "storesV2" request from the saved region's center and bounds, at most
     * LOAD_LIMIT_STORES results, with the offer filter added.
     */
    private String getStoresUrl() throws HttpException {

        String storesUrl = null;
        if (!isZeroVisibleRegion()) {
            UrlBuilder urlBuilder = new UrlBuilder("storesV2");
            urlBuilder.centerLocation(mVisibleRegion);
            urlBuilder.location(mVisibleRegion);
            urlBuilder.limit(LOAD_LIMIT_STORES);
            urlBuilder.offerFilter();
            storesUrl = urlBuilder.buildUrl(getActivity());
        }
        return storesUrl;
    }

    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // cancel(true) may interrupt the running load, and its result is then not delivered,
            // so an older load cannot overwrite a newer one.
            if (mDownloader != null) {
                mDownloader.cancel(true);
            }

            mDownloader = new StoreMarkersDownloader();
            mDownloader.execute();

        }
    };

    /**
     * Removes markers and entries for stores absent from the new result; stores present in both
     * keep their marker.
     */
    private void refreshStoresMap(HashMap<Integer, Store> stores) {

        if (mStoresMap != null) {

            Set<Integer> keySet = mStoresMap.keySet();

            Iterator<Integer> keyIt = keySet.iterator();

            while (keyIt.hasNext()) {

                Integer currentId = keyIt.next();

                if (!stores.containsKey(currentId)) {

                    Store currentStore = mStoresMap.get(currentId);

                    Marker marker = currentStore.getMarker();

                    marker.remove();

                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // changing the map during the loop.
                    keyIt.remove();

                }

                // If the selected store left the result, the selection is dropped and the parent's
                // details pane is hidden.
                if ((mSelectedStore != null) && (mListener != null)) {

                    if (!stores.containsKey(mSelectedStore.getId())) {

                        mSelectedStore = null;

                        TickerDetailsFragment parent = getDetailsParentFragment();

                        if (parent != null) {
                            parent.hideStoreDetails(true);
                        }

                    }

                }

            }

            // Runs after pruning so a store centered before its marker existed gets its info
            // window once a load adds it.
            checkShowStoreInfoWindow();

        }

    }

    private void checkShowStoreInfoWindow() {

        // The pending id is cleared only after the window opens; until then each refresh tries
        // again.
        if (mStoresMap != null && mShowStoreInfoId != -1) {

            Store store = mStoresMap.get(mShowStoreInfoId);

            if (store != null) {

                Marker marker = store.getMarker();
                marker.showInfoWindow();

                mShowStoreInfoId = -1;
            }

        }

    }

    private TickerDetailsFragment getDetailsParentFragment() {
        TickerDetailsFragment parent = null;
        if (mListener != null) {

            parent = (TickerDetailsFragment) mListener;

        }
        return parent;
    }

    @Override
    public void onCameraChange(CameraPosition newPosition) {
        // A skipped camera change resets both flags, so only the one change right after a
        // programmatic move or marker click is ignored.
        if (isCameraChangeManual && !isMarkerClicked) {
            getStores(false);
        } else {
            isCameraChangeManual = true;
            isMarkerClicked = false;
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        isMarkerClicked = true;

        boolean consumeEvent = false;

        // Returning true stops the default marker handling, so the info window is opened here;
        // returning false leaves the click to the map.
        if (mSelectedStore != null && isXLargeScreen()) {

            marker.showInfoWindow();
            consumeEvent = true;
        }

        return consumeEvent;

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Small screens open StoreDetailActivity with the id parsed from the snippet; extra-large
        // screens center the map and show details in the parent.
        if (!isXLargeScreen()) {
            Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
            intent.putExtra("storeId", Integer.parseInt(marker.getSnippet()));
            intent.putExtra("fromViewer", true);
            startActivity(intent);
        } else {

            TickerDetailsFragment parentFragment = getDetailsParentFragment();

            if (parentFragment != null && mStoresMap != null && !mStoresMap.isEmpty()) {

                int currentId = Integer.parseInt(marker.getSnippet());

                Store store = mStoresMap.get(currentId);

                LatLng point = new LatLng(store.getLatitude(), store.getLongitude());

                centerMap(point, store.getId());

                parentFragment.showStoreDetails(store);

            }

        }
    }

    public void resetSelectedStore() {

        mSelectedStore = null;

    }

    private class mInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Returning null keeps the default window frame, so the map calls getInfoContents for the
         * inner view.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // A fresh view is inflated on each call, since the map draws the returned view as an
            // image.
            LayoutInflater mLayoutInflater = LayoutInflater
                    .from(getActivity());

            View v = mLayoutInflater.inflate(R.layout.marker_info_window,
                    null, false);

            if (marker != null && mStoresMap != null
                    && mStoresMap.size() > 0) {

                int currentId = Integer.parseInt(marker.getSnippet());

                Store store = mStoresMap.get(currentId);

                // Setting the selection here is what makes later marker clicks on extra-large
                // screens open the window directly in onMarkerClick.
                mSelectedStore = store;

                TextView text = (TextView) v.findViewById(R.id.store_name);
                text.setText(store.getRetailerName());

                text = (TextView) v.findViewById(R.id.store_address);
                text.setText(store.getStreet());

                text = (TextView) v.findViewById(R.id.store_address_locality);
                text.setText(store.getZipAndCity());

                TickerDetailsFragment parentFragment = getDetailsParentFragment();

                if (parentFragment != null && isXLargeScreen()) {

                    ImageView icon = (ImageView) v
                            .findViewById(R.id.to_store_details);
                    // The details are shown beside the map, so the link icon to the details screen
                    // is hidden.
                    icon.setVisibility(View.GONE);

                    parentFragment.showStoreDetails(store);

                }

            }

            return v;

        }

    }

    /**
     * Saves the store id as pending and tries to open its window at once; if the marker is not
     * there yet, refreshStoresMap opens it later. The camera then animates to the point at zoom
     * 14.
     */
    public void centerMap(LatLng point, int storeId) {

        mShowStoreInfoId = storeId;

        checkShowStoreInfoWindow();

        if (mMap != null && point != null) {

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(point.latitude,
                    point.longitude), 14);

            mMap.animateCamera(cu);

        }

    }

}
