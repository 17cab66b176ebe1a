/*
 * Shows nearby stores as map markers and reloads them as the user pans or zooms. Map setup goes
 * through getMapAsync into onMapReady, which wires the listeners, clears old markers and moves the
 * camera to the user's location. Camera changes then call getStores, which waits 800 ms before
 * starting a StoreMarkersDownloader. The downloader fetches stores on a background thread and
 * loads each retailer icon. It hands each store to the UI thread, where its marker is added to the
 * static stores map. When the download ends, stores missing from the result are dropped and the
 * camera is fitted around the markers, at most once per instance.
 */
package es.galrobex.android.presentation.fragment.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import es.galrobex.android.presentation.listener.OnLoadingListener;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.utils.PermissionUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class StoreSearchMapFragment extends SupportMapFragment implements
    GoogleMap.OnCameraChangeListener,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnMapLoadedCallback,
    OnMapReadyCallback {

  /** Constants definition. */
  public static final int LOAD_LIMIT_STORES = 15;

  /**
   * Keyed by store id and static, so every instance of this fragment shares it. It holds only
   * stores whose marker was actually added to the map.
   */
  @SuppressLint("UseSparseArrays")
  public static HashMap<String, Store> stores = new HashMap<>();
  /**
   * Last visible area read from the map by resetVisibleRegion. It is also static, and getStoresUrl
   * uses it for the request bounds.
   */
  private static VisibleRegion mVisibleRegion;
  private final static String LOG_TAG = StoreSearchMapFragment.class.getSimpleName();
  /**
   * Debounce delay. Each getStores call restarts this wait, so a burst of camera moves yields one
   * download.
   */
  private final static int RELOAD_DELAY_MILLIS = 800;
  private final static String EXTRA_RETAILER_FILTER = "extra_retailer_filter";
  /**
   * False means the next camera change was made by code and must not trigger a reload;
   * onCameraChange sets it back to true.
   */
  private boolean isCameraChangeManual = true;
  /**
   * Set by onMarkerClick so the camera move that follows a marker tap does not reload stores.
   */
  private boolean isMarkerClicked = false;
  /**
   * Stays true until checkVisibleMarkers succeeds in fitting the camera to the markers, so that
   * fit happens at most once per fragment.
   */
  private boolean mNeedCheckVisibleMarkers = true;
  private GoogleMap mMap;
  private OnLoadingListener mListener;
  private final Handler mHandler = new Handler();
  private String mRetailerFilter;
  private float mDisplayDensity;
  private StoreMarkersDownloader mDownloader;
  private final Runnable mUpdateTimeTask = new Runnable() {
    @Override
    public void run() {
      // Fetch and represent markers. Cancel previously pending download request.
      if (mDownloader != null) {
        // Only the newest download is kept. A cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, so its partial result never prunes the map.
        mDownloader.cancel(true);
      }
      // True bounds the request by the current visible region rather than by distance.
      mDownloader = new StoreMarkersDownloader(true);
      mDownloader.execute();
    }
  };

  /**
   * The filter lives in the arguments bundle so it is restored when the fragment is recreated. A
   * value of "0" later means no filter is sent.
   */
  public static StoreSearchMapFragment newInstance(String retailerFilter) {
    StoreSearchMapFragment fragment = new StoreSearchMapFragment();
    Bundle args = new Bundle();
    args.putString(EXTRA_RETAILER_FILTER, retailerFilter);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    mMap = googleMap;
    // Listener wiring and the first camera move both need a map, so nothing happens if none is
    // delivered.
    if (mMap != null) {
      setUpMap();
      animateToCurrentLocation();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    // Initialises the Maps SDK before factories such as CameraUpdateFactory or
    // BitmapDescriptorFactory are used.
    MapsInitializer.initialize(getActivity());
    setUpMapIfNeeded();
  }

  /**
   * Initialize variables.
   * @param savedInstanceState current instance state.
   * */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey(EXTRA_RETAILER_FILTER)) {
        mRetailerFilter = args.getString(EXTRA_RETAILER_FILTER);
      }
    }
    mDisplayDensity = getResources().getDisplayMetrics().density;
  }

  public void setListener(OnLoadingListener listener) {
    this.mListener = listener;
  }

  @Override
  public void onDestroy() {
    if (mDownloader != null) {
      mDownloader.cancel(true);
    }
    // Drops a pending debounced load so the runnable cannot start a download after the fragment is
    // gone.
    mHandler.removeCallbacks(mUpdateTimeTask);
    super.onDestroy();
  }

  /**
   * Markers are added as each store arrives. Here stores missing from the final result lose their
   * marker and their entry. The iterator's remove is used to avoid
   * ConcurrentModificationException. newStores is never null because onPostExecute skips this
   * call when loading failed.
   */
  private void refreshStoresMap(HashMap<String, Store> newStores) {
    if (stores != null) {
      for (Iterator<String> it = stores.keySet().iterator(); it.hasNext(); ) {
        String storeId = it.next();
        if (!newStores.containsKey(storeId)) {
          Store store = stores.get(storeId);
          Marker marker = store.getMarker();
          if (marker != null) {
            marker.remove();
          }
          it.remove();
        }
      }
      // Runs after pruning so the camera fit covers only the stores that survived.
      if (mNeedCheckVisibleMarkers) {
        checkVisibleMarkers();
      }
    }
  }

  @Override
  public void onCameraChange(CameraPosition position) {
    // Avoid extra recalculations.
    if (isCameraChangeManual && !isMarkerClicked) {
      getStores();
    } else {
      // Reset flags.
      isCameraChangeManual = true;
      isMarkerClicked = false;
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // Avoid extra recalculations.
    isMarkerClicked = true;
    // Let the marker click listener work.
    return false;
  }

  private void animateToCurrentLocation() {
    UserLocation myLocation = UserLocationUtil.getUserLocation(getActivity());
    LatLng position = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(position, 12f);
    setUpMapIfNeeded();
    // Zooms to level 12 on the user's stored location. The flag is cleared after the move and
    // getStores is called directly, so the camera-change callback for this move does not schedule
    // a second load.
    mMap.moveCamera(center);
    // Avoid triggering extra recalculations.
    isCameraChangeManual = false;
    // Get stores for initial position.
    getStores();
  }

  private void setUpMapIfNeeded() {
    if (mMap == null) {
      getMapAsync(this);
    }
  }

  @SuppressLint("MissingPermission")
  private void setUpMap() {
    mMap.setOnMapLoadedCallback(this);
    mMap.setOnCameraChangeListener(this);
    mMap.setOnMarkerClickListener(this);
    mMap.setOnInfoWindowClickListener(this);
    // Info window content comes from mInfoWindowAdapter, which looks up the store by the marker
    // snippet.
    mMap.setInfoWindowAdapter(new mInfoWindowAdapter());
    mMap.setIndoorEnabled(false);
    // The my-location layer is turned on only when fine location permission is held.
    if (PermissionUtil.isFineLocationPermissionGranted(getActivity())) {
      mMap.setMyLocationEnabled(true);
    }
    UiSettings mapSettings = mMap.getUiSettings();
    mapSettings.setMyLocationButtonEnabled(true);
    mapSettings.setMapToolbarEnabled(true);
    mapSettings.setCompassEnabled(false);
    mapSettings.setZoomControlsEnabled(true);
    mapSettings.setIndoorLevelPickerEnabled(false);
    // Reads the region now so isZeroVisibleRegion has a value to check before the first camera
    // change.
    resetVisibleRegion();
    // Empties both the shared stores map and the map's markers. Otherwise ids left in the static
    // map from an earlier instance would make onProgressUpdate skip them, and they would get no
    // marker on this map.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (stores != null) {
          stores.clear();
        }
        if (mMap != null) {
          mMap.clear();
        }
      }
    });
  }

  @Override
  public void onMapLoaded() {
    // First load after the map finishes loading; it is debounced together with any camera-driven
    // request.
    getStores();
  }

  /**
   * Restarts the debounce timer: removeCallbacks cancels any waiting run, then the runnable is
   * posted again. For calls at 0, 500 and 1000 ms, the download starts once, at 1800 ms.
   */
  public synchronized void getStores() {
    setUpMapIfNeeded();
    if (mMap != null && mHandler != null) {
      resetVisibleRegion();
      if (!isZeroVisibleRegion()) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, RELOAD_DELAY_MILLIS);
      }
    }
  }

  /**
   * True only when all four corners sit at latitude and longitude 0. Such a region is treated as
   * not ready, so getStores schedules nothing and getStoresUrl returns null.
   */
  private boolean isZeroVisibleRegion() {
    return (mVisibleRegion.farLeft.latitude == 0 && mVisibleRegion.farLeft.longitude == 0)
        && (mVisibleRegion.farRight.latitude == 0 && mVisibleRegion.farRight.longitude == 0)
        && (mVisibleRegion.nearLeft.latitude == 0 && mVisibleRegion.nearLeft.longitude == 0)
        && (mVisibleRegion.nearRight.latitude == 0 && mVisibleRegion.nearRight.longitude == 0);
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
    // The marker snippet carries the store id, set in getMarkerForStore.
    intent.putExtra("storeId", marker.getSnippet());
    startActivity(intent);
  }

  private void resetVisibleRegion() {
    if (mMap != null) {
      mVisibleRegion = mMap.getProjection().getVisibleRegion();
    }
  }

  /**
   * Display current visible region from a list of stores markers.
   */
  private void checkVisibleMarkers() {
    // Every entry in stores has a marker, because onProgressUpdate adds only stores whose marker
    // was created. The fit leaves 150 pixels of padding around the bounds.
    if (!stores.isEmpty() && mMap != null) {
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for (Store store : stores.values()) {
        LatLng position = store.getMarker().getPosition();
        builder.include(position);
      }
      try {
        LatLngBounds bounds = builder.build();
        int padding = 150;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.animateCamera(cu);
        mNeedCheckVisibleMarkers = false;
      } catch (IllegalStateException ise) {
        // Camera cannot be moved yet; try again on a later refresh.
      }
    }
  }

  /**
   * getInfoWindow returns null, so the map keeps its default frame and only the inner content
   * comes from getInfoContents.
   */
  public class mInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private mInfoWindowAdapter() {
    }

    @Override
    public View getInfoWindow(Marker marker) {
      return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View infoWindow = inflater.inflate(R.layout.marker_info_window, null, false);
      String storeId;
      Store store;
      // Looks up the store by snippet id. When the marker is null, the map is empty or the id is
      // unknown, the inflated layout is returned with its text views untouched.
      if (marker != null) {
        if (stores != null && stores.size() > 0) {
          storeId = marker.getSnippet();
          store = stores.get(storeId);
          if (store != null) {
            TextView street = ((TextView) infoWindow.findViewById(R.id.store_name));
            street.setText(store.getRetailerName());
            TextView address = ((TextView) infoWindow.findViewById(R.id.store_address));
            address.setText(store.getStreet());
            TextView cityAndZip = ((TextView) infoWindow.findViewById(R.id.store_address_locality));
            cityAndZip.setText(store.getZipAndCity());
          }
        }
      }
      return infoWindow;
    }
  }

  /**
   * Stores process.
   * Retrieve nearby stores from current location and draw their markers using
   * retailer's logo.
   */
  public class StoreMarkersDownloader extends AsyncTask<String, Store, HashMap> {

    /**
     * Chooses between bounding the query by the visible region and by distance; see getStoresUrl.
     */
    public boolean useVisibleRegion;
    private String storesUrl;

    public StoreMarkersDownloader(boolean useVisibleRegion) {
      this.useVisibleRegion = useVisibleRegion;
    }

    @SuppressLint("UseSparseArrays")
    public HashMap fetchStores() {
      Stores stores;
      HashMap storesMap = new HashMap<String, Store>();
      storesMap.clear();
      try {
        storesUrl = getStoresUrl(useVisibleRegion);
        // A null or empty URL, which getStoresUrl returns for an all-zero region, builds Stores
        // from the activity alone instead of from a request URL.
        if (storesUrl == null || storesUrl.isEmpty()) {
          stores = new Stores(getActivity());
        } else {
          // A null filter or "0" sends no retailerFilter parameter.
          if (mRetailerFilter != null && !mRetailerFilter.equals("0")) {
            storesUrl += "&retailerFilter=" + mRetailerFilter;
          }
          stores = new Stores(getActivity(), storesUrl);
        }
        if (!stores.isEmpty()) {
          for (Store store : stores) {
            try {
              // Picasso's get() loads synchronously, which is allowed here because this runs on
              // the background thread. A failed icon is only printed; the store is still added and
              // published without a marker bitmap.
              Bitmap retailerMarker = Picasso.get().load(store.getMarkerUrl()).get();
              if (retailerMarker != null) {
                // Halves each side with integer division, then scales by density: a 101 by 80 icon
                // at density 1.5 becomes 75 by 60.
                int width = (int) ((retailerMarker.getWidth() / 2) * mDisplayDensity);
                int height = (int) ((retailerMarker.getHeight() / 2) * mDisplayDensity);
                retailerMarker =
                    Bitmap.createScaledBitmap(retailerMarker, width, height, true);
                store.setRetailerMarker(retailerMarker);
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
            storesMap.put(store.getId(), store);
            // Each store is published as soon as its icon is ready, so markers appear one by one
            // while the rest still load.
            publishProgress(store);
          }
        }
      } catch (Exception ex) {
        // Loading errors are logged; null is returned so the markers already shown are kept.
        Log.e(LOG_TAG, "Error loading stores", ex);
        return null;
      }
      return storesMap;
    }

    private Marker getMarkerForStore(Store store) {
      Marker marker = null;
      // A store without coordinates or without an icon gets no marker, and onProgressUpdate then
      // leaves it out of the stores map.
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
    @SuppressLint("UseSparseArrays")
    public HashMap doInBackground(String... params) {
      return fetchStores();
    }

    @Override
    public void onPostExecute(HashMap newStores) {
      if (newStores != null) {
        refreshStoresMap(newStores);
      }
      // The listener is told loading ended even when the result was null.
      mListener.onLoading(false);
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // mListener must be set through setListener before any download starts; both this and
      // onPostExecute call it without a null check.
      mListener.onLoading(true);
    }

    @Override
    public void onProgressUpdate(Store... values) {
      if (values.length > 0) {
        Store store = values[0];
        if (store != null) {
          String id = store.getId();
          // Ids already present keep their existing marker, so repeated downloads over the same
          // area do not stack duplicates.
          if (stores == null || stores.containsKey(id)) {
            return;
          }
          setUpMapIfNeeded();
          if (mMap != null) {
            Marker marker = getMarkerForStore(store);
            if (marker != null) {
              store.setMarker(marker);
              stores.put(id, store);
            }
          }
        }
      }
    }
  }

  /**
   * Returns null for an all-zero region. Otherwise the URL carries the user's saved coordinates
   * plus either the region bounds or a distance parameter, capped at LOAD_LIMIT_STORES results.
   */
  private String getStoresUrl(boolean useVisibleRegion) throws NoSuchKeyException {
    UrlBuilder urlBuilder = null;
    if (!isZeroVisibleRegion()) {
      urlBuilder = new UrlBuilder(getActivity(), "storesV2");
      UserLocation myPosition = UserLocationUtil.getUserLocation(getActivity());
      urlBuilder.location(myPosition.getUrlCoordinatesParams());
      if (useVisibleRegion) {
        urlBuilder.location(mVisibleRegion);
      } else {
        urlBuilder.distance();
      }
      urlBuilder.limit(LOAD_LIMIT_STORES);
    }
    return urlBuilder != null ? urlBuilder.buildUrl() : null;
  }
}
