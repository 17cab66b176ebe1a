/*
 * Keeps one lazily created shared instance whose static fields hold the product and retailer
 * ticker and example objects, and offers helpers over the ticker content provider: read a ticker
 * by name, count unread brochures, check whether brochures or tickers are stored, and mark
 * brochures read with status EXPLICIT or IMPLICIT. Favourite toggling and mark-all-read build a
 * TickerItem and hand it to FavouriteService in an Intent whose TASK_TYPE extra selects the work.
 * Toggling may first add a recommend alert through TickerRecommendManager, and adding records the
 * name in a SharedPreferences file. markBrochureAsReadFirst reports an IMPLICIT view to the server
 * and changes local rows only when that request returns true.
 */
package es.galrobex.android.domain.entities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.persistence.db.provider.TickerProvider;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.data.service.FavouriteService;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.HashMap;

public class UtilFavourites {

    /* Class variables */
    private static UtilFavourites utilFavourites;
    /**
     * These objects are static, so every UtilFavourites instance shares them; getInstance creates
     * them once and the example setters replace them.
     */
    private static ProductTicker productTicker;
    public static final String TAG = "TickerManager";
    private static RetailerTicker retailerTicker;
    private static RetailerExamples retailerExamples;
    private static ProductExamples productExamples;
    /**
     * Location the retailer examples were loaded for, set by setRetailerExamplesLocation and
     * compared in isRetailerExamplesOld.
     */
    private String retailerExamplesCurrentLocation;
    private boolean isLoading;
    private final String EXPLICIT = "EXPLICIT";
    private final String IMPLICIT = "IMPLICIT";

    /**
     * Only getInstance creates the shared ticker and example objects; constructing directly does
     * not, so before the first getInstance call they are still null.
     */
    public UtilFavourites() {

        this.isLoading = false;
    }

    public static UtilFavourites getInstance() {

        // The first call creates the instance and the four shared objects together; later calls
        // return the same instance without touching them.
        if (utilFavourites == null) {
            utilFavourites = new UtilFavourites();
            productTicker = new ProductTicker();
            retailerTicker = new RetailerTicker();
            retailerExamples = new RetailerExamples();
            productExamples = new ProductExamples();
        }

        return utilFavourites;
    }

    public ProductExamples getProductExamples() {
        return productExamples;
    }

    public ProductTicker getProductTicker() {

        return productTicker;
    }

    public RetailerExamples getRetailerExamples() {

        return retailerExamples;
    }

    public RetailerTicker getRetailerTicker() {

        return retailerTicker;
    }

    public boolean isLoading() {

        return isLoading;
    }

    /**
     * Compares ignoring case, so examples stored for "Madrid" are not old for "madrid" but are old
     * for "Bilbao".
     */
    public boolean isRetailerExamplesOld(String currentLocation) {

        return !retailerExamplesCurrentLocation.equalsIgnoreCase(currentLocation);
    }

    public void setLoading(boolean isLoading) {

        this.isLoading = isLoading;
    }

    /**
     * Writes the static field, so the new examples are seen through every instance.
     */
    public void setProductExamples(ProductExamples productExamples) {

        UtilFavourites.productExamples = productExamples;
    }

    public void setRetailerExamples(RetailerExamples retailerExamples) {

        UtilFavourites.retailerExamples = retailerExamples;
    }

    public void setRetailerExamplesLocation(String currentLocation) {

        this.retailerExamplesCurrentLocation = currentLocation;
    }

    /**
     * Gets the ticker data by name from the local data base.
     *
     * @param brochureId Ticker name.
     * @return The ticker item containing data.
     */
    public TickerItem getTickerByName(Context context, String brochureId) {

        // The brochureId is appended as the last path segment of the ticker URI, and the provider
        // resolves that path.
        Cursor cursor = context.getContentResolver().query(TickerProvider.getTickerUri(context).buildUpon().appendPath(brochureId).build(), null, null, null, null);
        // A new empty TickerItem is returned even when no row matches, so callers get an item with
        // unset fields rather than null.
        TickerItem tickerItem = new TickerItem();

        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            // Columns map as _id to ticker id, deactivationLink to deactivate URL, objectId, type,
            // and value to retailer id; only the first row is read.
            tickerItem.setTickerId(cursor.getString(cursor.getColumnIndex("_id")));
            tickerItem.setDeactivateUrl(cursor.getString(cursor.getColumnIndex("deactivationLink")));
            tickerItem.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
            tickerItem.setType(cursor.getString(cursor.getColumnIndex("type")));
            tickerItem.setRetailerId(cursor.getString(cursor.getColumnIndex("value")));
        }
        if (cursor != null) {
            cursor.close();
        }

        return tickerItem;
    }

    public int getTotalUnreadBrochuresInTickers(Context context) {

        int unreadCount = 0;

        Cursor cursor = context.getContentResolver().query(TickerProvider
                .getTickerUnreadUri(context).buildUpon().build(), null, null, null, null);

        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            // The provider's unread URI yields the count in the first column of the first row;
            // with a null or empty cursor the result stays 0.
            unreadCount = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return unreadCount;
    }

    /**
     * Checks if a brochure is in a ticker in local db.
     *
     * @param brochureId Brochure Id.
     * @return True if the brochure is in a ticker in local db.
     */
    public boolean isBrochureInTicker(Context context, String brochureId) {
        // The result is true when the provider returns at least one row for the path
        // Brochure/<brochureId>.
        int contadorBroInTick = 0;
        Cursor cursor = context.getContentResolver().query(TickerProvider
                .getIsBrochureInTickerUri(context).buildUpon().appendPath("Brochure")
                .appendPath(brochureId).build(), null, null, null, null);

        if (cursor != null) {
            contadorBroInTick = cursor.getCount();
            cursor.close();
        }

        return (contadorBroInTick > 0);
    }

    /**
     * Returns wether a ticker is in local db or not.
     *
     * @param tickerId Ticker Id.
     * @return True if the Ticker is in local db.
     */
    public boolean isTickerInDB(Context context, String tickerId) {
        // Queries the path ALL/<tickerId> under the check URI and treats any returned row as
        // presence.
        Cursor cursor = context.getContentResolver().query(TickerProvider
                .getCheckUri(context).buildUpon().appendPath("ALL")
                .appendPath(tickerId).build(), null, null, null, null);
        int contadorBroInTick = cursor.getCount();
        cursor.close();
        return (contadorBroInTick > 0);
    }

    /**
     * Checks whether a ticker defined only by a name exists in local db.
     */
    public boolean isTickerWithName(Context context, String value) {

        // Returns false when the context or its content resolver is null, or when the query for
        // SEARCH/<value> gives no cursor.
        if ((context != null) && (context.getContentResolver() != null)) {
            Cursor cursor = context.getContentResolver().query(TickerProvider
                    .getCheckByNameUri(context).buildUpon().appendPath("SEARCH").appendPath(value).build(), null, null, null, null);

            if (cursor != null) {
                int nr = cursor.getCount();
                cursor.close();
                return (nr > 0);
            }
        }

        return false;
    }

    /**
     * Starts the favourite service task that marks the given ticker as read.
     *
     * @param context Context.
     */
    public void markAllTickerAsRead(Context context, String tickerId, String name) {

        // Only the ticker id is set on the item; the name parameter is not put into the Intent.
        TickerItem tickerItem = new TickerItem();
        Intent tickerIntent = new Intent(context, FavouriteService.class);
        tickerItem.setTickerId(tickerId);
        tickerIntent.putExtra("es.galrobex.android.ticker_item", tickerItem);
        // Only the ticker id is set; FavouriteService picks its work from TASK_TYPE.
        tickerIntent.putExtra(FavouriteService.TASK_TYPE, FavouriteService.TASK_MARK_AS_READ_TICKER);
        context.startService(tickerIntent);
    }

    /**
     * EXPLICIT marking updates local rows unconditionally, IMPLICIT marking only when the brochure
     * is in a ticker; no server request is sent and true is returned in both branches.
     */
    public boolean markBrochureAsRead(String brochureId, boolean explicit, Context context) {

        boolean result = true;

        if (explicit) {
            markBrochureAsReadInLocalDB(context, brochureId, EXPLICIT);

        } else {
            if (isBrochureInTicker(context, brochureId)) {
                markBrochureAsReadInLocalDB(context, brochureId, IMPLICIT);
            }
        }

        return result;
    }

    /**
     * Server first: local rows are set to IMPLICIT only after sendTickerRequest returns true, so a
     * failed request leaves the local status unchanged.
     */
    public boolean markBrochureAsReadFirst(String brochureId, Context context) {

        boolean result;
        result = sendTickerRequest(IMPLICIT, context, brochureId);

        if (result) {
            markBrochureAsReadInLocalDB(context, brochureId, IMPLICIT);
        }
        return result;
    }

    /**
     * Every ticker row linked to the brochure is updated with its own _id, the brochure id and the
     * status; observers of the base URI are notified once after the loop.
     */
    private void markBrochureAsReadInLocalDB(Context context, String brochureId, String tickerPart) {

        final String BROCHURE = "Brochure";
        final String STATUS = "status";
        final String BROCHURE_ID = "brochure_id";
        Cursor cursor = context.getContentResolver().query(TickerProvider
                .getIsBrochureInTickerUri(context).buildUpon().appendPath(BROCHURE).appendPath(brochureId).build(), null, null, null, null);

        if (cursor != null) {
            // The loop advances by count rather than by moveToNext's result, so an empty cursor
            // runs zero iterations.
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ContentValues values = new ContentValues();
                values.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                values.put(BROCHURE_ID, brochureId);
                values.put(STATUS, tickerPart);

                // Each update targets the base URI with the brochure id appended, and the row's
                // _id travels inside the values.
                context.getContentResolver().update(TickerProvider
                        .getBaseUri(context).buildUpon().appendPath(brochureId).build(), values, null, null);
                cursor.moveToNext();

            }

            cursor.close();
            context.getContentResolver().notifyChange(TickerProvider.getBaseUri(context), null);
        }
    }

    /**
     * Sends a ticker request.
     *
     * @param brochureId Brochure Id.
     * @param context Context.
     * @return True if the request succeeded.
     */
    private boolean sendTickerRequest(String partResult, Context context, String brochureId) {

        // The request URL comes from the alertViewStat template filled with udid, broId and
        // viewTypeId, where viewTypeId is the EXPLICIT or IMPLICIT status string.
        final String ALERTVIEWSTAT = "alertViewStat";
        HashMap<String, String> paramsExplicitState = new HashMap<String, String>();
        paramsExplicitState.put("udid", ConfigurationUtil.getUdid(context));
        paramsExplicitState.put("broId", brochureId);
        paramsExplicitState.put("viewTypeId", String.valueOf(partResult));

        boolean responseRequest;

        // Any exception, whether building the URL or sending, is printed and turned into false.
        try {
            responseRequest = WebHelper.sendRequest(BasicConfig.getInstance(context).getTemplateUrlForKey(ALERTVIEWSTAT, paramsExplicitState));
        } catch (Exception e) {
            e.printStackTrace();
            responseRequest = false;
        }

        return responseRequest;
    }


    /**
     * Toggles a favourite ticker for the given name.
     */
    public void toggleFavourite(Context context, String brochureId, boolean added, String type, GoogleAnalyticsEvent googleAnalyticsEvent) {

        // Passes an empty extraSource, which the full overload does not put into the Intent.
        toggleFavourite(context, brochureId, added, type, "", googleAnalyticsEvent);
    }

    public void toggleFavourite(Context context, String brochureId, boolean added, String type, String extraSource, GoogleAnalyticsEvent googleAnalyticsEvent) {

        // Takes latitude, longitude and city from UserLocationUtil and passes them on as explicit
        // coordinates.
        final UserLocation userLocation = UserLocationUtil.getUserLocation(context);
        toggleFavourite(context, brochureId, added, type, extraSource, userLocation.getLatitude(), userLocation.getLongitude(), userLocation.getCity(), googleAnalyticsEvent);
    }

    /**
     * Any exception from the full overload is caught and discarded here, so this call never
     * throws.
     */
    public void toggleFavourite(Context context, String brochureId, boolean added, String type, double lat, double lng, String location, GoogleAnalyticsEvent googleAnalyticsEvent) {

        try {
            toggleFavourite(context, brochureId, added, type, "", lat, lng, location, googleAnalyticsEvent);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Toggles a favourite ticker for the given name.
     * */
    public void toggleFavourite(Context context, String brochureId, boolean added, String type, String extraSource, double lat, double lng, String location, GoogleAnalyticsEvent googleAnalyticsEvent) {

        // The user location is read on every call, even when coordinates are passed in.
        final UserLocation userLocation = UserLocationUtil.getUserLocation(context);

        // If either coordinate is exactly 0, all three values are replaced, including location;
        // for lat 40.4 and lng 0 the user's latitude, longitude and city are used.
        if (lat == 0 || lng == 0) {
            lat = userLocation.getLatitude();
            lng = userLocation.getLongitude();
            location = userLocation.getCity();
        }

        // When added is true, TickerRecommendManager stores a recommend alert if the name was
        // logged as a search and is not already stored; this runs before the context check below.
        if (added) {
            TickerRecommendManager.checkSearchRecommendAlert(context, brochureId);
        }


        // The name carries the brochureId value; it is also the key used in SharedPreferences
        // below.
        TickerItem tickerItem = new TickerItem();
        tickerItem.setName(brochureId);
        // With a null context no Intent is built and the service is not started.
        if (context != null) {
            Intent tickerIntent = new Intent(context, FavouriteService.class);
            tickerItem.setLat(lat);
            tickerItem.setLng(lng);
            tickerItem.setLocation(location);
            tickerIntent.putExtra("es.galrobex.android.ticker_item", tickerItem);
            // added is the current state: an added favourite is deleted, any other is added.
            // FavouriteService selects its task from this value.
            int taskType = added ? FavouriteService.TASK_DELETE_TICKER : FavouriteService.TASK_ADD_TICKER;
            tickerIntent.putExtra(FavouriteService.TASK_TYPE, taskType);
            tickerIntent.putExtra("source", type);

            if (!TextUtils.isEmpty(extraSource)) {
                tickerIntent.putExtra("extraSource", extraSource);
            }

            if (googleAnalyticsEvent != null) {
                tickerIntent.putExtra("eventInfo", googleAnalyticsEvent);
            }

            // When adding, the name is stored once with an empty value in the SharedPreferences
            // file named by CountryUtil.getBannedRetailerAlertKey; an existing entry is left
            // untouched.
            if (!added) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(CountryUtil.getBannedRetailerAlertKey(context), Context.MODE_PRIVATE);
                if (!sharedPreferences.contains(tickerItem.getName())) {
                    sharedPreferences.edit().putString(tickerItem.getName(), "").apply();
                }
            }

            // The service is started only after all extras are set, since it reads the task and
            // item from the Intent.
            context.startService(tickerIntent);
        }

    }


}
