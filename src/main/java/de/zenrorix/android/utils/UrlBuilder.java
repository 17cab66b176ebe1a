/*
 * Builds request URLs for server endpoints named by a config key. The constructor seeds a query
 * buffer with "?", and each chained method appends one "name=value&" pair. buildUrl then prepends
 * the real endpoint from BasicConfig, adds the deferred sector-filter and location parameters,
 * ends with the device parameter and clears the buffer. location() and sectorFilter() only set
 * flags, so their values are read at build time rather than when they are called. A static helper
 * separately fills a static-map image URL template by plain text substitution.
 */
package de.zenrorix.android.utils;

import android.content.Context;

import com.amazon.geo.maps.MapView;
import com.google.android.gms.maps.model.VisibleRegion;

import de.zenrorix.android.MainApplication;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.models.UserLocation;

import org.apache.http.HttpException;

/**
 * Handles URL building
 */
public class UrlBuilder {

	/**
	 * These constants serve two roles: some are endpoint keys passed to the constructor and
	 * resolved by BasicConfig in buildUrl, and others are parameter names used with param.
	 */
	public static final String KEY_TICKER_INIT = "alertInit";
	public static final String KEY_TICKER_REGISTER = "alertRegister";
	public static final String KEY_TICKER_UDID = "udid";
	public static final String KEY_TICKER_READ_ALL = "alertReadAll";
	public static final String KEY_TICKER = "watchers";
	public static final String KEY_TICKER_ID = "watcherId";
	public static final String KEY_BROCHURE_PAGE_LIST = "alertGet";
	public static final String KEY_BROCHURES_RESULT = "alertResults";
	public static final String KEY_ALERT_VIEW_STATS = "alertViewStat";
	public static final String KEY_PRODUCT_SEARCH_EXAMPLES = "productSearchExamples";
	public static final String KEY_STORE_SEARCH_SUGGEST = "storeSearchSuggest";
	public static final String KEY_STORE_SEARCH_EXAMPLES = "storeSearchExamples";
	public static final String KEY_BROCHURE_NEAR = "brochuresListNearV2";
	public static final String KEY_BROCHURE_POPULAR = "brochuresListPopularV2";
	public static final String KEY_BROCHURE_NEW = "brochuresListNewV2";
	public static final String KEY_STORES = "storesV2";
	public static final String KEY_MALLS_LIST = "mallGet";
	public static final String KEY_BROCHURE_DETAILS = "brochureDetails";
	public static final String KEY_STORE_DETAILS = "storeDetails";
	public static final String KEY_PAGE_DETAILS = "pageDetails";
	public static final String KEY_APK_VERSION_CODE = "version";
	public static final String KEY_DEVICE_TOKEN = "deviceToken";
	public static final String KEY_UDID = "userIdent";
	public static final String KEY_AID = "aid";
	public static final String KEY_BROCHURE_ID = "brochureId";
	public static final String KEY_RESULT_ITEMS = "resultItems";
	public static final String KEY_DEVICE_LOCATION_LAT = "lat";
	public static final String KEY_DEVICE_LOCATION_LNG = "lng";
	public static final String KEY_PAGE = "page";
	public static final String KEY_MALL_DETAILS = "mallDetails";
	public static final String KEY_MALLS_BROCHURES_LIST = "mallBrochuresGet";
	public static final String KEY_MALLS_STORES_LIST = "mallStoresGet";

	/**
	 * These filter prefixes already carry "=" and are appended as they are, unlike filter(), which
	 * adds "=" itself; TICKER_BROCHURE_ID_PAGE_PAIR also carries a leading "&".
	 */
	public static final String BROCHURE_FILTER = "brochureFilter=";
	public static final String RETAILER_FILTER = "retailerFilter=";
	public static final String SECTOR_FILTER = "sectorFilter=";
	public static final String TICKER_BROCHURE_ID_PAGE_PAIR = "&brochureIdPagePairs=";
	/**
	 * The braced placeholders are filled by getUrlForGoogleStaticMaps. {LAT} and {LNG} each appear
	 * twice, once for the center and once for the marker, and String.replace substitutes every
	 * occurrence.
	 */
	private static String mGoogleStaticMapsTemplate = "http://maps.googleapis.com/maps/api/staticmap?"
			+ "center={LAT},{LNG}&zoom={ZOOMLVL}&scale={SCALE}&size={WIDTH}x{HEIGHT}"
			+ "&sensor=false&markers=icon:{markerURL}%7C{LAT},{LNG}";

	/**
	 * Config key for the endpoint; buildUrl throws IllegalStateException when it is null.
	 */
	private String mUrlKey = null;
	private boolean mAddLocationParam = false;
	private boolean mAddSectorFilter;
	/**
	 * Holds the query part built so far, starting with "?" (or the option plus "?"); the base URL
	 * is inserted ahead of it only at build time.
	 */
	private final StringBuilder mBuilder = new StringBuilder();


    /**
     * Example: lat 48.1, lng 11.5, zoom 14, width 300, height 200 and scale 2 give
     * center=48.1,11.5&zoom=14&scale=2&size=300x200, with the marker at the same point. markerUrl
     * is inserted without encoding, and a null markerUrl makes replace throw.
     */
    public static String getUrlForGoogleStaticMaps(double lat, double lng, int zoomLvl, int width, int height, String markerUrl, int scale) {
        String url = mGoogleStaticMapsTemplate;
        url = url.replace("{LAT}", String.valueOf(lat));
        url = url.replace("{LNG}", String.valueOf(lng));
        url = url.replace("{ZOOMLVL}", String.valueOf(zoomLvl));
        url = url.replace("{WIDTH}", String.valueOf(width));
        url = url.replace("{HEIGHT}", String.valueOf(height));
        url = url.replace("{SCALE}", String.valueOf(scale));
        url = url.replace("{markerURL}", markerUrl);
        return url;
    }


	public UrlBuilder(String urlKey) {
		this.mUrlKey = urlKey;
		mBuilder.append("?");
	}

	/**
	 * urlOption is placed before the "?", so it becomes path text directly after the resolved base
	 * URL.
	 */
	public UrlBuilder(String urlKey, String urlOption) {
		this.mUrlKey = urlKey;
		mBuilder.append(urlOption).append("?");
	}

	/**
	 * Empties the buffer, including its leading "?", and clears the location flag; the key and the
	 * sector-filter flag are left as they are.
	 */
	private UrlBuilder reset() {
		mBuilder.setLength(0);
		this.mAddLocationParam = false;
		return this;
	}

	/**
	 * Appends an already formatted fragment such as "a=1&b=2" verbatim, with no encoding.
	 */
	public UrlBuilder param(String param) {
		mBuilder.append(param).append("&");
		return this;
	}

    public UrlBuilder replace(String key, String value) {
        return this;
    }

	/**
	 * Neither the key nor the value is URL-encoded here; only query() encodes its input.
	 */
	public UrlBuilder param(String key, String value) {
		mBuilder.append(key).append("=").append(value).append("&");
		return this;
	}

	public UrlBuilder param(String key, int value) {
		mBuilder.append(key).append("=").append(value).append("&");
		return this;
	}

	/**
	 * Defers the location parameters to buildUrl, which asks LocationHelper for them at that
	 * moment.
	 */
	public UrlBuilder location() {
		this.mAddLocationParam = true;
		return this;
	}

    public UrlBuilder centerLocation(VisibleRegion vr) {
    	UserLocation baseLocation = LocationHelper.getBaseLocation();
    	UserLocation userLocation = LocationHelper.getUserLocation();

        // If the user location is only the base location, try to find a better center:
        // the selected location, then the latest device location, then the base location again.
        if (userLocation != null && userLocation != baseLocation) {}
        else {
        	// Reached when there is no user location or it is the same object as the base location
        	// (a reference check, not a coordinate check). Location state and country are
        	// reinitialized before the fallbacks are tried.
        	LocationHelper.initUserLocation(MainApplication.getContext(), false);
        	CountryManager.setCountry(MainApplication.getContext(), false);

    		UserLocation sLoc = LocationHelper.getSelectedLocation(MainApplication.getContext());

    		if (sLoc != null) userLocation = sLoc;
    		else {
				UserLocation loc = LocationHelper.getLatestDeviceLocationFromGeocoder(MainApplication.getContext());
				if (loc != null) { userLocation = loc; }
				else { userLocation = baseLocation; }
			}
    	}

        double newLat;
        double newLng;
        // The bounds take south and west from nearLeft, north from farLeft and east from
        // nearRight.
        double vrSouthLat = vr.nearLeft.latitude;
        double vrNorthLat = vr.farLeft.latitude;
        double vrWestLng = vr.nearLeft.longitude;
        double vrEastLng = vr.nearRight.longitude;

        // Example: with latitudes 48 to 49 and longitudes 11 to 12, a user at 50, 11.5 lies north
        // of the region, so the center becomes 48.5, 11.5. A user at 48.2, 11.3 is used as is.
        if (userLocation.getLatitude() < vrSouthLat || userLocation.getLatitude() > vrNorthLat || userLocation.getLongitude() < vrWestLng || userLocation.getLongitude() > vrEastLng) {
			// center the current VisibleRegion (causes user current location to not show up in map)
			newLat = (vrSouthLat + vrNorthLat) / 2;
			newLng = (vrWestLng + vrEastLng) / 2;
		} else {
			// OK, center current user location, whose location is inside the current VisibleRegion
			newLat = userLocation.getLatitude();
			newLng = userLocation.getLongitude();
		}

		// Appended immediately, unlike the flag set by location().
		String centerLocationParams = "lat=" + newLat + "&lng=" + newLng;
		mBuilder.append(centerLocationParams).append("&");
		return this;
    }

	public UrlBuilder location(String locationParams) {
		mBuilder.append(locationParams).append("&");
		return this;
	}

	public UrlBuilder location(VisibleRegion vr) {
		// Bounding-box parameters come preformatted from LocationHelper and are appended as they
		// are.
		mBuilder.append(LocationHelper.getBboxParams(vr)).append("&");
		return this;
	}

	public UrlBuilder location(MapView mapView) {
		mBuilder.append(LocationHelper.getBboxParams(mapView)).append("&");
		return this;
	}

	public UrlBuilder distance() {
		mBuilder.append(LocationHelper.getDefaultMaxDistanceParam()).append("&");
		return this;
	}

	/**
	 * Unlike the prefix constants, filterType is given without "="; this method adds it.
	 */
	public UrlBuilder filter(String filterType, String filter) {
		mBuilder.append(filterType).append("=").append(filter).append("&");
		return this;
	}

	/**
	 * Deferred like location(): buildUrl reads the stored user sector filter and adds it only when
	 * it is non-empty.
	 */
	public UrlBuilder sectorFilter() {
		this.mAddSectorFilter = true;
		return this;
	}

	public UrlBuilder brochureFilter(int brochureId) {
		mBuilder.append(BROCHURE_FILTER).append(brochureId).append("&");
		return this;
	}
	
	public UrlBuilder retailerFilter(int retailerId) {
		mBuilder.append(RETAILER_FILTER).append(retailerId).append("&");
		return this;
	}
	
	public UrlBuilder offerFilter() {
		mBuilder.append("hasOffer=1&");
		return this;
	}

	/**
	 * This is the only method that encodes its value, through WebHelper.encode.
	 */
	public UrlBuilder query(String query) {
		mBuilder.append("query=");
		mBuilder.append(WebHelper.encode(query));
		mBuilder.append("&");
		return this;
	}

	public UrlBuilder limit(int limit) {
		mBuilder.append("limit=").append(limit).append("&");
		return this;
	}

	public UrlBuilder offset(int offset) {
		mBuilder.append("offset=").append(offset).append("&");
		return this;
	}

	/**
	 * Convenience form that passes the default device parameter; the buffer is consumed just as in
	 * the two-argument form.
	 */
	public String buildUrl(Context context) throws HttpException {
		return buildUrl(context, "device=android");
	}

	/**
	 * Resolves the key to the real endpoint, prepends it to the buffer, appends the deferred
	 * parameters and finally deviceParam. deviceParam has no trailing "&", so the URL does not end
	 * with one. Example: a buffer "?limit=10&" with location requested becomes base + "?limit=10&"
	 * + location params + "&device=android".
	 */
	public String buildUrl(Context context, String deviceParam) throws HttpException {
		assertParams();
		String url;
		try {
			url = BasicConfig.getInstance(context, false).getRealUrlForKey(this.mUrlKey).replace("123", "");
		} catch (NoSuchKeyException e) {
			// A missing key reaches callers as HttpException rather than NoSuchKeyException.
			throw new HttpException("No such Key");
		}

		// Inserting at index 0 keeps every parameter appended before the build after the base URL.
		mBuilder.insert(0, url);

		if (mAddSectorFilter) {
			String filter = Settings.getInstance(context).getUserFilterSettings();
			if (filter.length() != 0) {
				mBuilder.append("sectorFilter=").append(filter).append("&");
			}
		}

		if (mAddLocationParam) {
			mBuilder.append(LocationHelper.getLocationParams()).append("&");
		}
		mBuilder.append(deviceParam);
		url = mBuilder.toString();
		// The buffer is cleared once the string is taken, so getUrl returns an empty string
		// afterwards.
		reset();
		return url;
	}

	private void assertParams() {
		if (this.mUrlKey == null) {
			throw new IllegalStateException("URL not specified");
		}
	}

	/**
	 * Returns the raw buffer without the base URL or device parameter; before buildUrl that is
	 * only the query part.
	 */
	public String getUrl() {
		return this.mBuilder.toString();
	}

}
