/*
 * Provides a list of stores loaded from the "stores" array of a fetched JSON object, with a map
 * bounding box around the first stores. It records the user-location URL parameters, filter
 * settings and offers flag as they are at construction, plus a creation timestamp. getRemoteStores
 * appends the stores it parses and recomputes the bounding box. The loading flag is only stored
 * here; callers set and read it.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stores extends ArrayList<Store> {

	public static final String STORES = "stores";

	/**
	 * 1000 * 60 * 15 = 900000 ms, which is fifteen minutes.
	 */
	private static final long MILLISECS_TILL_INVALID = 1000 * 60 * 15;
	/**
	 * Only this many leading stores shape the bounding box in getRemoteStores.
	 */
	private static final int MAX_STORES_ONE_FIRST_LOAD = 15;
	private static final long serialVersionUID = -2563130122238718718L;

	private String mDataLocation = null;
	private LatLng mNorthEast;
	private LatLng mSouthWest;
	private String mFilterParams;
	private Boolean mHasOffersFilter;

	private boolean mIsLoading = false;

	/**
	 * Creation time in milliseconds, captured when the object is constructed.
	 */
	private long mTimeData = Calendar.getInstance().getTimeInMillis();

	/**
	 * The location, filter and offers values are read once here; later changes to the settings are
	 * not reflected in this object.
	 */
	public Stores(Context context) {
		this.mDataLocation = UserLocationUtil.getUserLocation(context).getUrlCoordinatesParams();
		this.mFilterParams = ConfigurationUtil.getUserFilterSettings(context);
        this.mHasOffersFilter = ConfigurationUtil.getUserFilterHasOffers();
	}
	
	public Stores(Context context, ArrayList<Store> alStores) {
		this(context);		
		this.addAll(alStores);
	}

	public Stores(Context context, String successUrl) throws Exception {
		this(context);
		getRemoteStores(context, successUrl);
	}

    public String getDataLocation() {
        return mDataLocation;
    }

    public String getFilterParams() {
        return mFilterParams;
    }

    public Boolean getHasOffersFilter() {
        return mHasOffersFilter;
    }

	public LatLng getNorthEast() {
		return mNorthEast;
	}

	/**
	 * Appends to the current contents without clearing them. A store that lacks required keys
	 * throws and stops the loop, and the stores added before it stay in the list.
	 */
	public void getRemoteStores(Context context, String fullUrl)
			throws Exception {
		
		JSONObject jObject = WebHelper.getHttpJson(fullUrl);
		JSONArray jArray = jObject.getJSONArray(STORES);
        int aux = jArray.length();

		// The start values are the opposite extremes, so the first store replaces all four; with
		// zero stores the box stays inverted, with north -90 and south 90.
		double north = -90.0f;
		double east = -180.0f;
		double south = 90.0f;
		double west = 180.0f;

        for (int i = 0; i < aux; i++) {
			final Store store = new Store(context, jArray.getJSONObject(i));
			this.add(store);

			// Of 20 stores, all 20 are added but only the first 15 bound the box; a store without
			// coordinates counts as 0,0 and stretches the box toward that point.
			if (i < MAX_STORES_ONE_FIRST_LOAD) {
				final double lat = store.getLatitude();
				final double lng = store.getLongitude();

				north = Math.max(lat, north); // max north
				east = Math.max(lng, east); // max east

				south = Math.min(lat, south); // min south
				west = Math.min(lng, west); // min west
			}
        }

		mSouthWest = new LatLng(south, west);
		mNorthEast = new LatLng(north, east);

	}

	public LatLng getSouthWest() {
		return mSouthWest;
	}

	public long getTimeData() {
		return mTimeData;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public void setIsLoading(boolean status) {
		mIsLoading = status;
	}
}
