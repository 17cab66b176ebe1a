/*
 * Runs ticker (watcher) tasks in the background, choosing the work from an integer task code in
 * the intent: refreshing every ticker from the server, registering, deleting or marking one as
 * read, and marking a brochure as read. Server calls use templated URLs from BasicConfig and
 * return JSON through WebHelper. Results land in the ticker_data table, written either through
 * TickerProvider's content resolver or directly on its database helper inside transactions, after
 * which observers of the provider URIs are notified. Registering and deleting also send a local
 * broadcast to alert listeners. Brochure rows are stored first and then filled with details by a
 * second request per ticker.
 */
package de.zenrorix.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.TickerItem;
import de.zenrorix.android.models.TickerItemResult;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.models.UserLocation;
import de.zenrorix.android.provider.TickerProvider;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerService extends IntentService
{
    private static final String TAG = "TickerService";


    /**
     * Intent extra key holding the task code; the code is also copied into the output bundle.
     */
    public static String TASK_TYPE = "de.zenrorix.android.task_type";

    public final static String EXTRA_STATUS_RECEIVER = "de.zenrorix.android.ticker_receiver";

    public final static String TICKER_TYPE_KEY = "tickerType";
    public static final String TICKER_STATUS_UNREAD = "UNREAD";

    public final static String FLURRY_RETAILER_NAME_KEY = "Retailer";
    public final static String FLURRY_PRODUCT_NAME_KEY = "Product";
    public static final String FLURRY_SEARCH_NAME_KEY = "Search";
    public static final String ACTION_TICKER_REGISTER = "TickerAdd";

    /**
     * Task codes read from the TASK_TYPE extra. NO_ACTION is what a missing extra yields, and
     * since it matches no case in onHandleIntent's switch, nothing is done.
     */
    public final static int NO_ACTION = 0;
    public final static int TASK_GET_TICKER = 1;
    public final static int TASK_MARK_AS_READ_TICKER = 7;
    public final static int TASK_DELETE_TICKER = 9;
    public final static int TASK_ADD_TICKER = 16;
    public final static int TASK_GET_TICKER_ITEMS = 18;
    public final static int TASK_MARK_BROCHURE_AS_READ = 21;

    public final static String TYPE_PRODUCT = "Product";

    public final static String TICKER_STATUS_READ = "READ";
    public final static String TICKER_ITEM = "de.zenrorix.android.ticker_item";
    public final static String TICKER_ITEM_CHUNK = "de.zenrorix.android.ticker_item_chunk";
    public final static String TICKER_TYPE = "de.zenrorix.android.ticker_type";
	public final static String MESSAGE = "TickerService";

    public final static String FILTER_CUSTOM_INTENT = "custom-intent";
    public final static String WAS_IN_TICKER = "was-in-ticker";
    public final static String TICKER_RETAILER_NAME = "ticker-retailer-name";
    public final static String ACTION_TICKER_UNREGISTER = "TickerRemove";
    public final static String TICKER_URI_KEY = "ticker_uri_key";

    public static final int ALL_TICKER_ITEM = 3;
    public static final int PRODUCT_TICKER_ITEM = 1;
    public static final int RETAILER_TICKER_ITEM = 2;


    public TickerService()
    {
        super(TickerService.class.getSimpleName());
    }




    @Override
    protected void onHandleIntent(Intent intent)
    {
        final int taskType = intent.getIntExtra(TASK_TYPE, NO_ACTION);
		// Collects the task code and, for add and delete, the affected item.
		Bundle output = new Bundle();
        output.putInt(TASK_TYPE, taskType);

        final Map<String,String> values = new HashMap<String, String>();
        // The optional source extra is passed to analytics, and String.valueOf stores a null value
        // as the text "null".
        if (intent.hasExtra("source")) {
            values.put("source", String.valueOf(intent.getExtras().getString("source")));
        }

        // Only the delete and add cases set these two flags, which decide whether and how
        // listeners are told about the change afterwards.
        boolean wasInTicker = false;

        boolean updateTickers = false;

        switch(taskType) {

            case TASK_GET_TICKER:
                refreshTicker();
                break;

            case TASK_MARK_AS_READ_TICKER:
                TickerItem tickerItem = intent.getParcelableExtra(TICKER_ITEM);
                markTickerAsRead(tickerItem, taskType);
                break;

            case TASK_DELETE_TICKER:
                TickerItem item = (TickerItem) intent.getParcelableExtra(TICKER_ITEM);
                removeTicker(item, taskType);
                wasInTicker = true;
                updateTickers = true;
                output.putParcelable(TICKER_ITEM, item);
                AnalyticsManager.logEvent(ACTION_TICKER_UNREGISTER,values);
                break;

            case TASK_ADD_TICKER:
                TickerItem tickItem = (TickerItem) intent.getParcelableExtra(TICKER_ITEM);
                // Registration is sent only when no stored ticker has this name, but the analytics
                // events and the broadcast below happen in both cases.
                if(!TickerManager.getInstance().isTickerWithName(this, tickItem.getName()))
                    addTicker(tickItem, taskType);
                updateTickers = true;
                values.put(FLURRY_SEARCH_NAME_KEY, tickItem.getName());
                AnalyticsManager.logEvent(ACTION_TICKER_REGISTER, values);
                AnalyticsManager.trackAdevenEvent("nfaydd");
                output.putParcelable(TICKER_ITEM, tickItem);
                break;

            case TASK_MARK_BROCHURE_AS_READ:
                // A missing brochure_id extra gives 0, which still becomes the last path segment
                // of the update URI.
                int brochureId = intent.getIntExtra("brochure_id", 0);
                String tickerStatus = intent.getStringExtra("status");
                markBrochureAsRead(brochureId, tickerStatus);
                break;


        }

        // The broadcast name comes from the item parcelled in the intent. For delete wasInTicker
        // is true, and for add it stays false.
        if(updateTickers) {

            TickerItem updatedTickerItem = (TickerItem) intent.getParcelableExtra(TICKER_ITEM);
            this.sendBroadcastIntentToAlertsListeners(wasInTicker, updatedTickerItem.getName());
        }
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered in this process for
     * FILTER_CUSTOM_INTENT get it. MESSAGE is always true, and WAS_IN_TICKER tells whether the
     * ticker was removed.
     */
    public void sendBroadcastIntentToAlertsListeners(boolean wasInTicker, String retailerName) {

        Intent intent = new Intent(FILTER_CUSTOM_INTENT);
        // You can also include some extra data.
        intent.putExtra(MESSAGE, true);
        intent.putExtra(WAS_IN_TICKER, wasInTicker);
        intent.putExtra(TICKER_RETAILER_NAME, retailerName);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Updates the status of the stored row addressed by the brochure id appended to the provider's
     * base URI. It then notifies observers of the base URI so lists reload.
     */
    private void markBrochureAsRead(int brochureId, String tickerStatus) {

        final ContentValues values = new ContentValues();
        values.put("brochure_id", brochureId);
        values.put("status", tickerStatus);

        final ContentResolver resolver = getContentResolver();
        resolver.update(TickerProvider.getBaseUri(this)
                .buildUpon()
                .appendPath(String.valueOf(brochureId))
                .build(), values, null, null);
        resolver.notifyChange(TickerProvider.getBaseUri(getBaseContext()), null);
    }

    /**
     * Tells the server through the alertReadAll URL, built from the installation id and ticker id,
     * that this ticker's results have been read; executeUrls then stores the READ status locally.
     * If building the URL throws HttpException nothing is sent, but observers are still notified.
     */
    private void markTickerAsRead(TickerItem tickerItem, int taskType) {
		HashMap<String, String> tickerReq = new HashMap<String, String>();
        String url;
		try {

            tickerReq.put("udid", Settings.getInstance(getApplicationContext()).getInstallationId(this));
			tickerReq.put("watcherId", tickerItem.getTickerId());

			
			url = BasicConfig.getInstance(getApplicationContext(), false).getTemplateUrlForKey("alertReadAll", tickerReq);
			executeUrls(new String[]{url},  new TickerItem[]{tickerItem}, taskType);

		} catch (HttpException e) {
		}
        getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
    }


    /**
     * createAddTickerUrl returns an empty string when the URL cannot be built, so the length check
     * skips the request. Observers are notified either way.
     */
    private void addTicker(TickerItem tickerItem, int taskType) {
        String url = createAddTickerUrl(tickerItem);
        if (url.length() != 0) {
            this.executeUrls(new String[]{url}, new TickerItem[]{tickerItem}, taskType);
        }

        getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()), null);
    }

    /**
     * The stored ticker is found by name, and its object id and ticker id are copied onto the
     * passed item because executeUrls deletes the local row by that item's ticker id. The
     * deactivation URL comes from the stored ticker, and with no match nothing is sent.
     */
    private void removeTicker(TickerItem item, int taskType) {
        TickerItem rItem = TickerManager.getInstance().getTickerByName(this, item.getName());

        if (rItem != null) {
            item.setObjectId(rItem.getObjectId());
            item.setTickerId(rItem.getTickerId());
            this.executeUrls(new String[]{rItem.getDeactivateUrl()}, new TickerItem[]{item}, taskType);
        }

        getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()), null);
    }


    /**
     * Fills existing ticker_data rows with brochure details from the alertResults array, matching
     * rows by page number and brochure id. It only updates, so the rows must already exist. A null
     * root, as left by a failed request in getTickerItems, returns without touching the database.
     */
    private void insertResultItems(JSONObject jRoot) throws JSONException {
        if (jRoot == null || !jRoot.has("alertResults")) return;
        JSONArray jTicker = jRoot.getJSONArray("alertResults");
        // One TickerItemResult instance is given each array element in turn and is read right
        // after, before the next element is parsed.
        final TickerItemResult tir = new TickerItemResult();
        // Writes go straight to the database rather than through the provider, so the notifyChange
        // in the finally block is what lets observers see them.
        SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
        db.beginTransaction();


        try {
            int length = jTicker.length();
            for (int i = 0; i < length; i++) {
                JSONObject jObject = jTicker.getJSONObject(i);

                tir.parseAdditionalData(jObject);

                final ContentValues values = new ContentValues();
                values.put("largePreview", tir.getBrochure().getBrochurePreviewImage());
                values.put("largePreviewImageRatio", tir.getBrochure().getBrochurePreviewImageRatio());
                values.put("retailerName", tir.getBrochure().getRetailerName());
                values.put("validFrom", Helper.getNewDateFormat(3).format(tir.getBrochure().getValidFromDate()));
                values.put("validUntil", Helper.getNewDateFormat(3).format(tir.getBrochure().getValidUntilDate()));
                values.put("brochureLat", tir.getBrochure().getLat());
                values.put("brochureLng", tir.getBrochure().getLng());
                values.put("brochureStoreId", tir.getBrochure().getStoreId());
                // The not-available text is handed to getPrettyDistance for the case where no
                // distance can be given.
                final String noDistance = getBaseContext().getResources().getString(R.string.location_not_available);
                final String distance = tir.getBrochure().getPrettyDistance(noDistance, getBaseContext());
                values.put("distance", distance);
                // A page count of 0 is stored as 1; for example, 0 becomes 1 while 12 stays 12.
                values.put("pageCount", tir.getBrochure().getPageCount() == 0 ? 1 : tir.getBrochure().getPageCount());

                final String q = "page=? and brochure_id=?";
                final String[] whereStatementParameters = {String.valueOf(tir.getPageNr()), String.valueOf(tir.getBrochure().getId())};

                db.update("ticker_data", values, q, whereStatementParameters);
            }
            // This is reached only if every element parsed. A JSONException skips it, so
            // endTransaction rolls back every update of this batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
        }
    }



    /**
     * Fetches a ticker's detail JSON and stores it through insertResultItems. A failed request is
     * only logged and leaves root null, which insertResultItems treats as nothing to do; JSON
     * errors are logged too.
     */
    private void getTickerItems(String url) {
        JSONObject root = null;

        try {
            root = WebHelper.getHttpJson(url);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        try {
            insertResultItems(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }








    /**
     * Rebuilds ticker_data from the server's watchers list inside one transaction. Every old row
     * is deleted, then each watcher is stored as one row per distinct brochure result, with the
     * watcher's own columns repeated, and its details are fetched. If the list cannot be loaded
     * the table is left as it is.
     */
    private void refreshTicker() {
        boolean proceed = false;
        JSONObject root = getTickerData();
        String itemTypeKey = "SEARCH";
        String url;
        if (root == null) return;
        SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete runs inside the transaction, so a later JSONException rolls the table
            // back to its previous rows instead of leaving it half rebuilt.
            db.delete("ticker_data", null, null);


            JSONArray jTicker = root.getJSONArray("watchers");
            int length = jTicker.length();

            for (int i = 0; i < length; i++) {
                JSONObject jObject = jTicker.getJSONObject(i);
                if (jObject == null)
                    continue;

                // A fresh ContentValues is made per watcher, so brochure columns from one watcher
                // never carry into the next.
                final ContentValues values = new ContentValues();

                final int id = jObject.optInt("id");
                values.put("_id", id);
                // Details URL for this watcher. It is null if the template lookup failed, which
                // skips the details request below.
                url = initTickerDetailsUrl(Integer.toString(id));
                values.put("subject", jObject.optString("subject"));
                final String type = jObject.optString("type");
                values.put("type", type);
                values.put("lat", jObject.optDouble("lat"));
                values.put("lng", jObject.optDouble("lng"));
                values.put("zip", jObject.optString("zip"));
                values.put("retailerLogo", jObject.optString("retailerLargeLogoUrl"));
                // Rows that carry a brochure are stored with isEmpty 1, while the placeholder row
                // below uses 0.
                values.put("isEmpty", 1);
                values.put("objectId", jObject.optInt("objectId"));
                values.put("locality", jObject.optString("locality"));
                values.put("deactivationLink", jObject.optString("deactivationLink"));

                final JSONArray jItems = jObject.getJSONArray("resultItems");
                final int itemCount = jItems.length();
                // Starts at the number of results and drops by one for each pageless SEARCH result
                // skipped. Duplicates do not lower it.
                int reductionValue = itemCount;
                final List<Integer> parsedIds = new ArrayList<Integer>();
                for (int h = 0; h < itemCount; h++) {

                    final JSONObject jItem = jItems.getJSONObject(h);
                    final int brochureId = Integer.valueOf(jItem.optString("id"));
                    // search results without a page are not stored
                    if (jItem.isNull("page") && type.equals(itemTypeKey)) {
                        reductionValue--;
                        continue;
                    }

                    // A brochure id seen earlier in the same watcher is skipped; for example, ids
                    // 5, 7, 5 give rows for 5 and 7 only.
                    if (parsedIds.contains(brochureId)) continue;
                    parsedIds.add(brochureId);

                    values.put("brochure_id", jItem.optString("id"));
                    values.put("status", jItem.optString("status"));
                    // A missing or null page is stored as page 1.
                    values.put("page", jItem.optInt("page", 1));
                    proceed = true;
                    // getString here and getJSONArray above throw when the key is absent, which
                    // ends the whole refresh through the catch below.
                    values.put("highlighting", jItem.getString("highlighting"));
                    String date = jItem.getString("date");
                    // The date arrives as epoch milliseconds in a string and is stored formatted
                    // with Helper.getNewDateFormat(3).
                    Date dateDate = new Date(Long.valueOf(date));
                    date = Helper.getNewDateFormat(3).format(dateDate);
                    values.put("date", date);
                    db.insert("ticker_data", "_id", values);
                }


                // With no results, or only pageless SEARCH results (for example, 2 results both
                // pageless give 2 - 2 = 0), a single row holding just the watcher's columns and
                // isEmpty 0 is stored so the watcher still appears.
                if (reductionValue == 0) {
                    values.remove("isEmpty");
                    values.put("isEmpty", 0);
                    db.insert("ticker_data", "_id", values);
                }

                // Details are fetched only after a brochure row has been stored and a URL exists,
                // and insertResultItems then sends the notification. Otherwise observers are
                // notified here.
                if (proceed && url != null) {
                    getTickerItems(url);
                } else {
                    getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads the watchers list through the alertInit URL, built from the installation id, device
     * token, version and, when known, the user's position. An aid parameter is added for a
     * non-empty internal address id. Returns null if the template lookup fails, and otherwise
     * whatever WebHelper returns.
     */
    private JSONObject getTickerData() {
        String url = "";

        final HashMap<String, String> tickerReq = new HashMap<String, String>();
        tickerReq.put("udid", Settings.getInstance(getApplicationContext()).getInstallationId(getBaseContext()));
        tickerReq.put("deviceToken", Settings.getInstance(getApplicationContext()).getRegistrationId(getBaseContext()));

        // Get version code and include to url
        final String version = getAPKVersionCode();

        final UserLocation location = LocationHelper.getUserLocation();
        if (location != null) {
            tickerReq.put("lat", Double.toString(location.getLatitude()));
            tickerReq.put("lng", Double.toString(location.getLongitude()));
        }

        if (version != null) {
            tickerReq.put("version", getAPKVersionCode());
        }

        try {
            url = BasicConfig.getInstance(getBaseContext(), false).getTemplateUrlForKey("alertInit", tickerReq);
            // The version is appended only when the built URL does not already contain the text
            // "version" anywhere.
            if (version != null && !url.contains("version")) {
                url = new StringBuilder(url).append("&version=").append(version).toString();
            }

            // append the internal address id for alerts, if any
            final String addresId = Settings.getInstance(getApplicationContext()).getInternalAddressId(getBaseContext());
            if (addresId != null && !addresId.isEmpty()) {
                url = new StringBuilder(url).append("&aid").append("=").append(addresId).toString();
            }
            return WebHelper.getHttpJson(url);
        } catch (HttpException e) {
        }
        return null;
    }

    /**
     * Retrieve the version code of this application
     *
     * @return String if application version is available, null if anything fails
     */
    private String getAPKVersionCode()
    {
        int versionCode;
        final Context context = getApplicationContext();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return Integer.toString(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    /**
     * urls and items are parallel arrays. The index i moves on for every URL, empty ones included,
     * so items[i] always belongs to urls[i]. What is done with each response depends on taskType.
     * A failed request is logged and the loop goes on with the next URL.
     */
    private void executeUrls(String[] urls, TickerItem[] items, int taskType) {

        int i = 0;

        for (String url : urls) {
            if (url.length() != 0) {
                JSONObject root = null;
                try {
                    root = WebHelper.getHttpJson(url);
                    final int objLenght = root.length();
                    switch (taskType) {
                        case TASK_ADD_TICKER:

                            // A non-empty response describes the newly registered ticker and is
                            // stored, together with its results, by insertTicker.
                            if (objLenght != 0) {
                                final TickerItem pItem = new TickerItem();
                                pItem.fromJSON(root);
                                insertTicker(pItem);
                            }

                            break;
                        case TASK_DELETE_TICKER:
                            // The local rows are removed by the ticker id appended to the
                            // ticker-id URI, whatever the response contains.
                            getContentResolver().delete(TickerProvider.getTickerIdUri(this)
                                    .buildUpon()
                                    .appendPath(items[i].getTickerId())
                                    .build(), null, null);
                            break;
                        case TASK_MARK_AS_READ_TICKER:
                            // The in-memory item gets an unread count of 0 and is set on the
                            // product ticker before the stored row is marked READ.
                            items[i].setCountUnread(0);
                            TickerManager.getInstance().getProductTicker().setItem(items[i]);
                            ContentValues values = new ContentValues();
                            values.put("_id", items[i].getTickerId());
                            values.put("status", TICKER_STATUS_READ);
                            getContentResolver().update(TickerProvider.getTickerIdUri(this)
                                    .buildUpon()
                                    .appendPath(items[i].getTickerId())
                                    .build(), values, null, null);

                            getContentResolver().notifyChange(TickerProvider.getTickerUri(this), null);
                            break;
                        default:
                            // Any other task code copies the response into the passed item when
                            // items is given and the response is non-empty.
                            if (items != null && objLenght != 0) {
                                items[i].fromJSON(root);
                            }
                            break;
                    }

                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    /**
     * Builds the alertGet details URL for one ticker from the installation id and ticker id, then
     * appends version and, when known, lat and lng (for example ...&version=42&lat=52.5&lng=13.4).
     * Returns null when the template lookup throws HttpException, and both callers then skip the
     * details request.
     */
    private String initTickerDetailsUrl(String id) {


        final Context context = getBaseContext();
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("udid", String.valueOf(Settings.getInstance(context).getInstallationId(context)));
        map.put("alertId", String.valueOf(id));
        String url = null;
        final UserLocation location = LocationHelper.getUserLocation();

        // Get version code and include to url
        final String version = getAPKVersionCode();

        try {
            url = BasicConfig.getInstance(context, false).getTemplateUrlForKey("alertGet", map);
            if (version != null) {
                url = new StringBuilder(url).append("&version=").append(version).toString();
            }


            if (location != null) {
                url = new StringBuilder(url).append("&lat=").append(Double.toString(location.getLatitude())).toString();
                url = new StringBuilder(url).append("&lng=").append(Double.toString(location.getLongitude())).toString();
            }
        } catch (HttpException e) {
        }
        return url;
    }


    /**
     * Stores a newly registered ticker through the provider. It writes one row per result with
     * brochure id, status, page, date and isEmpty 1, or a single row with isEmpty 0 when there are
     * no results. Unlike refreshTicker it skips neither duplicate nor pageless results. If any
     * result row was stored and a details URL exists, the details are fetched into those rows.
     */
    private void insertTicker(TickerItem item) {
        final String url = initTickerDetailsUrl(item.getTickerId());

        boolean task = false;
        final ContentValues values = new ContentValues();
        values.put("_id", item.getTickerId());
        values.put("subject", item.getName());
        values.put("lat", item.getLat());
        values.put("lng", item.getLng());
        values.put("zip", item.getZip());
        values.put("locality", item.getLocation());
        values.put("deactivationLink", item.getDeactivateUrl());
        values.put("retailerLogo", item.getRetailerLogoUrl());
        values.put("objectId", item.getObjectId());
        values.put("type", item.getType());

        if (item.getResultItems() != null) {
            for (TickerItemResult result : item.getResultItems()) {
                task = true;
                values.put("brochure_id", Long.valueOf(result.id));
                values.put("status", result.status);
                values.put("page", result.getPageNr());
                values.put("isEmpty", 1);
                String date = result.date;
                Date dateDate = new Date(Long.valueOf(date));
                date = Helper.getNewDateFormat(3).format(dateDate);
                values.put("date", date);
                getContentResolver().insert(TickerProvider.getBaseUri(this), values);
            }
        }


        if (item.getResultItems() == null || item.getResultItems().size() ==  0) {
            values.remove("isEmpty");
            values.put("isEmpty", 0);
            getContentResolver().insert(TickerProvider.getBaseUri(getBaseContext()), values);
        }

        if (task && url != null) {
            getTickerItems(url);
        }
    }

    /**
     * Builds the alertRegister URL for a SEARCH ticker on the item's URL-encoded name at the
     * item's position. Any exception while building is logged and gives an empty string, which
     * addTicker treats as nothing to send.
     */
    private String createAddTickerUrl(TickerItem selectedItem) {
        String url = "";

        final HashMap<String, String> tickerReq = new HashMap<String, String>();


        tickerReq.put("udid", Settings.getInstance(getApplicationContext()).getInstallationId(this));
        tickerReq.put("type", "SEARCH");
        tickerReq.put("value", String.valueOf(WebHelper.encode(selectedItem.getName())));
        tickerReq.put("lat", Double.toString(selectedItem.getLat()));
        tickerReq.put("lng", Double.toString(selectedItem.getLng()));

        try {
            url = BasicConfig.getInstance(getApplicationContext(), false).getTemplateUrlForKey("alertRegister", tickerReq);
        } catch (Exception e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }
        return url;
    }

}
