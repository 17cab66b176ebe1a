/*
 * Loads the app's remote configuration once and answers lookups on it. getInstance builds a
 * singleton whose constructor first picks the server URL for the selected country, or a debug
 * override, and then downloads JSON and keeps its "config" object as the map that every getter
 * reads. The load also sets the base location and sends a local broadcast. updateBasicConfig only
 * drops the singleton, so the next getInstance call downloads again.
 */
package de.zenrorix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.UserLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicConfig {
	public static final String ANDROID_CONFIG = "androidConfig";
	public static final String APP_VERSION = "version";

	public static final String DEVICE_PARAM = "device=android";
	public static final String DEVICE_PARAM_SAMSUNG = "device=mobile_samsung";

	private static String API_LIVE_SERVER_CONFIG_URL = "http://api.config-server.example/iphone/api/v1/basicConfiguration?"
			+ DEVICE_PARAM;

	/**
	 * Static, so every instance shares it; initializeUrls overwrites it before each download.
	 */
	private static String sApiUrl = API_LIVE_SERVER_CONFIG_URL;

	private static BasicConfig sInstance;

	private JSONObject mUrlMap;


	/**
	 * If the constructor throws, sInstance stays null and the next call tries again; once it is
	 * set, the Context and loadAgain of later calls are ignored until updateBasicConfig clears it.
	 */
	public static synchronized BasicConfig getInstance(Context c, boolean loadAgain)
			throws HttpException {
		if (sInstance == null) {
			if (c == null) {
				throw new HttpException("Can't load BasicConfig without context");
			}
			sInstance = new BasicConfig(c, loadAgain);
		}
		return sInstance;
	}

	private BasicConfig(Context c, boolean loadAgain) throws HttpException {
		// Must run before getBaseConfiguration, which downloads from the sApiUrl set here.
		initializeUrls(c);
		getBaseConfiguration(c);
	}

	public static synchronized void updateBasicConfig(Context c) throws HttpException {
		sInstance = null;
	}

	private void initializeUrls(Context c) {
		String server = getCurrentServer(c);
		sApiUrl = server + "?" + DEVICE_PARAM;
	}

	private String getCurrentServer(Context context) {
		int selectedCountryIndex = CountryManager.getSelectedCountryIndex(context);
		String[] serverList = context.getResources().getStringArray(R.array.countries_servers_array);
		// selectedCountryIndex must be a valid index into countries_servers_array, otherwise this
		// throws ArrayIndexOutOfBoundsException.
		String currentServer = serverList[selectedCountryIndex];
		// An API server chosen in the debug options takes the place of the country server's host.
		String apiServer = context.getSharedPreferences(DebugOptions.PREFERENCES, Context.MODE_PRIVATE)
				.getString(DebugOptions.PREF_API, null);
		if (apiServer != null) {
			currentServer = currentServer.replaceFirst("^https?://[^/]+", apiServer);
		}

		return currentServer;
	}

	/**
	 * Throws JSONException when the key or its requestUrl is missing, and also when requestUrl is
	 * blank.
	 */
	public String getUrlForKey(String key) throws JSONException {
		String ret = mUrlMap.getJSONObject(key).getString("requestUrl");
		if (ret.trim().length() > 0) {
			// exception for store details and brochure details, they are given
			// also with the id and change it obtaining the variable
			if (key.equalsIgnoreCase("storeDetails")
					|| key.equalsIgnoreCase("brochureDetails")) {
				// Every "123" is removed so that callers can append the id themselves, e.g.
				// ".../stores/123" becomes ".../stores/"; these two keys get no device parameter.
				ret = ret.replace("123", "");
			}
			else {
				// Every other key gets the device parameter, so ".../search" becomes
				// ".../search?device=android".
				ret += "?" + DEVICE_PARAM;
			}
		}
		else {
			throw new JSONException("URL for key not found");
		}
		return ret;
	}

	public int getPollDaysToHide() throws JSONException {
		int daysToHide = -1;
		try {
			daysToHide = mUrlMap.getJSONObject("poll").getInt("daysToHide");
		} catch (JSONException e) {
			// Rethrown with a message that names the field; the getters below follow the same
			// pattern.
			throw new JSONException("Poll days to hide field not found");
		}
		return daysToHide;
	}

	public boolean isMallEnabled() throws JSONException {
		boolean enabled;
		try {
			enabled = mUrlMap.getJSONObject("malls").getBoolean("enabled");
		} catch (JSONException e) {
			throw new JSONException("Malls enabled field not found");
		}

		return enabled;
	}

	public int getGeofenceLoiteringDelay() throws JSONException {
		int loiteringDelay;
		try {
			loiteringDelay = mUrlMap.getJSONObject("malls").getInt("timeInsideGeofenceToAlert");
		} catch (JSONException e) {
			throw new JSONException("Geonfence loitering delay field not found");
		}

		return loiteringDelay;
	}

	public int getInternalPollDaysToHide() throws JSONException {
		int daysToHide;
		try {
			daysToHide = mUrlMap.getJSONObject("internalPoll").getInt("daysToHide");
		} catch (JSONException e) {
			throw new JSONException("Internal Poll days to hide field not found");
		}

		return daysToHide;
	}

	public int getDBFrecuencyDays() throws JSONException {
		int daysToHide;
		try {
			daysToHide = mUrlMap.getJSONObject("internal").getInt("cleanDbFrecuency");
		} catch (JSONException e) {
			throw new JSONException("Clean DB frecuency field not found");
		}

		return daysToHide;
	}

	public JSONObject getAdConfigurationJSON() throws JSONException, HttpException {
		JSONObject adConfigurationData = null;
		adConfigurationData = mUrlMap.getJSONObject("ads");

		return adConfigurationData;
	}

	public JSONObject getAlertPopupConfigurationJSON() throws JSONException, HttpException {
		JSONObject adConfigurationData = null;
		adConfigurationData = mUrlMap.getJSONObject("alertPopup");

		return adConfigurationData;
	}

	public String getRealUrlForKey(String key) throws NoSuchKeyException {
		try {
			return mUrlMap.getJSONObject(key).getString("requestUrl");
		} catch (JSONException e) {
			throw new NoSuchKeyException("URL key not found: ", e);
		}
	}

	private void getBaseConfiguration(Context context) throws HttpException {
		try {
			JSONObject config = WebHelper.getHttpJson(sApiUrl);

			// Set Base Location and notify malls activity
			mUrlMap = config.getJSONObject("config");
			JSONObject baseLocationJSON = mUrlMap.getJSONObject("baseLocation");

			UserLocation baseLoc = new UserLocation(baseLocationJSON.getDouble("lat"),
					baseLocationJSON.getDouble("lng"), "", baseLocationJSON.getString("zip"),
					baseLocationJSON.getString("locality"));
			LocationHelper.setBaseLocation(baseLoc);
			LocationHelper.initUserLocation(context, false);
			Intent i = new Intent("custom-mall-intent");
			i.putExtra("MallActivity", true);
			// Local receivers of action "custom-mall-intent" get the extra MallActivity=true once
			// the new base location is set.
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);

		} catch (JSONException e) {
			// JSON errors are wrapped as HttpException, which the constructor passes on to the
			// caller of getInstance.
			throw new HttpException("Could not load basic configuration: ", e);
		}
	}

	public String getTemplateUrlForKey(String key, HashMap<String, String> vars)
			throws HttpException {
		// if the url has variable start to complete the url start for real
		// replacing the variables with their values
		String realUrl;
		try {
			realUrl = getUrlForKey(key);
		} catch (JSONException e) {
			throw new HttpException("template URL not found: ", e);
		}

		// Each variable replaces only its first ${name} and its first URL-encoded %24%7Bname%7D,
		// and quoteReplacement keeps any $ or \ in the value literal; for example
		// ".../search/${q}?device=android" with q=shoes becomes ".../search/shoes?device=android".
		for (Map.Entry<String, String> entry : vars.entrySet()) {
			// replace the variable for plain and for encoded
			realUrl = realUrl.replaceFirst("\\$\\{" + entry.getKey() + "\\}",
					Matcher.quoteReplacement(entry.getValue()));
			realUrl = realUrl.replaceFirst(
					"%24%7B" + entry.getKey() + "%7D", Matcher.quoteReplacement(entry.getValue()));
		}

		return realUrl;
	}

	public JSONObject getUrlMap() {
		return mUrlMap;
	}

	public String getAndroidConfig(String jsonObject, String field) throws JSONException {
		String result = null;
		JSONObject urlMap = getUrlMap();
		if (urlMap != null) {
			result = urlMap.getJSONObject(jsonObject).getString(field);
		}

		return result;
	}
}
