/*
 * Exposes two SQLite tables of ticker rows through a content provider, with URIs whose authority
 * is derived from the app's package name at run time. The static URI fields and the URI matcher
 * stay null until init runs, either from onCreate or lazily from any of the static URI getters. A
 * query is matched to a code by the URI matcher and dispatched to a helper that builds either raw
 * SQL or an SQLiteQueryBuilder query against the shared DatabaseHelper singleton. Any query
 * arriving more than an hour after the previous refresh request also starts FavouriteService to
 * fetch tickers, unless the app is in the background.
 */
package es.galrobex.android.data.persistence.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;

import es.galrobex.android.data.service.FavouriteService;
import es.galrobex.android.presentation.MainApplication;

import java.util.Calendar;

import unnamed.ToStringHelper;

/**
 * All URI fields are static, so every provider instance and every caller of the getters share the
 * values built by the most recent init call.
 */
public class TickerProvider extends ContentProvider {

    private static final String DATABASE_NAME = "ticker_provider";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops the ticker table and
     * its rows.
     */
    public static final int DATABASE_VERSION = 15;

    public static final String TICKER_TABLE_NAME = "ticker_data";
    public static final String TICKER_RECOMMEND_TABLE_NAME = "ticker_recommend_data";
    public static final String ALL = "ALL";

    /**
     * Appended to the package name to form the authority, so it must match the authority the
     * provider is registered under.
     */
    private static final String PACKAGE_EXTENSION = ".data.persistence.db.provider.TickerProvider";
    /**
     * Empty until init runs; buildUriMatcher registers its patterns under whatever value this
     * holds at that moment.
     */
    private static String AUTHORITY = "";
    public static Uri BASE_CONTENT_URI;

    public static final int TICKER = 1;

    private static final String TICKER_ALL_TYPE = "all";

    public static final String FAV_NAME_KEY = "SEARCH";
    public static final String FAV_ID_KEY = "RETAILER";
    public static final String BROCHURE = "Brochure";

    /**
     * Path segments that head the existence-check URIs; the matcher expects a second fixed segment
     * and then the value to look up.
     */
    private static final String TICKER_CHECK_FOR_EXISTENCE = "check";
    private static final String TICKER_CHECK_IF_BROCHURE_EXISTS_BY_ID = "checkBrochureId";
    private static final String TICKER_CHECK_IF_EXISTS_BY_NAME = "checkTickerName";

    /**
     * Match codes returned by uriMatcher; TICKER_ALL is handled only by delete, and query returns
     * null for it.
     */
    private static final int TICKER_ID_ITEM = 33;
    private static final int TICKER_ITEM = 22;
    private static final int TICKER_ALL = 42;
    private static final int TICKER_UNREAD_ITEMS = 45;
    private static final int TICKER_CHECK = 44;
    private static final int TICKER_CHECK_BY_NAME = 49;
    private static final int BROCHURE_CHECK_IF_EXISTS = 47;

    /**
     * Time of the last refresh request; starting at 0 makes the first query of each provider
     * instance start the service.
     */
    private long mTimeData = 0;
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour between refresh requests.
     */
    private static final long MILLISECS_TILL_INVALID = 1000 * 60 * 60;

    private static UriMatcher uriMatcher;

    private static Uri TICKER_CHECK_CONTENT_URI;
    private static Uri TICKER_CHECK_CONTENT_BY_NAME_URI;
    private static Uri TICKER_CHECK_IF_BROCHURE_IS_IN_TICKER;
    public static Uri TICKER_CONTENT_URI;
    public static Uri TICKER_CONTENT_UNREAD_URI;
    public static Uri TICKER_ID_CONTENT_URI;

    public static final String TICKER_ID_KEY = "ID";
    public static final String TICKER_UNREAD_KEY = "SEARCH_UNREAD";

    /**
     * Set in onCreate; the static getCursorForAllTicker also reads it, so it fails if the provider
     * has not been created in this process.
     */
    public static DatabaseHelper dbHelper;

    private static void init(Context context) {
        // String.replace removes every ".debug" occurrence, so "com.example.app.debug" and
        // "com.example.app" both give
        // "com.example.app.data.persistence.db.provider.TickerProvider".
        AUTHORITY = context.getPackageName().replace(".debug", "") + PACKAGE_EXTENSION;
        BASE_CONTENT_URI = Uri.parse(ToStringHelper.newBuilder("content://").append(AUTHORITY).toString());

        TICKER_ID_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TICKER_ID_KEY).build();
        TICKER_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(FAV_NAME_KEY).build();
        TICKER_CONTENT_UNREAD_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TICKER_UNREAD_KEY).build();
        TICKER_CHECK_CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TICKER_CHECK_FOR_EXISTENCE).build();
        TICKER_CHECK_CONTENT_BY_NAME_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(TICKER_CHECK_IF_EXISTS_BY_NAME).build();
        TICKER_CHECK_IF_BROCHURE_IS_IN_TICKER =
                BASE_CONTENT_URI.buildUpon().appendPath(TICKER_CHECK_IF_BROCHURE_EXISTS_BY_ID).build();
        // The matcher is rebuilt on each init call, using the authority just computed.
        uriMatcher = buildUriMatcher(AUTHORITY);
    }

    /**
     * Column names of the ticker tables plus constants used by the queries and by callers; STATUS
     * holds 'UNREAD' for rows the queries count as unread.
     */
    public interface Ticker {
        String ID = "_id";
        String BROCHURE_ID = "brochure_id";
        String NAME = "subject";
        String STATUS  = "status";
        /**
         * getAllTickerQuery writes these two values as the has_items column, as text '0' or '1'.
         */
        int TICKER_EMPTY_TYPE = 0;
        int TICKER_WITH_RESULT_TYPE = 1;
        String EMPTY_TICKER_INDICATION = "isEmpty";
        String HIGHTLIGHTING  = "highlighting";
        String DATE = "date";
        String BROCHURE = "brochure";
        String PAGE = "page";
        String LAT = "lat";
        String LNG = "lng";
        String TYPE = "type";
        String ZIP = "zip";
        String LOCALITY = "locality";
        String DEACTIVATION_LINK = "deactivationLink";
        String OBJECT_ID = "objectId";
        String RETAILER_NAME = "retailerName";
        String DISTANCE = "distance";
        String RETAILER_LOGO_URL = "retailerLogo";
        String PREVIEW_IMAGE_RATIO = "largePreviewImageRatio";
        String PREVIEW_URL = "largePreview";
        String PAGE_COUNT = "pageCount";
        String VALID_FROM = "validFrom";
        String BROCHURE_LAT = "brochureLat";
        String BROCHURE_LNG = "brochureLng";
        String COUNTRY = "country";
        String BROCHURE_STORE_ID = "brochureStoreId";
        String VALID_UNTIL = "validUntil";
        String VALUE = "value";
        String COUNT = "ticker_count";
        String COUNT_UNREAD = "ticker_unread_count";

        String EXTRA_CAMPAIGN = "campaignTaskId";
        String PAGE_ALERT = "pageNum";
        String EXTRA_SOURCE = "extraSource";
        String SOURCE = "source";
    }

    /**
     * The "#" wildcard matches only digits, while "*" matches any single segment.
     */
    public static UriMatcher buildUriMatcher(String authorities) {
        final UriMatcher newUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        newUriMatcher.addURI(authorities, TICKER_ALL_TYPE, TICKER_ALL);

        // Both SEARCH patterns map to TICKER_ITEM, so the ticker name in segment 1 may be numeric
        // or text.
        newUriMatcher.addURI(authorities, FAV_NAME_KEY + "/#", TICKER_ITEM);
        newUriMatcher.addURI(authorities, FAV_NAME_KEY + "/*", TICKER_ITEM);
        newUriMatcher.addURI(authorities, TICKER_ID_KEY + "/#", TICKER_ID_ITEM);

        newUriMatcher.addURI(authorities, FAV_NAME_KEY, TICKER);
        newUriMatcher.addURI(authorities, TICKER_UNREAD_KEY, TICKER_UNREAD_ITEMS);
        // For SEARCH and ALL alike, the value to check sits in path segment 2, which is what
        // getCursorToCheckIfTickerExistsByTickerUri reads.
        newUriMatcher.addURI(authorities, TICKER_CHECK_FOR_EXISTENCE + "/" + FAV_NAME_KEY + "/*", TICKER_CHECK);
        newUriMatcher.addURI(authorities, TICKER_CHECK_FOR_EXISTENCE + "/" + ALL + "/*", TICKER_CHECK);
        newUriMatcher.addURI(authorities, TICKER_CHECK_IF_EXISTS_BY_NAME + "/" + FAV_NAME_KEY + "/*", TICKER_CHECK_BY_NAME);

        // The brochure id must be numeric to match, and query reads it from segment 2.
        newUriMatcher.addURI(authorities, TICKER_CHECK_IF_BROCHURE_EXISTS_BY_ID + "/" + BROCHURE + "/#", BROCHURE_CHECK_IF_EXISTS);

        return newUriMatcher;
    }

    public static UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    /**
     * Each getter runs init only while BASE_CONTENT_URI is null, so the first Context passed in
     * fixes the authority for the whole process.
     */
    public static Uri getBaseUri(Context context) {
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return BASE_CONTENT_URI;
    }

    public static Uri getTickerUri(Context context) {
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return TICKER_CONTENT_URI;
    }

    public static Uri getTickerUnreadUri(Context context) {
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return TICKER_CONTENT_UNREAD_URI;
    }

    public static Uri getTickerIdUri(Context context) {
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return TICKER_ID_CONTENT_URI;
    }

    public static Uri getCheckUri(Context context) {
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return TICKER_CHECK_CONTENT_URI;
    }

    public static Uri getCheckByNameUri(Context context) {
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return TICKER_CHECK_CONTENT_BY_NAME_URI;
    }

    public static Uri getIsBrochureInTickerUri(Context context){
        if (BASE_CONTENT_URI == null) {
            init(context);
        }

        return TICKER_CHECK_IF_BROCHURE_IS_IN_TICKER;
    }

    @Override
    public boolean onCreate() {
        // The helper is a process-wide singleton, so every provider instance shares one database
        // connection.
        dbHelper = DatabaseHelper.getHelper(getContext());
        init(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        Cursor cursor = null;

        // The check runs before URI matching, so any query, including unmatched ones, can trigger
        // the hourly refresh.
        if (Calendar.getInstance().getTimeInMillis() > mTimeData + MILLISECS_TILL_INVALID) {
            Intent serviceIntent = new Intent(getContext(), FavouriteService.class);
            serviceIntent.putExtra(FavouriteService.TASK_TYPE, FavouriteService.TASK_GET_TICKER);
            // mTimeData is still advanced when the service is not started, so a query made in the
            // background delays the next refresh by a full hour.
            if(getContext() != null && !MainApplication.isAppInBackground()) {
                getContext().startService(serviceIntent);
            }
            mTimeData = Calendar.getInstance().getTimeInMillis();
        }

        // Unmatched URIs leave cursor null, and null is what the caller receives.
        switch (getUriMatcher().match(uri)) {
            case TICKER:
                cursor = getCursorForAllTicker(uri, selectionArgs);

                break;
            case TICKER_ITEM:
                SQLiteDatabase db_ = dbHelper.getReadableDatabase();
                SQLiteQueryBuilder qb_ = new SQLiteQueryBuilder();

                String retailer_name = getNameFromUri(uri);

                qb_.setTables(TICKER_TABLE_NAME);
                // Rows of one ticker name come back with STATUS descending, so 'UNREAD' sorts
                // ahead of lower-sorting status strings.
                cursor = qb_.query(db_, null, "subject = ?", new String[]{retailer_name}, null,
                        null, Ticker.STATUS + " DESC");
                cursor.moveToFirst();

                break;
            case TICKER_ID_ITEM:
                SQLiteDatabase dba = dbHelper.getReadableDatabase();
                // The builder already carries an _id filter taken from the URI; the selection
                // below is ANDed with it, leaving only rows that have a brochure.
                SQLiteQueryBuilder qba = createQueryBuilderById(uri);

                qba.setTables(TICKER_TABLE_NAME);
                cursor = qba.query(dba, null, Ticker.BROCHURE_ID + " NOT null", null, null, null,
                        Ticker.STATUS + " DESC");
                cursor.moveToFirst();

                break;
            case TICKER_CHECK:
                cursor = getCursorToCheckIfTickerExistsByTickerUri(uri);

                break;
            case BROCHURE_CHECK_IF_EXISTS: {
                // Segments for checkBrochureId/Brochure/42 are [checkBrochureId, Brochure, 42], so
                // index 2 is the id.
                String brochure_id = uri.getPathSegments().get(2);
                cursor = getCursorToCheckIfBrochureIsInTicker(brochure_id);
                break;
            }
            case TICKER_UNREAD_ITEMS:
                cursor = getCursorToCountTotalUnreadBrochuresInTickers();

                break;
            case TICKER_CHECK_BY_NAME:
                cursor = getCursorToCheckIfTickerExistsByName(uri, sortOrder);
                break;
        }

        return cursor;
    }

    /**
     * The id is concatenated into the WHERE clause rather than bound; the "#" pattern for
     * TICKER_ID_ITEM limits that segment to digits.
     */
    private SQLiteQueryBuilder createQueryBuilderById(Uri uri) {
        SQLiteQueryBuilder qba = new SQLiteQueryBuilder();

        qba.appendWhere(Ticker.ID + " = " + uri.getPathSegments().get(1));
        return qba;
    }

    /**
     * The notification URI lets a loader holding this cursor re-query when a change is notified
     * for the requested URI.
     */
    private Cursor getCursorForAllTicker(Uri uri, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = getAllTickerQuery();

        Cursor cursor = db.rawQuery(query, selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Static form for code outside the provider; it sets no notification URI, so the cursor is not
     * refreshed on changes.
     */
    public static Cursor getCursorForAllTicker() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = getAllTickerQuery();

        return db.rawQuery(query, null);
    }

    /**
     * One row per ticker _id: ticker_count is its row count, ticker_unread_count is a correlated
     * count of its 'UNREAD' rows (NULL when it has none, since the grouped subquery then yields no
     * row), and has_items is '1' only when the group has more than one row. For an _id with 3
     * rows, 2 of them UNREAD, that gives 3, 2 and '1'. The remaining columns come from one row of
     * the group, and tickers are ordered by isEmpty descending, then by name ignoring case.
     */
    private static String getAllTickerQuery() {
        return "SELECT count(t1."
                + Ticker.ID + ") as " + Ticker.COUNT + "," + "" +
                "( SELECT count(" + Ticker.STATUS + ") from " + TICKER_TABLE_NAME +" as t2 where t2."+
                Ticker.ID + " = t1." + Ticker.ID + " and t2." + Ticker.STATUS + "= 'UNREAD' group by t2."
                + Ticker.STATUS + ") as " + Ticker.COUNT_UNREAD + "," +
                " CASE WHEN count(t1." + Ticker.ID + ") > 1 THEN '"+ Ticker.TICKER_WITH_RESULT_TYPE + "' ELSE '" +
                Ticker.TICKER_EMPTY_TYPE + "' END  as has_items, * " +
                "FROM " + TICKER_TABLE_NAME + " as t1 " +
                " group by " + Ticker.ID + " "+
                "ORDER BY "+ Ticker.EMPTY_TICKER_INDICATION + " DESC ,upper(" + Ticker.NAME+ ") ASC";
    }

    /**
     * Returns only rows of the brochure that are still 'UNREAD', so an empty cursor means either
     * no row or all rows read.
     */
    private Cursor getCursorToCheckIfBrochureIsInTicker(String brochure_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery("Select * from "+ TICKER_TABLE_NAME + " where "+
                Ticker.BROCHURE_ID + " = ? AND STATUS = \""
                + "UNREAD" +"\" ", new String[]{brochure_id});
    }

    /**
     * The caller's sortOrder is passed through; the name is bound as a parameter from segment 2.
     */
    private Cursor getCursorToCheckIfTickerExistsByName(Uri uri, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(TICKER_TABLE_NAME);
        return qb.query(db, null, Ticker.NAME + "=?", new String[]{uri.getPathSegments().get(2)}, null,
                null, sortOrder);
    }

    /**
     * Despite the name-style segment in check/SEARCH/x, x is compared against _id.
     */
    private Cursor getCursorToCheckIfTickerExistsByTickerUri(Uri uri) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(TICKER_TABLE_NAME);
        return qb.query(db, null, Ticker.ID + "=?", new String[]{uri.getPathSegments().get(2)}, null,
                null, null);
    }

    /**
     * Yields one row with one column holding the number of 'UNREAD' rows across all tickers.
     */
    private Cursor getCursorToCountTotalUnreadBrochuresInTickers() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery("Select count(*)" + " from "+ TICKER_TABLE_NAME + " where "+
                "STATUS = \""
                + "UNREAD" +"\" ", null);
    }

    private String getNameFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String where = null;
        String[] whereArgs;

        if (values.containsKey(Ticker.BROCHURE_ID)) {
            where = ToStringHelper.newBuilder(Ticker.ID + "=?").append(" AND ").
                    append(Ticker.BROCHURE_ID).append(" = ?").toString();
            // The brochure id goes through getAsInteger and String.valueOf, so it is bound in its
            // decimal text form.
            whereArgs = new String[]{String.valueOf(values.getAsString(Ticker.ID)),
                    String.valueOf(values.getAsInteger(Ticker.BROCHURE_ID))};
        } else {
            where = ToStringHelper.newBuilder(Ticker.ID + "=?").toString();
            whereArgs = new String[]{String.valueOf(values.getAsString(Ticker.ID))};
        }

        int updatedRows = db.update(TICKER_TABLE_NAME, values, where, whereArgs);

        return updatedRows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ContentValues v;

        // Copying keeps the caller's ContentValues untouched and gives insert a non-null set even
        // when null is passed.
        if(values != null) {
            v = new ContentValues(values);
        } else {
            v = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Ticker.ID is the null-column hack, letting SQLite insert a row when v is empty.
        long rowId = db.insert(TICKER_TABLE_NAME, Ticker.ID, v);

        // SQLiteDatabase.insert returns -1 on failure, so any failed insert returns null.
        if(rowId > 0) {
            // ID/# selects by the ticker _id, not by the SQLite row id.
            return TICKER_ID_CONTENT_URI.buildUpon().appendPath(v.getAsString(Ticker.ID)).build();
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // Only three match codes delete anything; other URIs return 0 without touching the table.
        switch (uriMatcher.match(uri)) {
            case TICKER_ALL:
                String id = uri.getQueryParameter("_id");
                String brochureId = uri.getQueryParameter("brochure_id");
                String page = uri.getQueryParameter("page");

                // A single row needs all three query parameters; if any is missing, the else
                // branch removes every row of the ticker table.
                if(id != null && brochureId != null && page != null) {
                    count = db.delete(TICKER_TABLE_NAME, "_id=? AND brochure_id=? AND page=?", new
                            String[]{id, brochureId, page});
                } else {
                    // Unlike the two cases below, this case sends no change notification.
                    count = db.delete(TICKER_TABLE_NAME, null, null);
                }

                break;
            case TICKER_ID_ITEM:
                count = db.delete(TICKER_TABLE_NAME, "_id=?", new String[]{uri.getPathSegments().get(1)});
                // The change is announced on the base URI rather than the URI that was deleted.
                getContext().getContentResolver().notifyChange(BASE_CONTENT_URI, null);
                break;
            case TICKER_ITEM:
                String name = uri.getPathSegments().get(1);

                count = db.delete(TICKER_TABLE_NAME, "subject = ?", new String[]{name});
                getContext().getContentResolver().notifyChange(BASE_CONTENT_URI, null);
                break;
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Owns creation and upgrade of both tables, and getHelper hands out one shared instance.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private final static String TAG = "tickerDatabaseHelper";
        private static DatabaseHelper sInstance;

        /**
         * Synchronized so concurrent first calls cannot create two helpers; the Context given on
         * the first call is the one kept.
         */
        public static synchronized DatabaseHelper getHelper(Context context) {
            if (sInstance == null) {
                sInstance = new DatabaseHelper(context);
            }

            return sInstance;
        }

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTickerTable(db);
            createTickerRecommendTable(db);
        }

        private void createTickerTable(SQLiteDatabase db) {
            // The composite key allows several rows per ticker _id, one for each brochure, page
            // and name combination, which is why the queries group or filter by _id.
            String CREATE_TICKER_TABLE = "CREATE TABLE IF NOT EXISTS " + TICKER_TABLE_NAME +
                    " ("
                    + Ticker.ID + " INTEGER ,"
                    + Ticker.BROCHURE_ID + " INTEGER ,"
                    + Ticker.EMPTY_TICKER_INDICATION+ " INTEGER,"
                    + Ticker.PAGE + " INTEGER ,"
                    + Ticker.NAME +" VARCHAR(255),"
                    + Ticker.STATUS + " VARCHAR(10),"
                    + Ticker.HIGHTLIGHTING + " VARCHAR(255),"
                    + Ticker.DATE+ " VARCHAR(255),"
                    + Ticker.LAT + " NUMERIC,"
                    + Ticker.LNG + " NUMERIC,"
                    + Ticker.PREVIEW_IMAGE_RATIO + " NUMERIC,"
                    + Ticker.TYPE + " VARCHAR(255),"
                    + Ticker.ZIP + " VARCHAR(255),"
                    + Ticker.LOCALITY + " VARCHAR(255),"
                    + Ticker.DEACTIVATION_LINK+ " VARCHAR(255),"
                    + Ticker.OBJECT_ID + " INTEGER,"
                    + Ticker.RETAILER_NAME + " VARCHAR(255),"
                    + Ticker.DISTANCE + " VARCHAR(255),"
                    + Ticker.RETAILER_LOGO_URL + " VARCHAR(255),"
                    + Ticker.PREVIEW_URL + " VARCHAR(255),"
                    + Ticker.PAGE_COUNT + " INTEGER,"
                    + Ticker.VALID_FROM+ " DATE,"
                    + Ticker.BROCHURE_LAT+ " NUMERIC,"
                    + Ticker.BROCHURE_LNG+ " NUMERIC,"
                    + Ticker.BROCHURE_STORE_ID+ " INTEGER,"
                    + Ticker.VALID_UNTIL+ " DATE,"
                    + Ticker.VALUE + " VARCHAR(255),"
                    + "PRIMARY KEY ( "
                    + Ticker.ID + ","
                    + Ticker.BROCHURE_ID + ","
                    + Ticker.PAGE +  ","
                    + Ticker.NAME
                    + "));";

            db.execSQL(CREATE_TICKER_TABLE);
        }

        private void createTickerRecommendTable(SQLiteDatabase db) {
            // This table is created here but none of the provider's query, insert, update or
            // delete paths read or write it.
            String CREATE_TICKER_RECOMMEND_TABLE = "CREATE TABLE IF NOT EXISTS " + TICKER_RECOMMEND_TABLE_NAME +
                    " ("
                    + Ticker.ID + " INTEGER ,"
                    + Ticker.NAME +" VARCHAR(255),"
                    + Ticker.COUNTRY+ " VARCHAR(2),"
                    + "PRIMARY KEY ( "
                    + Ticker.ID + ","
                    + Ticker.NAME
                    + "));";
            db.execSQL(CREATE_TICKER_RECOMMEND_TABLE);
        }

        /**
         * Runs for any version change: only the ticker table is dropped, so its rows are lost,
         * while the recommend table and its rows are kept.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            /* Recreate table */
            String DROP_TICKER_TABLE = "DROP TABLE IF EXISTS " + TICKER_TABLE_NAME;

            db.execSQL(DROP_TICKER_TABLE);
            // Reusing onCreate recreates the ticker table, and IF NOT EXISTS leaves the surviving
            // recommend table unchanged.
            onCreate(db);
        }
    }
}
