/*
 * Supplies search suggestions for products, locations and stores by calling a remote JSON API and
 * turning each result into a row of an in-memory cursor. There are two entry points. The framework
 * calls query(), which inserts the current search type from HomeActivity into the URI and matches
 * it with the UriMatcher. getSearchCursor runs the same lookups on an AsyncTask and passes the
 * cursor to a SearchListener. The context and the matcher are static and are set by onCreate or
 * getSearchCursor. buildUriMatcher reads the package name from that context, so the context has to
 * be set first. Lookup errors are caught and produce a null cursor.
 */
package es.galrobex.android.data.persistence.db.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.UrlBuilder;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;

/**
 * Content Provider para las sugerencias en las búsquedas.
 *
 */
public class SearchProvider extends ContentProvider {
	/*-------------------------
		 MEMBERS
	  -------------------------- */
	private static final String TAG = "SearchProvider";

	/**
	 * Minimum query length; with 1, any non-empty text starts a lookup.
	 */
	public static final int SEARCH_THRESHOLD = 1;

	public static String SEARCH_TYPE = "SEARCH_TYPE";
	public static String SEARCH_OBJECT_ID = "SEARCH_OBJECT_ID";

	/**
	 * Stays empty until buildUriMatcher sets it.
	 */
	public static String AUTHORITY = "";
	public static final String PRODUCT_SEARCH = "product_search";
	public static final String LOCATION_SEARCH = "location_search";
	public static final String STORE_SEARCH = "store_search";

	/* SEARCH URIs */
	public static final int PRODUCT_SEARCH_ID = 1;
	/**
	 * These ids serve both as UriMatcher codes in query() and as the searchType argument of
	 * getSearchCursor.
	 */
	public static final int LOCATION_SEARCH_ID = 0;
	public static final int STORE_SEARCH_ID = 2;

	/* SEARCH API PATH */
	private static final String PACKAGE_EXTENSION = ".data.persistence.db.provider.SearchProvider";
	/**
	 * Each pair holds two values: the first names the JSON array read from the response, and the
	 * second names the API passed to UrlBuilder.
	 */
	public static final String LOCATION_SEARCH_API = "localities";
	public static final String LOCATION_SEARCH_SUGGEST_API = "localizationSuggest";
	public static final String STORE_SEARCH_API = "retailers";
	public static final String STORE_SEARCH_SUGGEST_API = "storeSearchSuggest";
	public static final String PRODUCT_SEARCH_API = "products";
	public static final String PRODUCT_SEARCH_SUGGEST_API = "productSearchSuggestV2";

	/**
	 * Row layout shared by all three cursor builders: row index, text shown, intent data and
	 * intent extra data.
	 */
	private static final String[] CURSOR_COLUMS_EXTRA = new String[] {
		BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA,
		SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
	};

	private static Context mContext;
	private static UriMatcher sURIMatcher;
	/**
	 * Holds the last started task so that cancelSearchTask can stop it. Starting a new search
	 * replaces this reference without cancelling the previous task.
	 */
	private AsyncTask<Void, Void, Cursor> mSearchTask;


	/*-------------------------
	   SEARCH SUGGESTIONS LISTENER
	-------------------------- */
	public interface SearchListener{
		/**
		 * Called on the UI thread with a non-null cursor once a task finishes without being
		 * cancelled.
		 */
		void publishSearchResult(Cursor cursor);
		void cancelSearchState();
	}


	/*-------------------------
			METHDOS
	  -------------------------- */

	/**
	 * @return SearchProvider UriMatcher
	 */
	public static UriMatcher getURIMatcher() {
		// Returns null until buildUriMatcher has run through onCreate or getSearchCursor.
		return sURIMatcher;
	}

	/**
	 * Registra todas las URI posibles con respecto al proveedor.
	 */
	public static UriMatcher buildUriMatcher() {
		// Every ".debug" is removed so debug and release builds share one authority. For example,
		// es.galrobex.android.debug gives
		// es.galrobex.android.data.persistence.db.provider.SearchProvider.
		AUTHORITY = mContext.getPackageName().replace(".debug", "") + PACKAGE_EXTENSION;
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Matches URIs of the form authority/location_search/search_suggest_query to 0; the two
		// entries below do the same for products (1) and stores (2).
		matcher.addURI(
				AUTHORITY,
				LOCATION_SEARCH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY,
				LOCATION_SEARCH_ID);
		matcher.addURI(
				AUTHORITY,
				PRODUCT_SEARCH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY,
				PRODUCT_SEARCH_ID);
		matcher.addURI(
				AUTHORITY,
				STORE_SEARCH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY,
				STORE_SEARCH_ID);

		return matcher;
	}

	public void cancelSearchTask() {
		if (mSearchTask!=null){
			// After cancel, onPostExecute is not called, so the listener gets no result.
			mSearchTask.cancel(true);
		}
	}

	public void getSearchCursor(final Context context, final int searchType, final String query, final SearchListener listener){
		// Overwrites the static context and matcher shared by all instances.
		mContext = context;
		sURIMatcher = buildUriMatcher();
		mSearchTask = new AsyncTask<Void, Void, Cursor>() {
			public Cursor queryCursor(){
				Cursor cursor = null;

				try{
					// An unknown searchType, or any exception during the lookup, leaves the cursor
					// null, and onPostExecute then skips the listener.
					switch (searchType) {
						case LOCATION_SEARCH_ID:
							cursor = queryLocationSuggestions(SearchProvider.this, query);
							break;
						case PRODUCT_SEARCH_ID:
							cursor = queryProductSuggestions(SearchProvider.this, query);
							break;
						case STORE_SEARCH_ID:
							cursor = queryStoreSuggestions(SearchProvider.this, query);
							break;
					}
				} catch (Exception e) {
				}

				return cursor;
			}

			@Override
			protected Cursor doInBackground(Void... params) {
				return queryCursor();
			}

			@Override
			protected void onPostExecute(Cursor result) {
				if (result!=null && listener!=null && !isCancelled()){
					listener.publishSearchResult(result);
				}
				super.onPostExecute(result);
			}
		};

		try {
			// Runs on the shared thread pool rather than the serial default executor. If the pool
			// rejects the task, the search is dropped silently.
			mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException e) {
		}
	}


	@Override
	public boolean onCreate() {
		mContext = getContext();
		sURIMatcher = buildUriMatcher();
		return true;
	}

	/**
	 * No-argument constructor used when the framework creates the provider.
	 */
	public SearchProvider() {
	}

	/**
	 * Sets only the context; the matcher is built later by getSearchCursor.
	 */
	public SearchProvider(Context context) {
		mContext = context;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		uri = addSuggestionPath(uri);

		// selectionArgs[0] holds the typed text; null arguments or text shorter than the threshold
		// return a null cursor.
		if (selectionArgs != null && selectionArgs[0].length() >= SEARCH_THRESHOLD) {
			try {
				switch (getURIMatcher().match(uri)) {
					case PRODUCT_SEARCH_ID:
						cursor = getProductSearchCursor(selectionArgs[0]);
						break;
					case LOCATION_SEARCH_ID:
						cursor = getLocationSearchCursor(selectionArgs[0]);
						break;
					case STORE_SEARCH_ID:
						cursor = getStoreSearchCursor(selectionArgs[0]);
						break;
				}
			} catch (Exception e) {
			}
		}

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private Uri addSuggestionPath(Uri uri){
		String uriString = uri.toString();
		int pathIndex = uriString.lastIndexOf("/");
		String pathSegment = uriString.substring(0,pathIndex + 1);
		String queryString = uriString.substring(pathIndex);
		String newUriString = new StringBuilder(pathSegment).append(HomeActivity.getSEARCH_TYPE()).append(queryString).toString();
		uri = Uri.parse(newUriString);

		return uri;
	}

	/**
	 * Static entry points that the AsyncTask in getSearchCursor calls with the provider instance.
	 */
	public static Cursor queryProductSuggestions(SearchProvider provider, String query) throws Exception {
		return provider.getProductSearchCursor(query);
	}

	private Cursor getProductSearchCursor(String query) throws Exception{
		MatrixCursor matrixCursor = new MatrixCursor(CURSOR_COLUMS_EXTRA);

		JSONArray searchJson = getSuggestionArray(query, PRODUCT_SEARCH_API, PRODUCT_SEARCH_SUGGEST_API);
		int searchSize = searchJson.length();

		for (int i = 0; i < searchSize; i++) {
			// Each element is an array of suggestion text, category and an integer type. The
			// category fills the intent data column and the type fills the extra data column.
			JSONArray jsonArray = searchJson.getJSONArray(i);
			String productSuggestion = jsonArray.getString(0);
			String productCategory = jsonArray.getString(1);
			Integer productType = jsonArray.getInt(2);

			matrixCursor.addRow(new Object[] {
					i,
					productSuggestion,
					productCategory,
					productType
			});
		}

		return matrixCursor;
	}

	public static Cursor queryLocationSuggestions(SearchProvider provider, String query) throws Exception {
		return provider.getLocationSearchCursor(query);
	}

	private Cursor getLocationSearchCursor(String query) throws Exception{
		MatrixCursor matrixCursor = new MatrixCursor(CURSOR_COLUMS_EXTRA);

		JSONArray searchJson = getSuggestionArray(query, LOCATION_SEARCH_API, LOCATION_SEARCH_SUGGEST_API);
		int searchSize = searchJson.length();

		for (int i = 0; i < searchSize; i++) {

			// Each element is an object. Its representation is used as both display text and
			// intent data, and lat and lng are joined with an ampersand, so 40.4 and -3.7 give
			// 40.4&-3.7.
			String localization = searchJson.getJSONObject(i).getString("representation");
			String lat = searchJson.getJSONObject(i).getString("lat");
			String lng = searchJson.getJSONObject(i).getString("lng");
			String coord =  lat + "&" + lng;

			matrixCursor.addRow(new Object[] {
					i,
					localization,
					localization,
					coord
			});

		}

		return matrixCursor;
	}

	public static Cursor queryStoreSuggestions(SearchProvider provider, String query) throws Exception {
		return provider.getStoreSearchCursor(query);
	}

	private Cursor getStoreSearchCursor(String query) throws Exception{
		MatrixCursor matrixCursor = new MatrixCursor(CURSOR_COLUMS_EXTRA);

		JSONArray searchJson = getSuggestionArray(query, STORE_SEARCH_API, STORE_SEARCH_SUGGEST_API);
		int searchSize = searchJson.length();

		for (int i = 0; i < searchSize; i++) {
			// The store id becomes the intent data, and the name is used both as display text and
			// as extra data.
			String storeId = searchJson.getJSONObject(i).getString("id");
			String storeName = searchJson.getJSONObject(i).getString("name");

			matrixCursor.addRow(new Object[] {
					i,
					storeName,
					storeId,
					storeName
			});
		}

		return matrixCursor;
	}

	private JSONArray getSuggestionArray(String query, String key, String api) throws Exception {
		// Builds the URL from the API name with query, location and distance parameters, fetches
		// the JSON, and returns the array under the key. A missing key throws, and callers catch
		// it.
		UrlBuilder builder = new UrlBuilder(mContext, api);
		builder.query(query)
				.location()
				.distance();
		return WebHelper.getHttpJson(builder.buildUrl()).getJSONArray(key);
	}

	/**
	 * Suggestions are read-only, so delete and update always report 0 rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
