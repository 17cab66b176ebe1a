/*
 * Hosts a StoresFragment directly in the content area and chooses its arguments from how the
 * activity was started. A search intent passes the query, a view intent passes a retailer id read
 * from its data, and any other intent passes the raw extras. The fragment is added only when none
 * is attached yet, so after recreation the restored fragment is kept.
 */
package es.galrobex.android.presentation.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import es.galrobex.android.presentation.fragment.store.StoresFragment;
import es.galrobex.android.presentation.ui.base.BaseActivity;

public class StoresActivity extends BaseActivity {

    public static final String EXTRA_BROCHURE_ID = "brochureId";
    /**
     * Also used as the key name under which the retailer id from a view intent is passed to the
     * fragment.
     */
    public static final String EXTRA_BROCHURE_RETAILER_ID = "retailerId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            Intent intent = getIntent();
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                fragment = StoresFragment.newInstance(query);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String retailerId = intent.getDataString();
                // The data string must parse as an integer, so "42" gives 42. A null or
                // non-numeric string makes Integer.valueOf throw NumberFormatException.
                fragment = StoresFragment.newInstance(EXTRA_BROCHURE_RETAILER_ID, Integer.valueOf(retailerId));
            } else {
                fragment = StoresFragment.newInstance(getIntent().getExtras());
            }
            if (fragment != null) {
                // commitAllowingStateLoss lets the transaction go through even if the state has
                // already been saved.
                fm.beginTransaction().add(android.R.id.content, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items return false, so default menu handling continues.
        return false;
    }
}
