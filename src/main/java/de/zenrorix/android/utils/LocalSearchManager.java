package de.zenrorix.android.utils;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.zenrorix.android.provider.SearchProvider;

/**
 * Tells whether a search text names a retailer, from the store suggestions of the SearchProvider.
 */
public class LocalSearchManager {

    /**
     * The id of the retailer whose name the query is (ignoring case), or null when no store
     * suggestion has that name. Asks the server: call it off the main thread.
     */
    public static Integer getRetailerIdIfAddingRetailer(Context context, String query) {
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".provider.SearchProvider/"
                + SearchProvider.STORE_SEARCH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{query}, null);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                if (query.equalsIgnoreCase(name)) {
                    return cursor.getInt(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
