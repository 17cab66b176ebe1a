/*
 * Builds request URLs for three backend calls and fetches each one through WebHelper.getHttpJson,
 * returning the parsed JSON. alertInit fills the "alertInit" template with udid, device token and
 * version, then appends further device and location parameters one at a time. The two suggestion
 * calls build their URLs with UrlBuilder from a template key. Failures inside the request blocks
 * are caught and returned as null, so callers must treat null as "no answer".
 */
package es.galrobex.android.data.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.messaging.DeviceTokenUtil;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceInfo;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalrobexApi {

    /**
     * The first two are template keys given to UrlBuilder; JSON_PRODUCTS_ID names the array read
     * from the product response.
     */
    private static final String LOCATION_SUGGEST_KEY = "localizationSuggest";
    private static final String SEARCH_PRODUCT_SUGGEST_KEY = "productSearchSuggestV2";
    private static final String JSON_PRODUCTS_ID = "products";

    public static JSONObject alertInit(Context context) {
        String udid = ConfigurationUtil.getUdid(context);

        String deviceToken = DeviceTokenUtil.getDeviceToken(context);
        // A missing token is replaced by a fixed placeholder, so the template always gets a
        // deviceToken part.
        if (deviceToken == null) {
            deviceToken = "0000";
        }

        HashMap<String, String> parts = new HashMap<>();
        parts.put("udid", udid);
        parts.put("deviceToken", deviceToken);

        String version = DeviceInfo.getAPKVersionCode(context);
        if (version != null) {
            parts.put("version", version);
        }
        try {
            String alertInitUrl = BasicConfig.getInstance(context).getTemplateUrlForKey("alertInit", parts);
            // The template may already place the version itself. "&version=" is added only when
            // the filled URL contains no "version" text at all.
            alertInitUrl = alertInitUrl.concat((version != null && !alertInitUrl.contains("version")) ? "&version=" + version : "");

            // aid is appended only when getMacAddress gives a non-empty value.
            String defaultAid = ConfigurationUtil.getMacAddress(context);
            if (defaultAid != null && !defaultAid.isEmpty()) {
                alertInitUrl = alertInitUrl.concat("&aid=" + defaultAid);
            }

            // adid is appended with no check, so the call still goes out when no value is
            // available.
            String adid = ConfigurationUtil.getAdid(context);
            alertInitUrl = alertInitUrl.concat("&adid=" + adid);

            UserLocation userLocation = UserLocationUtil.getUserLocation(context);
            if (userLocation != null) {
                alertInitUrl = alertInitUrl.concat("&lat=" + userLocation.getLatitude());
                alertInitUrl = alertInitUrl.concat("&lng=" + userLocation.getLongitude());
            }

            String deviceModel = Build.MODEL;
            String deviceManufacturer = Build.MANUFACTURER;
            // Model and manufacturer are URL-encoded because they can hold spaces. An
            // UnsupportedEncodingException skips the rest of this block, but the request is still
            // sent.
            try {
                if (deviceModel != null && !deviceModel.isEmpty()) {
                    String encodeModel = URLEncoder.encode(deviceModel, "UTF-8");
                    alertInitUrl = alertInitUrl.concat("&deviceModel=" + encodeModel);
                }
                if (deviceManufacturer != null && !deviceManufacturer.isEmpty()) {
                    String encodeManufacturer = URLEncoder.encode(deviceManufacturer, "UTF-8");
                    alertInitUrl = alertInitUrl.concat("&deviceManufacturer=" + encodeManufacturer);
                }
            } catch (UnsupportedEncodingException e) {
            }

            String deviceSize = DeviceInfo.getDeviceSize(context);
            if (deviceSize != null && !deviceSize.isEmpty()) {
                alertInitUrl = alertInitUrl.concat("&deviceSize=" + deviceSize);
            }

            String deviceOrientation = DeviceInfo.getDeviceOrientation(context);
            if (deviceOrientation != null && !deviceOrientation.isEmpty()) {
                alertInitUrl = alertInitUrl.concat("&deviceOrientation=" + deviceOrientation);
            }

            // os carries the numeric SDK level, for example "&os=33".
            alertInitUrl = alertInitUrl.concat("&os=" + Build.VERSION.SDK_INT);

            LogUtil.deviceToken("alertInit: " + alertInitUrl);
            LogUtil.deviceToken("udid: " + udid);
            LogUtil.deviceToken("device_token: " + deviceToken);
            LogUtil.deviceToken("adid: " + adid);
            // setInitCalled(true) runs only when getHttpJson returns without throwing. A thrown
            // request leaves the flag as it was and returns null.
            JSONObject json = WebHelper.getHttpJson(alertInitUrl);
            DeviceTokenUtil.setInitCalled(true);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The query is encoded only to check that something remains. The builder gets the raw query
     * and a limit of one result. An empty query or any exception returns null.
     */
    public static JSONObject localizationSuggest(String query, Context context) {
        try {
            String textToLookup = WebHelper.encode(query);
            if (!TextUtils.isEmpty(textToLookup)) {
                UrlBuilder builder = new UrlBuilder(context, LOCATION_SUGGEST_KEY);
                builder.query(query).limit(1);

                return WebHelper.getHttpJson(builder.buildUrl());
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builder setup sits outside the try, so only the request and array lookup are guarded. A null
     * response, a missing "products" array or a failed request all return null.
     */
    public static JSONArray productSuggest(Context context, String query) {
        UrlBuilder builder = new UrlBuilder(context,
                SEARCH_PRODUCT_SUGGEST_KEY);
        builder.query(query).location().distance();
        try {
            return WebHelper.getHttpJson(builder.buildUrl()).getJSONArray(JSON_PRODUCTS_ID);
        } catch (Exception e) {
            return null;
        }
    }

}
