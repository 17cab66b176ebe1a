/*
 * Keeps a per-country list of recommended alert names in the "ticker_recommend_data" table, using
 * TickerProvider's database helper directly. Each row pairs a subject with the country path from
 * CountryManager, upper-cased with the default locale. Every lookup, insert and delete filters on
 * both values, so a name stored for one country is invisible under another.
 */
package de.zenrorix.android.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import de.zenrorix.android.provider.TickerProvider;
import de.zenrorix.android.utils.CountryManager;

import java.util.Locale;
import java.util.Map;

public abstract class TickerRecommendManager {
    
    /**
     * The opposite action is taken: a name already in a ticker is removed from recommendations,
     * and one not in a ticker is added.
     */
    public static void toggleAlertRecommendInDB(Context context, boolean isInTicker, String name) {
        if (isInTicker) {
            deleteRecommendAlert(context, name);
        } else {
            insertRecommendAlert(context, name);
        }
    }

    private static boolean isRecommendAlertAdded(Context context, String name) {
        String locale = CountryManager.getCountryPath(context).toUpperCase(Locale.getDefault());

        SQLiteDatabase db = TickerProvider.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("ticker_recommend_data");
        Cursor c = qb.query(db, null, "subject=? AND country=?", new String[] { name, locale }, null, null, null);

        // True when at least one row matches.
        boolean isAdded = c.moveToFirst();

        c.close();
        return isAdded;
    }

    public static void checkSearchRecommendAlert(Context context, String name) {
        if (context != null) {
            SharedPreferences alertPrefs = context.getSharedPreferences("searchNameLogKey", Context.MODE_PRIVATE);

            // Only the presence of the name as a key is checked; the stored values are not read.
            Map<String, Integer> searchAlerts = (Map<String, Integer>) alertPrefs.getAll();
            if (searchAlerts.containsKey(name) && !isRecommendAlertAdded(context, name)) {
                insertRecommendAlert(context, name);
            }
        }
    }

    public static void deleteRecommendAlert(Context context, String name) {
        // Does nothing for a null context or a null or empty name, and also when the country path
        // is empty.
        if (context != null && name != null && !name.isEmpty()) {
            if (isRecommendAlertAdded(context, name)) {
                String locale = CountryManager.getCountryPath(context).toUpperCase(Locale.getDefault());
                if (locale == null || locale.isEmpty()) {
                    return;
                }
                SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
                // The single delete runs inside a transaction marked successful, so it commits at
                // endTransaction.
                db.beginTransaction();
                
                db.delete("ticker_recommend_data", "subject = ? AND country = ?", new String[] { name, locale });
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    public static void insertRecommendAlert(Context context, String name) {
        // The existence check keeps duplicates out. If insertOrThrow fails, the error is swallowed
        // and endTransaction rolls back because the transaction was never marked successful.
        if (!isRecommendAlertAdded(context, name)) {
            String locale = CountryManager.getCountryPath(context).toUpperCase(Locale.getDefault());
            SQLiteDatabase db = TickerProvider.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("subject", name);
            values.put("country", locale);
            try {
                db.beginTransaction();
                db.insertOrThrow("ticker_recommend_data", "_id", values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // insert failed, ignore
            } finally {
                db.endTransaction();
            }
        }
    }

    public static Cursor getRecommendAlertCursor(Context context, String recommendName) {
        // The caller must close the returned cursor.
        String locale = CountryManager.getCountryPath(context).toUpperCase(Locale.getDefault());

        SQLiteDatabase db = TickerProvider.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("ticker_recommend_data");
        return qb.query(db, null, "subject=? AND country=?", new String[] { recommendName, locale }, null, null, null);
    }
}
