/*
 * Singleton that holds the ticker and example helper objects in static fields, along with a shared
 * static result list. It asks TickerProvider content URIs whether tickers or brochures exist,
 * reports brochure views to the server and mirrors the read status in the local table, and starts
 * TickerService with numeric task types to add, remove or mark tickers. Call getInstance before
 * the helper getters, because the four helpers are created only there.
 */
package de.zenrorix.android.models;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.apptentive.android.sdk.Apptentive;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.provider.TickerProvider;
import de.zenrorix.android.service.TickerService;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.Settings;

import java.util.HashMap;

import org.apache.http.HttpException;

public class TickerManager {

    public static final String TAG = "TickerManager";

    /**
     * Created empty when the class loads, independent of getInstance.
     */
    public static TickerItemResults tickerItemResults = new TickerItemResults();
    private static TickerManager tickerManager;
    private static ProductTicker productTicker;
    private static RetailerTicker retailerTicker;
    private static ProductExamples productExamples;
    private static RetailerExamples retailerExamples;

    /**
     * Null until setRetailerExamplesLocation is called, and isRetailerExamplesOld dereferences it.
     */
    private String retailerExamplesCurrentLocation;

    public boolean firstStart = true;
    /**
     * These two values are sent to the server as viewTypeId and also written as the local status
     * of the row.
     */
    private final String EXPLICIT = "EXPLICIT";
    private final String IMPLICIT = "IMPLICIT";
    private boolean isLoading = false;

    /**
     * The first call creates the manager and all four helpers together; later calls return the
     * same objects. The setters replace the shared helpers for every caller.
     */
    public static TickerManager getInstance() {

        if (tickerManager == null) {
            tickerManager = new TickerManager();
            productTicker = new ProductTicker();
            retailerTicker = new RetailerTicker();
            retailerExamples = new RetailerExamples();
            productExamples = new ProductExamples();
        }
        return tickerManager;
    }

    public ProductTicker getProductTicker() {
        return productTicker;
    }

    public RetailerTicker getRetailerTicker() {
        return retailerTicker;
    }

    public RetailerExamples getRetailerExamples() {
        return retailerExamples;
    }

    public void setRetailerExamples(RetailerExamples retailerExamples) {
        TickerManager.retailerExamples = retailerExamples;
    }

    public ProductExamples getProductExamples() {
        return productExamples;
    }

    public void setProductExamples(ProductExamples productExamples) {
        TickerManager.productExamples = productExamples;
    }

    public boolean isTickerWithName(Context context, String tickerName) {

        if (context == null || context.getContentResolver() == null) {
            return false;
        }

        // Appends SEARCH/<name> to the check-by-name URI. Any row counts as a match; a null
        // context, resolver or cursor gives false.
        Cursor c = context.getContentResolver().query(TickerProvider.getCheckByNameUri(context).buildUpon().appendPath(String.valueOf("SEARCH")).appendPath(String.valueOf(tickerName)).build(),
                null, null, null, null);

        if (c != null) {
            int count = c.getCount();
            c.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public boolean isRetailerExamplesOld(String city) {
        // Case-insensitive, so "Berlin" and "berlin" count as the same city and give false.
        return !this.retailerExamplesCurrentLocation.equalsIgnoreCase(city);
    }

    public void setRetailerExamplesLocation(String city) {
        this.retailerExamplesCurrentLocation = city;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     *
     * @param viewTypeId
     * @param context
     * @param brochureId
     * @return true if ticker request was successful
     */
    private boolean sendTickerRequest(String viewTypeId, Context context, int brochureId) {
        // The installation id, brochure id and view type are filled into the "alertViewStat" URL
        // template. The result comes from WebHelper, and an HttpException becomes false.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("udid", String.valueOf(Settings.getInstance(context).getInstallationId(context)));
        map.put("broId", String.valueOf(brochureId));
        map.put("viewTypeId", String.valueOf(viewTypeId));

        try {
            String url = BasicConfig.getInstance(context, false).getTemplateUrlForKey("alertViewStat", map);
            return WebHelper.sendRequest(url);
        } catch (HttpException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isBrochureInTicker(Context context, int brochureId) {

        // Queries Brochure/<id>; a null cursor counts as zero rows.
        Cursor c = context.getContentResolver().query(TickerProvider.getIsBrochureInTickerUri(context).buildUpon().appendPath("Brochure").appendPath(String.valueOf(brochureId)).build(), null,
                null, null, null);

        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count > 0;
    }

    public boolean isTickerInDB(Context context, String id) {
        Uri tickUri = TickerProvider.getCheckUri(context);
        boolean retVal = false;

        // Queries ALL/<id>; expects a non-null cursor.
        Cursor c = context.getContentResolver().query(tickUri.buildUpon().appendPath("ALL").appendPath(id).build(), null,
                null, null, null);

        int count = c.getCount();
        c.close();

        if (count > 0) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Calls from the ticker always report EXPLICIT. Other calls report IMPLICIT only when the
     * brochure is in a ticker, and otherwise return false without a request. The local row changes
     * only after the server reports success.
     */
    public boolean markBochuresAsRead(int brochureId, boolean isCalledFromTicker, Context context) {
        boolean success = false;

        if (isCalledFromTicker) {
            success = sendTickerRequest(EXPLICIT, context, brochureId);
            if (success) {
                markBrochureAsReadInLocalDB(context, brochureId, EXPLICIT);
            }
        } else {
            if (isBrochureInTicker(context, brochureId)) {
                success = sendTickerRequest(IMPLICIT, context, brochureId);
                if (success) {
                    markBrochureAsReadInLocalDB(context, brochureId, IMPLICIT);
                }
            }
        }
        return success;
    }

    private void markBrochureAsReadInLocalDB(Context context, int brochureId, String statusFlag) {
        // Updates every matching row with its own _id, the brochure id and the status. A single
        // notifyChange on the base URI follows the loop, so observers refresh once.
        Cursor c = context.getContentResolver().query(TickerProvider.getIsBrochureInTickerUri(context).buildUpon().appendPath("Brochure").appendPath(String.valueOf(brochureId)).build(), null, null,
                null, null);
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                ContentValues values = new ContentValues();
                values.put("_id", c.getInt(c.getColumnIndex("_id")));
                values.put("brochure_id", brochureId);
                values.put("status", statusFlag);
                context.getContentResolver().update(TickerProvider.getBaseUri(context).buildUpon().appendPath(String.valueOf(brochureId)).build(), values, null, null);
                c.moveToNext();
            }
            c.close();
            context.getContentResolver().notifyChange(TickerProvider.getBaseUri(context), null);
        }
    }

    public void markAllTickerAsRead(Context context, int tickerId, String type) {
        // The ticker id travels in a TickerItem under task type 7. TickerService does the work, so
        // this returns before anything is marked.
        int taskType = 7;

        TickerItem item = new TickerItem();
        Intent intent = new Intent(context, TickerService.class);
        item.setTickerId(String.valueOf(tickerId));
        intent.putExtra("de.zenrorix.android.ticker_item", item);
        intent.putExtra(TickerService.TASK_TYPE, taskType);
        context.startService(intent);

    }

    /**
     * Reads only the first row. When no row matches, an empty TickerItem is returned instead of
     * null.
     */
    public TickerItem getTickerByName(Context context, String name) {
        Cursor c = context.getContentResolver().query(TickerProvider.getTickerUri(context).buildUpon().appendPath(name).build(), null, null, null, null);
        TickerItem item = new TickerItem();
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            item.setTickerId(String.valueOf(c.getInt(c.getColumnIndex("_id"))));
            item.setDeactivateUrl(c.getString(c.getColumnIndex("deactivationLink")));
            item.setObjectId(c.getInt(c.getColumnIndex("objectId")));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }

    public void toggleTicker(Activity activity, String tickerName, boolean deleteTicker, String source) {
        // Uses the current user location for the overload below.
        double lat = LocationHelper.getUserLocation().getLatitude();
        double lng = LocationHelper.getUserLocation().getLongitude();
        String city = LocationHelper.getUserLocation().getCity();
        this.toggleTicker(activity, tickerName, deleteTicker, source, lat, lng, city);
    }

    public void toggleTicker(Activity activity, String tickerName, boolean deleteTicker, String source, double lat, double lng, String city) {

        // A zero in either coordinate counts as missing: lat 0.0 with lng 13.4 replaces lat, lng
        // and city with the user location.
        if (lat == 0 || lng == 0) {
            lat = LocationHelper.getUserLocation().getLatitude();
            lng = LocationHelper.getUserLocation().getLongitude();
            city = LocationHelper.getUserLocation().getCity();
        }

        // Adding reports "alertAdded" to Apptentive. Removing first lets the recommend manager
        // store the name if it was searched before.
        if (!deleteTicker) {
            Apptentive.engage(activity, "alertAdded");
        } else {
            TickerRecommendManager.checkSearchRecommendAlert(activity, tickerName);
        }

        TickerItem item = new TickerItem();
        item.setName(tickerName);
        Intent intent = new Intent(activity, TickerService.class);

        item.setLat(lat);
        item.setLng(lng);
        item.setLocation(city);

        intent.putExtra("de.zenrorix.android.ticker_item", item);
        // task type: 16 adds the ticker, 9 removes it
        int i = 16;
        if (deleteTicker) {
            i = 9;
        }
        intent.putExtra(TickerService.TASK_TYPE, i);
        intent.putExtra("source", source);

        // add banned retailer shortly to prefs
        if (!deleteTicker) {
            String bannedAlertPrefsKey = CountryManager.getBannedRetailerAlertKey(activity);
            SharedPreferences bannedAlertPrefs = activity.getSharedPreferences(bannedAlertPrefsKey, Context.MODE_PRIVATE);
            // The name is stored with an empty value only if it is absent; commit writes
            // synchronously before the service starts.
            if (!bannedAlertPrefs.contains(item.getName())) {
                bannedAlertPrefs.edit().putString(item.getName(), "").commit();
            }
        }

        // Started last, so the intent already carries the item, task type and source.
        activity.startService(intent);
    }
}
