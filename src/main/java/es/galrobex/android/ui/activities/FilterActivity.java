/*
 * Screen for editing offer filters: the sectors to show, a sort order and a favourites-only
 * option. A FilterFragment is hosted in the content area and reports back through the
 * FilterPresenter callbacks, which update this activity's fields. The first change reveals the
 * submit action. Leaving with unsaved changes asks for confirmation first. Submitting stores the
 * choices through ConfigurationUtil and SectorRepository, broadcasts a local notice so listeners
 * can refresh, and closes the screen.
 */
package es.galrobex.android.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import es.galrobex.android.R;
import es.galrobex.android.fragment.FilterFragment;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

import unnamed.FilterPresenter;
import unnamed.SectorItem;
import unnamed.SectorRepository;
import unnamed.BaseFilterActivity;
import unnamed.ExitCancelListener;
import unnamed.ExitConfirmListener;

/**
 * FilterActivity contiene un FilterFragment con los filtros de las ofertas.
 * Guarda los filtros de las ofertas en el dispositivo
 */
public class FilterActivity extends BaseFilterActivity implements FilterPresenter {
  /**
   * Comma-terminated list of selected sector names, or empty for no sector filter; saveFilters
   * recomputes it, so a value from setFilterNames is replaced on save.
   */
  private String filterNames = "";
  /**
   * -1 means no sort order was chosen, and saveFilters then leaves the stored option untouched.
   */
  private int sortOrder = -1;
  private boolean filtersChanged = false;
  //------------------------------------------------------------------------------------------------
  // OVERRIDE METHOD
  //------------------------------------------------------------------------------------------------
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean applyFavourites = false;

    // Screens smaller than large are locked to portrait; larger ones may rotate.
    if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    Bundle extra = getIntent().getExtras();
    if (extra != null) {
      // The fragment opens in favourites-only mode only when the caller passes a true
      // "withOnlyOffers" extra.
      applyFavourites = extra.getBoolean("withOnlyOffers", false);
    }

    FragmentManager fm = getFragmentManager();
    Fragment fragment = fm.findFragmentById(android.R.id.content);
    // After recreation the fragment is restored into the content area, so a second one is added
    // only on the first creation.
    if (fragment == null) {
      FilterFragment filterFragment = FilterFragment.newInstance(applyFavourites);
      filterFragment.presenter = this;
      fm.beginTransaction().add(android.R.id.content, filterFragment).commit();
    }

  }
  @Override public void onBackPressed() {
    handleBack();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_send, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_submit);
    if (item != null) {
      // The submit action stays hidden until onFiltersChanged sets the flag, because there is
      // nothing to save before that.
      item.setVisible(filtersChanged);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        handleBack();
        return true;
      case R.id.action_submit:
        saveFilters();
        return true;
    }

    // Items other than home and submit are not passed to the superclass.
    return false;
  }

  private void handleBack() {
    // With pending changes a dialog lets the user confirm or cancel the exit; otherwise the screen
    // closes at once.
    if (filtersChanged) {
      if (filtersChanged) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.filter_order_exit_title))
            .setMessage(getString(R.string.filter_order_exit_message))
            .setPositiveButton(R.string.filter_order_exit_confirm, new ExitConfirmListener(this))
            .setNegativeButton(R.string.filter_order_exit_cancel, new ExitCancelListener(this))
            .show();
      } else {
        finish();
      }
    } else {
      finish();
    }
  }

  //------------------------------------------------------------------------------------------------
  // FILTER ACTIVITY METHODS
  //------------------------------------------------------------------------------------------------
  @Override public final void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public final void saveFilters() {
    int selectedCount = 0;
    SectorRepository repository = SectorRepository.getInstance();
    String selectedNames = "";
    int sectorsLength = 0;

    // Counts every sector and collects the checked names; for sectors A, B and C with A and C
    // checked the result is "A,C,". With all three checked it becomes "", and with none checked
    // selectedNames is already "".
    for (SectorItem sector : repository.sectorItems) {
      ++sectorsLength;
      if (sector.checked) {
        ++selectedCount;
        selectedNames = selectedNames + sector.name + ",";
      }
    }

    // All sectors selected means no sector filter
    filterNames = sectorsLength == selectedCount ? "" : selectedNames;

    ConfigurationUtil.setUserFilterSettings(this, filterNames);
    CheckBox checkFavouritesBox = (CheckBox) findViewById(R.id.filter_favourites_check_box);
    if (checkFavouritesBox != null) {
      ConfigurationUtil.setUserFilterHasOffer(this, Boolean.valueOf(checkFavouritesBox.isChecked()));
    }

    // The sort option is written only if the fragment reported one through setSortOrder.
    if (sortOrder != -1) {
      ConfigurationUtil.setSortOption(this, sortOrder);
    }

    CheckBox checkViewFavouritesBox = (CheckBox) findViewById(R.id.filter_favourites_check_box);
    if (checkViewFavouritesBox != null) {
      ConfigurationUtil.setUserFilterHasOffer(this, Boolean.valueOf(checkViewFavouritesBox.isChecked()));
    }

    // The repository filter is updated before the broadcast, so receivers see the new filter when
    // they react.
    SectorRepository.getInstance().setFilter(filterNames);
    // Local broadcast flagged with a "FilterActivity" extra so receivers can tell the notice came
    // from this screen.
    Intent intent = new Intent("custom-intent");
    intent.putExtra("FilterActivity", true);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    finish();
  }
  @Override public final void setFilterNames(String filterNames) {
    this.filterNames = filterNames;
  }
  /**
   * Re-running onPrepareOptionsMenu is what makes the submit action appear.
   */
  @Override public final void onFiltersChanged() {
    filtersChanged = true;
    invalidateOptionsMenu();
  }
}
