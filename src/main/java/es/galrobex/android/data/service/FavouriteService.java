/*
 * Runs favourite (ticker) work off the main thread, one intent at a time, keeping the local ticker
 * table in step with the server. onHandleIntent reads the task code and routes to a full refresh,
 * an add, a delete or one of two read-marks. Add, delete and mark-as-read build or look up a URL
 * and pass it to executeUrls. executeUrls fetches JSON and writes through the content provider, in
 * a way that depends on the task. Full refreshes and detail fetches write straight to the
 * provider's database inside a transaction, and resultItemsFailed carries a detail-parse failure
 * back to refreshTicker. Listeners hear of changes through content-URI notifications and local
 * broadcasts on FILTER_CUSTOM_INTENT.
 */
package es.galrobex.android.data.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appboy.Appboy;

import es.galrobex.android.R;
import es.galrobex.android.data.api.GalrobexApi;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.persistence.db.provider.TickerProvider;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.TickerItem;
import es.galrobex.android.domain.entities.TickerItemResult;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteService extends IntentService
{
    /**
     * Log tag, used only when building the add URL fails.
     */
    private static final String TAG = "TickerService";

    /**
     * refreshTicker resets this to false, and getTickerItems sets it true when a details response
     * fails to parse. When it is true, refreshTicker skips the badge broadcast; a failed fetch
     * leaves it untouched.
     */
    private boolean resultItemsFailed;

    // task types
    public static String TASK_TYPE                       = "es.galrobex.android.task_type";
    /**
     * Values for the TASK_TYPE int extra. A missing extra reads as 0, and like any code without a
     * case it falls to onHandleIntent's default branch, which does nothing.
     */
    public static final int TASK_GET_TICKER              = 1;
    public static final int TASK_MARK_AS_READ_TICKER     = 7;
    public static final int TASK_DELETE_TICKER           = 9;
    public static final int TASK_ADD_TICKER              = 16;
    public static final int TASK_GET_TICKER_ITEMS        = 18;
    public static final int TASK_MARK_BROCHURE_AS_READ   = 21;

    public static final int PRODUCT_TICKER_ITEM          = 1;
    public static final int RETAILER_TICKER_ITEM         = 2;

    /**
     * Extra keys of the listeners broadcast: the ticker's name, and whether the change was a
     * removal (true) or an addition (false).
     */
    public static final String TICKER_RETAILER_NAME      = "ticker-retailer-name";
    public static final String WAS_IN_TICKER             = "was-in-ticker";

    // status types
    public static final String TICKER_STATUS_READ        = "READ";
    public static final String TICKER_STATUS_UNREAD      = "UNREAD";

    /**
     * Key of the Parcelable TickerItem extra in the incoming add, delete and mark-as-read intents.
     */
    public static final String TICKER_URI_KEY            = "ticker_uri_key";
    public static final String TICKER_ITEM               = "es.galrobex.android.ticker_item";

    /**
     * Key under which an added ticker's name is put into the info map.
     */
    public static final String FLURRY_SEARCH_NAME_KEY    = "Search";

    /**
     * Both broadcasts use this action, and each always sets the MESSAGE extra to true.
     */
    public static final String FILTER_CUSTOM_INTENT     = "custom-intent";
    public static final String MESSAGE                  = "TickerService";
    public static final String ACTION_TICKER_REGISTER   = "TickerAdd";
    public static final String ACTION_TICKER_UNREGISTER = "TickerRemove";


    /**
     * The name passed to IntentService names its worker thread, where onHandleIntent runs.
     */
    public FavouriteService()
    {
        super(FavouriteService.class.getSimpleName());
    }

    /**
     * Sends the server's read-all request for one watcher, keyed by the device udid and the
     * ticker's favourite id. executeUrls then zeroes the unread count and stores READ for the row.
     * Any exception, from the template lookup or the request, is dropped, and the base URI is
     * notified either way.
     */
    private void markTickerAsRead(TickerItem tickerItem, int taskType)
    {
        HashMap<String, String> tickerParams = new HashMap<String, String>();
        tickerParams.put("udid", ConfigurationUtil.getUdid(this));
        tickerParams.put("watcherId", tickerItem.getFavouriteId());

        String tickerUrl = null;
        try
        {
            tickerUrl = BasicConfig.getInstance(this.getApplicationContext()).getTemplateUrlForKey("alertReadAll", tickerParams);
            executeUrls(new String[] {tickerUrl}, new TickerItem[] {tickerItem}, taskType);
        }
        catch(Exception e)
        {
        }

        getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
    }

    /**
     * Updates only the local row at baseUri/brochureId with the given status, which may be any
     * value the caller sent, and makes no server request. Observers of the base URI are told
     * afterwards.
     */
    private void markBrochureAsRead(String brochureId, String status)
    {
        ContentValues cv = new ContentValues();
        cv.put("brochure_id", brochureId);
        cv.put("status", status);

        getContentResolver().update(TickerProvider.getBaseUri(this).buildUpon().appendPath(brochureId).build(), cv, null, null);

        getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()), null);
    }

    /**
     * The incoming ticker is matched to the stored one by name only. When a stored ticker exists,
     * its object id, stored favourite id (through setTickerId), type and retailer id are copied
     * onto the incoming item. executeUrls then reads those values to delete the row and update the
     * attribute array. With no stored match, no request is sent and only the change notification
     * fires.
     */
    private void removeTicker(TickerItem tickerItem, int taskType)
    {
        TickerItem currentTickerItem = UtilFavourites.getInstance().getTickerByName(this, tickerItem.getName());

        if (currentTickerItem != null)
        {

            tickerItem.setObjectId(currentTickerItem.getObjectId());
            tickerItem.setTickerId(currentTickerItem.getFavouriteId());
            tickerItem.setType(currentTickerItem.getType());
            tickerItem.setRetailerId(currentTickerItem.getRetailerId());


            // The stored deactivation link is the request URL, so the server call depends on what
            // refreshTicker or insertTicker saved for it.
            String tickerUrl = addSourceToTickerUrl(true, tickerItem, currentTickerItem.getDeactivateUrl());

            executeUrls(new String[] {tickerUrl}, new TickerItem[] {tickerItem}, taskType);
        }

        getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()), null);
    }

    /**
     * Appends the tracking query parameters, without encoding them. The first separator is "?"
     * when urlHasParam is true and "&" otherwise. Example: urlHasParam true, source "home", no
     * extra source and campaign "c9" gives url + "?source=home&campaignTaskId=c9". With an empty
     * or null source the url comes back unchanged.
     */
    private String addSourceToTickerUrl(boolean urlHasParam, TickerItem tickerItem, String url)
    {
        String source = tickerItem.getSource();

        // the extra source and campaign are only appended when a source is set
        if(!TextUtils.isEmpty(source))
        {
            url += (urlHasParam ? "?" : "&") + "source=" + source;

            String extraSource = tickerItem.getExtraSource();

            if(!TextUtils.isEmpty(extraSource))
            {
                url += "&extraSource=" + extraSource;
            }

            String campaignTaskId = BrochureViewTracking.getCampaignId();

            if (!TextUtils.isEmpty(campaignTaskId))
            {
                url += "&campaignTaskId=" + campaignTaskId;
            }
        }

        return url;
    }

    /**
     * An empty URL means the template lookup failed, so no request is made, but observers are
     * still notified.
     */
    private void addTicker(TickerItem tickerItem, int taskType)
    {
        String tickerUrl = createAddTickerUrl(tickerItem);

        if(tickerUrl.length() != 0)
        {
            executeUrls(new String[] {tickerUrl}, new TickerItem[] {tickerItem}, taskType);
        }

        getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()), null);
    }

    /**
     * Builds the register URL for a SEARCH watcher from the udid, the encoded ticker name and its
     * coordinates, which are written through Double.toString. If the template lookup throws, the
     * message is logged and "" is returned, which addTicker reads as "skip".
     */
    private String createAddTickerUrl(TickerItem tickerItem)
    {
        HashMap<String, String> tickerParams = new HashMap<String, String>();
        tickerParams.put("udid", ConfigurationUtil.getUdid(this));
        tickerParams.put("type", "SEARCH");
        tickerParams.put("value", WebHelper.encode(tickerItem.getName()));
        tickerParams.put("lat", Double.toString(tickerItem.getLat()));
        tickerParams.put("lng", Double.toString(tickerItem.getLng()));

        try
        {
            String tickerUrl = BasicConfig.getInstance(this.getApplicationContext()).getTemplateUrlForKey("alertRegister", tickerParams);
            return addSourceToTickerUrl(false, tickerItem, tickerUrl);
        }
        catch (Exception e)
        {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }

        return "";
    }

    /**
     * Adds the object id to a user custom-attribute array when the flag is true, and removes it
     * when false. Only the type "RETAILER" picks favourite_retailers; every other type goes to
     * favourite_products.
     */
    private void trackAppboyFavourite(boolean isAppboyTicker , String objectId , String type)
    {
        if(isAppboyTicker)
        {
            if(type.equals("RETAILER"))
            {
                Appboy.getInstance(this).getCurrentUser().addToCustomAttributeArray("favourite_retailers", objectId);
            }
            else
            {
                Appboy.getInstance(this).getCurrentUser().addToCustomAttributeArray("favourite_products", objectId);
            }
        }
        else
        {
            if(type.equals("RETAILER"))
            {
                Appboy.getInstance(this).getCurrentUser().removeFromCustomAttributeArray("favourite_retailers", objectId);
            }
            else
            {
                Appboy.getInstance(this).getCurrentUser().removeFromCustomAttributeArray("favourite_products", objectId);
            }
        }
    }


    /**
     * urls and tickerItem are parallel arrays: k advances on every pass, even for an empty URL
     * that is skipped, so tickerItem[k] always matches urls[k]. A failure on one URL, whether
     * network, JSON or database, is dropped and the loop goes on with the next. Each caller passes
     * one URL, so one failure ends the work silently.
     */
    private void executeUrls(String urls[], TickerItem[] tickerItem, int taskType)
    {
        int k = 0;

        for (String url : urls)
        {
            if (url.length() != 0)
            {
                try
                {
                    JSONObject jObject = WebHelper.getHttpJson(url);


                    // length() counts the top-level keys, so 0 means an empty object {}; the add
                    // and default branches then leave their items untouched.
                    int objectLength = jObject.length();

                    switch (taskType)
                    {
                        case TASK_ADD_TICKER:
                        {
                            if (objectLength != 0)
                            {
                                // The response, not the request item, becomes the stored ticker,
                                // so ids and result items come from the server.
                                TickerItem currentTickerItem = new TickerItem();
                                currentTickerItem.fromJSON(jObject);

                                insertTicker(currentTickerItem);

                                trackAppboyFavourite(true,currentTickerItem.getObjectId(),currentTickerItem.getType());
                            }
                            break;
                        }

                        case TASK_DELETE_TICKER:
                        {
                            // The response body is not read here; the row is removed by the
                            // favourite id that removeTicker copied from the stored ticker.
                            getContentResolver().delete(TickerProvider.getTickerIdUri(this).buildUpon().appendPath(tickerItem[k].getFavouriteId()).build(), null, null);
                            trackAppboyFavourite(false,tickerItem[k].getObjectId(),tickerItem[k].getType());
                            break;
                        }

                        case TASK_MARK_AS_READ_TICKER:
                        {
                            // The cached product ticker and the database row are both updated so
                            // that in-memory and stored counts agree.
                            tickerItem[k].setCountUnread(0);
                            UtilFavourites.getInstance().getProductTicker().setItem(tickerItem[k]);

                            ContentValues values = new ContentValues();
                            values.put("_id", tickerItem[k].getFavouriteId());
                            values.put("status", TICKER_STATUS_READ);

                            getContentResolver().update(TickerProvider.getTickerIdUri(this).buildUpon().appendPath(tickerItem[k].getFavouriteId()).build(), values, null, null);
                            getContentResolver().notifyChange(TickerProvider.getTickerUri(this), null);
                            break;
                        }

                        default:
                        {
                            // Other task codes only refresh the passed item in place from a
                            // non-empty response.
                            if (tickerItem != null)
                            {
                                if (objectLength != 0)
                                {
                                    tickerItem[k].fromJSON(jObject);
                                }
                            }
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }

            k++;
        }
    }

    /**
     * Applies a details response to rows already in ticker_data. Each alertResults entry is parsed
     * into one reused TickerItemResult, and its brochure fields overwrite the row with the same
     * page and brochure id. A null response or one without alertResults does nothing, not even a
     * notification. When reached from refreshTicker, this transaction nests in the outer one, and
     * on Android an inner transaction ended without success makes the whole transaction roll back.
     */
    private void insertResultItems(JSONObject jObject) throws JSONException
    {
        if(jObject != null && jObject.has("alertResults"))
        {
            JSONArray itemArray = jObject.getJSONArray("alertResults");

            TickerItemResult resultItems = new TickerItemResult();

            SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
            db.beginTransaction();

            try
            {
                final int size = itemArray.length();
                for (int i = 0; i < size; i++)
                {
                    JSONObject itemObject = itemArray.getJSONObject(i);

                    resultItems.parseAdditionalData(itemObject);

                    String whereClause = "page=? and brochure_id=?";

                    ContentValues cv = new ContentValues();

                    cv.put("largePreview", resultItems.getBrochure().getBrochurePreviewImage());
                    cv.put("largePreviewImageRatio", resultItems.getBrochure().getBrochurePreviewImageRatio());

                    cv.put("retailerName", resultItems.getBrochure().getRetailerName());

                    cv.put("validFrom", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(resultItems.getBrochure().getValidFromDate()));
                    cv.put("validUntil", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(resultItems.getBrochure().getValidUntilDate()));

                    cv.put("brochureLat", resultItems.getBrochure().getLat());
                    cv.put("brochureLng", resultItems.getBrochure().getLng());
                    cv.put("brochureStoreId", resultItems.getBrochure().getStoreId());

                    // Stored as display text; the location-not-available string is the fallback
                    // the brochure is given for the case with no distance.
                    cv.put("distance", resultItems.getBrochure().getPrettyDistance(this.getBaseContext().getResources().getString(R.string.location_not_available), getBaseContext()));

                    int pageCount = resultItems.getBrochure().getPageCount();

                    // A page count of 0 is stored as 1, so readers never see a zero-page brochure.
                    if (pageCount == 0)
                    {
                        pageCount = 1;
                    }

                    cv.put("pageCount", pageCount);

                    // update never inserts: an entry whose page and brochure id match no row
                    // changes nothing.
                    db.update("ticker_data", cv, whereClause, new String[] {String.valueOf(resultItems.getPageNr()), resultItems.getBrochure().getBrochureId()});
                }

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
                // Runs in finally, so observers are told even when parsing threw and the
                // transaction was not marked successful.
                getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
            }
        }
    }

    /**
     * A failed fetch is only printed; jsonObject stays null, insertResultItems then does nothing,
     * and resultItemsFailed is not set. Only a JSONException while applying the response sets the
     * flag.
     */
    private void getTickerItems(String url)
    {
        JSONObject jsonObject = null;

        try
        {
            jsonObject = WebHelper.getHttpJson(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            insertResultItems(jsonObject);
        }
        catch (JSONException e)
        {
            resultItemsFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Builds the alertGet URL for one watcher and appends the user's coordinates. Example:
     * latitude 40.4 and longitude -3.7 give template + "&lat=40.4&lng=-3.7". The result is null
     * when no user location is stored, and also when the template lookup throws, because tickerUrl
     * is only assigned after it succeeds.
     */
    private String initTickerDetailsUrl(String watcherId)
    {
        Context context = getBaseContext();
        String tickerUrl = null;

        HashMap<String, String> tickerParams = new HashMap<String, String>();
        tickerParams.put("udid", ConfigurationUtil.getUdid(context));
        tickerParams.put("alertId", watcherId);

        UserLocation location = UserLocationUtil.getUserLocation(getApplicationContext());

        try
        {
            String templateUrl = BasicConfig.getInstance(context).getTemplateUrlForKey("alertGet", tickerParams);

            // without a user location there is no details url
            if (location == null)
            {
                return null;
            }

            tickerUrl = templateUrl;

            tickerUrl += "&lat=" + location.getLatitude();

            tickerUrl += "&lng=" + location.getLongitude();
        }
        catch (Exception e)
        {
        }

        return tickerUrl;
    }

    /**
     * Writes a ticker returned by the add request through the provider. It inserts one row per
     * result item, each sharing the ticker's columns, because cv is reused and only its brochure
     * columns are overwritten. With no result items it inserts one placeholder row with isEmpty 0
     * instead. It fetches the details only when at least one result row went in and a details URL
     * exists.
     */
    private void insertTicker(TickerItem tickerItem)
    {
        String tickerUrl = initTickerDetailsUrl(tickerItem.getFavouriteId());

        ContentValues cv = new ContentValues();

        cv.put("_id", tickerItem.getFavouriteId());
        cv.put("subject", tickerItem.getName());
        cv.put("lat", tickerItem.getLat());
        cv.put("lng", tickerItem.getLng());
        cv.put("zip", tickerItem.getZip());
        cv.put("locality", tickerItem.getLocation());
        cv.put("deactivationLink", tickerItem.getDeactivateUrl());
        cv.put("retailerLogo", tickerItem.getRetailerLogoUrl());
        cv.put("objectId", tickerItem.getObjectId());
        cv.put("type", tickerItem.getType());
        cv.put("value", tickerItem.getRetailerId());

        int countResultItems = 0;

        if (tickerItem.getResultItems() != null)
        {
            for (TickerItemResult tir : tickerItem.getResultItems())
            {
                countResultItems++;
                cv.put("brochure_id", tir.id);
                cv.put("status", tir.status);
                cv.put("page", tir.getPageNr());
                cv.put("isEmpty", 1);

                // date must be epoch milliseconds as decimal text; anything else makes
                // Long.valueOf throw, which ends the add inside executeUrls' catch after the
                // earlier rows were already inserted.
                String dateInMilis = tir.date;
                Date date = new Date(Long.valueOf(dateInMilis));
                cv.put("date", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(date));

                getContentResolver().insert(TickerProvider.getBaseUri(this), cv);
            }
        }

        // This branch and the loop above never both insert: either there were result rows, or this
        // single row marked isEmpty 0.
        if (tickerItem.getResultItems() == null || tickerItem.getResultItems().size() == 0)
        {
            cv.remove("isEmpty");
            cv.put("isEmpty", 0);

            getContentResolver().insert(TickerProvider.getBaseUri(getBaseContext()), cv);
        }

        if (countResultItems > 0 && tickerUrl != null)
        {
            getTickerItems(tickerUrl);
        }
    }

    /**
     * Asks the API helper for the full watcher list; a null result makes refreshTicker do nothing.
     */
    private JSONObject getTickerData()
    {
        Context context = getApplicationContext();
        return GalrobexApi.alertInit(context);
    }

    /**
     * Rebuilds ticker_data from the server's "watchers" array inside one transaction, deleting
     * every row first. A JSONException anywhere, such as a result item without "highlighting" or
     * "date", skips setTransactionSuccessful. The delete and all inserts then roll back, the old
     * rows stay, and no badge broadcast is sent.
     */
    private void refreshTicker()
    {
        JSONObject jsonObject = getTickerData();

        if (jsonObject != null)
        {
            if (TickerProvider.dbHelper != null)
            {
                SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();

                if (db != null)
                {
                    db.beginTransaction();
                    try
                    {
                        // Declared outside the watcher loop and never reset, so after the first
                        // result row is inserted, every later watcher with a details URL also
                        // triggers a detail fetch.
                        boolean combinedPage = false;
                        resultItemsFailed = false;

                        db.delete("ticker_data", null, null);

                        JSONArray itemArray = jsonObject.getJSONArray("watchers");

                        int itemsCount = itemArray.length();

                        for (int i = 0; i < itemsCount; i++)
                        {
                            ContentValues cv = new ContentValues();
                            JSONObject itemObject = itemArray.getJSONObject(i);

                            if (itemObject == null) { continue; }

                            String watcherId = itemObject.optString("id");
                            cv.put("_id", watcherId);

                            // The URL is built before the row is written, and it is null when no
                            // user location exists; then the watcher's rows are kept but no
                            // details are fetched.
                            String tickerUrl = initTickerDetailsUrl(watcherId);

                            cv.put("subject", itemObject.optString("subject"));

                            String itemType = itemObject.optString("type");
                            cv.put("type", itemType);
                            cv.put("lat", itemObject.optDouble("lat"));
                            cv.put("lng", itemObject.optDouble("lng"));
                            cv.put("zip", itemObject.optString("zip"));
                            cv.put("retailerLogo", itemObject.optString("retailerLargeLogoUrl"));
                            cv.put("isEmpty", 1);

                            cv.put("objectId", itemObject.optInt("objectId"));
                            cv.put("locality", itemObject.optString("locality"));
                            cv.put("deactivationLink", itemObject.optString("deactivationLink"));

                            // emptyResultItems starts at the item count and drops only for skipped
                            // SEARCH items. Example: a SEARCH watcher whose two items both lack a
                            // page goes 2 to 0 and gets the placeholder row. A watcher with no
                            // items starts at 0 and gets it too.
                            JSONArray resultsItems = itemObject.getJSONArray("resultItems");

                            int countResultItems = resultsItems.length();
                            int emptyResultItems = countResultItems;

                            ArrayList<String> resultItemIds = new ArrayList<String>();
                            for (int j = 0; j < countResultItems; j++)
                            {
                                JSONObject resultItem = resultsItems.getJSONObject(j);
                                String resultItemId = resultItem.optString("id");

                                // isNull is true for a missing key as well as a JSON null. Other
                                // watcher types keep such items and store page 1 through optInt's
                                // fallback.
                                if (resultItem.isNull("page") && itemType.equals("SEARCH"))
                                {
                                    emptyResultItems--;
                                    continue;
                                }

                                // Repeated item ids within one watcher are written once; the id
                                // list is fresh for each watcher, so the same brochure may appear
                                // under different watchers.
                                if (!resultItemIds.contains(resultItemId))
                                {
                                    if (!combinedPage)
                                    {
                                        combinedPage = true;
                                    }

                                    resultItemIds.add(resultItemId);

                                    cv.put("brochure_id", resultItem.optString("id"));
                                    cv.put("status", resultItem.optString("status"));
                                    cv.put("page", resultItem.optInt("page", 1));
                                    cv.put("highlighting", resultItem.getString("highlighting"));

                                    String dateInMilis = resultItem.getString("date");
                                    Date date = new Date(Long.valueOf(dateInMilis));
                                    cv.put("date", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(date));

                                    db.insert("ticker_data", "_id", cv);
                                }
                            }

                            // All of this watcher's items were skipped, so no row exists for it
                            // yet. cv still holds only the watcher columns, and the placeholder
                            // row records the watcher with isEmpty 0.
                            if (emptyResultItems == 0)
                            {
                                cv.remove("isEmpty");
                                cv.put("isEmpty", 0);

                                db.insert("ticker_data", "_id", cv);
                            }

                            if (combinedPage && tickerUrl != null)
                            {
                                getTickerItems(tickerUrl);
                            }
                            else
                            {
                                // Without a detail fetch nothing else notifies the base URI for
                                // this watcher, so the notification is sent here.
                                // insertResultItems covers the other path.
                                getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
                            }
                        }

                        db.setTransactionSuccessful();

                        // The badge broadcast is sent only when no details response failed to
                        // parse during this refresh.
                        if (!resultItemsFailed)
                        {
                            sendBroadcastIntentToAlertBadgeUpdate();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Parses the optional source and extraSource extras once, then routes by task code. A present,
     * non-empty source is copied onto the ticker for add and delete, so addSourceToTickerUrl
     * appends it. isApplication and wasInTicker decide the listeners broadcast after the switch:
     * an add sends false, a delete sends true, and other tasks send none.
     */
    @Override
    public void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            int taskType = intent.getIntExtra(TASK_TYPE, 0);

            Bundle bundle = new Bundle();

            bundle.putInt(TASK_TYPE, taskType);

            // only adding or removing a ticker notifies the listeners
            boolean isApplication = false;

            boolean wasInTicker = true;

            HashMap<String, String> info = new HashMap<String, String>();

            String source = "";
            if(intent.hasExtra("source"))
            {
                source = String.valueOf(intent.getExtras().getString("source"));
                info.put("source", source);
            }

            String extraSource = "";
            if(intent.hasExtra("extraSource"))
            {
                extraSource = String.valueOf(intent.getExtras().getString("extraSource"));
                info.put("extraSource", extraSource);
            }

            switch (taskType)
            {
                case TASK_GET_TICKER:
                {
                    wasInTicker = false;

                    refreshTicker();

                    break;
                }

                case TASK_ADD_TICKER:
                {
                    TickerItem tickerItem = intent.getParcelableExtra(FavouriteService.TICKER_ITEM);

                    // A ticker whose name is already stored is not registered again. Listeners are
                    // still told of an addition, because the flags below are set either way.
                    if (!UtilFavourites.getInstance().isTickerWithName(this, tickerItem.getName()))
                    {
                        if(!TextUtils.isEmpty(source))
                        {
                            tickerItem.setSource(source);
                        }

                        if(!TextUtils.isEmpty(extraSource))
                        {
                            tickerItem.setExtraSource(extraSource);
                        }

                        addTicker(tickerItem, taskType);

                    }

                    info.put(FLURRY_SEARCH_NAME_KEY, tickerItem.getName());
                    bundle.putParcelable(FavouriteService.TICKER_ITEM, tickerItem);

                    isApplication = true;
                    wasInTicker = false;

                    break;
                }

                case TASK_DELETE_TICKER:
                {
                    TickerItem tickerItem = intent.getParcelableExtra(FavouriteService.TICKER_ITEM);

                    if(!TextUtils.isEmpty(source))
                    {
                        tickerItem.setSource(source);
                    }

                    if(!TextUtils.isEmpty(extraSource))
                    {
                        tickerItem.setExtraSource(extraSource);
                    }

                    removeTicker(tickerItem, taskType);
                    bundle.putParcelable(FavouriteService.TICKER_ITEM, tickerItem);

                    // The optional analytics event is tracked only after the removal request has
                    // been attempted.
                    if (intent.hasExtra("eventInfo"))
                    {
                        GoogleAnalyticsEvent event = (GoogleAnalyticsEvent) intent.getSerializableExtra("eventInfo");
                        event.track();
                    }

                    isApplication = true;

                    break;
                }

                case TASK_MARK_AS_READ_TICKER:
                {
                    wasInTicker = false;

                    TickerItem tickerItem = intent.getParcelableExtra(FavouriteService.TICKER_ITEM);
                    markTickerAsRead(tickerItem, taskType);

                    break;
                }

                case TASK_MARK_BROCHURE_AS_READ:
                {
                    String brochureId = intent.getStringExtra("brochure_id");
                    String status = intent.getStringExtra("status");

                    markBrochureAsRead(brochureId, status);

                    wasInTicker = false;

                    break;
                }

                default:
                {
                    wasInTicker = false;

                    break;
                }
            }


            if (isApplication)
            {
                // The ticker is read again from the intent; only its name is used, and it must be
                // present for add and delete.
                TickerItem item = intent.getParcelableExtra(FavouriteService.TICKER_ITEM);

                sendBroadcastIntentToAlertsListeners(wasInTicker, item.getName());
            }
        }
    }

    /**
     * Carries only MESSAGE, without the ticker extras of the listeners broadcast; refreshTicker
     * sends it after a refresh with no detail-parse failure.
     */
    public void sendBroadcastIntentToAlertBadgeUpdate()
    {
        Intent intentBroadCast = new Intent(FILTER_CUSTOM_INTENT);
        intentBroadCast.putExtra(MESSAGE, true);

        // Get an instance of the LocalBroadcastManager
        LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);

        broadCastManager.sendBroadcast(intentBroadCast);
    }

    /**
     * additionMode receives wasInTicker, which is true after a delete and false after an add. The
     * name sent is the ticker's name from the intent.
     */
    public void sendBroadcastIntentToAlertsListeners(boolean additionMode, String retailerName)
    {
        Intent intentBroadCast = new Intent(FILTER_CUSTOM_INTENT);
        intentBroadCast.putExtra(MESSAGE, true);
        intentBroadCast.putExtra(WAS_IN_TICKER, additionMode);
        intentBroadCast.putExtra(TICKER_RETAILER_NAME, retailerName);

        // Get an instance of the LocalBroadcastManager
        LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);

        broadCastManager.sendBroadcast(intentBroadCast);
    }
}
