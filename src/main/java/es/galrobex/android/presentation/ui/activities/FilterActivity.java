/*
 * Modal screen that hosts a FilterFragment and saves the sector, sort and "has offer" filter
 * choices. The fragment reports back through OnFilterChangedListener: setSortId and
 * setSelectedFilters record values, and setHasFilterChange marks the screen as changed and reveals
 * the confirm menu item. Confirming saves through ConfigurationUtil, re-syncs the Sectors
 * singleton and sends FILTER_CUSTOM_INTENT as a local broadcast before closing. Leaving with
 * unsaved changes asks first whether to apply them.
 */
package es.galrobex.android.presentation.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Sectors;
import es.galrobex.android.presentation.fragment.FilterFragment;
import es.galrobex.android.presentation.ui.base.BaseModalActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

public class FilterActivity extends BaseModalActivity implements FilterFragment.OnFilterChangedListener {
    /**
     * Key of the boolean extra, set to true, in the FILTER_CUSTOM_INTENT broadcast.
     */
    public static final String MESSAGE = "FilterActivity";
    public static final String EXTRA_HEADER_OFFERS_ONLY = "withOnlyOffers";
    /**
     * Local broadcast action sent by onFilterChanged once filters are applied.
     */
    public static final String FILTER_CUSTOM_INTENT = "custom-intent";
    public static final String FILTER_DELETED_INTENT = "delete-intent";

    /**
     * Selected ids as the string that Sectors.getSelectedFilterIDs returns; saveSectorFilters
     * overwrites it from the singleton.
     */
    private String mSelectedFilters = "";
    /**
     * -1 means no sort was chosen, in which case saveOrderFilters leaves the stored option
     * unchanged.
     */
    private int mSortId = -1;

    /**
     * Becomes true on the first change and is never reset; it controls the confirm item and
     * whether leaving needs confirmation.
     */
    private boolean mHasFilterChange = false;


    private void goBack() {
        // With no change this does nothing, and onBackPressed then closes normally.
        if (mHasFilterChange) {
            finishFilter();
        }
    }

    private void saveFiltersOnDevice() {
        saveSectorFilters();
        saveOrderFilters();
    }

    private void saveOrderFilters() {
        if (mSortId != -1) {
            ConfigurationUtil.setSortOption(this, mSortId);
        }
    }

    private void saveSectorFilters() {
        // Ids are re-read from the Sectors singleton, replacing any value given through
        // setSelectedFilters. The has-offer value is saved only if the checkbox is in the current
        // layout.
        mSelectedFilters = Sectors.getInstance().getSelectedFilterIDs();
        ConfigurationUtil.setUserFilterSettings(this, mSelectedFilters);

        CheckBox checkBox = findViewById(R.id.checkbox_filter_locations);
        if (checkBox != null) {
            ConfigurationUtil.setUserFilterHasOffer(this, checkBox.isChecked());
        }
    }


    @Override
    public void applyFilterAndExit() {
        saveFiltersOnDevice();

        CheckBox checkBox = findViewById(R.id.checkbox_filter_locations);
        if (checkBox != null) {
            ConfigurationUtil.setUserFilterHasOffer(this, checkBox.isChecked());
        }

        // Reapplies the just-saved ids to Sectors, so the singleton's checkboxes match what was
        // stored.
        resetFilterSettings();
        onFilterChanged();
        finish();
    }

    @Override
    public void finishFilter() {
        if (mHasFilterChange) {
            // Yes applies the filters and closes; No closes without saving anything.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.filter_dialog_confirm_title))
                    .setMessage(getString(R.string.filter_dialog_confirm_message))
                    .setPositiveButton(R.string.filter_dialog_yes_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            applyFilterAndExit();
                            dialog.dismiss();
                        }

                    })
                    .setNegativeButton(R.string.filter_dialog_no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
        // With changes pending, goBack has shown the dialog, so the default back is skipped and
        // the dialog buttons do the closing.
        if (!mHasFilterChange) {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extras = getIntent().getExtras();
        boolean isHeaderOfferOnly = false;

        if (extras != null) {
            isHeaderOfferOnly = extras.getBoolean(EXTRA_HEADER_OFFERS_ONLY, false);
        }

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // On recreation the framework restores the existing fragment, so a new one is added only
        // on first creation, which avoids a duplicate.
        if (fragment == null) {
            FilterFragment filterFragment = FilterFragment.newInstance(isHeaderOfferOnly);
            filterFragment.setListener(this);
            fm.beginTransaction().add(android.R.id.content, filterFragment).commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFilterChanged() {
        Intent intent = new Intent(FILTER_CUSTOM_INTENT);
        intent.putExtra(MESSAGE, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home/up arrow takes the same confirmation path as the back button.
            onBackPressed();
            return true;
        } else if (id == R.id.menu_filter_confirm) {
            applyFilterAndExit();
            return true;
        }

        // Other items are not consumed and are not passed to super.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Confirm stays hidden until the first change; setHasFilterChange calls
        // invalidateOptionsMenu so this runs again.
        MenuItem menuItem = menu.findItem(R.id.menu_filter_confirm);
        if (menuItem != null) {
            menuItem.setVisible(mHasFilterChange);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void resetFilterSettings() {

        Sectors.getInstance().setCheckboxes(mSelectedFilters);
    }

    @Override
    public void setHasFilterChange() {
        mHasFilterChange = true;
        invalidateOptionsMenu();
    }

    @Override
    public void setSelectedFilters(String selectedFilters) {
        mSelectedFilters = selectedFilters;
    }

    @Override
    public void setSortId(int sortId) {
        mSortId = sortId;
    }
}
