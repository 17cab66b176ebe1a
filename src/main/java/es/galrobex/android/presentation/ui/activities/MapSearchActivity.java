/*
 * Hosts the map search screen by placing a single MapSearchParentFragment directly in the
 * activity's content area. Optional retailer filter and retailer name extras are passed to that
 * fragment's factory. No layout of its own is inflated.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import es.galrobex.android.presentation.fragment.MapSearchParentFragment;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

public class MapSearchActivity extends BaseActivity {

    public static final String EXTRA_RETAILER_FILTER = "extra_retailer_filter";
    public static final String EXTRA_RETAILER_NAME = "extra_retailer_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        String retailerFilter = null;
        String retailerName = null;
        // Absent extras leave both values null, and they are passed to the fragment as null.
        if (intent.hasExtra(EXTRA_RETAILER_FILTER))
            retailerFilter = intent.getStringExtra(EXTRA_RETAILER_FILTER);
        if (intent.hasExtra(EXTRA_RETAILER_NAME))
            retailerName = intent.getStringExtra(EXTRA_RETAILER_NAME);

        // Smaller-than-large screens are locked to portrait, as on the mall screen.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(this.getResources())) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        // After recreation the fragment manager has already restored the fragment into
        // android.R.id.content. This check stops a second copy being stacked on top; a restored
        // fragment keeps its original arguments.
        if (fragment == null) {
            fragment = MapSearchParentFragment.newInstance(retailerFilter, retailerName);

            fm.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
