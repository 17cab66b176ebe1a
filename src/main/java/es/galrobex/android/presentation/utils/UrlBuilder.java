package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;

import java.util.Set;

import unnamed.ToStringHelper;

/**
 * Collects query parameters, each ending in "&", behind a leading "?". buildUrl() puts the base
 * URL for the key in front, adds the deferred sector and location parameters, and puts the device
 * parameter last, so the result has no trailing "&". For example, limit(10).offset(20).buildUrl()
 * gives base + "?limit=10&offset=20&device=android".
 */
public class UrlBuilder {

    public static final String KEY_MALLS_LIST = "mallGet";
    public static final String KEY_MALLS_BROCHURES_LIST = "mallBrochuresGet";
    public static final String KEY_GEOFENCE_LIST = "geofencesGet";
    public static final String KEY_MALLS_STORES_LIST = "mallStoresGet";
    public static final String KEY_STORES = "storesV2";
    public static final String KEY_BROCHURE_NEW = "brochuresListNewV2";
    public static final String KEY_BROCHURE_NEAR = "brochuresListNearV2";
    public static final String KEY_BROCHURE_POPULAR = "brochuresListPopularV2";
    public static final String KEY_BROCHURE_PAGE_LIST = "alertGet";
    public static final String KEY_PAGE_DETAILS = "pageDetails";
    public static final String KEY_BROCHURE_DETAILS = "brochureDetails";
    public static final String KEY_STORE_DETAILS = "storeDetails";
    public static final String KEY_PRODUCT_SEARCH_LIST = "productSearchList";
    public static final String KEY_PRODUCT_SEARCH_LIST_V2 = "productSearchListV2";
    public static final String KEY_WELCOME_FAVOURITES = "topRetailers";
    public static final String KEY_TICKER = "watchers";
    public static final String KEY_BROCHURES_RESULT = "alertResults";
    public static final String KEY_BROCHURE_ID = "brochureId";
    public static final String KEY_TICKER_ID = "watcherId";
    public static final String KEY_TICKER_REGISTER = "alertRegister";
    public static final String KEY_TICKER_READ_ALL = "alertReadAll";
    public static final String KEY_ALERT_INIT = "alertInit";
    public static final String KEY_ALERT_VIEW_STATS = "alertViewStat";

    // push
    public static final String KEY_OPEN_PUSH = "trackPushOpening";
    public static final String KEY_SUGGESTED_STORES = "storeSearchSuggest";

    public static final String KEY_UDID = "udid";
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_DEVICE_LOCATION_LAT = "lat";
    public static final String KEY_DEVICE_LOCATION_LNG = "lng";
    public static final String KEY_APK_VERSION_CODE = "version";
    public static final String KEY_OS = "os";
    public static final String KEY_DEVICE_MODEL = "deviceModel";
    public static final String KEY_DEVICE_MANUFACTURER = "deviceManufacturer";
    public static final String KEY_MAC = "aid";
    public static final String KEY_DEVICE_SIZE = "deviceSize";
    public static final String KEY_DEVICE_ORIENTATION = "deviceOrientation";
    public static final String KEY_DEVICE_ADVERTISING_ID = "adid";

    //MailBox
    public static final String KEY_INBOX_LIST = "mobileUserInboxList";
    public static final String KEY_INBOX_READ_INBOX = "mobileUserInboxReadByInbox";
    public static final String KEY_INBOX_DELETE = "mobileUserInboxDelete";

    /**
     * These constants already end in "=", so callers append only the value.
     */
    public static final String BROCHURE_FILTER = "brochureFilter=";
    public static final String SECTOR_FILTER = "sectorFilter=";
    public static final String RETAILER_FILTERS = "promotionedRetailers=";
    public static final String KEY_RESULT_ITEMS = "resultItems";
    public static final String KEY_PAGE = "page";
    public static final String RETAILER_FILTER = "retailerFilter=";

    private final StringBuilder mBuilder;

    /**
     * This key is looked up in BasicConfig at build time. A null key makes buildUrl throw
     * IllegalStateException.
     */
    private String mUrlKey = null;
    private boolean mAddSectorFilter;
    private boolean mAddLocationParam = false;

    private Context mContext;

    public UrlBuilder(Context context, String urlKey) {
        mBuilder = new StringBuilder();
        this.mContext = context;
        this.mUrlKey = urlKey;
        // The buffer starts with "?", so inserting the base URL at index 0 later yields
        // base?params.
        mBuilder.append("?");
    }

    public UrlBuilder(Context context, String urlKey, String onlineError) {
        mBuilder = new StringBuilder();
        this.mContext = context;
        this.mUrlKey = urlKey;
        // The onlineError text sits between the base URL and the "?".
        mBuilder.append(onlineError).append("?");
    }

    /**
     * Ensures all required params are present and configured
     */
    private void assertParams() {
        if (mUrlKey == null)
            throw new IllegalStateException("URL not specified");
    }


    /**
     * Empties the whole buffer, including any onlineError prefix, puts back the leading "?", and
     * clears only the location flag. The key and the sector flag stay as they were.
     */
    private UrlBuilder reset() {
        mBuilder.setLength(0);
        mBuilder.append("?");
        mAddLocationParam = false;
        return this;
    }

    public UrlBuilder replace(String target, String replacement) {
        return this;
    }

    /**
     * Sets a brochure filter
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder brochureFilter(String filterId) {
        // The value is appended as given. Only query() encodes its value.
        mBuilder.append(BROCHURE_FILTER).append(filterId).append("&");
        return this;
    }

    /**
     * Short-cut to get the url using the default device param and remove the parameters added
     *
     * @return The url generated
     * @throws NoSuchKeyException
     */
    public String buildUrl() throws NoSuchKeyException {
        return buildUrl("device=android");
    }

    /**
     * Adds a maxDistance param
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder distance() {
        // The distance is fixed at 25.0 and cannot be changed by the caller.
        mBuilder.append("maxDistance=25.0").append("&");
        return this;
    }

    /**
     * Adds another param to the url
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder filter(String filterKey, String filterId) {
        ToStringHelper.appendJoined(mBuilder, filterKey, "=", filterId, "&");
        return this;
    }

    /**
     * Returns the URL created without the parameters added or any cleaning.
     */
    public String getUrl() {
        // Returns only what has been appended so far, without the base URL or the deferred
        // parameters, for example "?limit=10&".
        return mBuilder.toString();
    }

    /**
     * Specifies the maximum results allowed
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder limit(int limit) {
        mBuilder.append("limit=").append(limit).append("&");
        return this;
    }

    /**
     * Adds location information.
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder location() {
        // Only sets a flag. The coordinates are read from the saved user location when buildUrl
        // runs, not when this is called.
        mAddLocationParam = true;
        return this;
    }

    /**
     * Only selects retailers wich has offers
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder offerFilter() {
        mBuilder.append("hasOffer=1&");
        return this;
    }

    /**
     * Adds the offset param. This number is how many results the query should discard
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder offset(int offset) {
        mBuilder.append("offset=").append(offset).append("&");
        return this;
    }

    /**
     * adds a custom param to the URL
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder param(String params) {
        mBuilder.append(params).append("&");
        return this;
    }

    /**
     * Adds ans specific query parameter
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder query(String searchQuery) {
        mBuilder.append("query=");
        // The search text is encoded because it is free user input.
        mBuilder.append(WebHelper.encode(searchQuery));
        mBuilder.append("&");
        return this;
    }

    /**
     * Sets a retailer filter
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder retailerFilter(String retailerIs) {
        mBuilder.append(RETAILER_FILTER).append(retailerIs).append("&");
        return this;
    }

    /**
     * Adds the user current sector filters.
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder sectorFilter() {
        // Only sets a flag. The user's saved filter is read when buildUrl runs.
        mAddSectorFilter = true;
        return this;
    }

    /**
     * Prepends the base api url and appends extra parameters to the url built.
     * If {@link #sectorFilter()} was called, also appends the user sectors filter
     * If {@link #location()} was called, also appends location information
     *
     * @return The plain URL string complete
     * @throws NoSuchKeyException In case the key was not found
     */
    public String buildUrl(String device) throws NoSuchKeyException {
        // Order matters here. The base URL goes first, the deferred parameters next, and the
        // device parameter last, so it is the only one without a trailing "&".
        assertParams();
        BasicConfig config = BasicConfig.getInstance(mContext);

        String url = config.getRealUrlForKey(mUrlKey);

        url = url.replace("123", "");
        // The base URL is inserted ahead of the existing "?" so the result reads base?params.
        mBuilder.insert(0, url);
        if (mAddSectorFilter) {
            String sectors = ConfigurationUtil.getUserFilterSettings(mContext);
            // An empty user setting adds no sectorFilter parameter at all.
            if (sectors.length() != 0) {
                mBuilder.append(SECTOR_FILTER).append(sectors).append("&");
            }
        }

        if (mAddLocationParam) {
            mBuilder.append(UserLocationUtil.getUserLocation(mContext).getUrlCoordinatesParams()).append("&");
        }
        mBuilder.append(device);
        url = mBuilder.toString();

        //reset the builder to start again.
        reset();

        return url;
    }

    public UrlBuilder location(String location) {
        mBuilder.append(location).append("&");

        return this;
    }

    /**
     * Adds one param
     *
     * @return The same instance of {@link UrlBuilder}
     */
    public UrlBuilder param(String Key, String value) {
        ToStringHelper.appendJoined(mBuilder, Key, "=", value, "&");
        return this;
    }

    public UrlBuilder retailerFilter(Set<String> promotionedRetailers) {
        // For example, {"12","34"} gives "promotionedRetailers=12,34&" and an empty set gives
        // "promotionedRetailers=&". The id order follows the set's iteration order.
        String ids = TextUtils.join(",", promotionedRetailers);
        mBuilder.append(RETAILER_FILTERS).append(ids).append("&");
        return this;
    }

    public UrlBuilder sectorFilter(String obtainFacets) {
        // Clears the flag set by an earlier sectorFilter() call, so only this value is sent unless
        // sectorFilter() is called again afterwards.
        mAddSectorFilter = false;
        mBuilder.append(SECTOR_FILTER).append(obtainFacets).append("&");
        return this;
    }

    public UrlBuilder location(LatLng userLocation) {
        // For example, 40.4 and -3.7 end up appended as "lat=40.4&lng=-3.7&".
        String lat = ToStringHelper.newBuilder("lat=").append(userLocation.latitude).toString();

        String lng = ToStringHelper.newBuilder("lng=").append(userLocation.longitude).toString();

        ToStringHelper.appendJoined(mBuilder, lat, "&", lng, "&");

        return this;
    }

    public UrlBuilder param(String key, int value) {
        mBuilder.append(key).append("=").append(value).append("&");
        return this;
    }

    /**
     * @param visibleRegion the current view port LatLng.
     *                      adds the north,south,east and west longitudes and latitudes.
     */
    public UrlBuilder location(VisibleRegion visibleRegion) {
        // The bounds are read from the corners: nearLeft gives the minimum latitude and longitude,
        // farLeft the maximum latitude, and nearRight the maximum longitude. This reading holds
        // only while north is at the top of the map.
        double minLat, maxLat, minLng, maxLng;

        minLat = visibleRegion.nearLeft.latitude;
        maxLat = visibleRegion.farLeft.latitude;
        minLng = visibleRegion.nearLeft.longitude;
        maxLng = visibleRegion.nearRight.longitude;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("minLat=");
        stringBuilder.append(minLat);
        stringBuilder.append("&maxLat=");
        stringBuilder.append(maxLat);
        stringBuilder.append("&minLng=");
        stringBuilder.append(minLng);
        stringBuilder.append("&maxLng=");
        stringBuilder.append(maxLng);
        StringBuilder mUserLocation = stringBuilder;
        mBuilder.append(mUserLocation).append("&");
        return this;
    }
}
