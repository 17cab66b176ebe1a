/*
 * Stores ticker entries in a local SQLite table and exposes them through a content provider whose
 * URIs are built from the app's package name. init derives the authority, the public content URIs
 * and the URI matcher; onCreate calls it, and the static getters call it lazily when a URI is
 * needed before the provider has started in the process. query maps each matched URI to a read of
 * the ticker table and, at most once an hour per provider instance, starts TickerService to fetch
 * fresh tickers; delete, insert and update write the same table. The nested DatabaseHelper is a
 * process-wide singleton that creates the ticker and recommendation tables and rebuilds the ticker
 * table on a version change.
 */
package de.zenrorix.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import de.zenrorix.android.service.TickerService;

import java.util.Calendar;

public class TickerProvider extends ContentProvider {
    
    /**
     * Column and alias names shared by the SQL below and by callers reading cursors; COUNT and
     * COUNT_UNREAD name values computed by the all-ticker query, not stored columns.
     */
    public interface Ticker{

        public static final int TICKER_EMPTY_TYPE = 0;
        public static final int TICKER_WITH_RESULT_TYPE = 1;

        public static final String ID = "_id";
        public static final String BROCHURE_ID = "brochure_id";
        public static final String NAME = "subject";

        public static final String RETAILER_NAME = "retailerName";
        public static final String RETAILER_LOGO_URL = "retailerLogo";
        public static final String ZIP = "zip";

        public static final String PREVIEW_URL = "largePreview";
        public static final String PAGE_COUNT = "pageCount";

        public static final String COUNT = "ticker_count";
        public static final String COUNT_UNREAD = "ticker_unread_count";

        public static final String OBJECT_ID = "objectId";
        public static final String PAGE_ALERT = "pageNum";
        public static final String PAGE = "page";
        public static final String TYPE = "type";
        public static final String DISTANCE = "distance";
        public static final String VALUE = "value";

        public static final String STATUS = "status";
        public static final String HIGHTLIGHTING = "highlighting";
        public static final String DATE = "date";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String PREVIEW_IMAGE_RATIO = "largePreviewImageRatio";

        public static final String LOCALITY = "locality";
        public static final String DEACTIVATION_LINK = "deactivationLink";

        public static final String BROCHURE = "brochure";
        public static final String VALID_FROM = "validFrom";
        public static final String VALID_UNTIL = "validUntil";

        public static final String BROCHURE_LAT = "brochureLat";
        public static final String BROCHURE_LNG = "brochureLng";
        public static final String EMPTY_TICKER_INDICATION = "isEmpty";
        public static final String BROCHURE_STORE_ID = "brochureStoreId";

        public static final String COUNTRY = "country";

    }

    /**
     * Matcher codes; they only need to differ from each other and from TICKER below, which also
     * serves as a code.
     */
    private static final int TICKER_ALL = 42;
    private static final int TICKER_ITEM = 22;
    private static final int TICKER_ID_ITEM = 33;

    private static final int TICKER_CHECK = 44;
    private static final int TICKER_CHECK_BY_NAME = 49;
    private static final int BROCHURE_CHECK_IF_EXISTS = 47;

    private static final String PACKAGE_EXTENSION = ".provider.TickerProvider";
    private static final String TICKER_ALL_TYPE = "all";
    /**
     * Path segments: SEARCH selects tickers by name and ID by numeric id, while check,
     * checkTickerName and checkBrochureId lead the existence-check URIs.
     */
    public static final String TICKER_KEY = "SEARCH";
    private static final String TICKER_CHECK_FOR_EXISTENCE = "check";
    public static final String TICKER_ID_KEY = "ID";
    private static final String TICKER_CHECK_IF_EXISTS_BY_NAME = "checkTickerName";
    private static final String TICKER_CHECK_IF_BROCHURE_EXISTS_BY_ID = "checkBrochureId";
    public static final String ALL = "ALL";
    public static final String BROCHURE = "Brochure";

    private static String AUTHORITY = "";
    private static final String DATABASE_NAME = "ticker_provider";
    /**
     * Raising this runs DatabaseHelper.onUpgrade, which drops the ticker table with all its rows.
     */
    public static final int DATABASE_VERSION = 14;
    public static final String TICKER_TABLE_NAME = "ticker_data";
    public static final String TICKER_RECOMMEND_TABLE_NAME = "ticker_recommend_data";

    public static final int TICKER = 1;

    /**
     * Set in onCreate from the singleton, so every method that uses it needs the provider to have
     * been created first.
     */
    public static DatabaseHelper dbHelper;

    private static UriMatcher uriMatcher;

    /**
     * One hour in milliseconds, the least gap between the refresh requests that query starts.
     */
    private static final long MILLISECS_TILL_INVALID = 3600000;

    /**
     * Null until init runs; the getters treat that null as the sign to initialise.
     */
    public static Uri BASE_CONTENT_URI = null;
    public static Uri TICKER_CONTENT_URI;
    private static Uri TICKER_CHECK_CONTENT_URI;
    private static Uri TICKER_CHECK_CONTENT_BY_NAME_URI;
    public static Uri TICKER_ID_CONTENT_URI;
    private static Uri TICKER_CHECK_IF_BROCHURE_IS_IN_TICKER;

    /**
     * Time of the last refresh request; starting at 0 means the first query after creation always
     * requests one. It is per instance, not static.
     */
    private long mTimeData = 0;

    public static UriMatcher buildUriMatcher(String auth) {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(auth, TICKER_ALL_TYPE, TICKER_ALL);
        uriMatcher.addURI(auth, TICKER_KEY + "/#", TICKER_ITEM);
        uriMatcher.addURI(auth, TICKER_KEY + "/*", TICKER_ITEM);
        uriMatcher.addURI(auth, TICKER_ID_KEY + "/#", TICKER_ID_ITEM);
        uriMatcher.addURI(auth, TICKER_KEY, TICKER);
        uriMatcher.addURI(auth, TICKER_CHECK_FOR_EXISTENCE + "/" + TICKER_KEY + "/*", TICKER_CHECK);
        uriMatcher.addURI(auth, TICKER_CHECK_FOR_EXISTENCE + "/" + ALL + "/*", TICKER_CHECK);
        uriMatcher.addURI(auth, TICKER_CHECK_IF_EXISTS_BY_NAME + "/" + TICKER_KEY + "/*", TICKER_CHECK_BY_NAME);
        uriMatcher.addURI(auth, TICKER_CHECK_IF_BROCHURE_EXISTS_BY_ID + "/" + BROCHURE + "/#", BROCHURE_CHECK_IF_EXISTS);
        
        return uriMatcher;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getHelper(getContext());
        init(getContext());
        return true;
    }

    private static void init(Context ctx) {
        AUTHORITY = ctx.getPackageName() + PACKAGE_EXTENSION;
        BASE_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
        TICKER_ID_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TICKER_ID_KEY).build();
        TICKER_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TICKER_KEY).build();
        TICKER_CHECK_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TICKER_CHECK_FOR_EXISTENCE).build();
        TICKER_CHECK_CONTENT_BY_NAME_URI = BASE_CONTENT_URI.buildUpon().appendPath(TICKER_CHECK_IF_EXISTS_BY_NAME).build();
        TICKER_CHECK_IF_BROCHURE_IS_IN_TICKER = BASE_CONTENT_URI.buildUpon().appendPath(TICKER_CHECK_IF_BROCHURE_EXISTS_BY_ID).build();

        uriMatcher = buildUriMatcher(AUTHORITY);
    }

    private Cursor getCursorForAllTicker(Uri uri, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(getAllTickerQuery(), selectionArgs);
        // Registering the request URI lets this cursor's observers hear notifyChange calls on it
        // or on an ancestor such as BASE_CONTENT_URI, which delete uses.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private Cursor getCursorToCheckIfTickerExistsByTickerUri(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        qb.setTables(TICKER_TABLE_NAME);
        // For check/SEARCH/x or check/ALL/x, segment 2 is x, compared against _id; an empty cursor
        // means no ticker has that id.
        String search = uri.getPathSegments().get(2);
        return qb.query(db, null, Ticker.ID + "=?", new String[]{search}, null, null, null);
    }

    private Cursor getCursorToCheckIfTickerExistsByName(Uri uri, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        qb.setTables(TICKER_TABLE_NAME);
        // Segment 2 of checkTickerName/SEARCH/x is the ticker name, matched exactly, and the
        // caller's sortOrder is applied.
        String search = uri.getPathSegments().get(2);
        return qb.query(db, null, Ticker.NAME + "=?", new String[]{search}, null, null, sortOrder);
    }

    /**
     * id comes from a # segment; the result holds that brochure's rows whose status is UNREAD and
     * is empty when there are none.
     */
    private Cursor getCursorToCheckIfBrochureIsInTicker(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "Select * from "
                + TICKER_TABLE_NAME +
                " where " + Ticker.BROCHURE_ID + " = " + id +" AND STATUS = \"UNREAD\" "  ;
        return db.rawQuery(query, null);
    }

    /* One row per ticker with its total and unread entry counts */
    private String getAllTickerQuery() {
        // Rows are grouped by _id, so the bare columns from * come from one row of each group.
        // E.g. a ticker with three rows, two of them UNREAD, gives ticker_count 3,
        // ticker_unread_count 2 and has_items '1'; a single row gives has_items '0', and with no
        // UNREAD rows the subquery returns no row, so the unread count is NULL, not 0. Tickers
        // with the larger isEmpty value come first, then names ignoring case.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT count(t1.")
                .append(Ticker.ID)
                .append(") as ").append(Ticker.COUNT).append(",")
                .append("( ").append("SELECT count(status) from ").append(TICKER_TABLE_NAME).append(" as t2")
                .append(" where t2.").append(Ticker.ID).append(" = ")
                .append("t1.").append(Ticker.ID).append(" and t2.").append(Ticker.STATUS).append("= 'UNREAD' ")
                .append("group by t2.status) as ").append(Ticker.COUNT_UNREAD).append(",")
                .append(" CASE WHEN count(t1.").append(Ticker.ID).append(") > 1 THEN '1' ELSE '0") .append("' END ")
                .append(" as ").append("has_items").append(",")
                .append(" * FROM ").append(TICKER_TABLE_NAME).append(" as t1 ").append(" group by ")
                .append(Ticker.ID)
                .append(" ORDER BY ").append(Ticker.EMPTY_TICKER_INDICATION).append(" DESC ").append(",")
                .append("upper(").append(Ticker.NAME).append(")").append(" ASC");
                return sb.toString();
    }

    private String getNameFromUri(Uri uri) {
        new SQLiteQueryBuilder();
        // For SEARCH/x this returns x, e.g. SEARCH/milk gives milk.
        return uri.getPathSegments().get(1);
    }

    private SQLiteQueryBuilder createQueryBuilderById(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String id = uri.getPathSegments().get(1);
        // id comes from an ID/# segment, so only digits reach the WHERE text; SQLiteQueryBuilder
        // joins this clause to the selection later passed to query with AND.
        qb.appendWhere(Ticker.ID + " = " + id);
        return qb;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
            Cursor c = null;
        // E.g. with the last request at 10:00, a query at 10:30 starts nothing, while one at
        // 11:00:01 starts TickerService and resets the timestamp. startService returns at once, so
        // this query still reads the data as it stands.
        if (Calendar.getInstance().getTimeInMillis() > mTimeData + MILLISECS_TILL_INVALID) {
            Intent intent = new Intent(getContext(), TickerService.class);
            intent.putExtra(TickerService.TASK_TYPE, TickerService.TASK_GET_TICKER);
            getContext().startService(intent);
            mTimeData = Calendar.getInstance().getTimeInMillis();
        }
        // No branch applies projection or selection; selectionArgs reaches only the TICKER case
        // and sortOrder only TICKER_CHECK_BY_NAME. An unmatched URI, including all, returns null.
        switch (getUriMatcher().match(uri)) {
            case TICKER:
                c = getCursorForAllTicker(uri, selectionArgs);
                break;
            case TICKER_ITEM: {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                String strName = getNameFromUri(uri);
                qb.setTables(TICKER_TABLE_NAME);
                // All rows of the named ticker, one per brochure page, ordered by status
                // descending.
                c = qb.query(db, null, Ticker.NAME + " = ?", new String[]{strName}, null, null,
                        Ticker.STATUS + " DESC");
                // Callers get the cursor already on its first row when it has one.
                c.moveToFirst();
                break;
            }
            case TICKER_ID_ITEM: {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                SQLiteQueryBuilder qb = createQueryBuilderById(uri);
                qb.setTables(TICKER_TABLE_NAME);
                // Together with the _id clause, this keeps only that ticker's rows that reference
                // a brochure.
                c = qb.query(db, null, Ticker.BROCHURE_ID + " NOT null", null, null, null,
                        Ticker.STATUS + " DESC");
                c.moveToFirst();
                break;
            }
            case TICKER_CHECK: {
                c = getCursorToCheckIfTickerExistsByTickerUri(uri);
                break;
            }
            case BROCHURE_CHECK_IF_EXISTS: {
                String id = uri.getPathSegments().get(2);
                // Integer.valueOf throws NumberFormatException for a digit string beyond the int
                // range, which # still matches.
                c = getCursorToCheckIfBrochureIsInTicker(Integer.valueOf(id));
                break;
            }
            case TICKER_CHECK_BY_NAME: {
                c = getCursorToCheckIfTickerExistsByName(uri, sortOrder);
                break;
            }
        }

        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for unmatched URIs.
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            
            // SEARCH/x deletes every row whose name is x, that is, all page rows of that ticker.
            case TICKER_ITEM:
                String strName = uri.getPathSegments().get(1);
                count = db.delete(TICKER_TABLE_NAME, Ticker.NAME + " = ?",
                        new String[]{strName});
                // Notifies at the base URI, so cursors registered on ticker URIs beneath it hear
                // of the change.
                getContext().getContentResolver().notifyChange(BASE_CONTENT_URI, null);
                break;

            case TICKER_ALL:
                // Through all, rows are deleted by _id, brochure_id and page only when all three
                // are given as query parameters, e.g. all?_id=5&brochure_id=9&page=2; if any one
                // is missing, every row of the table is deleted.
                String ticker_id = uri.getQueryParameter(Ticker.ID);
                String brochure_id = uri.getQueryParameter(Ticker.BROCHURE_ID);
                String page = uri.getQueryParameter(Ticker.PAGE);

                if (ticker_id != null && brochure_id != null && page != null) {
                    count = db.delete(TICKER_TABLE_NAME, Ticker.ID + "=? AND " + Ticker.BROCHURE_ID + "=? AND " + Ticker.PAGE + "=?", new String[]{ticker_id, brochure_id, page});
                } else {
                    count = db.delete(TICKER_TABLE_NAME, null, null);
                }

                break;

            case TICKER_ID_ITEM:
                // From ID/#, so digits only; every row with that _id is deleted.
                String ID = uri.getPathSegments().get(1);
                count = db.delete(TICKER_TABLE_NAME,
                        Ticker.ID + "=" + ID, null);
                getContext().getContentResolver().notifyChange(BASE_CONTENT_URI, null);
                break;
                
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The uri is not consulted; every insert goes to the ticker table. Naming _id as the
        // null-column hack lets an empty ContentValues still insert a row, and a row whose key
        // (_id, brochure_id, page, subject) already exists fails, so insert returns -1.
        long rowId = db.insert(TICKER_TABLE_NAME, Ticker.ID, values);
        Uri returnUri = null;
        if (rowId > 0) {
            // The returned URI carries the ticker _id, which ID/# selects by, not the SQLite row
            // id. A failed insert returns -1, which gives null.
            returnUri = TICKER_ID_CONTENT_URI.buildUpon().appendPath(values.getAsString(Ticker.ID)).build();
        }
        return returnUri;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String strFilter;
        String[] filterArgs;
        // uri, selection and selectionArgs are ignored; the target rows are picked from values
        // itself, which must hold _id. E.g. _id 5 with brochure_id 9 gives "_id=? AND brochure_id
        // = ?" with args 5 and 9, so only that brochure's rows change; without brochure_id every
        // row of ticker 5 is updated. The key values stay in values and are written back
        // unchanged.
        if(values.containsKey(Ticker.BROCHURE_ID)){
            strFilter =Ticker.ID+"=? AND "+Ticker.BROCHURE_ID+" = ?";
            filterArgs = new String[]{values.getAsString(Ticker.ID), String.valueOf(values.getAsInteger(Ticker.BROCHURE_ID))};
        }else{
            strFilter =Ticker.ID+"=?";
            filterArgs = new String[]{values.getAsString(Ticker.ID)};
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        count = db.update(TICKER_TABLE_NAME, values, strFilter, filterArgs);
        
        return count;
    }

    public static UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public static void setUriMatcher(UriMatcher uriMatcher) {
        TickerProvider.uriMatcher = uriMatcher;
    }

    /**
     * These getters let callers build URIs before the provider's onCreate has run in this process;
     * the null check means init runs only until it has first set BASE_CONTENT_URI.
     */
    public static Uri getTickerUri(Context ctx) {
        if (BASE_CONTENT_URI == null) {
            init(ctx);
        }
        return TICKER_CONTENT_URI;
    }

    public static Uri getTickerIdUri(Context ctx) {
        if (BASE_CONTENT_URI == null) {
            init(ctx);
        }
        return TICKER_ID_CONTENT_URI;
    }

    public static Uri getBaseUri(Context ctx) {
        if (BASE_CONTENT_URI == null) {
            init(ctx);
        }
        return BASE_CONTENT_URI;
    }

    public static Uri getCheckUri(Context ctx) {
        if (BASE_CONTENT_URI == null) {
            init(ctx);
        }
        return TICKER_CHECK_CONTENT_URI;
    }

    public static Uri getCheckByNameUri(Context ctx) {
        if (BASE_CONTENT_URI == null) {
            init(ctx);
        }
        return TICKER_CHECK_CONTENT_BY_NAME_URI;
    }

    public static Uri getIsBrochureInTickerUri(Context ctx){
        if (BASE_CONTENT_URI == null) {
            init(ctx);
        }
        return TICKER_CHECK_IF_BROCHURE_IS_IN_TICKER;
    }



    /**
     * Single-instance SQLiteOpenHelper handed out by getHelper, so every provider instance in the
     * process shares one database object.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String TAG = "tickerDatabaseHelper";

        private static DatabaseHelper instance;

        /**
         * synchronized so concurrent first calls create only one instance; the first caller's
         * context is the one kept, and later contexts are ignored.
         */
        public static synchronized DatabaseHelper getHelper(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            return instance;
        }

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file is first created; existing databases get schema changes
         * only through onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTickerTable(db);
            createTickerRecommendTable(db);
        }

        private void createTickerRecommendTable(SQLiteDatabase db){
            StringBuilder strBuild = new StringBuilder();
            // Keyed on (_id, subject), so one ticker id may carry several names; IF NOT EXISTS
            // keeps an existing table and its rows.
            strBuild.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TICKER_RECOMMEND_TABLE_NAME).append(" (")
                    .append(Ticker.ID).append(" INTEGER ,")
                    .append(Ticker.NAME).append(" VARCHAR(255),")
                    .append(Ticker.COUNTRY).append(" VARCHAR(2),")
                    .append("PRIMARY KEY ( ")
                    .append(Ticker.ID).append(",")
                    .append(Ticker.NAME)
                    .append(")")
                    .append(");");
            db.execSQL(strBuild.toString());

        }

        private void createTickerTable(SQLiteDatabase db){
            StringBuilder strBuild = new StringBuilder();
            // The composite key (_id, brochure_id, page, subject) stores one ticker as several
            // rows, one per brochure page; the all-ticker query folds them back into one row per
            // _id.
            strBuild.append("CREATE TABLE IF NOT EXISTS ").append(TICKER_TABLE_NAME).append(" (")
                    .append(Ticker.ID).append(" INTEGER ,")
                    .append(Ticker.BROCHURE_ID).append(" INTEGER ,")
                    .append(Ticker.EMPTY_TICKER_INDICATION).append(" INTEGER,")
                    .append(Ticker.PAGE).append(" INTEGER ,")
                    .append(Ticker.NAME).append(" VARCHAR(255),")
                    .append(Ticker.STATUS).append(" VARCHAR(10),")
                    .append(Ticker.HIGHTLIGHTING).append(" VARCHAR(255),")
                    .append(Ticker.DATE).append(" VARCHAR(255),")
                    .append(Ticker.LAT).append(" NUMERIC,")
                    .append(Ticker.LNG).append(" NUMERIC,")
                    .append(Ticker.PREVIEW_IMAGE_RATIO).append(" NUMERIC,")
                    .append(Ticker.TYPE).append(" VARCHAR(255),")
                    .append(Ticker.ZIP).append(" VARCHAR(255),")
                    .append(Ticker.LOCALITY).append(" VARCHAR(255),")
                    .append(Ticker.DEACTIVATION_LINK).append(" VARCHAR(255),")
                    .append(Ticker.OBJECT_ID).append(" INTEGER,")
                    .append(Ticker.RETAILER_NAME).append(" VARCHAR(255),")
                    .append(Ticker.DISTANCE).append(" VARCHAR(255),")
                    .append(Ticker.RETAILER_LOGO_URL).append(" VARCHAR(255),")
                    .append(Ticker.PREVIEW_URL).append(" VARCHAR(255),")
                    .append(Ticker.PAGE_COUNT).append(" INTEGER,")
                    .append(Ticker.VALID_FROM).append(" DATE,")
                    .append(Ticker.BROCHURE_LAT).append(" NUMERIC,")
                    .append(Ticker.BROCHURE_LNG).append(" NUMERIC,")
                    .append(Ticker.BROCHURE_STORE_ID).append(" INTEGER,")

                    .append(Ticker.VALID_UNTIL).append(" DATE,")
                    .append("PRIMARY KEY ( ")
                    .append(Ticker.ID).append(",")
                    .append(Ticker.BROCHURE_ID).append(",")
                    .append(Ticker.PAGE).append(",")
                    .append(Ticker.NAME)
                    .append(")")
                    .append(");");
            db.execSQL(strBuild.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only the ticker table is dropped; onCreate then recreates it and skips the
            // recommendation table, which still exists, so recommendation rows survive an upgrade
            // while ticker rows are lost.
            db.execSQL("DROP TABLE IF EXISTS " + TICKER_TABLE_NAME);
            onCreate(db);
        }
    }

}
