/*
 * Shows one mall on three swipeable tabs: brochures, stores and a map, with tab titles supplied by
 * the adapter. The Mall arrives as a serializable intent extra, names the toolbar title and
 * subtitle, and is handed to each tab fragment when that fragment is first created. The pager
 * adapter creates fragments lazily through the init methods and caches them in the activity's
 * fields. After recreation it also picks up fragments the fragment manager restored, so the fields
 * point at the live instances. Brochure taps from a fragment come back through onBrochureClicked
 * and open the brochure viewer.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.presentation.fragment.malls.MallBrochuresFragment;
import es.galrobex.android.presentation.fragment.malls.MallMapFragment;
import es.galrobex.android.presentation.fragment.malls.MallStoresFragment;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;

public class MallActivity extends BaseActivity implements BaseActivity.OnFragmentResultListener {

  /**
   * Intent key for the Mall; onCreate reads it back with getSerializable and casts it to Mall.
   */
  public static final String EXTRA_MALL = "mall";
  /**
   * Tab positions; getItem and getPageTitle both switch on these, and all must stay below the
   * count of 3 that getCount returns.
   */
  private static final int BROCHURES_FRAGMENT_INDEX = 0;
  private static final int STORES_FRAGMENT_INDEX = 1;
  private static final int MAP_FRAGMENT_INDEX = 2;
  /**
   * Cached tab fragments; each stays null until the adapter first asks for its position or
   * restores it in instantiateItem.
   */
  private MallBrochuresFragment mMallBrochuresFragment;
  private MallStoresFragment mMallStoresFragment;
  private MallMapFragment mMallMapFragment;
  @BindView(R.id.pager)
  public ViewPager mViewPager;
  @BindView(R.id.toolbar)
  public Toolbar mToolBar;
  private ViewPagerAdapter mViewPagerAdapter;
  private Mall mMall;

  public MallActivity() {
  }

  /**
   * Preferred way to start this screen, since onCreate expects the mall under EXTRA_MALL.
   */
  public static Intent buildIntent(Context context, Mall mall) {
    Intent res = new Intent(context, MallActivity.class);
    res.putExtra(EXTRA_MALL, mall);
    return res;
  }

  private void initGridFragment() {
    if (this.mMallBrochuresFragment == null) {
      // The user's coordinates are read once, when the brochures fragment is built; later location
      // changes are not passed to an existing instance.
      String urlCoordinates = UserLocationUtil.getUserLocation(this).getUrlCoordinatesParams();
      this.mMallBrochuresFragment = MallBrochuresFragment.newInstance(this.mMall, urlCoordinates);
      // Lets the brochures fragment add its own menu items, which is why onOptionsItemSelected
      // returns false for anything but home.
      this.mMallBrochuresFragment.setHasOptionsMenu(true);
    }
  }

  private void initMapFragment() {
    if (this.mMallMapFragment == null) {
      mMallMapFragment = new MallMapFragment();
      mMallMapFragment.setMall(mMall);
    }
  }

  private void initStoresFragment() {
    if (this.mMallStoresFragment == null) {
      this.mMallStoresFragment = new MallStoresFragment();
      mMallStoresFragment.initFragment(this.mMall);
      mMallStoresFragment.setHasOptionsMenu(true);
    }
  }

  private void initTabLayout() {
    initViewPagerAdapter();

    TabLayout tbl = this.findViewById(R.id.tab_layout);
    tbl.setupWithViewPager(mViewPager);
  }

  private void initViewPagerAdapter() {
    mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
    mViewPager.setAdapter(mViewPagerAdapter);
  }

  @Override
  public void onBrochureClicked(Brochure brochure, Brochure.Source fragment) {
    BrochureHelper
        .initViewer(brochure.getBrochureId(), fragment)
        .setPreviewUrl(brochure.getBrochurePreviewImage())
        .view(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Phones and other screens below the large size class are locked to portrait; large screens
    // may rotate.
    if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(this.getResources())) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    this.setContentView(R.layout.activity_mall);
    // Binding must happen before the toolbar and pager fields are read just below.
    ButterKnife.bind(this);


    if (this.mToolBar != null) {
      this.mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
      this.setSupportActionBar(this.mToolBar);
    }

    final ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      // Generic header title, replaced further down by the mall's own name when a mall extra is
      // present.
      this.setTitle(this.getString(R.string.header_mall));
    }

    Intent intent = this.getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      this.mMall = (Mall) extras.getSerializable(EXTRA_MALL);
      if (this.mMall != null) {
        this.setTitle(this.mMall.getName());
        this.mToolBar.setSubtitle(this.mMall.getCity());
      }

    }
    // Runs last so mMall is already set when the adapter starts building fragments; with no
    // extras, the fragments receive a null mall.
    this.initTabLayout();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

      // The toolbar back arrow closes the activity; other items return false so the fragments that
      // added menu items can handle them.
      if (item.getItemId() == android.R.id.home) {
          this.finish();
          return true;

      } else {
          return false;
      }

  }

  /**
   * Fixed three-page adapter that keeps all three fragments alive as the user swipes, as
   * FragmentPagerAdapter does.
   */
  public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Called only when the fragment manager has no fragment for this position yet; the init method
     * creates one and caches it in the activity's field.
     */
    public Fragment getItem(int position) {
      if (position == BROCHURES_FRAGMENT_INDEX) {
        initGridFragment();
        return mMallBrochuresFragment;
      } else if (position == MAP_FRAGMENT_INDEX) {
        initMapFragment();
        return mMallMapFragment;
      } else if (position == STORES_FRAGMENT_INDEX) {
        initStoresFragment();
        return mMallStoresFragment;
      }
      // Unreachable for positions 0 to 2, the only ones getCount allows.
      return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == BROCHURES_FRAGMENT_INDEX)
        return getString(R.string.menu_item_offers);
      else if (position == STORES_FRAGMENT_INDEX)
        return getString(R.string.menu_item_stores);
      else if (position == MAP_FRAGMENT_INDEX)
        return getString(R.string.menu_item_map);
      else
        return "";
    }

    public int getCount() {
      return 3;
    }

    /**
     * After recreation the superclass returns restored fragments without calling getItem, so this
     * re-captures them. Without it, the cached fields would stay null or point at stale instances.
     */
    public Object instantiateItem(ViewGroup container, int position) {
      Object mFragment = super.instantiateItem(container, position);
      if (mFragment instanceof MallBrochuresFragment)
        mMallBrochuresFragment = (MallBrochuresFragment) mFragment;
      else if (mFragment instanceof MallStoresFragment)
        mMallStoresFragment = (MallStoresFragment) mFragment;
      else if (mFragment instanceof MallMapFragment)
        mMallMapFragment = (MallMapFragment) mFragment;
      return mFragment;
    }
  }

}
