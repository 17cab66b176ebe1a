/*
 * Runs ticker alert tasks chosen by the integer extra under taskTypeExtra: 1 rebuilds all watcher
 * rows from the server, 7 marks an item read, 9 unregisters and deletes an item, 16 registers a
 * new search alert and 21 changes a brochure's status locally. Server-facing tasks build a URL and
 * pass it to applyTickerAction, which fetches JSON and applies the task's effect through
 * TickerProvider; syncWatchers and the add path then call updateAlertResults to fill brochure
 * metadata into the matching "ticker_data" rows. syncWatchers and updateAlertResults write through
 * TickerProvider.dbHelper inside transactions, while the other paths use the content resolver and
 * notify TickerProvider URIs. After remove and add, a local "custom-intent" broadcast carries the
 * item's subject.
 */
package es.galrobex.android.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import es.galrobex.android.R;
import es.galrobex.android.data.api.GalrobexApi;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.models.TickerItem;
import es.galrobex.android.models.TickerItemResult;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.provider.TickerProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TickerManager;

public class TickerService extends IntentService {
  /**
   * Key of the task-type int extra; it is also copied into eventInfo.
   */
  public static String taskTypeExtra = "es.galrobex.android.task_type";

  public TickerService() {
    super(TickerService.class.getSimpleName());
  }

  @Override protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      // get process type
      int taskType = intent.getIntExtra(taskTypeExtra, 0);
      boolean sendTickerAction = false;
      boolean wasInTicker = false;
      Bundle eventInfo = new Bundle();
      eventInfo.putInt(taskTypeExtra, taskType);
      String source = "";
      String extraSource = "";

      Map<String, String> flurryEventInfo = new HashMap<>();

      if (intent.hasExtra("source")) {
        // String.valueOf turns a null value into the text "null", which counts as non-empty below.
        source = String.valueOf(intent.getExtras().getString("source"));
        flurryEventInfo.put("source", source);
      }

      if (intent.hasExtra("extraSource")) {
        extraSource = String.valueOf(intent.getExtras().getString("extraSource"));
        flurryEventInfo.put("extraSource", extraSource);
      }

      switch (taskType) {
        case 1: // sync all watchers
          syncWatchers();
          break;
        case 7: // mark all as read
          final TickerItem tickerItem =
              intent.getParcelableExtra("es.galrobex.android.ticker_item");

          // send mark all as read request
          HashMap<String, String> params = new HashMap<>();
          params.put("udid", ConfigurationUtil.getUdid(this));
          params.put("watcherId", tickerItem.id);
          // Any failure building or sending the request is swallowed, and observers are still
          // notified below.
          try {
            String alertReadAllUrl =
                BasicConfig.getInstance(getApplicationContext()).getTemplateUrlForKey("alertReadAll", params);
            applyTickerAction(new String[] { alertReadAllUrl }, new TickerItem[] { tickerItem },
                taskType);
          } catch (Exception ignored) {
          }

          getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
          break;
        case 9: // remove
          final TickerItem tickerItem1 =
              intent.getParcelableExtra("es.galrobex.android.ticker_item");

          if (!TextUtils.isEmpty(source)) {
            tickerItem1.source = source;
          }
          if (!TextUtils.isEmpty(extraSource)) {
            tickerItem1.extraSource = extraSource;
          }

          // read the locally stored ticker item
          TickerManager.getInstance();
          String subject = tickerItem1.subject;
          // Looks the item up locally by subject; only the first matching row is used.
          Cursor cursor = getContentResolver().query(
              TickerProvider.getSearchUri(this).buildUpon().appendPath(subject).build(), null, null,
              null, null);
          TickerItem localTickerItem = new TickerItem();
          if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            localTickerItem.id = cursor.getString(cursor.getColumnIndex("_id"));
            localTickerItem.deactivationLink =
                cursor.getString(cursor.getColumnIndex("deactivationLink"));
            localTickerItem.objectId = cursor.getInt(cursor.getColumnIndex("objectId"));
          }
          if (cursor != null) {
            cursor.close();
          }
          // The local row's id and objectId replace those from the intent; with no row, they are
          // the values of a freshly constructed TickerItem.
          tickerItem1.objectId = localTickerItem.objectId;
          tickerItem1.id = localTickerItem.id;

          // send unregister request
          String url = TextUtils.isEmpty(localTickerItem.deactivationLink) ? ""
              : buildAlertUrl(true, tickerItem1, localTickerItem.deactivationLink);

          // No stored deactivation link gives an empty URL, which applyTickerAction skips
          // entirely, so the local rows are not deleted either; the broadcast is still sent.
          applyTickerAction(new String[] { url }, new TickerItem[] { tickerItem1 }, taskType);

          getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()),
              null);

          eventInfo.putParcelable("es.galrobex.android.ticker_item", tickerItem1);
          if (intent.hasExtra("eventInfo")) {
            intent.getSerializableExtra("eventInfo");
          }
          // wasInTicker is set only on the remove path and tells broadcast receivers which action
          // ran.
          wasInTicker = true;
          sendTickerAction = true;
          break;
        case 16: // add
          TickerItem item = intent.getParcelableExtra("es.galrobex.android.ticker_item");

          // check if alert was registered before
          TickerManager.getInstance();
          // An already registered subject sends no request, yet the broadcast below still goes out
          // because sendTickerAction is set outside this check.
          if (!TickerManager.isRegistered(this, item.subject)) {
            if (!TextUtils.isEmpty(source)) {
              item.source = source;
            }
            if (!TextUtils.isEmpty(extraSource)) {
              item.extraSource = extraSource;
            }

            String url1 = registerAlert(item);
            // registerAlert returns an empty string on failure, which skips the request.
            if (url1.length() != 0) {
              applyTickerAction(new String[] { url1 }, new TickerItem[] { item }, taskType);
            }

            getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()),
                null);
          }

          flurryEventInfo.put("Search", item.subject);

          if (intent.hasExtra("eventInfo")) {
            intent.getSerializableExtra("eventInfo");
          }
          eventInfo.putParcelable("es.galrobex.android.ticker_item", item);
          sendTickerAction = true;
          break;
        // The default label sits before case 21 but only matches unlisted values; its break keeps
        // it from falling into case 21.
        default:
          break;

        case 21: // update brochure status
          String brochureId = intent.getStringExtra("brochure_id");
          String status = intent.getStringExtra("status");

          ContentValues values = new ContentValues();
          values.put("brochure_id", brochureId);
          values.put("status", status);

          // Updates rows under the brochure's path on the base URI; this path sends no broadcast.
          getContentResolver().update(TickerProvider.getBaseUri(this).buildUpon().appendPath(brochureId).build(),
              values, null, null);

          getContentResolver().notifyChange(TickerProvider.getBaseUri(getBaseContext()),
              null);

          break;
      }

      if (sendTickerAction) {
        String retailerName =
            ((TickerItem) intent.getParcelableExtra("es.galrobex.android.ticker_item")).subject;
        // Receivers of "custom-intent" get the retailer name, which is the ticker item's subject,
        // and the remove flag.
        Intent imageLoadIntent = new Intent("custom-intent");
        imageLoadIntent.putExtra("TickerService", true);
        imageLoadIntent.putExtra("was-in-ticker", wasInTicker);
        imageLoadIntent.putExtra("ticker-retailer-name", retailerName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(imageLoadIntent);
      }
    }
  }

  /**
   * Appends tracking parameters only when the item has a source; "?" starts a query on a
   * deactivation link and "&" extends the registration template's query. Example: url U, source
   * "menu", no extraSource, campaign "c1" gives U?source=menu&campaignId=c1 when unregistering.
   * Without a source, extraSource and campaign are dropped and U is returned unchanged.
   */
  private static String buildAlertUrl(boolean isUnregisterUrl, TickerItem item, String url) {
    String data = item.source;

    if (!TextUtils.isEmpty(data)) {
      data = url + (isUnregisterUrl ? "?" : "&") + "source=" + data;

      // add extra source
      String extraSource = item.extraSource;
      if (!TextUtils.isEmpty(extraSource)) {
        data += "&extraSource=" + extraSource;
      }

      // add campaign info
      String campaign = BrochureViewTracking.getCampaignId();
      if (!TextUtils.isEmpty(campaign)) {
        data += "&campaignId=" + campaign;
      }
    } else {
      data = url;
    }
    return data;
  }

  // called for each watcher separately
  private void updateAlertResults(String url) {
    // Fetches the alert's results and updates the existing "ticker_data" row for each (page,
    // brochure_id); rows that do not exist are not inserted. An HttpException leaves
    // resultCollection null and nothing is written.
    JSONObject resultCollection = null;
    try {
      resultCollection = WebHelper.getHttpJson(url);
    } catch (HttpException e1) {
      e1.printStackTrace();
    }

    try {
      if (resultCollection != null && resultCollection.has("alertResults")) {
        JSONArray jsonItems = resultCollection.getJSONArray("alertResults");
        // One result object is reused for every element; page is reset each pass and retailer and
        // id are overwritten.
        TickerItemResult data = new TickerItemResult();
        SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
          int filesCount = jsonItems.length();

          for (int i = 0; i < filesCount; i++) {
            JSONObject json = jsonItems.getJSONObject(i);
            data.page = 1; // default page

            try {
              boolean hasPage = json.has("page");
              boolean hasBrochure = json.has("brochure");
              // Page resolution: an explicit "page" wins, otherwise the brochure's "pageNum",
              // otherwise 1; for example an element with only a brochure whose pageNum is 4
              // updates the row with page 4.
              if (!hasPage && hasBrochure) {
                // result has no pages - take the page from the brochure
                JSONObject dataJson = json.getJSONObject("brochure");
                if (dataJson.has("pageNum")) {
                  data.page = dataJson.getInt("pageNum");
                }
              } else if (hasPage) {
                // result has pages - get page from result to associate its metadata with this page
                data.page = json.getInt("page");
              }

              if (json == null) throw new HttpException(new Throwable(), 0, "Empty JSON file");

              Brochure cInfo = BrochureHelper.getAlertBrochure(json);
              data.retailer = cInfo;
              data.id = cInfo.getBrochureId();
            } catch (HttpException e1) {
              // A malformed element is skipped and the loop continues with the next one.
              e1.printStackTrace();
              continue;
            } catch (JSONException e1) {
              e1.printStackTrace();
              continue;
            }

            ContentValues values = new ContentValues();

            values.put("largePreview", data.retailer.getBrochurePreviewImage());
            values.put("largePreviewImageRatio", data.retailer.getBrochurePreviewImageRatio());
            values.put("retailerName", data.retailer.getRetailerName());
            values.put("validFrom", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(data.retailer.getValidFromDate()));
            values.put("validUntil", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(data.retailer.getValidUntilDate()));
            values.put("brochureLat", data.retailer.getLat());
            values.put("brochureLng", data.retailer.getLng());
            values.put("brochureStoreId", data.retailer.getStoreId());
            values.put("distance", data.retailer.getPrettyDistance(
                getBaseContext().getResources().getString(R.string.unit_mi), getBaseContext()));
            // A page count of 0 is stored as 1.
            values.put("pageCount", data.retailer.getPageCount() != 0 ? data.retailer.getPageCount() : 1);

            // if ticker no longer exists it will not be updated and nothing happens
            db.update("ticker_data", values, "page=? and brochure_id=?", new String[] {
                String.valueOf(data.page), data.retailer.getBrochureId()
            });
          }
          // Reached only if every element was read; a JSONException from getJSONObject ends the
          // transaction unmarked, so it is not committed, and is caught below.
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
          // Observers are notified whether the transaction committed or not.
          getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
        }
      }
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }

  private void syncWatchers() {
    // Replaces every "ticker_data" row with the server's watcher list in one transaction; if
    // alertInit returns null or the provider has no helper, nothing changes.
    JSONObject resultCollection = GalrobexApi.alertInit(getApplicationContext());
    boolean showTicker = false;

    if (resultCollection != null && TickerProvider.dbHelper != null) {
      SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();

      if (db != null) {
        db.beginTransaction();
        try {
          // remove all ticker items
          db.delete("ticker_data", null, null);

          // The delete above runs inside the transaction, so any failure from here on leaves the
          // old rows in place.
          JSONArray children = resultCollection.getJSONArray("watchers");
          int childrenLength = children.length();
          for (int i = 0; i < childrenLength; i++) {
            JSONObject ticker = children.getJSONObject(i);
            if (ticker == null) continue;
            ContentValues values = new ContentValues();

            String tickerId = ticker.optString("id");
            values.put("_id", tickerId);

            // Built before the result loop; null when the template lookup throws.
            String alertGetUrl = buildAlertGetUrl(tickerId);

            values.put("subject", ticker.optString("subject"));

            String type = ticker.optString("type");
            values.put("type", type);

            values.put("lat", ticker.optDouble("lat"));
            values.put("lng", ticker.optDouble("lng"));
            values.put("zip", ticker.optString("zip"));

            values.put("retailerLogo", ticker.optString("retailerLargeLogoUrl"));
            values.put("isEmpty", 1);
            values.put("objectId", ticker.optInt("objectId"));
            values.put("locality", ticker.optString("locality"));
            values.put("deactivationLink", ticker.optString("deactivationLink"));
            // A watcher without "resultItems" throws, which rolls back the whole sync.
            JSONArray resultItems = ticker.getJSONArray("resultItems");
            int resultsLength = resultItems.length();
            ArrayList<String> seenItems = new ArrayList<>();
            // Counts results that can become rows: for a SEARCH watcher with three results, two
            // without a page, it ends at 1; with all three pageless it ends at 0 and the
            // placeholder below is inserted.
            int remainingResults = resultsLength;
            for (int j = 0; j < resultsLength; j++) {
              JSONObject res = resultItems.getJSONObject(j);
              String retailerId = res.optString("id");

              if (res.isNull("page") && type.equals("SEARCH")) {
                // search results without page are not counted
                remainingResults--;
              } else if (!seenItems.contains(retailerId)) {
                // A repeated id is inserted only once and is not subtracted from remainingResults.
                seenItems.add(retailerId);
                values.put("brochure_id", res.optString("id"));
                values.put("status", res.optString("status"));
                // A missing page defaults to 1.
                values.put("page", res.optInt("page", 1));
                showTicker = true;
                String highlight = res.getString("highlighting");
                values.put("highlighting", highlight);

                String dateString = res.getString("date");
                // The date is milliseconds since the epoch as a string; a non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle, but the
                // finally still ends the transaction.
                Date date = new Date(Long.valueOf(dateString));
                values.put("date", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(date));

                db.insert("ticker_data", "_id", values);
              }
            }
            if (remainingResults == 0) {
              // need to fake empty item to show them in ticker too!
              values.remove("isEmpty");
              // The placeholder row carries the watcher's fields with isEmpty 0 and no brochure
              // columns.
              values.put("isEmpty", 0);
              db.insert("ticker_data", "_id", values);
            }

            // update ticker results
            if (showTicker && alertGetUrl != null) {
              // showTicker is declared outside the watcher loop, so once any watcher inserts a
              // row, every later watcher with a URL also calls updateAlertResults.
              updateAlertResults(alertGetUrl);
            } else {
              getContentResolver().notifyChange(TickerProvider.getBaseUri(this), null);
            }
          }
          db.setTransactionSuccessful();

          // Receivers get this broadcast after the transaction is marked successful but before the
          // finally block ends it.
          Intent imageLoadIntent = new Intent("custom-intent");
          imageLoadIntent.putExtra("TickerService", true);
          LocalBroadcastManager.getInstance(this).sendBroadcast(imageLoadIntent);
        } catch (JSONException e1) {
          e1.printStackTrace();
        } finally {
          db.endTransaction();
        }
      }
    }
  }

  /**
   * Sends the request for the first URL and applies the task's local effect from the response; an
   * empty URL does nothing, and every exception, including one from a null response, is swallowed.
   */
  private void applyTickerAction(String[] targetUrl, TickerItem[] item, int taskType) {
    // only the first ticker item is handled
    int itemIdx = 0;
    String url = targetUrl[itemIdx];
    int jsonSize = url.length();

    try {
      if (jsonSize != 0) {
        JSONObject dropAlertJson = WebHelper.getHttpJson(url);
        // Number of keys in the response; 0 skips parsing for add and the default case.
        int length = dropAlertJson.length();
        switch (taskType) {
          case 7: { // mark all as read
            // Clears the unread count in TickerManager's copy, then marks the item's row READ and
            // notifies the search URI.
            item[itemIdx].unreadCount = 0;
            TickerManager.getInstance();
            TickerManager.instance.updateItem(item[itemIdx]);

            // mark single item as read locally
            ContentValues values = new ContentValues();
            values.put("_id", item[itemIdx].id);
            values.put("status", "READ");
            getContentResolver().update(
                TickerProvider.getIdUri(this).buildUpon().appendPath(item[itemIdx].id).build(),
                values, null, null);
            getContentResolver().notifyChange(TickerProvider.getSearchUri(this), null);

            break;
          }

          case 9: // remove
            // remove all ticker data from db using ticker id
            getContentResolver().delete(
                TickerProvider.getIdUri(this).buildUpon().appendPath(item[itemIdx].id).build(),
                null, null);

            break;

          case 16: // add
            // parse alert
            if (length != 0) {
              // The new alert's id comes from the server response, not from the item passed in.
              TickerItem alertItem = new TickerItem();
              alertItem.parseJson(dropAlertJson);

              String alertGetUrl = buildAlertGetUrl(alertItem.id);

              ContentValues values = new ContentValues();
              values.put("_id", alertItem.id);
              values.put("subject", alertItem.subject);
              values.put("lat", alertItem.latitude);
              values.put("lng", alertItem.longitude);
              values.put("zip", alertItem.zipCode);
              values.put("locality", alertItem.locality);
              values.put("deactivationLink", alertItem.deactivationLink);

              values.put("retailerLogo", alertItem.retailerLogoUrl);
              values.put("objectId", alertItem.objectId);
              values.put("type", alertItem.type);

              int resultsLength = 0;
              if (alertItem.results != null) {
                Iterator<TickerItemResult> iterator = alertItem.results.iterator();
                while (iterator.hasNext()) {
                  TickerItemResult tickerItemResult = iterator.next();
                  resultsLength++;
                  // values is reused, so each insert is the alert's fields plus the current
                  // result's columns.
                  values.put("brochure_id", tickerItemResult.id);
                  values.put("status", tickerItemResult.status);
                  values.put("page", tickerItemResult.page);
                  values.put("isEmpty", 1);
                  String dateString = tickerItemResult.date;
                  // Same epoch-millisecond parsing as in syncWatchers; a bad value ends the method
                  // through the outer catch.
                  Date date = new Date(Long.valueOf(dateString));
                  values.put("date", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(date));
                  getContentResolver().insert(TickerProvider.getBaseUri(this), values);
                }
              }

              if (alertItem.results == null || alertItem.results.size() == 0) {
                // need to fake empty item to show them in ticker too!
                values.remove("isEmpty");
                values.put("isEmpty", 0);
                getContentResolver().insert(TickerProvider.getBaseUri(getBaseContext()), values);
              }

              // Results are refreshed only when at least one row was inserted and a URL could be
              // built.
              if (resultsLength > 0 && alertGetUrl != null) {
                this.updateAlertResults(alertGetUrl);
              }
            }

            break;

          default:
            // parse alert
            if (length != 0) {
              // Other task types parse the response into the caller's item in place.
              item[itemIdx].parseJson(dropAlertJson);
            }

            break;
        }
      }
    } catch (Exception e) {
    }
  }

  private String buildAlertGetUrl(String tickerId) {
    // Builds the "alertGet" URL for one ticker id with the stored user location appended as lat
    // and lng. If the template lookup throws, the result is null; if reading the location throws,
    // the URL keeps the template part without lat and lng.
    Context context = getBaseContext();
    HashMap<String, String> params = new HashMap<>();
    params.put("udid", ConfigurationUtil.getUdid(context));
    params.put("alertId", tickerId);

    // add lat lng
    UserLocation location = UserLocationUtil.getUserLocation(getApplicationContext());

    String alertUrl = null;
    try {
      alertUrl = BasicConfig.getInstance(context).getTemplateUrlForKey("alertGet", params);
      alertUrl += "&lat=" + Double.toString(location.getLatitude());
      alertUrl += "&lng=" + Double.toString(location.getLongitude());
    } catch (Exception e) {
    }

    return alertUrl;
  }

  private String registerAlert(TickerItem tickerData) {
    HashMap<String, String> params = new HashMap<>();
    params.put("udid", ConfigurationUtil.getUdid(this));
    // Registration is always of type SEARCH with the URL-encoded subject and the item's
    // coordinates; any exception is logged and gives an empty string, which the add path checks.
    params.put("type", "SEARCH");
    params.put("value", String.valueOf(WebHelper.encode(tickerData.subject)));
    params.put("lat", Double.toString(tickerData.latitude));
    params.put("lng", Double.toString(tickerData.longitude));

    String url;
    try {
      url = buildAlertUrl(false, tickerData,
          BasicConfig.getInstance(getApplicationContext()).getTemplateUrlForKey("alertRegister", params));
    } catch (Exception e) {
      url = "";
      Log.i("TickerService", String.valueOf(e.getMessage()));
    }
    return url;
  }
}
