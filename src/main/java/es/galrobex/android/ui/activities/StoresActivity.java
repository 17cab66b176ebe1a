/*
 * Hosts one StoresFragment in the content area, built from the launching intent: a search query, a
 * numeric retailer id in the data string, or the intent's extras.
 */
package es.galrobex.android.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import unnamed.BaseFilterActivity;
import unnamed.StoresFragment;

public class StoresActivity extends BaseFilterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Creation is skipped when a fragment is already attached, so a recreated activity keeps
        // its restored fragment rather than adding a second one.
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            Intent intent = getIntent();
            StoresFragment fragment;
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String searchQuery = intent.getStringExtra(SearchManager.QUERY);
                fragment = StoresFragment.forQuery(searchQuery);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The data string must be a decimal integer: "42" gives retailer 42, while
                // non-numeric text makes Integer.valueOf throw NumberFormatException.
                int retailerId = Integer.valueOf(intent.getDataString());
                fragment = StoresFragment.forRetailer("retailerId", retailerId);
            } else {
                fragment = StoresFragment.fromArguments(getIntent().getExtras());
            }
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is consumed; other items return false without reaching the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
}
