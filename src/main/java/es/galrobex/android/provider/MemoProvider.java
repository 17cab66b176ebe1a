/*
 * Exposes a SQLite "memos" table through content URIs under a fixed authority, using the table
 * that DatabaseHelper opens. A static UriMatcher maps each path shape to a code, and query and
 * delete turn that code into a row filter. Insert and id-based update also set an AlarmManager
 * alarm that starts MemoService with a fireDate URI, and show a toast. Query adds a computed
 * outOfDate column, filters by the stored country when the caller gives no selection, and by
 * default lists current memos before expired ones. Deleting by age also removes each removed
 * memo's cached preview image.
 */
package es.galrobex.android.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.MemoHelper;
import es.galrobex.android.data.persistence.db.provider.MemoProvider.DatabaseHelper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.presentation.utils.ImageCacheManager;
import es.galrobex.android.service.MemoService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class MemoProvider extends ContentProvider {

    private static final String tag = MemoProvider.class.getSimpleName();

    private DatabaseHelper dbHelper;
    /**
     * Used only by the static matcher and contentUri; insert and update build their URIs from the
     * package name plus ".provider.MemoProvider" instead.
     */
    private static final String AUTHORITY = "es.galrobex.android.provider.MemoProvider";
    private static final String MEMOS_BASE_PATH = "memos";
    private static final String MEMOS_ALL_BROCHURES = MEMOS_BASE_PATH + "/brochures";
    private static final String MEMOS_BASE_PATH_VALID_UNTIL = MEMOS_BASE_PATH + "/validUntil";
    private static final String MEMOS_BASE_PATH_FIRE_DATE = MEMOS_BASE_PATH + "/fireDate";
    private static final String MEMOS_BASE_PATH_DELETE_OLDER_DATE = MEMOS_BASE_PATH + "/deleteOlderDate";
    private static final String MEMOS_BASE_PATH_NEWER_DATE = MEMOS_BASE_PATH + "/newerDays";
    private static final String MEMOS_BASE_PATH_IDS_IN = MEMOS_BASE_PATH + "/idsIn";
    private static final String MEMOS_BASE_PATH_ID = MEMOS_BASE_PATH + "/id";
    private static final int MEMOS_BASE = 0;
    private static final int MEMOS_ALL_BROCHURES_BASE = 1;
    private static final int MEMOS_EXACT_BASE = 2;
    private static final int MEMOS_VALID_UNTIL = 3;
    private static final int MEMOS_ID = 4;
    private static final int MEMOS_FIRE_DATE = 5;
    private static final int MEMOS_DELETE_OLDER_DATE = 6;
    private static final int MEMOS_IDS_IN = 7;
    private static final int MEMOS_NEWER_DATE = 8;

    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);
    private static final Uri memosUri = contentUri.buildUpon().appendPath(MEMOS_BASE_PATH).build();

    /**
     * Each path keeps its id, brochure, page or date value as its third segment (index 2), so
     * "memos/id/12" yields "12" from getPathSegments().get(2).
     */
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH, MEMOS_BASE);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH_ID + "/#", MEMOS_ID);
        uriMatcher.addURI(AUTHORITY, MEMOS_ALL_BROCHURES + "/#", MEMOS_ALL_BROCHURES_BASE);
        // The exact-page shape takes two numeric segments: "memos/brochures/15/3" gives brochureID
        // 15 (index 2) and pageNr 3 (index 3).
        uriMatcher.addURI(AUTHORITY, MEMOS_ALL_BROCHURES + "/#/#", MEMOS_EXACT_BASE);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH_VALID_UNTIL + "/*", MEMOS_VALID_UNTIL);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH_FIRE_DATE + "/*", MEMOS_FIRE_DATE);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH_DELETE_OLDER_DATE + "/*", MEMOS_DELETE_OLDER_DATE);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH_NEWER_DATE + "/*", MEMOS_NEWER_DATE);
        uriMatcher.addURI(AUTHORITY, MEMOS_BASE_PATH_IDS_IN + "/*", MEMOS_IDS_IN);
    }

    /**
     * Query passes this map to SQLiteQueryBuilder, so a requested column must be one of these
     * keys, and a null projection selects every value here, including the computed outOfDate.
     */
    public static HashMap<String, String> projectionMap;

    static {
        projectionMap = new HashMap<>();
        projectionMap.put("_id", "_id");
        projectionMap.put("brochureID", "brochureID");
        projectionMap.put("pageNr", "pageNr");
        projectionMap.put("retailerID", "retailerID");
        projectionMap.put("retailerName", "retailerName");
        projectionMap.put("validFrom", "validFrom");
        projectionMap.put("validUntil", "validUntil");
        projectionMap.put("note", "note");
        projectionMap.put("previewImageUrl", "previewImageUrl");
        projectionMap.put("location", "location");
        projectionMap.put("latitude", "latitude");
        projectionMap.put("longitude", "longitude");
        projectionMap.put("createdAt", "createdAt");
        projectionMap.put("fireDate", "fireDate");
        projectionMap.put("country", "country");
        // The value is a whole expression with its alias, so asking for "outOfDate" returns '1'
        // when validUntil falls before today and '0' otherwise; a memo valid until yesterday gives
        // '1'.
        projectionMap.put("outOfDate", "CASE WHEN DATE(validUntil) < DATE('now') THEN '1' ELSE '0' END  as outOfDate");
    }

    // check if the memos table with its country column exists
    public static boolean isTableReady(SQLiteDatabase db) {
        return tableExists(db);
    }

    private static boolean tableExists(SQLiteDatabase db) {
        boolean tableExists = false;
        if (db != null) {
            try {
                // Selecting the country column makes the statement fail with SQLiteException when
                // the table or that column is absent; the cursor is closed at once because only
                // success matters.
                db.rawQuery("SELECT EXISTS(SELECT country FROM memos);", null).close();
                tableExists = true;
            } catch (SQLiteException e) {
            }
        }
        return tableExists;
    }

    @Override
    public boolean onCreate() {
        // The provider keeps this helper for every later call; each operation asks it for a
        // readable or writable database on demand.
        dbHelper = DatabaseHelper.getHelper(getContext());
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        String id;

        switch (uriMatcher.match(uri)) {
            case MEMOS_BASE:
                // A null selection removes every row.
                rowsDeleted = sqlDB.delete("memos",
                        selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case MEMOS_ID:
                // For "memos/id/12" this is "12", bound as an argument instead of joined into the
                // SQL.
                id = uri.getPathSegments().get(2);

                rowsDeleted = sqlDB.delete("memos", "_id=?",
                        new String[]{id});
                getContext().getContentResolver().notifyChange(uri, null);

                break;

            case MEMOS_IDS_IN:
                String ids = uri.getPathSegments().get(2);
                StringBuilder placeHolders = new StringBuilder();

                // Ids "3,7,9" split into three values, and the loop below builds "?,?,?" so each
                // value binds to its own placeholder.
                String[] idsArray = ids.split(",");
                int size = idsArray.length;

                for (int i = 0; i < size; i++) {
                    placeHolders.append("?");

                    if (i < size - 1) {
                        placeHolders.append(",");
                    }
                }

                String where = "_id IN (" + placeHolders + ")";
                rowsDeleted = sqlDB.delete("memos", where,
                        idsArray);
                getContext().getContentResolver().notifyChange(uri, null);

                break;

            case MEMOS_DELETE_OLDER_DATE:

                String deleteOlderThan = uri.getPathSegments().get(2);

                // With "30" in the path this becomes DATE(validUntil) < DATE('now','-30 days');
                // the escaped modifier is quoted as one SQL string.
                String whereDeleteOlder = "DATE(validUntil)" + " < " + "DATE('now'," + DatabaseUtils.sqlEscapeString("-" + deleteOlderThan + " days") + ")";

                // The same filter is read first so the ids and preview URLs of the rows being
                // removed are still known when their cached images are cleared below.
                Cursor cursor = sqlDB.query("memos", null, whereDeleteOlder, null, null, null, null);
                // fill the cursor before the rows are deleted
                cursor.getCount();
                rowsDeleted = sqlDB.delete("memos", whereDeleteOlder,
                        null);
                getContext().getContentResolver().notifyChange(uri, null);

                // delete cached files after deleting memos
                while (cursor.moveToNext()) {
                    // Remove cached preview image related to this memo
                    String memoId = cursor.getString(cursor.getColumnIndex("_id"));
                    String previewImageUrl = cursor.getString(cursor.getColumnIndex("previewImageUrl"));

                    // Uses the "memo" cache directory and the URL MemoHelper derives from the memo
                    // id and preview URL, so the file removed is the one cached for that memo.
                    ImageCacheManager.deleteFile(ImageCacheManager.getCacheDir(getContext(), "memo"), MemoHelper.getMemoUrl(memoId, previewImageUrl));
                }

                cursor.close();
                break;
            // Unmatched URIs, including brochure and date query paths, delete nothing, send no
            // change notification and return 0.
            default:

        }

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID;
        int uriType = uriMatcher.match(uri);
        Uri retUri = null;

        if (uriType != MEMOS_BASE)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // Create data
        ContentValues newValues = values != null ? new ContentValues(values) : new ContentValues();

        SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
        // Naming brochureID as the null-column hack lets an empty ContentValues still insert a row
        // instead of failing.
        rowID = sqlDb.insert("memos", "brochureID", newValues);

        // A result of -1 throws SQLException.
        if (rowID > 0) {
            Uri baseUri = Uri.parse("content://" + getContext().getPackageName() + ".provider.MemoProvider/memos");
            retUri = baseUri.buildUpon().appendPath("id").build();
            retUri = ContentUris.withAppendedId(retUri, rowID);

            // Built from the stored fireDate; it becomes the data of the alarm intent, so
            // MemoService receives the memos/fireDate/<date> path that query groups by retailer.
            Uri firedateUri = baseUri.buildUpon().appendPath("fireDate").appendPath(newValues.getAsString("fireDate")).build();

            getContext().getContentResolver().notifyChange(retUri, null);

            // Passing false selects the "alarm set" toast rather than the "updated" one.
            scheduleFireDateAlarm(firedateUri, newValues, false);
        } else if (rowID == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        return retUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {

            case MEMOS_BASE:
                break;

            case MEMOS_ID:
                String id = uri.getPathSegments().get(2);
                // The id is the numeric segment matched by "#", so only digits can reach this
                // clause.
                qb.appendWhere("_id = " + id);

                break;

            case MEMOS_ALL_BROCHURES_BASE:
                String brochureId = uri.getPathSegments().get(2);
                qb.appendWhere("brochureID" + " = " + brochureId);

                break;

            case MEMOS_EXACT_BASE:
                brochureId = uri.getPathSegments().get(2);
                String pageNr = uri.getPathSegments().get(3);
                qb.appendWhere("brochureID" + " = " + brochureId);
                // appendWhere concatenates, so the " AND " prefix is needed:
                // "memos/brochures/15/3" yields brochureID = 15 AND pageNr = 3.
                qb.appendWhere(" AND " + "pageNr" + " = " + pageNr);

                break;

            case MEMOS_IDS_IN:
                // One placeholder per comma-separated id; the ids are bound ahead of the
                // selection's own arguments.
                String[] idsIn = uri.getPathSegments().get(2).split(",");
                qb.appendWhere("_id IN (" + TextUtils.join(",", Collections.nCopies(idsIn.length, "?")) + ")");
                ArrayList<String> args = new ArrayList<>(Arrays.asList(idsIn));
                if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
                selectionArgs = args.toArray(new String[0]);
                break;

            case MEMOS_FIRE_DATE:
                String firedate = uri.getPathSegments().get(2);
                // Equality against the escaped segment, so "memos/fireDate/<date>" returns memos
                // whose stored fireDate text matches exactly.
                qb.appendWhere("fireDate" + " == " + DatabaseUtils.sqlEscapeString(firedate));
                break;

            case MEMOS_VALID_UNTIL:
                String validUntil = uri.getPathSegments().get(2);
                // No minus sign is added here: "7" keeps memos valid beyond a week from today, and
                // a negative value such as "-7" looks back.
                qb.appendWhere("DATE(validUntil) > DATE('now'," + DatabaseUtils.sqlEscapeString(validUntil + " days") + ")");
                break;

            case MEMOS_DELETE_OLDER_DATE:

                String deleteOlderThan = uri.getPathSegments().get(2);

                // The same filter delete uses, so a caller can preview which memos an age-based
                // delete would remove.
                qb.appendWhere("DATE( validUntil )" + " < " + "DATE('now'," + DatabaseUtils.sqlEscapeString("-" + deleteOlderThan + " days") + ")");
                break;

            case MEMOS_NEWER_DATE:
                String newestDays = uri.getPathSegments().get(2);
                // "14" keeps memos whose validUntil is on or after the date 14 days ago.
                qb.appendWhere(("DATE( validUntil )" + " >= " + "DATE('now'," + DatabaseUtils.sqlEscapeString("-" + newestDays + " days") + ")"));
                break;
            // Any other code, including no match, applies no URI filter and queries the whole
            // table.
            default:
                break;
        }

        qb.setTables("memos");
        qb.setProjectionMap(projectionMap);
        SQLiteDatabase sqlDb = dbHelper.getReadableDatabase();

        // Fire-date queries return one row per retailer, so several memos of one retailer at the
        // same fire time appear once.
        String groupBy = uriMatcher.match(uri) == MEMOS_FIRE_DATE ? "retailerName" : null;

        String country = CountryUtil.getCountryCode(getContext());

        // The country filter applies only when the caller gives no selection; any caller selection
        // replaces it, and the builder joins it with the URI filter by AND.
        if (TextUtils.isEmpty(selection) && !TextUtils.isEmpty(country)) {
            selection = "country" + " = '" + CountryUtil.getCountryCode(getContext()) + "'";
        }

        // The default order puts '0' (still valid) before '1' (expired), then the newest createdAt
        // first within each group.
        Cursor c = qb.query(sqlDb, projection, selection,
                selectionArgs, groupBy, null, TextUtils.isEmpty(sortOrder)
                        ? "CASE WHEN DATE(validUntil) < DATE('now') THEN '1' ELSE '0' END, createdAt DESC" : sortOrder);

        // Observers of this URI are told when insert, update or delete notify on it or on a URI
        // beneath it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Only id URIs override the caller's selection and reschedule the alarm; other URIs update
        // with the caller's own selection and set no alarm.
        if (uriMatcher.match(uri) == MEMOS_ID) {
            String id = uri.getPathSegments().get(2);

            selection = "_id=?";
            selectionArgs = new String[]{id};

            String firedateUriPath = "content://" + getContext().getPackageName() + ".provider.MemoProvider/memos";
            Uri firedateUri = Uri.parse(firedateUriPath).buildUpon().appendPath("fireDate").appendPath(values.getAsString("fireDate")).build();

            // Runs before the row is written, using only the new values, so the toast shows even
            // if the update then matches no row.
            scheduleFireDateAlarm(firedateUri, values, true);
        }

        SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
        int updatedRows = sqlDb.update("memos", values, selection, selectionArgs);
        // Notifies even when updatedRows is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }

    /**
     * Sets a wake-up alarm for a future fireDate and always shows one toast: "alarm set" or
     * "updated" according to the flag, or an outdated-date message naming the retailer.
     */
    private void scheduleFireDateAlarm(Uri firedateUri, ContentValues values, boolean updated) {
        String fireDate = values.getAsString("fireDate");

        // A null or empty fireDate skips parsing and alarms and goes straight to the plain toast
        // in the last branch.
        if (fireDate != null && fireDate.length() != 0) {
            Calendar now = Calendar.getInstance();

            Calendar alarmCalendar = Calendar.getInstance();

            try {
                // When parsing fails, alarmCalendar keeps the current time, so year, day and hour
                // equal now and the outdated branch is taken.
                alarmCalendar.setTimeInMillis(Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(fireDate).getTime());
            } catch (ParseException e) {
                Calendar.getInstance().getTime();
            }

            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

            int nowYear = now.get(Calendar.YEAR);
            int nowDayOfTheYear = now.get(Calendar.DAY_OF_YEAR);
            int nowHour = now.get(Calendar.HOUR_OF_DAY);

            int alarmYear = alarmCalendar.get(Calendar.YEAR);
            int alarmDayofTheYear = alarmCalendar.get(Calendar.DAY_OF_YEAR);
            int alarmHour = alarmCalendar.get(Calendar.HOUR_OF_DAY);

            String country = values.getAsString("country");

            Intent intent = new Intent(getContext(), MemoService.class);
            intent.setData(firedateUri);
            intent.putExtra("country", country);
            // Intents that differ only in extras resolve to the same PendingIntent, so memos
            // sharing a fireDate share one alarm, and with flags 0 the extras first stored stay in
            // it.
            PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, 0);

            // The comparison works at hour granularity. If it is 14:20 now, a fire time of 14:50
            // today counts as outdated. Any date in a later year is ahead.
            if (alarmYear > nowYear
                    ||
                    (alarmYear == nowYear && alarmDayofTheYear > nowDayOfTheYear)
                    ||
                    (alarmYear == nowYear && alarmDayofTheYear == nowDayOfTheYear && alarmHour > nowHour)) {
                // fire date is later

                long notificationLeadInMillis = 0L;
                // With zero lead-in the alarm fires exactly at fireDate; setting the same
                // PendingIntent again replaces its earlier alarm.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis() - notificationLeadInMillis, pendingIntent);

                if (!updated) {
                    Helper.toast(getContext(), getContext().getString(R.string.memo_alarm_message_short));
                } else {
                    Helper.toast(getContext(), getContext().getString(R.string.memo_update_message_short));
                }
            } else {
                // otherwise the fire date is treated as outdated
                String fireDateAlarmToast = getContext().getString(R.string.memo_alarm_message_short) + "\n" + getContext().getString(R.string.toast_fire_date_old, values.getAsString("retailerName"));
                // The "alarm" message is used here even on update, followed by the outdated-date
                // text formatted with the memo's retailerName.
                Helper.toast(getContext(), fireDateAlarmToast);
            }
        } else {
            // fire date is empty
            if (!updated) {
                Helper.toast(getContext(), getContext().getString(R.string.memo_alarm_message_short));
            } else {
                Helper.toast(getContext(), getContext().getString(R.string.memo_update_message_short));
            }
        }
    }
}
