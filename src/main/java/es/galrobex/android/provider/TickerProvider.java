/*
 * Stores ticker entries in the "ticker_data" table and exposes them through URIs under the package
 * name plus ".provider.TickerProvider". initUris builds the URIs and a UriMatcher whose numeric
 * codes drive query and delete; it runs in onCreate or lazily from the static getters, which other
 * code uses to build URIs. Each query first starts TickerService for a refresh at most once an
 * hour per provider instance, then reads counts, groups or single entries. Insert and update take
 * their key values from the ContentValues rather than the URI.
 */
package es.galrobex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import es.galrobex.android.data.persistence.db.provider.TickerProvider.DatabaseHelper;
import es.galrobex.android.service.TickerService;

import java.util.Calendar;

public class TickerProvider extends ContentProvider {

    /**
     * Static and set only in onCreate; the static getters build URIs but do not set it.
     */
    public static DatabaseHelper dbHelper;

    private static String authority = "";

    /**
     * The getters treat null as "not yet initialised" and call initUris on first use.
     */
    public static Uri baseUri = null;
    public static Uri idUri;
    public static Uri searchUri;
    public static Uri searchUnreadUri;
    private static Uri checkUri;
    private static Uri checkTickerNameUri;
    private static Uri checkBrochureIdUri;

    private static UriMatcher uriMatcher;

    /**
     * Starts at 0, so the first query of each provider instance always starts TickerService.
     */
    private long lastSyncTime = 0L;

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getHelper(getContext());

        initUris(getContext());

        return true;
    }

    /**
     * Running it twice with the same context yields equal URIs and a fresh matcher.
     */
    private static void initUris(Context context) {
        authority = context.getPackageName() + ".provider.TickerProvider";

        baseUri = Uri.parse("content://" + authority);
        idUri = baseUri.buildUpon().appendPath("ID").build();
        searchUri = baseUri.buildUpon().appendPath("SEARCH").build();
        searchUnreadUri = baseUri.buildUpon().appendPath("SEARCH_UNREAD").build();
        checkUri = baseUri.buildUpon().appendPath("check").build();
        checkTickerNameUri = baseUri.buildUpon().appendPath("checkTickerName").build();
        checkBrochureIdUri = baseUri.buildUpon().appendPath("checkBrochureId").build();

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "all", 42);
        // Digit-only subjects match "#" and other text matches "*"; both map to code 22.
        matcher.addURI(authority, "SEARCH/#", 22);
        matcher.addURI(authority, "SEARCH/*", 22);
        matcher.addURI(authority, "ID/#", 33);
        matcher.addURI(authority, "SEARCH", 1);
        matcher.addURI(authority, "SEARCH_UNREAD", 45);
        // Code 44 accepts both "check/SEARCH/<x>" and "check/ALL/<x>", and query reads <x> from
        // index 2 as a ticker _id.
        matcher.addURI(authority, "check/SEARCH/*", 44);
        matcher.addURI(authority, "check/ALL/*", 44);
        matcher.addURI(authority, "checkTickerName/SEARCH/*", 49);
        matcher.addURI(authority, "checkBrochureId/Brochure/#", 47);
        uriMatcher = matcher;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;

        long now = Calendar.getInstance().getTimeInMillis();
        long omMilliseconds = (long) 60 * 60 * 1000;

        // With a one-hour window of 3,600,000 ms, a query at 10:00 starts the service and queries
        // until 11:00 do not.
        if (now > (lastSyncTime + omMilliseconds)) {

            // refresh tickers through the ticker service at most once an hour
            Intent intent = new Intent(getContext(), TickerService.class);
            // Task type 1 is the only value this provider sends to TickerService.
            intent.putExtra(TickerService.taskTypeExtra, 1);
            getContext().startService(intent);

            lastSyncTime = Calendar.getInstance().getTimeInMillis();
        }

        SQLiteDatabase sqlDb;

        /***
         *
         * Suggested nodes:
         *
         * 1. SEARCH                          ->   gets all tickers, grouped by _id ordered by isEmpty, then subject
         * 2. SEARCH/{SUBJECT}                ->   gets all ticker entries of given subject
         *
         */

        int whichSelectionPath = uriMatcher.match(uri);
        SQLiteQueryBuilder qb;

        String brochure_id;
        String status = null;

        switch (whichSelectionPath) {
            case 44:

                // for case check/SEARCH/*

                qb = new SQLiteQueryBuilder();
                sqlDb = dbHelper.getReadableDatabase();
                // For "check/ALL/17" this is "17", bound as the _id argument despite the variable
                // name.
                status = uri.getPathSegments().get(2);

                qb.setTables("ticker_data");

                c = qb.query(sqlDb, null, "_id=?", new String[]{status}, null, null, null);

                break;

            case 45:

                // for case SEARCH_UNREAD

                sqlDb = dbHelper.getReadableDatabase();
                // Returns a single row holding the number of UNREAD entries.
                c = sqlDb.rawQuery("Select count(*) from ticker_data where STATUS = \"UNREAD\" ", null);

                break;

            case 47:

                // for case checkBrochureId/Brochure/*

                String brochureID = uri.getPathSegments().get(2);
                sqlDb = dbHelper.getReadableDatabase();
                // For "checkBrochureId/Brochure/55" this returns the UNREAD rows of brochure 55;
                // "#" limits the segment to digits.
                c = sqlDb.rawQuery("Select * from ticker_data where brochure_id = " + brochureID + " AND STATUS = \"UNREAD\" ", null);

                break;

            case 22:

                // for case SEARCH/*

                sqlDb = dbHelper.getReadableDatabase();

                qb = new SQLiteQueryBuilder();

                // Here the subject is index 1, since the path is "SEARCH/<subject>": "SEARCH/news"
                // selects subject = 'news'.
                brochure_id = uri.getPathSegments().get(1);

                qb.setTables("ticker_data");
                // order by status, UNREAD first
                c = qb.query(sqlDb, null, "subject = ?", new String[]{brochure_id}, null, null, "status" + " DESC");
                // The cursor comes back positioned on its first row, if any, not before it.
                c.moveToFirst();

                break;

            case 1:

                // for case SEARCH

                sqlDb = dbHelper.getReadableDatabase();

                // One row per ticker _id: ticker_count counts its rows, ticker_unread_count counts
                // its UNREAD rows (null when there are none) and has_items is '1' for more than
                // one row. An _id with 3 rows, 1 unread, gives 3, 1 and '1'.
                String query = "SELECT " +
                        "count(t1._id) as " + "ticker_count"
                        + "," +
                        "( SELECT count(status) from " + "ticker_data" + " as t2 where t2._id = t1._id and t2.status= 'UNREAD' group by t2.status) as " + "ticker_unread_count"
                        + ", CASE WHEN count(t1._id) > 1 THEN '1' ELSE '0' END  as " + "has_items"
                        + ", " + "* " + "FROM " + "ticker_data" + " as t1  group by _id ORDER BY " + "isEmpty" + " DESC " + "," + "upper(" + "subject" + ") ASC";
                c = sqlDb.rawQuery(query, selectionArgs);
                // Only the SEARCH cursor gets a notification URI, so it is the only one refreshed
                // when delete notifies baseUri.
                c.setNotificationUri(getContext().getContentResolver(), uri);

                break;

            case 33:

                // for case ID/#

                sqlDb = dbHelper.getReadableDatabase();

                qb = new SQLiteQueryBuilder();
                // For "ID/8" this limits the rows to _id 8; the selection then keeps only its rows
                // that have a brochure_id, UNREAD first.
                qb.appendWhere("_id" + " = " + uri.getPathSegments().get(1));

                qb.setTables("ticker_data");
                c = qb.query(sqlDb, null, "brochure_id" + " NOT null", null, null, null, "status" + " DESC");
                c.moveToFirst();

                break;
            case 49:
                sqlDb = dbHelper.getReadableDatabase();

                qb = new SQLiteQueryBuilder();
                qb.setTables("ticker_data");

                // Only this case honours the caller's sortOrder.
                c = qb.query(sqlDb, null, "subject=?", new String[]{uri.getPathSegments().get(2)}, null, null, sortOrder);

                break;
            // Other codes, such as 42 ("all"), return a null cursor.
            default:
                break;
        }

        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String brochure_id;
        String page;
        String id;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        int rowsDeleted = 0;

        switch (uriMatcher.match(uri)) {
            case 42:
                // for case "all"

                id = uri.getQueryParameter("_id");
                // The "all" path reads its keys from query parameters:
                // "all?_id=3&brochure_id=9&page=2" deletes that one row, and if any of the three
                // is missing the whole table is cleared. This branch sends no change notification.
                brochure_id = uri.getQueryParameter("brochure_id");
                page = uri.getQueryParameter("page");

                if (id == null || brochure_id == null || page == null)
                    rowsDeleted = sqlDB.delete("ticker_data", null, null);
                else {
                    rowsDeleted = sqlDB.delete("ticker_data", "_id" + "=?"
                                    + " AND " + "brochure_id" + "=?"
                                    + " AND " + "page" + "=?",
                            new String[]{id, brochure_id, page});
                }
                break;

            case 22:
                // for case SEARCH/*
                rowsDeleted = sqlDB.delete("ticker_data", "subject" + " = ?", new String[]{uri.getPathSegments().get(1)});

                // Notifying baseUri reaches the SEARCH cursor, whose URI lies beneath it.
                getContext().getContentResolver().notifyChange(baseUri, null);

                break;

            case 33:
                // for case ID/#

                id = uri.getPathSegments().get(1);

                // The "#" pattern limits the id to digits before it is joined into the clause.
                rowsDeleted = sqlDB.delete("ticker_data", "_id" + "=" + id, null);

                getContext().getContentResolver().notifyChange(baseUri, null);

                break;
            default:
                break;
        }

        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID;
        Uri retUri;

        // Create data
        ContentValues newValues = values != null ? new ContentValues(values) : new ContentValues();

        SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
        // Any URI is accepted; naming _id as the null-column hack lets an empty ContentValues
        // still insert a row. No change is notified.
        rowID = sqlDb.insert("ticker_data", "_id", newValues);

        if (rowID > 0) {
            // ID/# selects by the ticker _id, not by the SQLite row id.
            retUri = idUri.buildUpon().appendPath(newValues.getAsString("_id")).build();
        } else {
            retUri = null;
        }

        return retUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // The row is picked by the _id and brochure_id inside values; the URI, selection and
        // selectionArgs are not used, and both keys are written back with their current values.
        String whereClause = "_id" + "=?" + " AND "
                + "brochure_id" + " = ?";
        String[] whereArgs = new String[]{
                String.valueOf(values.getAsString("_id")),
                String.valueOf(values.getAsInteger("brochure_id"))};


        // Without a brochure_id key, every row with that _id is updated.
        if (!values.containsKey("brochure_id")) {
            whereClause = "_id" + "=?";
            whereArgs = new String[]{String.valueOf(values.getAsString("_id"))};
        }
        SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();

        return sqlDb.update("ticker_data", values, whereClause, whereArgs);
    }

    /**
     * Each static getter builds all URIs on first use, so callers can get them before the provider
     * has been created.
     */
    public static Uri getSearchUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return searchUri;
    }

    public static Uri getSearchUnreadUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return searchUnreadUri;
    }

    public static Uri getIdUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return idUri;
    }

    public static Uri getBaseUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return baseUri;
    }

    public static Uri getCheckUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return checkUri;
    }

    public static Uri getCheckTickerNameUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return checkTickerNameUri;
    }

    public static Uri getCheckBrochureIdUri(Context context) {
        if (baseUri == null) {
            initUris(context);
        }

        return checkBrochureIdUri;
    }
}
