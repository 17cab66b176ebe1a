/*
 * Serves search suggestions for three kinds of search (places, products, stores) by fetching JSON
 * from a web API and copying it into MatrixCursors with the SearchManager suggestion columns.
 * Query rewrites the incoming URI by inserting HomeActivity.currentTarget before its last segment,
 * so that static field picks which search runs. The context and UriMatcher are static and shared:
 * onCreate sets them, the Context constructor sets the context, and executeSearch sets both before
 * starting a SearchTask. Insert, update and delete do nothing.
 */
package es.galrobex.android.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.BaseColumns;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.presentation.utils.UrlBuilder;
import es.galrobex.android.ui.activities.HomeActivity;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SearchListener;
import unnamed.SearchTask;

public class SearchProvider extends ContentProvider {
    /**
     * Read by buildUriMatcher and fetchSuggestions; whichever of onCreate, the constructor or
     * executeSearch ran last decides which context they use.
     */
    private static Context context;
    private static UriMatcher uriMatcher;
    public AsyncTask<Void, Void, Cursor> searchTask;
    /**
     * Stays empty until buildUriMatcher runs, then holds the package name plus
     * ".provider.SearchProvider".
     */
    public static String authority = "";
    public static String searchTypeKey = "SEARCH_TYPE";
    public static String searchObjectIdKey = "SEARCH_OBJECT_ID";

    /**
     * Every suggestion row fills these four columns in this order: row index, display text, intent
     * data and intent extra data.
     */
    private static final String[] columns = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };

    /**
     * The three public search methods fetch over the network on the calling thread and pass on any
     * fetch or JSON error; the static context must already be set.
     */
    public static Cursor searchLocalities(String searchTerm) throws Exception {
        return queryLocalities(searchTerm);
    }

    public static Cursor searchProducts(String searchTerm) throws Exception {
        return queryProducts(searchTerm);
    }

    public static Cursor searchStores(String searchTerm) throws Exception {
        return queryStores(searchTerm);
    }

    public SearchProvider() {
    }

    /**
     * Lets callers use the static search methods without the provider's onCreate having run.
     */
    public SearchProvider(Context context) {
        SearchProvider.context = context;
    }

    private static UriMatcher buildUriMatcher() {
        authority = context.getPackageName() + ".provider.SearchProvider";

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Codes 0, 1 and 2 match only after query has inserted the target segment, such as
        // "product_search/search_suggest_query".
        matcher.addURI(authority, "location_search" + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, 0);
        matcher.addURI(authority, "product_search" + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, 1);
        matcher.addURI(authority, "store_search" + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, 2);
        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        uriMatcher = buildUriMatcher();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;

        // A target other than the three prefixes the matcher knows matches no case, and query
        // returns null.
        String currentTarget = HomeActivity.currentTarget;

        // Insert the current target before the last path segment
        String uriStr = uri.toString();
        int loc = uriStr.lastIndexOf("/");
        String uriStrBegin = uriStr.substring(0, loc + 1);
        String uriStrEnd = uriStr.substring(loc, uriStr.length());

        uriStr = uriStrBegin + currentTarget + uriStrEnd;

        uri = Uri.parse(uriStr);

        /***
         *
         * Suggested nodes:
         *
         * 1. location_search/search_suggest_query
         * 2. product_search/search_suggest_query
         * 3. store_search/search_suggest_query
         *
         */

        if (selectionArgs != null && selectionArgs[0].length() > 0) {
            // The term is selectionArgs[0]; a null array or empty term skips the search, and any
            // fetch or parse failure is swallowed, so both return a null cursor.
            try {
                switch (uriMatcher.match(uri)) {
                    case 0:

                        c = queryLocalities(selectionArgs[0]);
                        break;

                    case 1:

                        c = queryProducts(selectionArgs[0]);
                        break;

                    case 2:

                        c = queryStores(selectionArgs[0]);
                        break;

                }
            } catch (Exception e) {
            }
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * @param searchTerm
     * @return Cursor with suggestions
     * @throws Exception
     */
    private static Cursor queryLocalities(final String searchTerm) throws Exception {
        // Each locality becomes a row whose text and intent data are its "representation" and
        // whose extra data is "lat&lng", e.g. 40.41 and -3.70 give "40.41&-3.70".
        MatrixCursor cursor = new MatrixCursor(columns);

        JSONArray localities = fetchSuggestions(searchTerm, "localities", "localizationSuggest");

        int len = localities.length();

        for (int i = 0; i < len; i++) {
            String locationName = localities.getJSONObject(i).getString("representation");
            String coordinates = localities.getJSONObject(i).getString("lat") + "&" + localities.getJSONObject(i).getString("lng");
            cursor.addRow(new Object[]{i, locationName, locationName, coordinates});
        }

        return cursor;
    }

    private static Cursor queryProducts(final String searchTerm) throws Exception {
        MatrixCursor cursor = new MatrixCursor(columns);

        // Each product is a JSON array [id, name, count]; ["123", "milk", 4] at index 0 gives the
        // row {0, "123", "milk", 4}, so the id is the display text and the name the intent data.
        JSONArray products = fetchSuggestions(searchTerm, "products", "productSearchSuggestV2");

        int len = products.length();

        for (int i = 0; i < len; i++) {
            JSONArray productData = products.getJSONArray(i);

            String id = productData.getString(0);
            String name = productData.getString(1);
            Integer brochureCount = productData.getInt(2);

            cursor.addRow(new Object[]{i, id, name, brochureCount});
        }

        return cursor;
    }

    /**
     * Constructs and executes a search task.
     */
    public final void executeSearch(Context context, int taskType, String url, SearchListener associationResult) {
        SearchProvider.context = context;
        SearchProvider.uriMatcher = buildUriMatcher();

        searchTask = new SearchTask(this, taskType, url, associationResult);

        // From Honeycomb on, run on the thread pool executor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                // do nothing
            }
        } else {
            searchTask.execute();
        }
    }

    private static Cursor queryStores(final String searchTerm) throws Exception {
        MatrixCursor cursor = new MatrixCursor(columns);

        JSONArray retailersArray = fetchSuggestions(searchTerm, "retailers", "storeSearchSuggest");

        int len = retailersArray.length();

        for (int i = 0; i < len; i++) {
            String storeId = retailersArray.getJSONObject(i).getString("id");
            String storeName = retailersArray.getJSONObject(i).getString("name");
            // Store rows show the name as text, carry the store id as intent data and repeat the
            // name as extra data.
            cursor.addRow(new Object[]{i, storeName, storeId, storeName});
        }

        return cursor;
    }

    /**
     * Builds the URL for the named API from the term with "device=android", fetches it and returns
     * the array under the given key; a missing key or non-JSON reply throws JSONException.
     */
    private static JSONArray fetchSuggestions(String searchTerm, String key, String api) throws Exception {
        UrlBuilder request = new UrlBuilder(context, api);

        request.query(searchTerm).param("device", "android");

        String requestResponse = WebHelper.getHttp(request.buildUrl());

        JSONObject queryObj = new JSONObject(requestResponse);
        JSONArray queryArray = queryObj.getJSONArray(key);

        return queryArray;
    }
}
