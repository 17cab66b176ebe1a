/*
 * A list of stores that records, at construction, the location parameters, the user's filter
 * settings and the creation time. It fetches stores from a URL and computes a bounding box over
 * the first stores of each response. getRemoteStores does not clear the list, so a second call
 * appends, and the bounds then come from the new response only.
 */
package de.zenrorix.android.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.utils.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stores extends ArrayList<Store> {
	public static final String STORES = "stores";

	/**
	 * Only the first 15 stores in response order widen the bounds, so later, more distant entries
	 * cannot enlarge the box.
	 */
	private static final int MAX_STORES_ONE_FIRST_LOAD = 15;
	private static final String TAG = "Stores";
	private static final long serialVersionUID = -2563130122238718718L;
	private static final long MILLISECS_TILL_INVALID = 15 * 60 * 1000;

	private LatLng mSouthWest;
	private LatLng mNorthEast;
	private String mDataLocation = null;
	private String mFilterParams;
	private long mTimeData;
	private Boolean mHasOffersFilter;

	public Stores(Context ctx, ArrayList<Store> group) {
		// The snapshot is taken first, then the group's stores are copied in their order.
		this(ctx);
		Iterator<Store> iter = group.iterator();
		while (iter.hasNext()) {
			Store store = (Store) iter.next();
			add(store);
		}
	}
	
	public Stores(Context ctx) {
		mDataLocation = LocationHelper.getLocationParams();
		// Captured once. Later changes to the settings do not alter this object, so
		// getFilterParams reports the filter the stores were loaded with.
		mFilterParams = Settings.getInstance(ctx).getUserFilterSettings();
		mHasOffersFilter = Settings.getInstance(ctx).getUserFilterHasOffers();
		mTimeData = Calendar.getInstance().getTimeInMillis();
	}
	
	public Stores(Context ctx, String sourceUrl) throws HttpException, JSONException {
		this(ctx);
		getRemoteStores(ctx,sourceUrl);
	}
	


	/**
	 * Retrieves the stores from remote server.
	 * @param sourceUrl remote store URL.
	 */

	public void getRemoteStores(Context ctx,String sourceUrl) throws HttpException, JSONException{

		JSONObject jsonResult = WebHelper.getHttpJson(sourceUrl);
		JSONArray storesJSON = jsonResult.getJSONArray(STORES);

		// The extremes start inverted so the first store sets all four. Stores at (50, 8) and (51,
		// 7) give south-west (50, 7) and north-east (51, 8).
		double maxLat = -90.0;
		double minLat =  90.0;
		double maxLng = -180.0;
		double minLng =  180.0;

		int length = storesJSON.length();
		for (int i = 0; i < length; i++) {
			// A malformed entry throws HttpException and ends the loop. Stores added before it
			// stay, and the bounds are not updated.
			Store store = new Store(ctx, storesJSON.getJSONObject(i));
			add(store);

			if (i < MAX_STORES_ONE_FIRST_LOAD ) {
				double lat = store.getLatitude();
				double lng = store.getLongitude();
				
				maxLat = Math.max(lat, maxLat);
				minLat = Math.min(lat, minLat);
				
				maxLng = Math.max(lng, maxLng);
				minLng = Math.min(lng, minLng);
			}
		}

		// With no stores there are no bounds (null), and the map centres on the user instead.
		if (length > 0) {
			mSouthWest = new LatLng(minLat, minLng);
			mNorthEast = new LatLng(maxLat, maxLng);
		}

	}
	
	public String getDataLocation() {
		return mDataLocation;
	}

	public String getFilterParams() {
		return mFilterParams;
	}

	public long getTimeData() {
		return mTimeData;
	}
	
	public Boolean getHasOffersFilter() {
		return mHasOffersFilter;
	}
	
	public LatLng getSouthWest() {
		return mSouthWest;
	}

	public LatLng getNorthEast() {
		return mNorthEast;
	}
}
