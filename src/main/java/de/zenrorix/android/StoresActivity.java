package de.zenrorix.android;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import de.zenrorix.android.fragment.StoresFragment;

/**
 * The stores of a store search (ACTION_SEARCH/VIEW with the query), of a retailer (extra
 * retailerId) or of a map marker group (extra storeGroup), in a StoresFragment.
 */
public class StoresActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            StoresFragment fragment;
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                fragment = StoresFragment.newInstance(intent.getStringExtra(SearchManager.QUERY));
            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                fragment = StoresFragment.newInstance(intent.getDataString());
            } else {
                fragment = StoresFragment.newInstance(intent.getExtras() != null ? intent.getExtras() : new Bundle());
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
