/*
 * Builds the location tab from fragment_user_location: a list of saved locations backed by
 * LocationHelper's preferences, a current-location control, and a text with the device address
 * found on a background task. Each choice goes through LocationHelper, which sets the static user
 * location, the picked index in the preferences and the custom flag. Then locationChanged
 * refreshes the image and the list, and calls the host if it implements OnLocationChangedListener.
 * The host feeds search results back through handleNewLocation, which may save a new location, and
 * calls resetLocationAfterCountryChange after a country switch.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.adapter.LocationAdapter;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.UserLocation;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The location tab of the home screen: the device location, the saved locations and a row that
 * starts a location search. Picking one makes it the user location and tells the host.
 */
public class UserLocationFragment extends Fragment {

    /**
     * Implemented by the host activity to react after the user location has changed.
     */
    public interface OnLocationChangedListener {
        void onLocationChanged();
    }

    /**
     * The same list object is shared with mAdapter, so adding to it or clearing it here changes
     * the rows after notifyDataSetChanged.
     */
    private ArrayList<UserLocation> mLocationList;
    private LocationAdapter mAdapter;
    /**
     * Null until the background lookup in onCreateView finishes, so the current-location click
     * does nothing before then.
     */
    private UserLocation mDeviceLocation;
    private TextView mLocationTextView;
    private ImageView mCurrentLocationImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_location, container, false);
        mLocationTextView = (TextView) view.findViewById(R.id.text);
        mCurrentLocationImage = (ImageView) view.findViewById(R.id.current_location_image);
        // Loaded from the same preferences whose index setSelectedLocation stores, so a row's
        // position is also its saved index.
        mLocationList = LocationHelper.getUserLocationPreference(getActivity());
        mAdapter = new LocationAdapter(getActivity(), mLocationList);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions below the size are saved rows; the last position is LocationAdapter's
                // search row.
                if (position < mLocationList.size()) {
                    LocationHelper.setUserLocation(mLocationList.get(position));
                    LocationHelper.setSelectedLocation(getActivity(), position);
                    LocationHelper.setIsCustomUserLocation(true);
                    locationChanged(getActivity());
                } else {
                    // Marks the search as a location search for HomeActivity, through both the
                    // static field and the app data bundle, before the system search opens.
                    HomeActivity.SEARCH_TYPE = "location_search";
                    Bundle appData = new Bundle();
                    appData.putInt(HomeActivity.EXTRA_SEARCH_TYPE, HomeActivity.EXTRA_SEARCH_TYPE_LOCATION);
                    getActivity().startSearch(null, false, appData, false);
                }
            }
        });
        view.findViewById(R.id.current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceLocation != null) {
                    LocationHelper.setUserLocation(mDeviceLocation);
                    // The index -1 tells LocationHelper that the device location is picked, and
                    // the false flag makes the current-location image visible again.
                    LocationHelper.setSelectedLocation(getActivity(), -1);
                    LocationHelper.setIsCustomUserLocation(false);
                    locationChanged(getActivity());
                }
            }
        });
        // Read on the main thread; the background method uses only this captured context.
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, UserLocation>() {
            @Override
            protected UserLocation doInBackground(Void... params) {
                return LocationHelper.getLatestDeviceLocationFromGeocoder(appContext);
            }

            @Override
            protected void onPostExecute(UserLocation location) {
                // Without a device location, the country's base location is shown and is used by
                // the current-location click.
                mDeviceLocation = location != null ? location : LocationHelper.getBaseLocation();
                if (mDeviceLocation != null && mLocationTextView != null) {
                    mLocationTextView.setText(mDeviceLocation.getAddressLine());
                }
            }
        }.execute();
        updateCurrentLocationImage();
        return view;
    }

    private void updateCurrentLocationImage() {
        if (mCurrentLocationImage != null) {
            // The image marks the device location as in use: it is visible only while the location
            // is not custom.
            mCurrentLocationImage.setVisibility(LocationHelper.isCustomUserLocation() ? View.GONE : View.VISIBLE);
        }
    }

    private void locationChanged(Activity activity) {
        updateCurrentLocationImage();
        // mAdapter is null before onCreateView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Hosts that do not implement the listener are not told.
        if (activity instanceof OnLocationChangedListener) {
            ((OnLocationChangedListener) activity).onLocationChanged();
        }
    }

    /**
     * A location search of the host: ACTION_SEARCH asks the server for the first locality of the
     * query, ACTION_VIEW carries a picked suggestion (data: its name, extra data "lat&lng").
     */
    public void handleNewLocation(Intent intent, final Activity activity) {
        // The server lookup runs off the main thread. Any exception, such as a missing
        // "localities" array, yields null, and then nothing changes.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    try {
                        UrlBuilder builder = new UrlBuilder("localizationSuggest");
                        // limit(1): only the first locality is used.
                        builder.query(query).limit(1);
                        JSONArray localities = WebHelper.getHttpJson(builder.buildUrl(activity.getApplicationContext()))
                                .getJSONArray("localities");
                        return localities.length() > 0 ? localities.getJSONObject(0) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(JSONObject locality) {
                    if (locality != null) {
                        // optString and optDouble give "" and NaN for missing fields instead of
                        // throwing.
                        setNewLocation(activity, locality.optString("representation"),
                                locality.optDouble("lat"), locality.optDouble("lng"));
                    }
                }
            }.execute();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String extra = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            // The extra must split into exactly two parts: "52.52&13.40" gives lat 52.52 and lng
            // 13.40. Anything else is ignored.
            String[] splits = extra != null ? extra.split("&") : new String[0];
            if (splits.length == 2) {
                try {
                    // The suggestion's display name comes from the intent's data string.
                    setNewLocation(activity, intent.getDataString(), Double.parseDouble(splits[0]), Double.parseDouble(splits[1]));
                } catch (NumberFormatException e) {
                    // If either number cannot be parsed, the location stays unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    private void setNewLocation(Activity activity, String name, double lat, double lng) {
        UserLocation location = new UserLocation(lat, lng, "", "", name);
        // Falls back to the stored list when the view was never built, so a new entry still
        // reaches the preferences.
        ArrayList<UserLocation> list = mLocationList != null ? mLocationList : LocationHelper.getUserLocationPreference(activity);
        int selected = -1;
        // There is no break, so if several saved entries match, the last index wins.
        for (int i = 0; i < list.size(); i++) {
            if (location.isSameAs(list.get(i))) {
                selected = i;
            }
        }
        // Only a location that is not saved yet is appended and written back. For example, with 3
        // saved it gets index 3.
        if (selected < 0) {
            list.add(location);
            LocationHelper.setUserLocationPreference(activity, list);
            selected = list.size() - 1;
        }
        LocationHelper.setIsCustomUserLocation(true);
        // The user location is set to the new object even when an equal saved entry was found.
        LocationHelper.setUserLocation(location);
        LocationHelper.setSelectedLocation(activity, selected);
        Toast.makeText(activity, R.string.location_added, Toast.LENGTH_SHORT).show();
        // Refreshes the list, which may have a new row, and tells the host.
        locationChanged(activity);
    }

    /**
     * After a change of country the saved locations belong to the old one: deleteSaved drops them;
     * resetSelection makes the new country's base location the user location.
     */
    public void resetLocationAfterCountryChange(Activity activity, String countryPath, boolean deleteSaved, boolean resetSelection) {
        if (deleteSaved) {
            // Clears the stored list, and also the list the adapter shows, in place, so only the
            // search row remains.
            LocationHelper.setUserLocationPreference(activity, new ArrayList<UserLocation>());
            if (mLocationList != null) {
                mLocationList.clear();
            }
        }
        if (resetSelection) {
            // With reset, the picked index becomes -1 and the custom flag false, so no saved
            // location is found and the user location becomes the base location.
            LocationHelper.initUserLocation(activity, true);
        }
        // The custom flag may have changed, so the image is updated.
        updateCurrentLocationImage();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
