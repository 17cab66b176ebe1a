package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.text.TextUtils;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.data.api.GalrobexApi;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToStringHelper;

/**
 * Singleton holding the "config" object fetched from the server. Every getter below reads keys
 * from mUrlMap.
 */
public class BasicConfig {
    /***********************************************************************************************
     * CONSTANTS OF THE CLASS
     **********************************************************************************************/
    public static final String DEVICE_PARAM = "device=android";
    
    private static String API_LIVE_SERVER_CONFIG_URL = CountryUtil.COUNTRY.SPAIN.getServerUrl();
    /**
     * Starts as the Spain server URL. initializeUrls replaces it when the stored country yields a
     * server path.
     */
    private static String sBaseUrl = API_LIVE_SERVER_CONFIG_URL;
    
    /***********************************************************************************************
     * ATTRIBUTES OF THE CLASS
     **********************************************************************************************/
    private static BasicConfig sInstance;
    private JSONObject mUrlMap;

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/
    private BasicConfig(Context context) {
        // Order matters: initializeUrls must set sBaseUrl before getBaseConfiguration fetches from
        // it.
        initializeUrls(context);
        getBaseConfiguration();
    }

    /***********************************************************************************************
     * INTERNAL METHODS OF THE CLASS
     **********************************************************************************************/
    private void getBaseConfiguration() {
        try {
            // If the fetch or parse fails, the exception is tracked and mUrlMap is left empty, so
            // each getter then throws a JSONException naming the key it lacks.
            mUrlMap = WebHelper.getHttpJson(sBaseUrl).getJSONObject("config");
        } catch (Exception e) {
            mUrlMap = new JSONObject();
            new GoogleAnalyticsEvent("error", "TRY_CATCH",
                    "Exception on BasicConfig.getBaseConfiguration(context)").track();
        }
    }
    
    private String getCurrentServer(Context context) {
        String countryCode = CountryUtil.getCountryCode(context);
        String server = CountryUtil.getServerFromPath(countryCode);
        // An API server chosen in the debug options stands in for the country server's host; the
        // country then goes first in the path.
        String apiServer = context.getSharedPreferences(DebugOptions.PREFERENCES, Context.MODE_PRIVATE)
                .getString(DebugOptions.PREF_API, null);
        return apiServer == null ? server : server.replaceFirst("^https?://[^/]+", apiServer + "/" + countryCode);
    }

    /***********************************************************************************************
     * STATIC METHODS OF THE CLASS
     **********************************************************************************************/
    public static BasicConfig getInstance(Context context) {
        // Built lazily. With no instance and a null context, this returns null.
        if (sInstance == null && context != null) {
            resetBasicConfiguration(context);
        }
        return sInstance;
    }

    private void initializeUrls(Context context){
        String configCountryPath = getCurrentServer(context);
        // A null country path keeps the current sBaseUrl. Either way "?device=android" is
        // appended, so a path P becomes P + "?device=android".
        sBaseUrl = configCountryPath != null ? configCountryPath : sBaseUrl;
        sBaseUrl = ToStringHelper.join3(sBaseUrl, "?", DEVICE_PARAM);
        
        //Configuramos la URL base para el resto de llamadas de la API
        ApiClient.changeBaseUrl(sBaseUrl.split("api")[0]); 
    }
    
    public static boolean isBasicConfigurationInitialized() { return sInstance != null; }
    
    public static void resetBasicConfiguration(Context context) {
        // Always builds a new instance, which repeats the network fetch, and then calls
        // GalrobexApi.alertInit.
        sInstance = new BasicConfig(context);
        GalrobexApi.alertInit(context);
    }

    public synchronized static void updateBasicConfig(Context context) throws HttpException {
        // Nothing is fetched here. The rebuild happens in the next getInstance call that has a
        // non-null context.
        sInstance = null; //Makes basic config build again from server!
        
    }

    /***********************************************************************************************
     * GETTER AND SETTER METHODS OF THE CLASS
     **********************************************************************************************/
    public JSONObject getAdConfigurationJSON() throws Exception {
        return mUrlMap.getJSONObject("ads");
    }

    public int getDBFrecuencyDays() throws JSONException {
        try {
            JSONObject internal = mUrlMap.getJSONObject("internal");
            return internal.getInt("cleanDbFrecuency");
        } catch (JSONException e) {
            throw new JSONException("Clean DB frecuency field not found");
        }
    }

    /**
     * @return String con la URL para una consulta
     */
    public String getEndpoint(String key, List<String> segments) throws JSONException {
        // getString throws when the key is absent. The emptiness check covers a key that is
        // present but empty.
        String baseUrl = mUrlMap.getString(key);
        if (TextUtils.isEmpty(baseUrl)) {
            throw new JSONException("URL for key not found");
        }
        for (String param : segments) {
            // Each segment is followed by "/": base "b" with segments ["x", "y"] gives "bx/y/".
            baseUrl = ToStringHelper.join3(baseUrl, param, "/");
        }
        return baseUrl;
    }

    public int getInternalPollDaysToHide() throws JSONException {
        try {
            JSONObject poll = mUrlMap.getJSONObject("internalPoll");
            return poll.getInt("daysToHide");
        } catch (JSONException e) {
            throw new JSONException("Internal Poll days to hide field not found");
        }
    }

    public int getPollDaysToHide() throws JSONException {
        try {
            JSONObject poll = mUrlMap.getJSONObject("poll");
            return poll.getInt("daysToHide");
        } catch (JSONException e) {
            throw new JSONException("Poll days to hide field not found");
        }
    }

    public JSONObject getRatingConfigurationJSON() throws Exception {
        return mUrlMap.getJSONObject("ratingPopup");
    }

    public String getRealUrlForKey(String key) throws NoSuchKeyException {
        try {
            // Any failure, including a null map, is rethrown as NoSuchKeyException with the cause
            // attached.
            JSONObject attrs = mUrlMap.getJSONObject(key);
            return attrs.getString("requestUrl");
        } catch (Exception e) {
            throw new NoSuchKeyException("URL key not found: ", e);
        }
    }

    //Devuelve la URL al servidor
    public String getTemplateUrlForKey(String key, HashMap<String, String> patterns) throws JSONException {
        try {
            String url = getUrlForKey(key);
            if (url != null) {
                Iterator<Map.Entry<String, String>> iterator = patterns.entrySet().iterator();
                Map.Entry<String, String> enTry;
                while (iterator.hasNext()) {
                    enTry = iterator.next();
                    // Only the first occurrence of each key is replaced, in both the literal
                    // ${key} form and the URL-encoded %24%7Bkey%7D form. Keys are read as regex
                    // text; values are quoted, so a '$' or '\' in a value is kept as it is.
                    url = url.replaceFirst("\\$\\{" + enTry.getKey() + "\\}", Matcher.quoteReplacement(enTry.getValue()))
                            .replaceFirst("%24%7B" + enTry.getKey() + "%7D", Matcher.quoteReplacement(enTry.getValue()));
                }
            }
            return url;
        } catch (JSONException e) {
            throw new JSONException("template URL not found");
        }
    }

    public String getUrlForKey(String key) throws JSONException {
        JSONObject attrs = mUrlMap.getJSONObject(key);
        String url = attrs.getString("requestUrl");
        // A URL made only of whitespace counts as missing.
        if (url.trim().length() <= 0) {
            throw new JSONException("URL for key not found");
        }

        // Every key except the two detail keys gets "?device=android" appended. The two detail
        // keys get no parameter; every "123" in them is removed instead.
        if(!key.equalsIgnoreCase("storeDetails") && !key.equalsIgnoreCase("brochureDetails")) {
            url = ToStringHelper.join3(url, "?", DEVICE_PARAM);
        } else {
            url = url.replace("123","");
        }
        return url;
    }

    public boolean isMallEnabled() throws JSONException {
        try {
            JSONObject poll = mUrlMap.getJSONObject("malls");
            return poll.getBoolean("enabled");
        } catch (JSONException e) {
            throw new JSONException("Malls enabled field not found");
        }
    }
}
