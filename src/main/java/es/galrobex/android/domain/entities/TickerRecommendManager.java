package es.galrobex.android.domain.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import es.galrobex.android.data.persistence.db.provider.TickerProvider;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;

import java.util.Locale;

/**
 * Class having functions to add search to Ticker recommendation.
 */
public abstract class TickerRecommendManager {

    /**
     * Adds a recommend alert for the search if it was logged before and is not stored yet.
     *
     * @param context Context.
     * @param search  Search done last.
     */
    public static void checkSearchRecommendAlert(Context context, String search) {
        // Only searches already logged as keys in the "searchNameLogKey" preferences get an alert;
        // a null context does nothing.
        if (context != null && context.getSharedPreferences("searchNameLogKey", Context.MODE_PRIVATE).getAll().containsKey(search)) {
            // Checked here and again inside insertRecommendAlert, so an existing (subject,
            // country) row is never duplicated.
            if (!isRecommendAlertAdded(context, search)) {
                insertRecommendAlert(context, search);
            }
        }
    }

    /**
     * Deletes from local db the recommended product alert for given search and country.
     *
     * @param context Context.
     * @param search  Search done last.
     */
    public static void deleteRecommendAlert(Context context, String search) {
        if (context != null && search != null && !search.isEmpty()) {
            if (isRecommendAlertAdded(context, search)) {

                // The country is upper-cased with the default locale, the same way in every
                // method, so stored and queried values compare equal.
                String paisSelected = CountryUtil.getCountryPath(context).toUpperCase(Locale.getDefault());
                if (paisSelected != null && !paisSelected.isEmpty()) {
                    SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    String tableName = "ticker_recommend_data";
                    String selection = "subject = ? AND country = ?";
                    String[] selectionArgs = {search, paisSelected};
                    // Removes every row matching this search and country; rows for other countries
                    // stay.
                    db.delete(tableName, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Returns the cursor containing the relevant data.
     *
     * @param context Context.
     * @param search  Search done last.
     * @return The cursor with the ticker recommend data.
     */
    public static Cursor getRecommendAlertCursor(Context context, String search) {
        // The caller owns the returned cursor and must close it.
        String paisSelected = CountryUtil.getCountryPath(context).toUpperCase(Locale.getDefault());
        SQLiteDatabase db = TickerProvider.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("ticker_recommend_data");
        return queryBuilder.query(db, null,
                "subject=? AND country=?",
                new String[]{search, paisSelected}, null, null, null);
    }

    /**
     * Insert into the local db the product alert.
     *
     * @param context Context.
     * @param search  Search done last.
     */
    public static void insertRecommendAlert(Context context, String search) {
        if (!isRecommendAlertAdded(context, search)) {
            String paisSelected = CountryUtil.getCountryPath(context).toUpperCase(Locale.getDefault());
            SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("subject", search);
            values.put("country", paisSelected);
            // An SQLException skips setTransactionSuccessful, so endTransaction in finally rolls
            // the insert back and the failure is dropped silently.
            try {
                db.beginTransaction();
                db.insertOrThrow("ticker_recommend_data", "_id", values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // insertion failures are ignored
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true if there is a recommended product alert for given search and country.
     *
     * @param context Context.
     * @param search  Search done last.
     * @return true if there is a recommended product alert for given search and country.
     */
    private static boolean isRecommendAlertAdded(Context context, String search) {
        // Reports false while TickerProvider.dbHelper is not set.
        if (TickerProvider.dbHelper != null) {
            String paisSelected = CountryUtil.getCountryPath(context).toUpperCase(Locale.getDefault());
            SQLiteDatabase db = TickerProvider.dbHelper.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("ticker_recommend_data");
            Cursor cursor = queryBuilder.query(db, null,
                    "subject=? AND country=?",
                    new String[]{search, paisSelected}, null, null, null);
            // Any matching row counts; the cursor is closed before returning.
            boolean isDataInDB = cursor.moveToFirst();
            cursor.close();
            return isDataInDB;
        }
        return false;
    }

    /**
     * Toggles the state of the ticker recommend alert.
     *
     * @param context Context.
     * @param added Boolean stating whether the alter was already added.
     * @param search Search done last.
     */
    public static void toggleAlertRecommendInDB(Context context, boolean added, String search) {

        // added true means the alert exists and is removed; false inserts it if absent.
        if (added) {
            deleteRecommendAlert(context, search);
        }
        else {
            insertRecommendAlert(context, search);
        }
    }

}
