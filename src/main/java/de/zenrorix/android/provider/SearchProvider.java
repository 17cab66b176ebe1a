/*
 * Serves search suggestions to the Android search framework by sending the typed text to a remote
 * suggestion endpoint and turning the JSON reply into in-memory cursors. onCreate stores the
 * context and builds the URI matcher. query inserts the current search type from HomeActivity into
 * the incoming URI, matches it to one of three suggestion kinds and hands the text to that kind's
 * cursor builder. Each builder gets its JSON array through getSuggestionArray and maps each
 * element to one row. Insert, update and delete change nothing.
 */
package de.zenrorix.android.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProvider extends ContentProvider {

    /**
     * Appended to the app's package name to form the authority, so the authority follows whatever
     * package the app is built under.
     */
    private static final String PACKAGE_EXTENSION = ".provider.SearchProvider";
    public static final String LOCATION_SEARCH = "location_search";
    public static final String PRODUCT_SEARCH = "product_search";
    public static final String STORE_SEARCH = "store_search";
    public static final String LOCATION_SEARCH_API = "localities";
    public static final String PRODUCT_SEARCH_API = "products";
    public static final String STORE_SEARCH_API = "retailers";
    public static final String LOCATION_SEARCH_SUGGEST_API = "localizationSuggest";
    public static final String PRODUCT_SEARCH_SUGGEST_API = "productSearchSuggest";
    public static final String STORE_SEARCH_SUGGEST_API = "storeSearchSuggest";

    private static final int LOCATION_SEARCH_ID = 0;
    private static final int PRODUCT_SEARCH_ID = 1;
    private static final int STORE_SEARCH_ID = 2;
    public static final int SEARCH_THRESHOLD = 1;
    public static final int QUERY_LIMIT = 20;
    public static String AUTHORITY = "";

    /**
     * Columns for location and store rows; the fourth holds extra intent data, so every row added
     * with these columns must supply four values in this order.
     */
    private static final String[] CURSOR_COLUMS_EXTRA = new String[]{
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};

    private static final String[] CURSOR_COLUMS = new String[]{
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    private static final String TAG = "SearchProvider";
    private static UriMatcher sURIMatcher;
    private static Context mContext;

    /**
     * Reads mContext, so it must run after onCreate has stored the context; it also sets AUTHORITY
     * as a side effect. Each pattern ends in search_suggest_query, the path the search framework
     * appends, after the search-type segment that addSuggestionPath inserts.
     */
    public static UriMatcher buildUriMatcher() {
        AUTHORITY = mContext.getPackageName() + PACKAGE_EXTENSION;
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(AUTHORITY, LOCATION_SEARCH + "/search_suggest_query", LOCATION_SEARCH_ID);
        matcher.addURI(AUTHORITY, PRODUCT_SEARCH + "/search_suggest_query", PRODUCT_SEARCH_ID);
        matcher.addURI(AUTHORITY, STORE_SEARCH + "/search_suggest_query", STORE_SEARCH_ID);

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
        // Must come before buildUriMatcher, which reads mContext.
        mContext = getContext();
        sURIMatcher = buildUriMatcher();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor value = null;

        // The framework's URI carries no search type, so it is inserted before matching; without
        // it none of the three patterns would match.
        uri = addSuggestionPath(uri);

        // The typed text arrives as the first selection argument; with SEARCH_THRESHOLD at 1, any
        // non-empty text starts a fetch, and null or empty text returns null, so no suggestions
        // show.
        if (selectionArgs != null && selectionArgs[0].length() >= SEARCH_THRESHOLD) {
            try {
                // A URI that matches none of the three cases leaves the result null.
                switch (getURIMatcher().match(uri)) {

                    case LOCATION_SEARCH_ID:
                        value = getLocationSearchCursor(selectionArgs[0]);
                        break;

                    case PRODUCT_SEARCH_ID:
                        value = getProductSearchCursor(selectionArgs[0]);
                        break;

                    case STORE_SEARCH_ID:
                        value = getStoreSearchCursor(selectionArgs[0]);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    private Cursor getLocationSearchCursor(String query) throws JSONException, HttpException {
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMS_EXTRA);
        JSONArray suggestionsArray = getSuggestionArray(query, LOCATION_SEARCH_API, LOCATION_SEARCH_SUGGEST_API);

        for (int position = 0, length = suggestionsArray.length(); position < length; position++) {
            String text = suggestionsArray.getJSONObject(position).getString("representation");
            // Latitude and longitude are joined with '&' as the extra data, e.g. lat 52.5 and lng
            // 13.4 give "52.5&13.4"; the shown text also serves as intent data.
            String extraData = suggestionsArray.getJSONObject(position).getString("lat") + "&" + suggestionsArray.getJSONObject(position).getString("lng");

            // The row's position doubles as its _id, so ids run from 0 to length-1 and are unique
            // only within this cursor.
            cursor.addRow(new Object[]{position, text, text, extraData});
        }

        return cursor;
    }

    private Cursor getProductSearchCursor(String query) throws HttpException, JSONException {
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMS);
        JSONArray suggestionsArray = getSuggestionArray(query, PRODUCT_SEARCH_API, PRODUCT_SEARCH_SUGGEST_API);

        for (int position = 0, length = suggestionsArray.length(); position < length; position++) {
            // Product replies are a plain array of strings, so each element is both the shown text
            // and the intent data.
            String text = suggestionsArray.getString(position);
            cursor.addRow(new Object[]{position, text, text});
        }

        return cursor;
    }

    private Cursor getStoreSearchCursor(String query) throws HttpException, JSONException {
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMS_EXTRA);
        JSONArray suggestionsArray = getSuggestionArray(query, STORE_SEARCH_API, STORE_SEARCH_SUGGEST_API);

        for (int position = 0, length = suggestionsArray.length(); position < length; position++) {
            int id = suggestionsArray.getJSONObject(position).getInt("id");
            String text = suggestionsArray.getJSONObject(position).getString("name");

            // The intent data is the store's numeric id and the extra data its name, so a chosen
            // suggestion carries the store's id.
            cursor.addRow(new Object[]{position, text, id, text});
        }

        return cursor;
    }

    /**
     * Requests the endpoint named by urlSuggestRequest, with the term, location and distance
     * chained on by UrlBuilder, and returns the array stored under urlRequest in the reply; a
     * product search, for example, reads the "products" array. A missing key throws JSONException,
     * which query catches.
     */
    private JSONArray getSuggestionArray(String term, String urlRequest, String urlSuggestRequest) throws HttpException, JSONException {
        UrlBuilder urlBuilder = new UrlBuilder(urlSuggestRequest);
        urlBuilder.query(term).location().distance();
        JSONObject response = WebHelper.getHttpJson(urlBuilder.buildUrl(getContext()));

        return response.getJSONArray(urlRequest);
    }

    public static UriMatcher getURIMatcher() {
        return sURIMatcher;
    }

    public static void setURIMatcher(UriMatcher sURIMatcher) {
        SearchProvider.sURIMatcher = sURIMatcher;
    }

    // Inserts the current search type as a path segment before the last one
    private Uri addSuggestionPath(Uri uri) {
        String baseUri = uri.toString();
        int lastIndex = baseUri.lastIndexOf("/");
        String start = baseUri.substring(0, lastIndex + 1);
        String end = baseUri.substring(lastIndex, baseUri.length());
        String search = start + HomeActivity.SEARCH_TYPE + end;
        return Uri.parse(search);
    }

}
