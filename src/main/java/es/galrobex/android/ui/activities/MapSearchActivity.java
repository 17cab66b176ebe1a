/*
 * Hosts a single MapSearchParentFragment in android.R.id.content, created with an optional
 * retailer filter and retailer name from the intent extras. The activity relays store-search
 * callbacks to that fragment's store list. Each callback first resolves the hosted fragment lazily
 * and asks it to locate its store list fragment. It then forwards stores, a reset or a result
 * count only when that list exists.
 */
package es.galrobex.android.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import es.galrobex.android.R;
import es.galrobex.android.fragment.MapSearchParentFragment;

import unnamed.StoreSearchCallback;
import unnamed.StoreUpdate;

public class MapSearchActivity extends AppCompatActivity implements StoreSearchCallback {

  /**
   * Cached reference to the hosted fragment, filled by initFragment on the first callback rather
   * than in onCreate.
   */
  private MapSearchParentFragment fragment;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String retailerFilter = null;
    String retailerName = null;
    if (intent.hasExtra("extra_retailer_filter")) {
      retailerFilter = intent.getStringExtra("extra_retailer_filter");
    }
    if (intent.hasExtra("extra_retailer_name")) {
      retailerName = intent.getStringExtra("extra_retailer_name");
    }

    if (!getResources().getBoolean(R.bool.isTablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The fragment is added only when the content container is empty, so on recreation the
    // restored fragment is kept rather than a second one being added.
    if (fragmentManager.findFragmentById(android.R.id.content) == null) {
      MapSearchParentFragment newFragment = MapSearchParentFragment.newInstance(retailerFilter, retailerName);
      fragmentManager.beginTransaction()
          .add(android.R.id.content, newFragment)
          .commit();
    }
  }

  private void initFragment() {
    if (fragment == null) {
      // Stays null if no fragment is in the container yet, and is looked up again on the next
      // callback.
      fragment = (MapSearchParentFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
  }

  @Override
  public final void onStoresLoaded(StoreUpdate retailers) {
    initFragment();
    if (fragment != null) {
      MapSearchParentFragment smallFragment = fragment;
      // Each callback asks the parent to refresh its storeListFragment reference before using it.
      smallFragment.findStoreListFragment();
      if (smallFragment.storeListFragment != null) {
        smallFragment.storeListFragment.updateStores(retailers);
      }
    }
  }

  @Override
  public final void onStoresReset() {
    initFragment();
    if (fragment != null) {
      MapSearchParentFragment smallFragment = fragment;
      smallFragment.findStoreListFragment();
      if (smallFragment.storeListFragment != null) {
        smallFragment.storeListFragment.clearStores();
      }
    }
  }

  @Override
  public final void onStoreCountLoaded(int amount) {
    initFragment();
    if (fragment != null) {
      MapSearchParentFragment smallFragment = fragment;
      smallFragment.findStoreListFragment();
      if (smallFragment.storeListFragment != null) {
        smallFragment.storeListFragment.setResultsCount(amount);
      }
      // The loading indicator is hidden once the count arrives, even when no store list was found.
      smallFragment.setLoadingVisible(false);
    }
  }
}
