/*
 * Holds one mall parsed from a server JSON object, given directly or fetched from a URL first. The
 * JSON constructor reads every field at once, and any JSONException is rethrown as HttpException,
 * so a caller never receives a partly filled Mall. The getters only expose the parsed values. The
 * exceptions are the position, which comes back as a fresh LatLng, and the distance, which may be
 * null and is turned into display text only on request.
 */
package de.zenrorix.android.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;

import java.io.Serializable;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class Mall implements Serializable {

	/**
	 * Fixed so serialized Mall instances stay compatible across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3932979522911029734L;

    /**
     * Keys of the mall JSON object that the constructor reads.
     */
    public static final String MALL_ID = "id";
    public static final String MALL_TITLE = "name";
    public static final String MALL_STREET = "address";
    public static final String MALL_CITY = "city";
    public static final String MALL_LOGO_URL = "logoUrl";
    public static final String MALL_MAIN_IMAGE = "mainImageUrl";
    public static final String MALL_DESCRIPTION = "description";
    public static final String MALL_OPENING_HOURS = "openingHours";
    public static final String MALL_DISTANCE = "distance";
    public static final String MALL_LAT = "lat";
    public static final String MALL_LNG = "lng";
    public static final String MALL_RADIUS = "radius";

    public static final String TRAFFIC_SOURCE_MALLS = "Malls";

	static final String TAG = Mall.class.getSimpleName();

	private int mMallId;
	private String mTitle;
	private String mStreet;
	private String mCity;
	private String mDescription;
	/**
	 * Boxed so that null can mean the JSON had no usable distance.
	 */
	private Double mDistance;
    private String mOpeningHours;
	private String mLogoUrl;
	private String mMainImageUrl;
	private double mMallLat;
	private double mMallLng;
	private int mMallRadius;

	/**
	 * Fetches the JSON with WebHelper.getHttpJson and hands the object to the parsing constructor.
	 */
	public Mall(Context context, String urlSource) throws HttpException{
        this(context, WebHelper.getHttpJson(urlSource));
	}

	/**
	 * The keys id, name, description, logoUrl, mainImageUrl, lat, lng and radius are read with get
	 * methods and throw when they are absent or of the wrong type. The keys address, city and
	 * openingHours use optString and become an empty string when absent.
	 */
	public Mall(Context context, JSONObject jsonMall) throws HttpException {

		// Parse server's answer.
		try {
			mMallId = jsonMall.getInt(MALL_ID);
			mTitle = jsonMall.getString(MALL_TITLE);
            mStreet = jsonMall.optString(MALL_STREET);
			mCity = jsonMall.optString(MALL_CITY);
			mDescription = jsonMall.getString(MALL_DESCRIPTION);
			// optDouble returns NaN for a missing or non-numeric distance, which is stored as
			// null.
			double distance = jsonMall.optDouble(MALL_DISTANCE);
			mDistance = Double.isNaN(distance) ? null : Double.valueOf(distance);
            mOpeningHours = jsonMall.optString(MALL_OPENING_HOURS);
			mLogoUrl = jsonMall.getString(MALL_LOGO_URL);
			mMainImageUrl = jsonMall.getString(MALL_MAIN_IMAGE);
			mMallLat = jsonMall.getDouble(MALL_LAT);
            mMallLng = jsonMall.getDouble(MALL_LNG);
            mMallRadius = jsonMall.getInt(MALL_RADIUS);
        } catch (JSONException e) {
			throw new HttpException("JSONException", e);
		}
	}

	public int getId() {
		return mMallId;
	}

	public String getName() {
		return mTitle;
	}

	/**
	 * Builds a new LatLng from the stored coordinates on every call.
	 */
	public LatLng getLatLng() {
		return new LatLng(mMallLat, mMallLng);
	}

    public String getStreet() {
        return mStreet;
    }

	public int getRadius() {
		return mMallRadius;
	}

    public String getOpeningHours() {
        return mOpeningHours;
    }

    public String getCity() {
        return mCity;
    }

	public Double getDistance() {
		return mDistance;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public String getMainImageUrl() {
		return mMainImageUrl;
	}

    /**
     * Returns an empty string when the distance is null, as after a missing or non-numeric JSON
     * value. Otherwise LocationHelper formats it using the context.
     */
    public String getPrettyDistance(Context context){
        return mDistance != null ? LocationHelper.getPrettyDistance(mDistance, context) : "";
    }

    /**
     * Returns the same value as getStreet, the JSON address field.
     */
    public String getZipAndCity(){
        return mStreet;
    }

    public String getDescription() {
        return mDescription;
    }
}
