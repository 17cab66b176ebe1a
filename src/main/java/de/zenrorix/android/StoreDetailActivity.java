/*
 * Shows one store's details and its brochures on a two-page ViewPager that stays in step with a
 * two-state toggle button. The screen opens for either a brochure id (mType 0) or a store id
 * (mType 1) taken from the intent extras. The detail fragment loads the store and reports it back
 * through onStoreDataChanged. That callback passes the store to the brochure grid, logs an
 * analytics event and checks in the background whether the retailer is on the ticker. The result
 * of that check sets the ticker menu icon and decides whether a confirmation dialog is shown.
 * Leaving by back, the home item or the title reopens the brochure viewer unless the screen came
 * from it.
 */
package de.zenrorix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.StoreDetailFragment;
import de.zenrorix.android.fragment.StoreDetailsBrochureGridFragment;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.listener.OnTrackingEventListener;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.PollManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.dorleren.multistatetogglebutton.ToggleButton;
import org.dorleren.multistatetogglebutton.TwoStateToggleButton;

public class StoreDetailActivity extends BaseFragmentActivity implements OnTrackingEventListener,
        StoreDetailFragment.OnStoreDetailsDataChanged, StoreDetailsBrochureGridFragment.OnStoreDetailsBrochureSelected {

    public static final int RESULT_GET_NEXT_STORE_DETAILS = 1;
    private static final String TAG = "StoreDetailActivity";

    /**
     * 0 when mId is a brochure id, 1 when it is a store id; set by handleExtras and
     * onActivityResult.
     */
    private int mType;
    private int mId;
    /**
     * Whether the current retailer is on the ticker. The background lookup sets it and
     * toogleTicker flips it. The menu icon and showTickerDialog read it.
     */
    private boolean mIsInTicker;
    /**
     * Null until the detail fragment reports data; the menu, ticker toggle and brochure selection
     * depend on it.
     */
    private Store mStore;
    private String mLocationParams;
    /**
     * When true, leaving the screen does not reopen the brochure viewer.
     */
    private boolean mFromViewer = false;
    private MenuItem mMenuTickerItem;
    private Toolbar mToolBar;
    private ProgressBar mToolbarProgress;
    /**
     * Set in getItem and also in instantiateItem, so it points at a fragment the FragmentManager
     * restored as well.
     */
    private StoreDetailFragment mDetailFragment;
    private StoreDetailsBrochureGridFragment mDetailBrochuresFragment;

    /**
     * Page indices shared by the ViewPager and the toggle button, whose values are likewise 0 and
     * 1.
     */
    public static final int STORE_DETAILS_INDEX = 0;
    public static final int STORE_DETAILS_BROCHURES_INDEX = 1;

    private ViewPager mViewPager;
    private TwoStateToggleButton toggleStoreDetailButton;
    private StoreDetailsAdapter mViewPagerAdapter;
    private int mSelectedToggleButton = STORE_DETAILS_INDEX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_details);

        // Must run before the adapter is created, because getItem reads mType, mId and
        // mLocationParams to build the detail fragment.
        handleExtras();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new StoreDetailsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Swiping updates the toggle here, and the toggle's listener sets the page, so both
        // controls stay on the same index.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mSelectedToggleButton = position;
                // toggleStoreDetailButton is assigned at the end of onCreate, before any page
                // callback can arrive.
                toggleStoreDetailButton.setValue(mSelectedToggleButton);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has a toolbar it becomes the support action bar, and its progress bar is
        // kept for changeToolBarProgressVisibility.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            mToolBar = toolbar;
            mToolbarProgress = (ProgressBar) mToolBar.findViewById(R.id.toolbar_progress);
        }

        // Title and home are hidden so that only the custom title view from the toolbar shows.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Runs after the toolbar block because it looks views up through mToolBar.
        initCustomTitle();
        initToggleStoreDetailButton();
    }

    private void initToggleStoreDetailButton() {
        toggleStoreDetailButton = (TwoStateToggleButton) findViewById(R.id.store_detail_toggle_button);
        toggleStoreDetailButton.setValue(mSelectedToggleButton);
        toggleStoreDetailButton.setButtonText(0, getResources().getString(R.string.action_info));
        toggleStoreDetailButton.setButtonText(1, getResources().getString(R.string.menu_item_offers));
        toggleStoreDetailButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Only values 0 and 1 change the page; any other value is ignored.
                switch (value) {
                    case 0:
                        mSelectedToggleButton = STORE_DETAILS_INDEX;
                        mViewPager.setCurrentItem(mSelectedToggleButton);
                        break;
                    case 1:
                        mSelectedToggleButton = STORE_DETAILS_BROCHURES_INDEX;
                        mViewPager.setCurrentItem(mSelectedToggleButton);
                        break;
                }
            }
        });
    }

    protected void onResume() {
        PollManager.showScheduledPoll(this);
        super.onResume();
    }

    private void initCustomTitle() {
        TextView customTitle = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
        customTitle.setText(R.string.store_show_details);
        View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
        // Tapping the title behaves like back: it opens the viewer for a known brochure unless the
        // screen came from the viewer, then finishes.
        customTitleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int brochureId = getBrochureId();
                if (!mFromViewer && brochureId != -1) {
                    BrochureHelper.initViewer(brochureId, "StoreDetails").view(StoreDetailActivity.this);
                }

                finish();
            }
        });
    }

    /**
     * Takes a View visibility constant and does nothing when there is no toolbar progress bar.
     */
    public void changeToolBarProgressVisibility(final int visibility) {
        if (mToolbarProgress != null) {
            mToolbarProgress.setVisibility(visibility);
        }
    }

    /**
     * For a screen opened by brochure, mId is already the brochure id. Otherwise the detail
     * fragment is asked. For example, with storeId 42 and no fragment yet, the result is -1 and no
     * viewer is opened.
     */
    private int getBrochureId() {
        if (mType == 0) {
            return mId;
        } else {
            return getBrochureIdFromDetailFragment();
        }
    }

    private int getBrochureIdFromDetailFragment() {
        return mDetailFragment != null ? mDetailFragment.getBrohureId() : -1;
    }

    /**
     * The locationParams extra falls back to LocationHelper. The fromViewer key sets the flag by
     * its presence alone, whatever its value. brochureId takes precedence over storeId when both
     * are present.
     */
    private void handleExtras() {
        final Bundle extras = getIntent().getExtras();

        if (extras.containsKey("locationParams")) {
            mLocationParams = extras.getString("locationParams");
        } else {
            mLocationParams = LocationHelper.getLocationParams();
        }

        if (extras.containsKey("fromViewer")) {
            mFromViewer = true;
        }

        if (extras.containsKey("brochureId")) {
            mId = extras.getInt("brochureId");
            mType = 0;
        } else if (extras.containsKey("storeId")) {
            mId = extras.getInt("storeId");
            mType = 1;
        } else {
            // Neither id present leaves nothing to load, so creation fails here.
            throw new IllegalArgumentException(toString() + " must have an id");
        }
    }

    /**
     * Any result except a cancel replaces the intent and switches to the store id it carries; the
     * detail fragment then loads that store. locationParams becomes null when the result has none.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            // Replacing the intent makes later getIntent calls see the returned data.
            setIntent(data);
            final Bundle extras = data.getExtras();

            if (extras != null && extras.containsKey("storeId")) {
                mId = extras.getInt("storeId");
                mType = 1;
                mLocationParams = extras.getString("locationParams");
                // With no fragment yet, the updated fields are used when getItem creates it.
                if (mDetailFragment != null) {
                    mDetailFragment.loadStore(mId, mLocationParams);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones matched by neither branch.
        int itemId = item.getItemId();

        if (itemId == R.id.menu_ticker) {
            showTickerDialog();
        } else if (itemId == android.R.id.home) {
            // Same leave-and-reopen behaviour as the title tap and back.
            int brochureId = getBrochureId();
            if (!mFromViewer && brochureId != -1) {
                BrochureHelper.initViewer(brochureId, "StoreDetails").view(StoreDetailActivity.this);
            }

            finish();
        }
        return true;
    }

    /**
     * Only removal asks for confirmation; adding happens at once. The current mIsInTicker is
     * passed so toogleTicker knows which way to switch.
     */
    private void showTickerDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (mIsInTicker) {
            alert.setTitle(R.string.remove_ticker).setMessage(R.string.ticker_message_remove);
            alert.setPositiveButton(
                    mIsInTicker ? getText(R.string.icon_badge_ticker_remove)
                            : getText(R.string.icon_badge_ticker_add),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            toogleTicker(mIsInTicker);
                        }
                    }
            ).setNegativeButton(R.string.cancel, null).show();
        } else {
            toogleTicker(mIsInTicker);
        }
    }

    @Override
    public void onBackPressed() {
        int brochureId = getBrochureId();
        if (!mFromViewer && brochureId != -1) {
            BrochureHelper.initViewer(brochureId, "StoreDetails").view(StoreDetailActivity.this);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onLogEvent(String event) {
        //ignore
    }

    @Override
    public void onStoreDataChanged(Store store) {
        // The store may be null; the grid receives it either way.
        mStore = store;

        // setting store to brochure fragment
        if (mDetailBrochuresFragment != null) {
            mDetailBrochuresFragment.setStore(mStore);
        }

        // Logging event
        if (mStore != null) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("retailer", mStore.getRetailerName());
            if (mStore.getBrochureCount() > 0) {
                values.put("hasOffer", "yes");
            } else {
                values.put("hasOffer", "no");
            }
            // Buckets the store distance through convertDistanceToRangeKey.
            values.put("range", convertDistanceToRangeKey(mStore.getDistance()));
            AnalyticsManager.logEvent("StoreDetails", values);

            // Checking ticker
            setIsInTickerInBackground(this, mStore.getRetailerName());
        }
    }

    /**
     * Bounds are inclusive: 0.2 gives R1, 0.5 gives R2, 0.51 gives R3, 3 gives R4 and 5 gives R5.
     */
    private String convertDistanceToRangeKey(Double distance) {
        return distance <= 0.2 ?
                "R1" :
                distance <= 0.5 ? "R2" :
                        distance <= 1 ? "R3" :
                                distance <= 3 ? "R4" : "R5";
    }

    @Override
    public void storeDetailsBrochureSelected(int position, View transitionView) {
        // Grid positions are offset by one, so position 1 opens the first brochure. mStore must
        // already be loaded.
        BrochureHelper
                .initViewer(
                        this,
                        mStore.getBrochures().get(position-1).getId(),
                        "StoreDetails"
                )
                .setPreviewUrl(
                        mStore.getBrochures().get(position-1).getBrochurePreviewImage()
                )
                .view(this, transitionView);
    }

    // needed if the details page was opened from the viewer
    public void enableOpenFromViewer() {
        mFromViewer = true;
    }

    @Override
    public void updateBrochures(StoreDetailsBrochureGridFragment fragment) {
        // The grid fragment registers itself here and at once receives the current store, which
        // may still be null.
        mDetailBrochuresFragment = fragment;
        mDetailBrochuresFragment.setStore(mStore);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only once the store is known; the invalidateOptionsMenu calls after
        // loading and toggling rebuild it.
        if (mStore != null) {
            getMenuInflater().inflate(R.menu.store_details_menu, menu);

            mMenuTickerItem = menu.findItem(R.id.menu_ticker);

            // hide the ticker item for this special retailer
            if (mStore.getRetailerId() == SimpleBrochuresGridAdapter.VIVESOY_RETAILER_ID) {
                mMenuTickerItem.setVisible(false);
            } else {
                toggleTickerItem(mMenuTickerItem);
            }
        }
        return true;
    }

    private void toggleTickerItem(MenuItem menuTickerItem) {
        // The icon shows the current mIsInTicker value.
        if (mIsInTicker) {
            menuTickerItem.setIcon(R.drawable.ico_alerts_enabled);
        } else {
            menuTickerItem.setIcon(R.drawable.ico_alerts_disabled);
        }
    }

    /**
     * The argument is the current state: true removes the retailer and false adds it.
     * TickerManager gets the store's coordinates and city. A toast confirms the change, the flag
     * flips and the menu is invalidated so the icon redraws. Nothing happens while mStore is null.
     */
    synchronized private void toogleTicker(boolean isInTicker) {
        if (mStore != null) {
            TickerManager.getInstance().toggleTicker(this, mStore.getRetailerName(),
                    isInTicker, "StoreDetails", mStore.getLatitude(), mStore.getLongitude(), mStore.getCity());

            String text = "";
            Resources res = getResources();
            if (isInTicker) {
                text = String.format(res.getString(R.string.toast_ticker_removed), mStore.getRetailerName());
            } else {
                text = String.format(res.getString(R.string.toast_ticker_added), mStore.getRetailerName());
            }

            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

            mIsInTicker = !isInTicker;

            invalidateOptionsMenu();
        }
    }

    /**
     * Looks up ticker membership off the main thread. onPostExecute then runs on the main thread
     * to store the result and refresh the menu.
     */
    private void setIsInTickerInBackground(final Context context, final String tickerName) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return TickerManager.getInstance().isTickerWithName(context, tickerName);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mIsInTicker = result;
                invalidateOptionsMenu();
                super.onPostExecute(result);
            }
        };

        // From Honeycomb on, the task runs on the shared thread pool. A rejected task is dropped
        // and mIsInTicker keeps its old value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (RejectedExecutionException e) {
                // ignored
            }
        } else {
            task.execute(new Void[0]);
        }
    }

    /**
     * Two fixed pages, both with the same title string.
     */
    private class StoreDetailsAdapter extends FragmentPagerAdapter {

        public StoreDetailsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can hand back an existing fragment from the FragmentManager
            // without calling getItem, for example after recreation. Capturing it here keeps
            // mDetailFragment on the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == STORE_DETAILS_INDEX) {
                mDetailFragment = (StoreDetailFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item = null;

            // Cached fragments are reused. The grid gets the store now if it is loaded, otherwise
            // later through updateBrochures or onStoreDataChanged.
            if (position == STORE_DETAILS_INDEX) {
                if (mDetailFragment == null) {
                    mDetailFragment = StoreDetailFragment.newInstance(
                            mType,
                            mId,
                            mLocationParams
                    );
                }
                item = mDetailFragment;
            } else if (position == STORE_DETAILS_BROCHURES_INDEX) {
                if (mDetailBrochuresFragment == null) {
                    mDetailBrochuresFragment = StoreDetailsBrochureGridFragment.newInstance();
                }

                if (mStore != null) {
                    mDetailBrochuresFragment.setStore(mStore);
                }
                item = mDetailBrochuresFragment;
            }

            // Null only for positions other than 0 and 1, which getCount never allows.
            return item;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return getString(R.string.store_show_details);
        }
    }
}
