/*
 * Models one store as built from a JSON object, either passed in directly or fetched from a URL
 * with WebHelper.getHttpJson. Keys read with getString are required, and a missing one throws out
 * of the constructor. Keys read with optString, optDouble or optInt fall back to defaults. A
 * nested brochure list is wrapped in Brochures, and each brochure is given this store's distance.
 * The marker bitmap and the map Marker are transient and are attached later through setters, so
 * they are not serialized and are null after deserialization.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.presentation.utils.FormatterUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Store implements Serializable {

	private static final long serialVersionUID = -2970525953769526712L;

	public final static String TAG = "Store";
	public final static String RETAILER_NAME = "retailerName";
	public final static String RETAILER_ID = "retailerId";
	public final static String STORE_ID = "id";
	public final static String STORE_TITLE = "title";
	public final static String STORE_STREET = "street";
	public final static String STORE_ZIP = "zip";
	public final static String STORE_CITY = "city";
	public final static String STORE_DISTANCE = "distance";
	public final static String STORE_BROCHURE_COUNT = "brochureCount";
	public final static String STORE_BROCHURE_LIST = "brochureList";
	public final static String STORE_LARGE_LOGO_URL = "largeLogoUrl";
	public final static String STORE_XLARGE_LOGO_URL = "xlargeLogoUrl";
	public final static String STORE_MARKER_HIGHRES_URL = "markerHighResUrl";
	public final static String STORE_OPENING_HOURS = "openingHours";
	public final static String STORE_TELNUMBER = "telNumber";
	public final static String STORE_LAT = "lat";
	public static final String STORE_LNG = "lng";
	/**
	 * Same key text as STORE_ID, but it is read from the nested "sector" object, not from the
	 * store object.
	 */
	public static final String STORE_SECTOR_ID = "id";
	public static final String STORE_SECTOR_NAME = "sector";

	private String mStoreId;
	private String mRetailerId;
	private String mRetailerName;
	private String mTitle;
	private String mStreet;
	private String mZip;
	private String mCity;
	/**
	 * optDouble without a default yields NaN when "distance" is absent, and that NaN is also
	 * copied to every brochure.
	 */
	private Double mDistance;
	private String mLogoUrl;
	private String mXLargeLogoUrl;
	private String mMarkerUrl;
	private String mOpeningHours;
	private String mTelnumber;
	private Double mLatitude;
	private Double mLongitude;
	private int mBrochureCount;

	/**
	 * Transient fields are skipped by Java serialization and come back null.
	 */
	private transient Bitmap mMarkerBitmap;
	private transient Marker mMarker;

	private String mSectorId;

	/**
	 * Stays null when the JSON has no "brochureList"; getNumberOfBrochures treats that as 0.
	 */
	private Brochures mBrochures = null;

	/**
	 * Fetches the JSON and delegates to the JSON constructor; any network or parse error
	 * propagates to the caller.
	 */
	public Store(Context context, String fullUrl) throws Exception {
		this(context, WebHelper.getHttpJson(fullUrl));
	}

	/**
	 * Missing parts are "" from optString, so the spaces remain: street "", zip "28001" and city
	 * "Madrid" give " 28001 Madrid".
	 */
	public String getAddressLine() {
		return mStreet + " " + mZip + " " + mCity;
	}

	public int getBrochureCount() {
		return mBrochureCount;
	}

	public Brochures getBrochures() {
		return mBrochures;
	}

	public String getCity() {
		return mCity;
	}

	public Double getDistance() {
		return mDistance;
	}

	public String getId() {
		return mStoreId;
	}

	public String getLargeLogoUrl() {
		return mLogoUrl;
	}

	public Double getLatitude() {
		return mLatitude;
	}

	public Double getLongitude() {
		return mLongitude;
	}

	public Marker getMarker() {
		return mMarker;
	}

	public String getMarkerUrl() {
		return mMarkerUrl;
	}

	/**
	 * Counts the brochures that were actually parsed, whereas getBrochureCount returns the
	 * "brochureCount" value reported in the JSON; the two can differ.
	 */
	public int getNumberOfBrochures() {
		return this.mBrochures == null ? 0 : this.mBrochures.size();
	}

	public String getOpeningHours() {
		return mOpeningHours;
	}

	public String getPrettyDistance() {
		return FormatterUtil.getPrettyDistance(this.mDistance);
	}

	public String getRetailerId() {
		return mRetailerId;
	}

	public Bitmap getRetailerMarker() {
		return mMarkerBitmap;
	}

	public String getRetailerName() {
		return mRetailerName;
	}

	public String getSectorId() {
		return mSectorId;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getTelNumber() {
		return mTelnumber;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getXLargeLogoUrl() {
		return mXLargeLogoUrl;
	}

	public String getZip() {
		return mZip;
	}

	public String getZipAndCity() {
		return mZip + " " + mCity;
	}

	public void setMarker(Marker marker) {
		this.mMarker = marker;
	}

	public void setRetailerMarker(Bitmap bitmap) {
		mMarkerBitmap = bitmap;
	}

	public Store(Context context, JSONObject jObject) throws Exception {

		// getString throws JSONException when "id", "retailerId", "title", "largeLogoUrl",
		// "xlargeLogoUrl" or "markerHighResUrl" is missing, so no Store is built.
		this.mStoreId = jObject.getString(STORE_ID);
		this.mRetailerId = jObject.getString(RETAILER_ID);
		this.mRetailerName = jObject.optString(RETAILER_NAME);
		this.mTitle = jObject.getString(STORE_TITLE);
		this.mStreet = jObject.optString(STORE_STREET);
		this.mZip = jObject.optString(STORE_ZIP);
		this.mCity = jObject.optString(STORE_CITY);
		this.mDistance = jObject.optDouble(STORE_DISTANCE);
		this.mLogoUrl = jObject.getString(STORE_LARGE_LOGO_URL);
		this.mXLargeLogoUrl = jObject.getString(STORE_XLARGE_LOGO_URL);
		this.mMarkerUrl = jObject.getString(STORE_MARKER_HIGHRES_URL);
		this.mOpeningHours = jObject.optString(STORE_OPENING_HOURS);
		this.mTelnumber = jObject.optString(STORE_TELNUMBER);
		// A missing coordinate becomes 0, not NaN, unlike distance.
		this.mLatitude = jObject.optDouble(STORE_LAT, 0);
		this.mLongitude = jObject.optDouble(STORE_LNG, 0);
		this.mBrochureCount = jObject.optInt(STORE_BROCHURE_COUNT, 0);

		if (jObject.has(STORE_BROCHURE_LIST)) {
			this.mBrochures = new Brochures(context,
					jObject.getJSONArray(STORE_BROCHURE_LIST));

			// Brochures are given the store's distance here, so they can report it without their
			// own location data.
			for (int i = 0; i < mBrochures.size(); i++) {
				mBrochures.get(i).setDistance(mDistance);
			}
		}

		if (jObject.has(STORE_SECTOR_NAME)) {
			// Only the nested sector's "id" is kept; getJSONObject throws if "sector" is present
			// but is not an object.
			mSectorId = jObject.getJSONObject(STORE_SECTOR_NAME).getString(STORE_SECTOR_ID);
		}
	}
}
