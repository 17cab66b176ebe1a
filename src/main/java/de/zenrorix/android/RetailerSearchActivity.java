/*
 * Lists the stores of one retailer. onCreate passes the launch intent to onNewIntent, which runs
 * StoresDownloader in the background. There getStores resolves a retailer id, either the first
 * match of a name search or a numeric id in a view intent's data, and loads up to LIMIT_STORES
 * stores near the user. onPostExecute hands the result to setStores, which shows either the list
 * or an empty message. Tapping a row opens StoreDetailActivity for that store.
 */
package de.zenrorix.android;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.zenrorix.android.adapter.StoresAdapter;
import de.zenrorix.android.behaviour.BaseListActivity;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class collects the stores for the searched retailer
 */
public class RetailerSearchActivity extends BaseListActivity {

    private static final String TAG = RetailerSearchActivity.class.getSimpleName();

    /**
     * Maximum number of stores requested through the storesMap URL.
     */
    private static final int LIMIT_STORES = 25;

    private StoresAdapter mAdapter;
    /**
     * Row positions in onListItemClick index into this object, so it must be the same Stores the
     * adapter shows.
     */
    private Stores mStores;
    private String mRetailerQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        onNewIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * gets the complete-data from the searched retailer
     * @param intent - intent with the query for the searched retailer
     * @return stores - Object-complete-data from given retailer
     * @throws HttpException
     * @throws JSONException
     */
    public Stores getStores(Intent intent) throws HttpException, JSONException {
        // 0 means "no retailer". It stays 0 for other actions or when the search finds nothing,
        // and the method then returns null.
        int retailerId = 0;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mRetailerQuery = intent.getStringExtra(SearchManager.QUERY);
            retailerId = getRetailerId(mRetailerQuery );
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // The data string must be a plain integer. Otherwise Integer.valueOf throws
            // NumberFormatException, which is neither of the exceptions caught in doInBackground.
            retailerId = Integer.valueOf(intent.getDataString());
        }

        return (retailerId != 0 ? new Stores(this, getStoresUrl(retailerId)) : null);
    }

    private String getStoresUrl(int retailerId) throws HttpException {
        // Asks storesMap for stores around the current location, filtered by
        // retailerFilter=retailerId, with at most 25 results.
        UrlBuilder builder = new UrlBuilder("storesMap")
                .location()
                .distance()
                .filter("retailerFilter", String.valueOf(retailerId))
                .limit(LIMIT_STORES);
        return builder.buildUrl(getApplicationContext());
    }

    private void setStores(Stores stores) {
        mStores = stores;
        // A null result and an empty one are handled the same way. Clearing the adapter lets the
        // list show android.R.id.empty, whose text names the searched query.
        if (mStores == null || mStores.isEmpty()) {
            TextView emptyView = (TextView) findViewById(android.R.id.empty);
            emptyView.setText(getString(R.string.no_stores_found_for, mRetailerQuery));
            setListAdapter(null);
        } else {
            initListView();
        }

    }

    private void initListView() {
        mAdapter = new StoresAdapter(this, mStores);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, StoreDetailActivity.class);
        // Uses the position directly as an index into mStores.
        intent.putExtra("storeId", mStores.get(position).getId());
        intent.putExtra("trafficSource", "StoreDetails");
        intent.putExtra("fromViewer", true);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        // Each new intent starts its own download task. The intent is stored first so getIntent()
        // matches the intent being loaded.
        new StoresDownloader().execute(intent);
    }

    private class StoresDownloader extends AsyncTask <Intent, Void, Stores> {
        private Exception mError;

        @Override
        protected Stores doInBackground(Intent... params) {
            try {
                return getStores(params[0]);
            } catch (JSONException e1) {
                mError = e1;
                e1.printStackTrace();
            } catch (HttpException e2) {
                mError = e2;
                e2.printStackTrace();
            }
            // On a failure an empty Stores is returned instead of null. The screen then shows an
            // error message as the empty text.
            return new Stores(getApplicationContext());
        }

        @Override
        protected void onPostExecute(Stores result) {
            setStores(result);
            // A recorded error overwrites the "no stores found" text that setStores just set with
            // the server error message.
            if (mError != null) {
                TextView emptyView = (TextView) findViewById(android.R.id.empty);
                emptyView.setText(R.string.error_stores_server);
            }
        }
    }

    private int getRetailerId(String strSearch) throws HttpException, JSONException {

        Map<String, String> params = new HashMap<String, String>();
        // The analytics event gets the encoded name, while the URL builder below gets the raw
        // query.
        params.put("RetailerName", WebHelper.encode(strSearch));
        AnalyticsManager.logEvent("RetailerSearch", params);

        UrlBuilder builder = new UrlBuilder("storeSearchSuggest")
                .query(strSearch)
                .location()
                .distance();
        String url = builder.buildUrl(getApplicationContext());
        JSONObject json = WebHelper.getHttpJson(url);

        JSONArray retailers = json.getJSONArray("retailers");
        int id = 0;
        // Only the first suggestion counts. An empty array makes isNull(0) true, so id stays 0.
        // For [{"id":17},{"id":4}] the result is 17.
        if (retailers != null && !retailers.isNull(0)) {
            JSONObject retailer = retailers.getJSONObject(0);
            id = retailer.getInt("id");
        }

        return id;
    }

}
