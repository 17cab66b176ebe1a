package de.zenrorix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.overlays.MarkerItemizedOverlay;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.Settings;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * shows retailer stores on a map
 */
public class StoreMapActivity extends ActionBarActivity implements MarkerItemizedOverlay.OnTouchEventListener {
	/** extra key for a bounding box */
	public static final String EXTRA_BOUNDING_BOX = "extraBoundingBox";

	/** number of stores to download max */
	public static final int LOAD_LIMIT_STORES = 50;

	/** request code used for the location selection */
	private static final int LOCATION_REQUEST_CODE = 0;

	/** delay in ms to allow update of view */
	private static final int RELOAD_DELAY_MILLIS = 800;
	
	/** holds the mapView of your activity */
	private MapView mMapView;
	private GoogleMap mMap;
	
	/** holds information of surrounding stores */
	private StoreMarkersDownloader mDownloader;

	/** handler used to delay reloading of the stores */
	private final Handler mHandler = new Handler();
	
	/** holds the view information of current location */
	private TextView mLocationView;

	/** flag to ensure initial loading of stores */
	private boolean mInitMap = true;

	/**
	 * Scale factor for marker bitmaps. For example, at density 1.5 a 60px marker becomes 60 / 2 *
	 * 1.5 = 45px.
	 */
	private float mDisplayDensity;

	private boolean mShowOnlyStoresWithOffers = false;

	/** saves the location parameters of the last query to avoid mass queries */
	private String mLastUrl = "";

	/**
	 * saves the location parameters of the last shown stores to avoid mass
	 * queries
	 */
	private String mLocationParam = "";
	
	/**
	 * bounding box of the last loaded retailer stores
	 */
	private LatLng mNorthEast;
	/**
	 * Null until the first download completes. While either is null, the camera centres on the
	 * user location at zoom 12.
	 */
	private LatLng mSouthWest;

	/** the visible part of the map when a reload after a move was asked for */
	private VisibleRegion mVisibleRegion;
	

	/**
	 * Forwards lifecycle calls to the MapView, which requires them; creates the map, then loads
	 * stores on resume.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView. Otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_map);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		mMapView = (MapView) findViewById(R.id.mapview);
		// MapView must receive onCreate, onResume, onPause, onDestroy, onLowMemory and
		// onSaveInstanceState from its activity.
		mMapView.onCreate(savedInstanceState);

		mLocationView = (TextView) findViewById(R.id.location);
		mDisplayDensity = getResources().getDisplayMetrics().density;

		// Initialises the maps library so the camera and bitmap descriptor factories can be used
		// before the first map callback.
		MapsInitializer.initialize(this);
		
		setUpMapIfNeeded();
	}
	
	
	/**
	* Sets up the map if the map has not already been instantiated. This will ensure that we only ever
	* call {@link #setUpMap()} once when {@link #mMap} is not null.
	*/
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the MapView.
			mMap = mMapView.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// If the MapView gives no map yet, onResume tries again.
				setUpMap();
			}
		}
	}
	
	/**
	* Moves the camera and enables the map controls.
	* <p>
	* This should only be called once and when we are sure that {@link #mMap} is not null.
	*/
	private void setUpMap() {
		// On first setup the bounds are still null, so this centres on the user location.
		animateToCurrentLocation(mSouthWest, mNorthEast);
		
		//set some map features
		mMap.getUiSettings().setZoomControlsEnabled(true);
	    mMap.getUiSettings().setMyLocationButtonEnabled(true);
	    mMap.getUiSettings().setMapToolbarEnabled(true);

		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// cancel thread if it is still running
		if (null != mDownloader) {
			// After cancel, publishProgress no longer delivers stores, so no markers are added
			// while paused.
			mDownloader.cancel(true);
		}

		// remove running updates
		mHandler.removeCallbacks(mUpdateTimeTask);

		mMapView.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		AnalyticsManager.onStartSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		AnalyticsManager.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		
		setUpMapIfNeeded();
		
		// ensure to initialize map when location parameter changed
		final String locationParam = LocationHelper.getLocationParams();
		// A new location forces the next load to move the camera to it again.
		if (!locationParam.contentEquals(mLocationParam)) {
			mInitMap = true;
			mLocationParam = locationParam;
		}

		// Runs on every resume. Repeat downloads are skipped in doInBackground when the URL equals
		// mLastUrl.
		getStores();
	}
	
	/**
	 * animate google-map to user-location
	 */
	private void animateToCurrentLocation(final LatLng southWest, final LatLng northEast) {
		mLocationView.setText(LocationHelper.getUserLocation().getAddressLine());

		// zoom to current location if latitude/longitude are not set
		if (southWest == null | northEast == null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationHelper.getUserLocation().getLatitude(), 
					LocationHelper.getUserLocation().getLongitude()), 12));
		} else {
			// Padding 0 lets the outermost stores sit on the map edge.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWest, northEast), 0));
		}
	}

	/**
	 * starts loading the surrounding stores; the camera is moved to the
	 * current location unless the map is already initialized
	 */
	private void getStores() {
		// While mInitMap is true, the task moves the camera to the user location before loading.
		mDownloader = new StoreMarkersDownloader(!mInitMap);
		mDownloader.execute();
	}

	/**
	 * returns the stores JSON-Url
	 * 
	 * @return
	 * @throws HttpException
	 */
	private String getStoresUrl(boolean loadBoundingBox) throws HttpException {
		final UrlBuilder urlBuilder = new UrlBuilder("storesV2");
		
		//add location and sector to filter to url
		urlBuilder.location();
		// a reload after a move asks for the stores in the visible part of the map
		if (loadBoundingBox) {
			urlBuilder.location(mVisibleRegion);
		}
		urlBuilder.sectorFilter();
		
		// filter out stores without offers if it is activated in settings
		mShowOnlyStoresWithOffers = Settings.getInstance(this).getUserFilterHasOffer(this);
		if (mShowOnlyStoresWithOffers) {
			urlBuilder.offerFilter();
		}
				
		// At most LOAD_LIMIT_STORES (50) stores per request.
		urlBuilder.limit(LOAD_LIMIT_STORES);

		return urlBuilder.buildUrl(getApplicationContext());
	}

	// user selected a different location
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == LOCATION_REQUEST_CODE && resultCode == UserLocationActivity.RESULT_USER_LOCATION_UPDATE) {
			// The next load recentres the camera on the newly chosen location.
			mInitMap = true;
			setProgressBarIndeterminateVisibility(true);
		}
	}

	/**
	 * Runnable that restarts the download of the stores
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// cancel thread if it is still running
			if (null != mDownloader) {
				mDownloader.cancel(true);
			}
			// Read here, on the main thread, for the URL that the task builds in the background.
			mVisibleRegion = mMap.getProjection().getVisibleRegion();
			// True keeps the camera where the user moved it, rather than jumping back to the user
			// location.
			mDownloader = new StoreMarkersDownloader(true);
			mDownloader.execute();
		}
	};

	@Override
	public void onMove() {
		// Each move pushes the reload back. Stores load only once the map has been still for
		// RELOAD_DELAY_MILLIS (800 ms).
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, RELOAD_DELAY_MILLIS);
		if (mMapView.getChildCount() > 0) {
			mMapView.removeAllViews();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_filter) {
			final Intent intent = new Intent(this, FilterActivity.class);
			intent.putExtra("withOnlyOffers", true);
			startActivity(intent);
		} else if (itemId == R.id.menu_search) {
			startSearch(null, false, null, false);
		} else if (itemId == R.id.menu_location) {
			final Intent intent = new Intent(this, UserLocationActivity.class);
			startActivity(intent);
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * downloads stores in background and adds their markers to the map
	 */
	private class StoreMarkersDownloader extends AsyncTask<String, Store, Void> {
		boolean mLoadBoundBox;
		public StoreMarkersDownloader(boolean loadBoundBox) {
			this.mLoadBoundBox = loadBoundBox;
		}

		@Override
		protected void onPreExecute() {
			// if we zoom the map, we remain on the current location, 
			// otherwise we will focus the camera on the current location
			if (!mLoadBoundBox) {
				// Only on an initial or location-changed load.
				animateToCurrentLocation(mSouthWest,mNorthEast);
			}
			// indicate loading in the map
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(final String... params) {
			try {
				String url = "";
				url = getStoresUrl(mLoadBoundBox);
				// An unchanged URL means the same result set, so nothing is fetched and the
				// existing markers stay. A new one replaces them.
				if (!mLastUrl.contentEquals(url)) {
					
					Stores stores = new Stores(getApplicationContext(), url);
					// The markers of the earlier list go before those of this one are added.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMap.clear();
						}
					});
					
					mLastUrl = url;
					// Bounds of the loaded stores, used by onPostExecute to fit the camera.
					mNorthEast = stores.getNorthEast();
					mSouthWest = stores.getSouthWest();
					
					for (Store store : stores) {
						Bitmap markerBitmap = null;
						byte[] imageData = null;
						imageData = ImageCacheManager.getByteArray(ImageCacheManager.getCacheDir(getApplicationContext(), "marker"), store.getMarkerUrl());
						if (imageData != null) {
							markerBitmap = BitmapFactory.decodeByteArray(imageData,  0, imageData.length);
						}
						if (markerBitmap != null) {
							// Integer division comes before the density factor. With density 2.0,
							// a 61px width gives 61 / 2 = 30, then 60px.
							int newWidth = (int) (markerBitmap.getWidth() / 2 * mDisplayDensity);
							int newHeight = (int) (markerBitmap.getHeight() / 2 * mDisplayDensity);
							markerBitmap = Bitmap.createScaledBitmap(markerBitmap, newWidth, newHeight, true);
							store.setRetailerMarker(markerBitmap);
						}
						// Markers must be added on the UI thread, so each store goes through
						// onProgressUpdate. Stores whose image did not decode are still published.
						publishProgress(store);
					}
					// A cancelled task delivered only part of the markers, so the next load fetches again.
					if (isCancelled()) {
						mLastUrl = "";
					}
				}
			} catch (final HttpException e) {
				e.printStackTrace();
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Store... store) {
			// Each publishProgress call carries exactly one store.
			final Store currentStore = store[0];
			mMap.addMarker(new MarkerOptions()
	                .position(new LatLng(currentStore.getLatitude(), currentStore.getLongitude()))
	                .icon(BitmapDescriptorFactory.fromBitmap(currentStore.getRetailerMarker()))
	                .title(currentStore.getRetailerName()));
		}
		@Override
		protected void onPostExecute(Void result) {
			setProgressBarIndeterminateVisibility(false);
			// Fits the camera to the loaded stores, or to the user location when no bounds are
			// known; a reload after a move keeps the camera where the user moved it.
			if (!mLoadBoundBox) {
				animateToCurrentLocation(mSouthWest,mNorthEast);
			}
		}
	}
	
}
