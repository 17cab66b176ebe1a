/*
 * Shows one store in a two-tab pager, with a details tab and a brochure grid tab. The store is
 * identified by a brochure id or a store id, taken from the launching intent or from a result
 * delivered to onActivityResult. The details fragment loads the store and reports it back through
 * onStoreDataChanged. That callback caches the store, passes it to the brochure fragment, sends an
 * interest event when the intent carries an origin, and starts a background check of whether the
 * retailer is a favourite. The favourite flag controls the toolbar menu, which is inflated only
 * once a store is known, and toggling it goes through UtilFavourites.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.fragment.store.StoreDetailFragment;
import es.galrobex.android.presentation.fragment.store.StoreDetailsBrochureGridFragment;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;

public class StoreDetailActivity extends BaseActivity implements
        StoreDetailFragment.OnStoreDetailsDataChanged, StoreDetailsBrochureGridFragment.StoreDetailsBrochureListener {

    private static final String TAG = "StoreDetailActivity";

    /**
     * Intent extra key for the origin string. When this key is present, onStoreDataChanged sends a
     * store interest event with its value, or with "unknown" if the value mapped to it is null.
     */
    public static final String EXTRA_ORIGIN = "extra_origin";

    /**
     * Pager positions. getItem, getPageTitle and onPageSelected all branch on these values, and
     * getCount returns 2, so no other position is reachable.
     */
    public static final int STORE_DETAILS_INDEX = 0;
    public static final int STORE_DETAILS_BROCHURES_INDEX = 1;

    /**
     * Opens the store that carries the given brochure; origin is tracked with the store interest event.
     */
    public static Intent buildIntent(android.content.Context context, String brochureId, String origin) {
        // The brochure id goes under "brochureId", which handleExtras checks before "storeId". An
        // intent built here therefore makes the activity load by brochure, with type 0.
        return new Intent(context, StoreDetailActivity.class).putExtra("brochureId", brochureId)
                .putExtra(EXTRA_ORIGIN, origin);
    }

    /**
     * Filled by ButterKnife.bind in onCreate, which must run before setSupportActionBar uses the
     * toolbar.
     */
    @BindView(R.id.toolbar)
    public Toolbar mToolBar;
    /**
     * Whether the store's retailer is a favourite. The background check, onToggleTicker and
     * toogleFavorite set it. The menu and showTickerDialog read it to choose the icon and whether
     * to ask for confirmation.
     */
    private boolean mIsFavorite;

    /**
     * Store reported by the details fragment. It is null until the first onStoreDataChanged, and
     * the menu, favourites and brochure selection all need it.
     */
    private Store mStore;

    private String mId;

    /**
     * 0 when mId is a brochure id, 1 when it is a store id. It is passed to
     * StoreDetailFragment.newInstance together with mId.
     */
    private int mType;

    /**
     * Coordinate query parameters for the user's location, handed to the details fragment when it
     * loads a store.
     */
    private String mLocationParams;

    private ViewPager mViewPager;
    private StoreDetailsAdapter mViewPagerAdapter;

    /**
     * Both fragment references are held so the activity can push data into them. The pager adapter
     * creates them or picks them up again.
     */
    private StoreDetailFragment mDetailFragment;
    private StoreDetailsBrochureGridFragment mDetailBrochuresFragment;
    private MenuItem mMenuTickerItem;

    //region Override methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result keeps the current store.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Any other result replaces the activity's intent, so a later onStoreDataChanged reads the
        // origin from this result's extras instead of the original ones.
        setIntent(data);
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // Only a "storeId" result switches the store. It sets type 1 and reloads the details
            // fragment if one exists, and the new store then arrives through onStoreDataChanged.
            if (bundle.containsKey("storeId")) {
                mId = bundle.getString("storeId");
                mType = 1;

                mLocationParams = bundle.getString("locationParams");
                if (mDetailFragment != null) {
                    mDetailFragment.loadStore(mId, mLocationParams);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens smaller than large are locked to portrait, while larger screens can still
        // rotate.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_store_details);

        ButterKnife.bind(this);

        // Must run before initTabLayout, because the adapter's getItem builds the details fragment
        // from mType, mId and mLocationParams.
        handleExtras();

        initTabLayout();

        // If the bound toolbar is present, it becomes the action bar with a back icon. Otherwise
        // the theme's action bar, if any, is configured below.
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
            setSupportActionBar(mToolBar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            setTitle(actionBar);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Nothing is inflated until a store is loaded. The background favourite check ends with
        // invalidateOptionsMenu, which calls this method again and makes the item appear.
        if (mStore != null) {
            getMenuInflater().inflate(R.menu.store_details_menu, menu);
            mMenuTickerItem = menu.findItem(R.id.menu_favourite);
            toggleTickerItem(mMenuTickerItem);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any item, handled or not, is reported as consumed by returning true.
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_favourite) {
            showTickerDialog();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        // Any scheduled poll is shown before the base class resumes.
        PollManager.showScheduledPoll(this);

        super.onResume();
    }

    @Override
    public void onStoreDataChanged(Store store) {
        // A null store is also stored and passed on, which clears the cached store and the
        // brochure fragment's store.
        this.mStore = store;

        if (mDetailBrochuresFragment != null) {
            mDetailBrochuresFragment.setStore(store);
        }

        if (mStore != null) {
            // The extras come from the current intent, which onActivityResult may have replaced.
            final Bundle params = getIntent().getExtras();

            if (params != null) {

                final boolean containsOriginKey = params.containsKey(EXTRA_ORIGIN);

                if (containsOriginKey) {

                    final String origin = params.getString(EXTRA_ORIGIN, "unknown");

                    // Send Store interest event
                    sendStoreInterestEvent(origin);
                }
            }

            // Check whether the retailer is already a favourite
            setIsInTickerInBackground(this, mStore.getRetailerName());
        }
    }

    @Override
    public void onToggleTicker(boolean favorite) {
        // Called when the details fragment changes the favourite state. invalidateOptionsMenu
        // rebuilds the menu, so toggleTickerItem redraws the icon from the new flag.
        mIsFavorite = favorite;
        invalidateOptionsMenu();
    }

    @Override
    public void storeDetailsBrochureSelected(int position, View view) {
        // Opens the brochure at the given position of the store's list, using its id and preview
        // image with the STORES source. Any exception, for example a null store or a position
        // outside the list, is logged and not rethrown.
        try {
            BrochureHelper.initViewer(mStore.getBrochures().get(position).getBrochureId(), Brochure.Source.STORES)
                    .setPreviewUrl(mStore.getBrochures().get(position).getBrochurePreviewImage())
                    .view(this);
        } catch (Exception ex) {
            LogUtil.exception(TAG + " - storeDetailsBrochureSelected: " + ex.getMessage());
        }
    }

    @Override
    public void updateBrochures(StoreDetailsBrochureGridFragment storeDetailsBrochureFragment) {
        // The brochure grid fragment is recorded here and given the current store, which can still
        // be null.
        this.mDetailBrochuresFragment = storeDetailsBrochureFragment;
        storeDetailsBrochureFragment.setStore(mStore);
    }
//endregion


    private void handleExtras() {
        // The extras must be non-null. If both keys are present, "brochureId" wins. If neither is
        // present, the activity fails with IllegalArgumentException.
        final Bundle extras = getIntent().getExtras();

        // Location parameters are always taken from the user's current location, even when the id
        // comes from a brochure.
        mLocationParams = UserLocationUtil.getUserLocation(this).getUrlCoordinatesParams();

        if (extras.containsKey("brochureId")) {
            mId = extras.getString("brochureId");
            mType = 0;
        } else if (extras.containsKey("storeId")) {
            mId = extras.getString("storeId");
            mType = 1;
        } else {
            throw new IllegalArgumentException(this.toString() + " must have an id");
        }
    }

    private void initTabLayout() {
        initViewPagerAdapter();
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tab titles come from the adapter's getPageTitle, so the adapter must be set on the
        // pager first.
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void initViewPagerAdapter() {
        mViewPager = findViewById(R.id.pager);
        mViewPagerAdapter = new StoreDetailsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Returning to the details tab re-centres the map. Opening the offers tab tracks
                // an "OFFERS" event, labelled "NCST" when the first brochure's hasShowAds is true
                // and "CST" when it is false. The event has no label when there is no store, no
                // brochures, or a null flag.
                if (position == STORE_DETAILS_INDEX && mDetailFragment != null) {
                    mDetailFragment.centerMap();
                } else if (position == STORE_DETAILS_BROCHURES_INDEX) {
                    final GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("activity_store_details", "OFFERS");
                    if (mStore != null && mStore.getNumberOfBrochures() > 0
                            && mStore.getBrochures().get(0).hasShowAds() != null) {
                        event.setLabel(mStore.getBrochures().get(0).hasShowAds() ? "NCST" : "CST");
                    }
                    event.track();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void sendStoreInterestEvent(String origin) {
        ArrayList<String> properties = new ArrayList<>();
        // The property order is retailer id first, then store id.
        properties.add(mStore.getRetailerId());
        properties.add(mStore.getId());
        Event.sendInternal(this, "store_detail_tapped", "store_interest", origin, properties);
    }

    private void setIsInTickerInBackground(final Context context, final String retailerName) {
        // The favourite lookup runs in doInBackground, off the UI thread. onPostExecute runs on
        // the UI thread, where it stores the result and rebuilds the menu.
        new AsyncTask<Void, Void, Boolean>() {
            Boolean isTickerFavourite() {
                return UtilFavourites.getInstance().isTickerWithName(context, retailerName);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return isTickerFavourite();
            }

            @Override
            protected void onPostExecute(Boolean isFavourite) {
                mIsFavorite = isFavourite;
                invalidateOptionsMenu();
                super.onPostExecute(isFavourite);
            }
        }.execute();
    }

    private void setTitle(ActionBar actionBar) {
        actionBar.setTitle(R.string.store_show_details);
    }

    private void showTickerDialog() {
        // Removing a favourite asks for confirmation. The positive button calls
        // toogleFavorite(mIsFavorite), which is true here and so deletes. Adding a favourite
        // happens directly, with no dialog.
        if (mIsFavorite) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remove_favorite)
                    .setMessage(getString(R.string.ticker_message_remove, mStore.getRetailerName()))
                    .setPositiveButton(R.string.icon_badge_ticker_remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toogleFavorite(mIsFavorite);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            toogleFavorite(false);
        }
    }

    private void toggleTickerItem(MenuItem tickerMenuItem) {
        if (mIsFavorite) {
            // The enabled icon with a "remove" title means a tap will remove the favourite. The
            // disabled icon with an "add" title means a tap will add it.
            tickerMenuItem.setIcon(R.drawable.ico_toolbar_fav_enabled);
            tickerMenuItem.setTitle(R.string.remove_favorite);
        } else {
            tickerMenuItem.setIcon(R.drawable.ico_toolbar_fav_disabled);
            tickerMenuItem.setTitle(R.string.add_ticker);
        }
    }

    /**
     * isDelete true removes the retailer and false adds it. Without a store, nothing happens. The
     * event label follows the same NCST/CST rule as the offers tab. Afterwards the flag is set to
     * the new state, and the menu is rebuilt so the icon flips.
     */
    private synchronized void toogleFavorite(boolean isDelete) {
        if (mStore != null) {
            String action = isDelete ? "FAVOURITE_REMOVE" : "FAVOURITE";
            final GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("activity_store_details", action);
            if (mStore.getNumberOfBrochures() > 0 && mStore.getBrochures().get(0).hasShowAds() != null) {
                event.setLabel(mStore.getBrochures().get(0).hasShowAds() ? "NCST" : "CST");
            }

            UtilFavourites.getInstance().toggleFavourite(this, mStore.getRetailerName(), isDelete,
                    Brochure.Source.STORES.toString(), mStore.getLatitude(), mStore.getLongitude(),
                    mStore.getCity(), event);

            mIsFavorite = !isDelete;
            invalidateOptionsMenu();
        }
    }

    /**
     * A FragmentPagerAdapter asks getItem only for positions the FragmentManager does not already
     * hold. After recreation, the restored fragments are reused and getItem is skipped, which is
     * why instantiateItem captures the details fragment again. The brochure fragment reference is
     * set through updateBrochures.
     */
    public class StoreDetailsAdapter extends FragmentPagerAdapter {
        public StoreDetailsAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == STORE_DETAILS_INDEX) {
                // The details fragment is built once, with the activity as its listener.
                if (mDetailFragment == null) {
                    mDetailFragment = StoreDetailFragment.newInstance(mType, mId, mLocationParams);
                    mDetailFragment.setListener(StoreDetailActivity.this);
                }

                return mDetailFragment;
            } else if (position == STORE_DETAILS_BROCHURES_INDEX) {
                if (mDetailBrochuresFragment == null) {
                    mDetailBrochuresFragment = StoreDetailsBrochureGridFragment.newInstance();
                }
                // The store is handed over only if it is already known. Otherwise
                // onStoreDataChanged or updateBrochures supplies it later.
                if (mStore != null) {
                    mDetailBrochuresFragment.setStore(mStore);
                }
                return mDetailBrochuresFragment;
            } else {
                // Positions outside 0 and 1 cannot occur, because getCount returns 2.
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == STORE_DETAILS_INDEX) {
                return getString(R.string.action_info);
            } else if (position == STORE_DETAILS_BROCHURES_INDEX) {
                return getString(R.string.menu_item_offers);
            } else {
                return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the FragmentManager actually shows, so
            // mDetailFragment keeps pointing at the live instance.
            Object obj = super.instantiateItem(container, position);

            if (obj instanceof StoreDetailFragment) {
                mDetailFragment = (StoreDetailFragment) obj;
            }

            return obj;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
