/*
 * Lets the user choose the location that other screens read through LocationHelper. The choices
 * are the saved locations (a shared list persisted with LocationHelper's preference calls), the
 * device location (resolved by the geocoder in a background task), or a new place found by search.
 * Search arrives as an intent: ACTION_SEARCH runs a one-result suggest query, and ACTION_VIEW
 * carries "lat&lng" in its extra data. Each choice writes the user location, the selected index
 * and the custom flag, sets RESULT_USER_LOCATION_UPDATE and finishes. Every change to the list is
 * followed by notifyDataSetChanged and, when entries change, by saving the list.
 */
package de.zenrorix.android;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.adapter.LocationAdapter;
import de.zenrorix.android.behaviour.BaseListActivity;
import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.UserLocation;
import de.zenrorix.android.utils.UrlBuilder;
import de.zenrorix.android.views.CountryDialog;
import de.zenrorix.android.views.CountryLinearLayout;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationActivity extends BaseListActivity implements CountryDialog.CountrySelectorListener {

	/** logging tag */
	public static final String TAG = "UserLocationActivity";

	protected static final int ADDRESS_MENU_DELETE = 0;

	/**
	 * Wraps mLocationList itself, so edits to that list appear only after notifyDataSetChanged.
	 */
	public LocationAdapter mUserLocationAdapter;

	private TextView mLocationTextView;

	/**
	 * Static and reloaded from the preference on each onCreate. A list click at a position at or
	 * past its size is treated as the search row, not as a saved entry.
	 */
	public static ArrayList<UserLocation> mLocationList;

	/**
	 * Visible only while the device location, not a custom one, is active.
	 */
	private ImageView mCurrentLocation;

	// helper object to check if it the location was already updated or not
	private UserLocation mDeviceLocation = null;

	public static final int RESULT_CANCELED = 0;
	/**
	 * StoreMapActivity checks for this code to reload its map.
	 */
	public static final int RESULT_USER_LOCATION_UPDATE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_location);
		mCurrentLocation = (ImageView) findViewById(R.id.current_location_image);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.markerLocationHeader);

		// The list and adapter must exist before intentHandler runs, because a search intent can
		// lead to setNewLocation, which reads and changes both.
		initListView();
		initCurrentLocationView();
		initCurrentCountry();
		// Handles the launch intent too, so a search that started this activity is processed at
		// once.
		intentHandler(getIntent());

		updateLocationAdapter();
	}

	private void updateLocationAdapter() {

		if (LocationHelper.isCustomUserLocation()) {
			mCurrentLocation.setVisibility(View.GONE);
		} else {
			mCurrentLocation.setVisibility(View.VISIBLE);
		}
		mUserLocationAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Replaced so that a later getIntent returns this intent rather than the launch one.
		setIntent(intent);
		intentHandler(intent);
	}

	/**
	 * currently does nothing
	 */
	private void initCurrentCountry() {
	}

	/**
	 * adjusts the listview with a proper data set and adapter
	 */
	private void initListView() {
		// get current location locationList
		mLocationList = LocationHelper.getUserLocationPreference(this);
		mUserLocationAdapter = new LocationAdapter(getApplicationContext(), mLocationList);
		setListAdapter(mUserLocationAdapter);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		if (position < mLocationList.size()) {
			// user selected addressView
			LocationHelper.setUserLocation(mLocationList.get(position));
			// The index is remembered so the same saved entry can be found again.
			LocationHelper.setSelectedLocation(getApplicationContext(), position);
			LocationHelper.setIsCustomUserLocation(true);
			setResult(RESULT_USER_LOCATION_UPDATE);
			finish();
		} else {
			// user selected searchView to start location search provider
			onSearchRequested();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Only saved entries get the delete menu; the search row does not.
		if (info.position < mLocationList.size()) {
			getMenuInflater().inflate(R.menu.location_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info.position < mLocationList.size()) {
			// Checked before removal, since the entry is gone afterwards; it is true when the
			// deleted entry matches the active location.
			boolean toDevice = mLocationList.get(info.position).isSameAs(LocationHelper.getUserLocation());
			mLocationList.remove(info.position); // remove location from ArrayList
			mUserLocationAdapter.notifyDataSetChanged(); // Reinitialize listView
			if (toDevice) {
				// Deleting the active entry falls back to the device location.
				setLocationToDeviceLocation();
			} else if (LocationHelper.isCustomUserLocation()) {
				// Removal shifts later indices, so the active location's index is looked up again.
				// Example: list A,B,C with C active at 2; deleting A leaves C at 1, and 1 is
				// stored. With several matches the last one wins.
				for (int i = 0, max = mLocationList.size(); i < max; i++) {
					if (mLocationList.get(i).isSameAs(LocationHelper.getUserLocation())) {
						LocationHelper.setSelectedLocation(getApplicationContext(), i);
					}
				}
			}
			LocationHelper.setUserLocationPreference(UserLocationActivity.this, mLocationList); // Save the new locationList
			Helper.toast(this, getString(R.string.location_deleted));
		}
		return true;
	}

	/**
	 * adjusts the address view, which represents the current location of the user. This information is passed to an
	 * asyncTask for receiving the latest location and based on that set the view correctly
	 */
	private void initCurrentLocationView() {
		mLocationTextView = (TextView) findViewById(R.id.text);
		final LocationUpdateTask locationUpdateTask = new LocationUpdateTask();
		locationUpdateTask.execute();
		final RelativeLayout currentView = (RelativeLayout) findViewById(R.id.current_location);
		currentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (mDeviceLocation != null) {
					setLocationToDeviceLocation();
					setResult(RESULT_USER_LOCATION_UPDATE);
					finish();
				}
			}
		});
	}

	private void setLocationToDeviceLocation() {
		// Without a geocoded device location the base location is used; the selected index -1
		// means no saved entry is active.
		LocationHelper.setUserLocation(mDeviceLocation != null ? mDeviceLocation : LocationHelper.getBaseLocation());
		LocationHelper.setSelectedLocation(getApplicationContext(), -1);
		LocationHelper.setIsCustomUserLocation(false);
		mCurrentLocation.setVisibility(View.VISIBLE);
	}

	/**
	 * uses the address, which is passed as a parameter to adjust the textView of the currentLocation view
	 * 
	 * @param deviceLocation
	 *            the address which should be displayed
	 */
	private void setDeviceLocation(final UserLocation deviceLocation) {
		// A null result from the geocoder becomes the base location. A found location becomes the
		// user location only when the user has not picked a custom one, so a manual choice is not
		// overwritten.
		mDeviceLocation = deviceLocation;
		if (mDeviceLocation == null) {
			mDeviceLocation = LocationHelper.getBaseLocation();
			mLocationTextView.setText(LocationHelper.getBaseLocation().getAddressLine());
		} else {
			mLocationTextView.setText(mDeviceLocation.getAddressLine());
			if (!LocationHelper.isCustomUserLocation()) {
				LocationHelper.setUserLocation(deviceLocation);
			}
		}
	}

	private void intentHandler(final Intent intent) {
		// start search-provider and with entered data
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);
			// query user-location suggest and then set location
			new LocationSuggestTask().execute(new String[] { query });
		}
		// the user has clicked on one of the suggestions
		else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// get the url of the intent and set it to our userLocation
			String locationName = intent.getDataString();
			// The extra is expected as "lat&lng". For example "52.5&13.4" gives lat 52.5 and lon
			// 13.4; any other number of parts is ignored, and a part that is not a number is only
			// logged.
			final String[] splits = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY).split("&");
			if (splits.length == 2) {
				try {
					double locationLat = Double.parseDouble(splits[0]);
					double locationLon = Double.parseDouble(splits[1]);
					setNewLocation(locationName, locationLat, locationLon);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setNewLocation(String locationName, double locationLat, double locationLon) {
		// The name comes from the intent data or the suggest result; the two other strings are
		// left empty.
		final UserLocation userLocation = new UserLocation(locationLat, locationLon, "", "", locationName);

		boolean exists = false;
		int selectedIndex = -1;
		for (int i = 0, max = mLocationList.size(); i < max; i++) {
			UserLocation location = mLocationList.get(i);
			// Duplicates are detected with isSameAs; the loop does not stop, so the last matching
			// index is kept.
			if (userLocation.isSameAs(location)) {
				exists = true;
				selectedIndex = i;
			}
		}

		if (!exists) {
			// Only a new place is appended and saved; its index is the last one, for example 3
			// when the list grew from 3 to 4 entries.
			mLocationList.add(userLocation);
			mUserLocationAdapter.notifyDataSetChanged();
			LocationHelper.setUserLocationPreference(this, mLocationList);
			selectedIndex = mLocationList.size() - 1;
		}
		// set a flag, which tells us that we have set the user's
		// location manually
		LocationHelper.setIsCustomUserLocation(true);
		// Shown both for a new and for an already saved place.
		Toast.makeText(this, R.string.location_added, Toast.LENGTH_SHORT).show();
		// set passed userLocation as our location objective and
		// finish the current activity
		LocationHelper.setUserLocation(userLocation);
		LocationHelper.setSelectedLocation(this, selectedIndex);
		setResult(RESULT_USER_LOCATION_UPDATE);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// The up button reports RESULT_CANCELED, so the caller keeps its current location.
			setResult(RESULT_CANCELED);
			finish();
		} else if (itemId == R.id.menu_search) {
			onSearchRequested();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * looks up the first location suggestion for a search query
	 */
	private class LocationSuggestTask extends AsyncTask<String, Void, JSONArray> {

		private static final String LOCALIZATION_SUGGEST = "localizationSuggest";

		@Override
		protected JSONArray doInBackground(final String... params) {
			JSONArray locations = null;
			final UrlBuilder urlBuilder = new UrlBuilder(LOCALIZATION_SUGGEST);
			// Only the first suggestion is asked for and used.
			urlBuilder.query(params[0]).limit(1);

			try {
				JSONObject localizationSuggestJson = WebHelper.getHttpJson(urlBuilder.buildUrl(getApplicationContext()));
				locations = localizationSuggestJson.getJSONArray("localities");
			} catch (final JSONException e) {
				e.printStackTrace();
			} catch (final HttpException e) {
				e.printStackTrace();
			}
			// Null when the request or the JSON parsing failed.
			return locations;
		}

		@Override
		protected void onPostExecute(final JSONArray locations) {
			super.onPostExecute(locations);
			// isNull(0) is also true for an empty array, so a search without results changes
			// nothing.
			if ((locations != null) && (!locations.isNull(0))) {
				try {
					// set passed userLocation as our location objective
					final String locationName = locations.getJSONObject(0).getString("representation");
					final Double locationLatitude = locations.getJSONObject(0).getDouble("lat");
					final Double locationLongitude = locations.getJSONObject(0).getDouble("lng");
					setNewLocation(locationName, locationLatitude, locationLongitude);
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void countryChanged(final String countryPath, final CountryLinearLayout countryLayout) {
		// currently not used
	}

	/**
	 * asynctask which finds the latest device location by means of the geocoder
	 */
	private class LocationUpdateTask extends AsyncTask<Void, Void, UserLocation> {

		@Override
		protected UserLocation doInBackground(Void... params) {
			// Geocoding runs off the main thread; onPostExecute then updates the views on the main
			// thread.
			return LocationHelper.getLatestDeviceLocationFromGeocoder(UserLocationActivity.this);
		}

		@Override
		protected void onPostExecute(UserLocation userLocation) {
			setDeviceLocation(userLocation);
		}
	}

}
