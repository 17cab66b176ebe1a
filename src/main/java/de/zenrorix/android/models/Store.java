/*
 * A serializable store built from a JSON object, or from JSON fetched by URL. It carries address,
 * logos, marker URLs, coordinates, opening hours and an optional brochure list. Any JSON error
 * during parsing is rethrown as HttpException, so callers handle a single exception type. Map
 * marker bitmap and marker objects are attached later through setters and are not serialized.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;

import java.io.Serializable;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class Store implements Serializable {
	public static final String STORE_ID = "id";
	public static final String STORE_LNG = "lng";
	public static final String STORE_LAT = "lat";
	public static final String STORE_OPENING_HOURS = "openingHours";
	public static final String STORE_MARKER_URL = "markerUrl";
	public static final String STORE_MARKER_HIGHRES_URL = "markerHighResUrl";
	public static final String STORE_XLARGE_LOGO_URL = "xlargeLogoUrl";
	public static final String STORE_LARGE_LOGO_URL = "largeLogoUrl";
	public static final String STORE_SMALL_LOGO_URL = "smallLogoUrl";
	public static final String STORE_IPHONE_HIGHRES_LOGO_URL = "iphoneHighResLogoUrl";
	public static final String STORE_IPHONE_LOGO_URL = "iphoneLogoUrl";
	public static final String STORE_DISTANCE = "distance";
	public static final String STORE_CITY = "city";
	public static final String STORE_ZIP = "zip";
	public static final String STORE_STREET = "street";
	public static final String STORE_TITLE = "title";
	public static final String STORE_TELNUMBER = "telNumber";
	public static final String STORE_BROCHURE_LIST = "brochureList";
	public static final String RETAILER_ID = "retailerId";
	public static final String RETAILER_NAME = "retailerName";
	public static final String STORE_BROCHURE_COUNT = "brochureCount";
	public static final String ADDITIONAL_INFORMATION_KEY = "additionalInformation";

	static final String TAG = "Store";
	
	private static final long serialVersionUID = -2970525953769526712L;
	private String mTitle;
	private String mStreet;
	private String mZip;
	private String mCity;
	private int mRetailerId;
	private String mRetailerName;
	private int mBrochureCount;
	private String mIphoneLogoUrl;
	private String mLogoUrl;
	private String mXLargeLogoUrl;
	private String mTelnumber;
	private int mStoreId;
	/**
	 * optDouble without a default yields NaN when "distance" is absent, so this is never null but
	 * may be NaN.
	 */
	private Double mDistance;
	private Double mLatitude;
	private Double mLongitude;
	private String mMarkerUrl;
	private String mLowResMarkerUrl;
	private String mOpeningHours;
	private String mAdditionalInformation;

	// Optional
	private Brochures mBrochures = null;

	// For maps
	private transient Bitmap mMarkerBitmap;
	/**
	 * Both map fields are transient, so a deserialized Store has no bitmap or marker until they
	 * are set again.
	 */
	private transient Marker mMarker;

	public Store(Context context, JSONObject data) throws HttpException {
		try
		{
	        // Keys read with get* are required: id, title, iPhone, large and xlarge logo URLs, and
	        // both marker URLs. A missing one throws and surfaces as HttpException. opt* keys
	        // default to "" or 0, and distance to NaN.
	        mStoreId = data.getInt(STORE_ID);
	        mRetailerId = data.optInt(RETAILER_ID);
	        mRetailerName = data.optString(RETAILER_NAME);
	        mTitle = data.getString(STORE_TITLE);
	        mStreet = data.optString(STORE_STREET);
	        mZip = data.optString(STORE_ZIP);
	        mCity = data.optString(STORE_CITY);
	        mDistance = data.optDouble(STORE_DISTANCE);
	        mIphoneLogoUrl = data.getString(STORE_IPHONE_LOGO_URL);
	        mLogoUrl = data.getString(STORE_LARGE_LOGO_URL);
	        mXLargeLogoUrl = data.getString(STORE_XLARGE_LOGO_URL);
	        // The high-resolution marker key fills mMarkerUrl, while the plain "markerUrl" key
	        // fills mLowResMarkerUrl.
	        mMarkerUrl = data.getString(STORE_MARKER_HIGHRES_URL);
	        mLowResMarkerUrl = data.getString(STORE_MARKER_URL);
	        mOpeningHours = data.optString(STORE_OPENING_HOURS);
	        mTelnumber = data.optString(STORE_TELNUMBER);
	        // Missing coordinates become 0, not NaN, so getGeoPoint always has numbers to scale.
	        mLatitude = data.optDouble(STORE_LAT, 0);
	        mLongitude = data.optDouble(STORE_LNG, 0);
	        mBrochureCount = data.optInt(STORE_BROCHURE_COUNT, 0);
	        mAdditionalInformation = data.optString(ADDITIONAL_INFORMATION_KEY);
	
	        if (data.has(STORE_BROCHURE_LIST)) {
	            // Each parsed brochure is given the store's own distance, NaN included.
	            mBrochures = new Brochures(context, data.getJSONArray(STORE_BROCHURE_LIST));
	            for (int i=0; i<mBrochures.size(); ++i) {
	            	mBrochures.get(i).setDistance(mDistance);
	            }
	        }
		} catch(JSONException e) {
			// The JSONException is kept as the cause, so the failing key stays visible in the
			// stack trace.
			throw new HttpException("JSONException", e);
		}
	}

	public Store(Context context, String storeUrl) throws HttpException {
		// The fetched object goes to the JSON constructor, and a failed fetch propagates its
		// HttpException unchanged.
		this(context, WebHelper.getHttpJson(storeUrl));
	}

	public String getAdditionalInformation() {
		return mAdditionalInformation;
	}

	public int getId() {
		return mStoreId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getZip() {
		return mZip;
	}

	public String getCity() {
		return mCity;
	}

	public Double getDistance() {
		return mDistance;
	}

	public String getIPhoneLogoUrl() {
		return mIphoneLogoUrl;
	}

	public String getLargeLogoUrl() {
		return mLogoUrl;
	}

	public String getXLargeLogoUrl() {
		return mXLargeLogoUrl;
	}

	public String getMarkerUrl() {
		return mMarkerUrl;
	}

	public String getLowResMarkerUrl() {
		return mLowResMarkerUrl;
	}

	public Double getLatitude() {
		return mLatitude;
	}

	public Double getLongitude() {
		return mLongitude;
	}

	public String getOpeningHours() {
		return mOpeningHours;
	}

	public String getTelNumber() {
		return mTelnumber;
	}

	public String getPrettyDistance(Context ctx) {
		return LocationHelper.getPrettyDistance(mDistance.doubleValue(), ctx);
	}

	public Brochures getBrochures() {
		return mBrochures;
	}

	public int getNumberOfBrochures() {
		return mBrochures == null ? 0 : mBrochures.size();
	}

	/**
	 * Parts are joined by single spaces, so an empty street or zip from optString leaves a doubled
	 * or leading space.
	 */
	public String getAddressLine() {
		return mStreet + " " + mZip + " " + mCity;
	}

	public String getZipAndCity() {
		return mZip + " " + mCity;
	}

	public GeoPoint getGeoPoint() {
		// Degrees are scaled to integer microdegrees and truncated toward zero, e.g. 52.5200009
		// becomes 52520000.
		return new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6));
	}

	public com.amazon.geo.maps.GeoPoint getAmazonGeoPoint() {
        // Same microdegree scaling as getGeoPoint, for the Amazon maps GeoPoint type.
        return new com.amazon.geo.maps.GeoPoint((int)(mLatitude*1e6), (int)(mLongitude*1e6));
	}

	public int getRetailerId() {
		return mRetailerId;
	}
	
	/**
	 * Read from "brochureCount" in the JSON. It is independent of getNumberOfBrochures, which
	 * counts the parsed brochure list.
	 */
	public int getBrochureCount() {
		return mBrochureCount;
	}

	public String getRetailerName() {
		return mRetailerName;
	}

	public Bitmap getRetailerMarker() {
		return mMarkerBitmap;
	}

	public void setRetailerMarker(Bitmap markerBitmnap) {
		mMarkerBitmap = markerBitmnap;
	}

	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	public Marker getMarker() {
		return mMarker;
	}
}
