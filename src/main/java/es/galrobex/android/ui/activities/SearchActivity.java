package es.galrobex.android.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import es.galrobex.android.R;
import es.galrobex.android.fragment.search.SearchFragment;
import es.galrobex.android.provider.SearchProvider;

import unnamed.BaseActivity;
import unnamed.SearchHost;

/**
 * The older layer's search screen, opened by the old grid's search button and the old home's
 * search pushes: it hosts one SearchFragment below its category tabs (sliding_tabs). A VIEW
 * intent's data is the query (empty shows only the search field); a SEARCH intent brings the
 * query and, from a suggestion, its type and id. Each new search replaces the fragment and keeps
 * the previous one on the back stack.
 */
public class SearchActivity extends BaseActivity implements SearchHost {

    private String query;
    private String type;
    private Integer objectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_search);
        readIntent(getIntent());
        if (getSupportFragmentManager().findFragmentById(R.id.search_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_container, SearchFragment.newInstance(query, type, objectId, false, savedInstanceState == null))
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
        startSearch(query, type, objectId);
    }

    private void readIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            type = intent.getStringExtra(SearchProvider.searchTypeKey);
            objectId = intent.hasExtra(SearchProvider.searchObjectIdKey) ? intent.getIntExtra(SearchProvider.searchObjectIdKey, 0) : null;
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            query = intent.getDataString();
            type = null;
            objectId = null;
        }
    }

    @Override
    public void startSearch(String query, String type, Integer objectId) {
        this.query = query;
        this.type = type;
        this.objectId = objectId;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, SearchFragment.newInstance(query, type, objectId, false, true))
                .addToBackStack(null)
                .commit();
    }
}
