/*
 * Shows one mall in tabs. onCreate reads the serialized Mall from the extra "mall", titles the
 * toolbar with its name and city, and gives a MallPagerAdapter to the ViewPager linked to the
 * mall_tabs TabLayout. Three tab fragments (page, shops and info) are held on the activity and
 * reached through static getters, setters and init methods that take the activity. Each init
 * method creates its fragment only while the field is null and seeds it with the activity's mall.
 * Picking a retailer opens a RetailerDialog.
 */
package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;

import unnamed.BaseFilterActivity;
import unnamed.MallInfoFragment;
import unnamed.MallPageFragment;
import unnamed.MallPagerAdapter;
import unnamed.MallShopsFragment;
import unnamed.OnRetailerSelectedListener;
import unnamed.RetailerDialog;
import unnamed.RetailerDialogBuilder;
import unnamed.RetailerInfo;

public class MallActivity extends BaseFilterActivity implements OnRetailerSelectedListener {

  @Bind(R.id.toolbar) Toolbar mToolBar;
  @Bind(R.id.mall_tab_viewpager) ViewPager mViewPager;
  /**
   * Stays null when the intent has no "mall" extra; the init methods then pass null into the
   * fragments.
   */
  private Mall mall;
  private MallPagerAdapter pagerAdapter;
  private MallShopsFragment shopsLoader;
  private MallPageFragment pageLoader;
  private MallInfoFragment infoLoader;

  /**
   * Each setter returns the value it just stored.
   */
  public static MallPageFragment setPageLoader(MallActivity instance, MallPageFragment loader) {
    instance.pageLoader = loader;
    return instance.pageLoader;
  }

  public static MallInfoFragment setInfoLoader(MallActivity instance, MallInfoFragment loader) {
    instance.infoLoader = loader;
    return instance.infoLoader;
  }

  public static MallShopsFragment setShopsLoader(MallActivity instance, MallShopsFragment loader) {
    instance.shopsLoader = loader;
    return instance.shopsLoader;
  }

  //lazily create the content of each tab
  public static void initPageLoader(MallActivity activity) {
    // Created once; later calls leave the existing fragment alone, and the country code is read
    // only at creation.
    if (activity.pageLoader == null) {
      String countryCode = CountryUtil.getCountryCode(activity);
      activity.pageLoader = MallPageFragment.newInstance(activity.mall, countryCode);
      activity.pageLoader.setHasOptionsMenu(true);
    }
  }

  public static MallPageFragment getPageLoader(MallActivity activity) {
    return activity.pageLoader;
  }

  public static void initShopsLoader(MallActivity activity) {
    if (activity.shopsLoader == null) {
      activity.shopsLoader = new MallShopsFragment();
      MallShopsFragment shopsLoader = activity.shopsLoader;
      // The mall is assigned directly to the fragment's field rather than passed through
      // arguments.
      shopsLoader.mall = activity.mall;
      // The adapter is filled and loader 5 started only when the fragment already holds items; the
      // fragment itself is passed as the loader callback.
      if (shopsLoader.items != null && !shopsLoader.items.isEmpty()) {
        shopsLoader.adapter.setItems(shopsLoader.items);
        shopsLoader.getLoaderManager().initLoader(5, null, shopsLoader);
      }
      activity.shopsLoader.setHasOptionsMenu(true);
    }
  }

  public static MallShopsFragment getShopsLoader(MallActivity activity) {
    return activity.shopsLoader;
  }

  public static void initInfoLoader(MallActivity activity) {
    if (activity.infoLoader == null) {
      activity.infoLoader = new MallInfoFragment();
      MallInfoFragment infoLoader = activity.infoLoader;
      Mall mall = activity.mall;
      // The page and mall are set before reload is called, so the reload sees them.
      infoLoader.page = 0;
      infoLoader.mall = mall;
      infoLoader.reload();
    }
  }

  public static MallInfoFragment getInfoLoader(MallActivity activity) {
    return activity.infoLoader;
  }

  public static Intent createIntent(Context context, Mall mall) {
    Intent intent = new Intent(context, MallActivity.class);
    intent.putExtra("mall", mall);
    return intent;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Phones are locked to portrait; devices where R.bool.isTablet is true can rotate.
    if (!getResources().getBoolean(R.bool.isTablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.old_activity_mall);
    ButterKnife.bind(this);

    if (mToolBar != null) {
      mToolBar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
      setSupportActionBar(mToolBar);
    }
    ActionBar actionBar = getDelegate().getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();
      // The generic mall title is shown first and is replaced by the mall's name when a mall is
      // present.
      this.setTitle(getString(R.string.mall_title));
    }
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      mall = (Mall) bundle.getSerializable("mall");
      if (mall != null) {
        this.setTitle(mall.getName());
        mToolBar.setSubtitle(mall.getCity());
      }
    }
    pagerAdapter = new MallPagerAdapter(this, getSupportFragmentManager());
    mViewPager.setAdapter(pagerAdapter);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.mall_tabs);
    // With false, the tabs are built from the adapter now but are not rebuilt automatically when
    // the adapter's data changes.
    tabLayout.setupWithViewPager(mViewPager, false);
  }

  /**
   * Only the home item is handled, by finishing; any other item returns false without calling
   * super.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        retValue = true;
        break;
    }
    return retValue;
  }

  @Override
  public final void onRetailerSelected(RetailerInfo retailer, String retailerName, String shopIdentifier, View zone) {
    // The dialog is built from the retailer's id and the given name, with the retailer's title as
    // details.
    RetailerDialogBuilder dialog = RetailerDialog.
            create(retailer.id, retailerName)
            .withDetails(retailer.title);

    View image = zone.findViewById(R.id.shop_image);
    dialog.show(this);
  }
}
