/*
 * Hosts the home screen: a navigation drawer whose rows choose which fragment fills the content
 * frame, plus routing of search intents, push notifications, local broadcasts and settings
 * callbacks. A drawer click only records `selection` and closes the drawer; the toggle's close
 * callback then calls `switchFragments`, which compares `selection` with `oldSelection` and
 * replaces the content fragment. Whether a malls row exists is learned by a background config
 * check that sets `mAddMalls` and rebuilds the drawer, shifting every later row down by one, so
 * the click listener, the adapter and `switchFragments` all branch on that flag. Incoming intents
 * pass through `onNewIntent`, which dispatches search types first and then push categories,
 * removing each category once it is acted on.
 */
package de.zenrorix.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.BrochureGridFragment;
import de.zenrorix.android.fragment.MallGridFragment;
import de.zenrorix.android.fragment.MapParentFragment;
import de.zenrorix.android.fragment.MemoFragment;
import de.zenrorix.android.fragment.MoreFragment;
import de.zenrorix.android.fragment.SettingsFragment;
import de.zenrorix.android.fragment.StoreMapFragment;
import de.zenrorix.android.fragment.TickerFragment;
import de.zenrorix.android.fragment.TourDialogFragment;
import de.zenrorix.android.fragment.UserLocationFragment;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.TrackingHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.BrochuresLoader;
import de.zenrorix.android.models.DrawerItem;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Sectors;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.GeofenceManager;
import de.zenrorix.android.utils.LocalSearchManager;
import de.zenrorix.android.utils.PollManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Activity for home screen and offer grid fragment
 */
public class HomeActivity extends BaseFragmentActivity
        implements SettingsFragment.OnPreferenceAttachedListener, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener,
        StoreMapFragment.OnNewStoreLoadedListener, UserLocationFragment.OnLocationChangedListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Tags under which each content fragment is added to `R.id.content_frame`; lookups such as
     * `findFragmentByTag(LOCATION_FRAGMENT)` only work because they match the tags used in the
     * `replace` calls below.
     */
    public static final String OFFER_FRAGMENT = "brochureGridFragment";
    public static final String MAP_FRAGMENT = "mapFragment";
    public static final String ALERT_FRAGMENT = "alertFragment";
    public static final String MEMO_FRAGMENT = "memoFragment";
    public static final String MALL_FRAGMENT = "mallFragment";
    public static final String SETTINGS_FRAGMENT = "settingsFragment";
    public static final String LOCATION_FRAGMENT = "locationFragment";
    public static final String MORE_FRAGMENT = "moreFragment";

    /**
     * Keys and values read from the `SearchManager.APP_DATA` bundle in `onNewIntent`; a bundle
     * without the type key is handled as `EXTRA_SEARCH_TYPE_PRODUCT`.
     */
    public static final String EXTRA_SEARCH_TYPE = "type";
    public static final String EXTRA_SEARCH_RETAILER_ID = "searchRetailerId";
    public static final int EXTRA_SEARCH_TYPE_PRODUCT = 0;
    public static final int EXTRA_SEARCH_TYPE_TICKER = 1;
    public static final int EXTRA_SEARCH_TYPE_LOCATION = 2;
    public static final int EXTRA_SEARCH_TYPE_STORE = 3;

    /**
     * Intent extra naming a drawer row to open. Its values are indices in the layout without the
     * malls row; `handlePushNotification` moves `EXTRA_TAB_MEMO` down to 4 when `mAddMalls` is
     * true, while ticker stays at 2 in both layouts.
     */
    public static final String EXTRA_TAB = "tab";
    public static final int EXTRA_TAB_TICKER = 2;
    public static final int EXTRA_TAB_MEMO = 3;

    /**
     * Key in the main_prefs preferences holding the server version the user declined;
     * `checkForUpdates` stops prompting while the server still reports that same string.
     */
    public static final String REFUSED_UPDATE_VERSION = "refusedUpdateVersion";

    private static final String GOOGLE_PLUS_DO_ACTION = "com.google.android.gms.plus.action.PLUS_ONE";
    private static final String EXTRA_TITLE = "actionBarTitle";
    private static final String EXTRA_IS_DRAWER_OPEN = "isDrawerOpen";
    private static final String EXTRA_DRAWER_SELECTED = "drawerSelectedItem";

    /**
     * Static, so it is shared by every instance and readable from other classes; each `onCreate`
     * sets it to true and nothing here resets it.
     */
    public static boolean hasCreated = false;
    /**
     * Written as "store_search" by both `TickerAddTask` and `TickerSearchTask` on their worker
     * threads before their lookups return.
     */
    public static String SEARCH_TYPE = "";
    /**
     * Cached drawer state shared as a static field. It is refreshed from the layout in
     * `onPrepareOptionsMenu` and `isDrawerOpen()`, and flipped directly by the menu key in
     * `onKeyDown`; between those points it holds the last value written.
     */
    public static Boolean isDrawerOpen = false;

    private String serverVersion;

    private Toolbar mToolBar;
    private ProgressBar mToolbarProgress;

    private TextView mCustomTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private PlusOneButton mPlusOneButton;
    private View mDrawerItemPlusOneButton;
    private Intent mPlusOneIntent;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle = "";

    /**
     * `selection` is the drawer row the user chose; `oldSelection` is the row whose fragment is
     * actually shown. `switchFragments` does nothing while the two match, so the initial -1 makes
     * the first switch always run, and setting `oldSelection` back to -1 (as `changeCountry` does)
     * forces the current row's fragment to be rebuilt.
     */
    private int selection = 0;
    private int oldSelection = -1;
    /**
     * False until the background config check reports malls as enabled. Every index for rows after
     * ticker depends on it: with malls, memo is 4, location 6, settings 7 and about 9; without,
     * memo is 3, location 5, settings 6 and about 8.
     */
    private boolean mAddMalls = false;

    /**
     * Rows currently bound to `mDrawerList`, always replaced together with a new `DrawerAdapter`;
     * `switchFragments` reads the page title from it by position.
     */
    private DrawerItem[] mDrawerItems;
    /**
     * Kept so the next visit to the map or ticker tab can tell the previous instance to remove its
     * child fragments before a new one is created.
     */
    private MapParentFragment mMapFragment;
    private TickerFragment mTickerFragment;

    /**
     * Builds the drawer with the plus-one row, restores or initialises the selected tab, routes
     * the launch intent and starts the malls check that may rebuild the drawer. On a fresh start
     * `setDrawerItem(selection, false)` shows tab 0 at once, because `oldSelection` is still -1.
     * The three local broadcast actions registered at the end all go to `mMessageReceiver`, which
     * `onDestroy` unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes both
        // `super.onCreate` and `setContentView`.
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
        super.onCreate(savedInstanceState);
        hasCreated = true;

        initApptentiveListener();

        PollManager.initPollConfiguration(this);

        initGooglePlusClient();

        setContentView(R.layout.activity_home);

        initActionBar();

        initDrawerLayout(true);
        initDrawerToggle();

        // The activity label becomes the title shown while the drawer is open; `mTitle` holds the
        // page title shown while it is closed.
        mDrawerTitle = getTitle();

        initCustomTitle(false, mDrawerTitle.toString());

        if (savedInstanceState != null) {
            // `BrochuresLoader.resetOffset` gets false when the activity is recreated from saved
            // state and true on a fresh start.
            BrochuresLoader.resetOffset(false);
            if (savedInstanceState.containsKey(EXTRA_TITLE)) {
                mTitle = savedInstanceState.getCharSequence(EXTRA_TITLE);
            }
            if (savedInstanceState.containsKey(EXTRA_DRAWER_SELECTED)) {
                // `oldSelection` copies the restored index, so `switchFragments` treats the tab as
                // already shown and does not replace the fragment the framework restores.
                selection = savedInstanceState.getInt(EXTRA_DRAWER_SELECTED, 0);
                oldSelection = selection;
            }
        } else {
            BrochuresLoader.resetOffset(true);
            mTitle = mDrawerTitle;
            setDrawerItem(selection, false);
        }

        Intent intent = getIntent();

        // The flag is removed from the held intent before the tour opens, so later code reading
        // this intent sees it as already handled.
        if (intent.hasExtra("show_tour_at_init")) {
            intent.removeExtra("show_tour_at_init");
            showTourDialog();
        }

        // Mall pushes are held back until the background mall check has set mAddMalls, because
        // handleShowMallIntent ignores the push while mAddMalls is false; so is a memo reminder,
        // whose tab moves with the malls row. That task calls onNewIntent itself when it ends.
        // Every other intent is handled at once, before the check finishes.
        if (intent.hasCategory("pushShowMall") ||
                intent.hasCategory("pushShowMallStores") || intent.getIntExtra(EXTRA_TAB, -1) == EXTRA_TAB_MEMO) {
            resetDrawerItemOnInit(intent);
        } else {
            resetDrawerItem();
            onNewIntent(intent);
        }

        MainApplication.checkMapsAvailability();
        MainApplication.setDeviceManufacturer();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-intent"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("poll-broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-mall-intent"));
    }

    /**
     * Builds the drawer rows and adapter; `addPlusButton` decides whether the trailing plus-one
     * row is kept. `mAddMalls` is read inside `getDrawerItems`, so the build in `onCreate` never
     * has a malls row; the malls check rebuilds it later.
     */
    private void initDrawerLayout(boolean addPlusButton) {
        mDrawerItems = getDrawerItems(addPlusButton);

        // Set up drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Set up drawer list
        mDrawerList.setAdapter(new DrawerAdapter(this, mDrawerItems, addPlusButton));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Connects the Google API client through the base class. A plus-one click made while
     * disconnected is parked in `mPlusOneIntent`; `onConnected` launches it once and clears the
     * field, so a later reconnect does not launch it again. A failed connection removes the
     * plus-one row from the drawer.
     */
    private void initGooglePlusClient() {
        GoogleApiClient.ConnectionCallbacks googlePlusCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int cause) {
            }

            @Override
            public void onConnected(Bundle connectionHint) {
                if (mPlusOneIntent != null) {
                    startActivityForResult(mPlusOneIntent, 0);
                    mPlusOneIntent = null;
                }
            }
        };

        GoogleApiClient.OnConnectionFailedListener googlePlusFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                resetDrawerItemAfterGooglePlusAdded();
            }
        };

        super.initGoogleApiClient(googlePlusCallback, googlePlusFailedListener);
    }

    /**
     * Installs the toolbar as the support action bar with the drawer icon and an empty built-in
     * title, since the visible title is the custom `TextView` set up by `initCustomTitle`. The
     * toolbar progress bar starts hidden. When the layout has no toolbar, `mToolBar` keeps its
     * previous value.
     */
    public void initActionBar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        if (tb != null) {
            setSupportActionBar(tb);
            mToolBar = tb;
            mToolBar.setNavigationIcon(R.drawable.ic_drawer);
            mToolBar.setTitle("");

            mToolbarProgress = (ProgressBar) mToolBar.findViewById(R.id.toolbar_progress);
        }

        changeToolBarProgressVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Counterpart of `initActionBar`: re-installs the toolbar but hides the navigation icon and
     * turns off the home, up and custom-view displays. A later `initCustomTitle(true, ...)` runs
     * `initActionBar` again and restores them.
     */
    public void resetActionBarForCustom() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        if (tb != null) {
            setSupportActionBar(tb);
            mToolBar = tb;
            mToolBar.setNavigationIcon(R.drawable.ic_drawer);
            mToolBar.getNavigationIcon().setVisible(false, true);
            mToolBar.setTitle("");
        }

        changeToolBarProgressVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * Does nothing while no toolbar progress view was found, so callers need not check for it.
     */
    public void changeToolBarProgressVisibility(int visibility) {
        if (mToolbarProgress != null) {
            mToolbarProgress.setVisibility(visibility);
        }
    }

    public Toolbar getToolBar() {
        return mToolBar;
    }

    /**
     * The toggle performs the deferred tab switch: `setDrawerItem(..., true)` only stores
     * `selection` and closes the drawer, and `onDrawerClosed` then calls `switchFragments`. Both
     * callbacks invalidate the options menu, which makes `onPrepareOptionsMenu` refresh the static
     * `isDrawerOpen` flag, and swap the custom title between the page title and the drawer title.
     */
    private void initDrawerToggle() {
        // Set up drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.accessibility_drawer_open,
                R.string.accessibility_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                mCustomTitle.setText(mTitle);
                invalidateOptionsMenu();
                switchFragments(selection);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mCustomTitle.setText(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Any tour dialog already in the fragment manager is removed in the same transaction that
     * shows the new one, so repeated calls leave a single tour dialog. The plain `Theme` style
     * makes it full screen.
     */
    private void showTourDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("tour_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        TourDialogFragment newFragment = TourDialogFragment.newInstance();
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
        newFragment.show(ft, "tour_dialog");
    }

    /**
     * The toast is posted with `runOnUiThread` so it is shown on the main thread whichever thread
     * delivers the count. A count of zero shows nothing; the count is passed as the format
     * argument of the message string.
     */
    private void initApptentiveListener() {
        Apptentive.setUnreadMessagesListener(new UnreadMessagesListener() {
            @Override
            public void onUnreadMessageCountChanged(final int unreadMessages) {
                if (unreadMessages > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.apptentive_unread_messages, unreadMessages),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets up the clickable custom title in the toolbar and hides the up icon and page-title
     * views. With `reset` true it first re-installs the action bar and afterwards recreates the
     * drawer toggle, so the toggle is bound again to the freshly installed toolbar;
     * `switchFragments` uses this when leaving the ticker tab. Tapping either the title or its
     * container opens or closes the drawer.
     */
    public void initCustomTitle(boolean reset, String initialText) {
        if (reset) {
            initActionBar();
        }

        mCustomTitle = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
        mCustomTitle.setText(initialText);
        View upIcon = mToolBar.findViewById(R.id.up_icon);
        upIcon.setVisibility(View.GONE);
        TextView titlePage = (TextView) mToolBar.findViewById(R.id.title_page);
        titlePage.setVisibility(View.GONE);

        if (reset) {
            initDrawerToggle();
        }

        mCustomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNavigationDrawer();
            }
        });

        View mCustomTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
        mCustomTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNavigationDrawer();
            }
        });
    }

    /**
     * Fires the Apptentive "init" event every time the window gains focus while the offers tab
     * (index 0) is selected, not only on the first launch.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && selection == 0) {
            // Trigger app start event
            Apptentive.engage(this, "init");
        }
    }

    /**
     * Re-applies whichever title matches the current drawer state, re-binds the plus-one button if
     * its row exists, and lets `PollManager` show any poll scheduled earlier, such as one
     * `handleShowPollIntent` could not show at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mCustomTitle != null) {
            if (isDrawerOpen()) {
                if (mDrawerTitle != null) {
                    mCustomTitle.setText(mDrawerTitle);
                }
            } else {
                if (mTitle != null) {
                    mCustomTitle.setText(mTitle);
                }
            }
        }

        initializePlusOneButton();

        PollManager.showScheduledPoll(this);
    }

    /**
     * Does nothing until the adapter has inflated the plus-one row, or while the base class has no
     * API client. The click listener receives the button's intent: the plus-one action is launched
     * at once when connected, otherwise stored in `mPlusOneIntent` and a connection started unless
     * one is already in progress, so `onConnected` fires it later. Any other action shows the
     * thanks toast and removes the plus-one row from the drawer.
     */
    private void initializePlusOneButton() {
        if (mPlusOneButton != null) {
            if (mGoogleApiClient != null) {
                String mShareUrl = "https://play.google.com/store/apps/details?id=com.example.offers";
                mPlusOneButton.initialize(mShareUrl, new PlusOneButton.OnPlusOneClickListener() {
                    @Override
                    public void onPlusOneClick(Intent intent) {
                        if (intent != null) {
                            if (intent.getAction().equals(GOOGLE_PLUS_DO_ACTION)) {
                                // Connect to Google API client and fire the intent once connection has
                                // been established.
                                if (!mGoogleApiClient.isConnected()) {
                                    mPlusOneIntent = intent;

                                    if (!mGoogleApiClient.isConnecting()) {
                                        mGoogleApiClient.connect();
                                    }
                                } else if (mGoogleApiClient.isConnected()) {
                                    startActivityForResult(intent, 0);
                                }
                            } else {
                                Toast.makeText(HomeActivity.this,
                                        getString(R.string.google_plus_thanks_message),
                                        Toast.LENGTH_SHORT).show();
                                resetDrawerItemAfterGooglePlusAdded();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Routes an intent in two stages. A search, meaning an `ACTION_SEARCH` query or an
     * `ACTION_VIEW` data string, is dispatched by the type in its `APP_DATA` bundle; a search
     * without that bundle skips this stage. Then, whatever the outcome, `handlePushNotification`
     * examines the intent's categories. `onCreate` and the malls check also call this with the
     * launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Set the updated intent since #getIntent() will
        // return the initial one when HomeActivity is relaunch.
        setIntent(intent);

        String query = null;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            query = intent.getDataString();
        }

        if (query != null) {
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                int searchType = appData.getInt(EXTRA_SEARCH_TYPE,
                        HomeActivity.EXTRA_SEARCH_TYPE_PRODUCT);
                switch (searchType) {
                    case EXTRA_SEARCH_TYPE_PRODUCT:
                        // Product search: the query becomes the intent data, and
                        // `TickerSearchTask` resolves a retailer id off the main thread before
                        // starting `ProductSearchActivity`.
                        intent.setData(Uri.parse(query));
                        new TickerSearchTask().execute(intent);
                        break;
                    case EXTRA_SEARCH_TYPE_TICKER:
                        // Removing `APP_DATA` marks the stored intent as handled, so routing it
                        // here again skips the search stage.
                        intent.removeExtra(SearchManager.APP_DATA);
                        new TickerAddTask().execute(query);
                        break;
                    case EXTRA_SEARCH_TYPE_LOCATION:
                        // Acts only when the location tab is currently added; otherwise the query
                        // is dropped.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LOCATION_FRAGMENT);
                        if (fragment != null) {
                            ((UserLocationFragment) fragment).handleNewLocation(intent, this);
                        }
                        break;
                    case EXTRA_SEARCH_TYPE_STORE:
                        // Forwards the action, extras and data unchanged to `StoresActivity`, then
                        // strips `APP_DATA` from this intent as in the ticker case.
                        Intent i = new Intent(this, StoresActivity.class);
                        i.setAction(intent.getAction());
                        i.putExtras(intent.getExtras());
                        i.setData(intent.getData());
                        startActivity(i);
                        intent.removeExtra(SearchManager.APP_DATA);
                        break;
                }
            }
        }

        handlePushNotification(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Saves the title and the drawer index that `onCreate` reads back; restoring `selection` into
     * `oldSelection` there depends on `EXTRA_DRAWER_SELECTED` being present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(EXTRA_TITLE, mTitle.toString());
        outState.putBoolean(EXTRA_IS_DRAWER_OPEN, isDrawerOpen());
        outState.putInt(EXTRA_DRAWER_SELECTED, selection);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            toggleNavigationDrawer();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after the drawer callbacks invalidate the menu; this is where the static `isDrawerOpen`
     * flag is refreshed from the layout.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        isDrawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The hardware menu key toggles the drawer from the cached static flag, updates that flag
     * itself and reports the key as consumed; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (isDrawerOpen) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                    isDrawerOpen = false;
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                    isDrawerOpen = true;
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Handles push categories on the stored intent; the handlers below remove the category they
     * act on, so the same intent is not acted on twice. Intents whose flags mark them as launched
     * from the recent-apps history are skipped entirely, so reopening the task does not replay the
     * push. `extraTab` defaults to the current selection, so a push without `EXTRA_TAB` keeps the
     * present tab.
     */
    private void handlePushNotification(Intent intent) {
        // Ignore intents relaunched from history
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            int extraTab = selection;
            if (intent.hasExtra(EXTRA_TAB)) {
                extraTab = intent.getIntExtra(EXTRA_TAB, 0);
            }

            // A `countryCode` that differs from the current country makes the viewer, search and
            // near-store paths ask the user first; a missing code is treated as matching.
            String countryCode = intent.getStringExtra("countryCode");

            // Check if we want to open the viewer or the search results
            if (intent.hasCategory("openViewer")) {
                // Check if the country of the notification is different than the current one
                if (countryCode != null && !CountryManager.isCurrentCountry(countryCode, getApplicationContext())) {
                    showCountryChangeDialogFromViewerPush(intent, countryCode, extraTab);
                } else {
                    setDrawerItem(extraTab, false);
                    initViewerFromPush(intent);
                }
            } else if (intent.hasCategory("search")) {
                // Check if the country of the notification is different than the current one
                if (countryCode != null && !CountryManager.isCurrentCountry(countryCode, getApplicationContext())) {
                    showCountryChangeDialogFromViewerPush(intent, countryCode, extraTab);
                } else {
                    setDrawerItem(extraTab, false);
                    initSearchFromPush(intent);
                }
            } else if (intent.hasCategory("nearStore")) {
                // Check if the country of the notification is different than the current one
                if (countryCode != null && !CountryManager.isCurrentCountry(countryCode, getApplicationContext())) {
                    showCountryChangeDialogFromNearStore(intent, countryCode, extraTab);
                } else {
                    initNearStoreFromPush(intent);
                }
            } else if (intent.hasCategory("pushShowPoll")) {
                handleShowPollIntent(intent);
            } else if (intent.hasCategory("pushShowMall") ||
                    intent.hasCategory("pushShowMallStores")) {
                handleShowMallIntent(intent);
            } else {
                // Other intents lose "doNotOpenViewer"; those that name a tab (an alert push
                // without a brochure, a memo reminder) open it. The memo tab moves down one when
                // the malls row is shown.
                if (intent.hasExtra(EXTRA_TAB)) {
                    setDrawerItem(extraTab == EXTRA_TAB_MEMO && mAddMalls ? extraTab + 1 : extraTab, false);
                }
                intent.removeCategory("doNotOpenViewer");
            }
        }
    }

    /**
     * Needs both the poll id and the question number; the category is removed once both extras
     * exist, and -1 in either (the read default) skips the poll. When `PollManager` cannot show it
     * now it is scheduled, and `onResume` or the poll broadcast shows it later.
     */
    private void handleShowPollIntent(Intent intent) {
        if (intent.hasExtra("pushPollId") && intent.hasExtra("pushQuestionNumber")) {
            intent.removeCategory("pushShowPoll");
            int pollId = intent.getIntExtra("pushPollId", -1);
            int questionNumber = intent.getIntExtra("pushQuestionNumber", -1);
            if (pollId != -1 && questionNumber != -1) {
                boolean pollWasShown = PollManager.showPollWithId(this, pollId, questionNumber);
                if (!pollWasShown) {
                    // Scheduling to show poll later
                    PollManager.scheduleShowPoll(this, pollId, questionNumber);
                }
            }
        }
    }

    /**
     * Runs only while `mAddMalls` is true, which is why `onCreate` holds mall pushes back until
     * the malls check ends. It cancels the first geofence question notification and records that
     * the question was asked. A mall known to `mGeofenceManager` opens `MallActivity` directly,
     * with `extraToStores` for a stores push or `extraOpenNew` otherwise; an unknown mall, or no
     * manager, schedules the open and selects the malls tab (index 3). Both categories are removed
     * in every case, including when `mAddMalls` is false.
     */
    private void handleShowMallIntent(Intent intent) {
        // Check if the mall tile feature is enabled
        if (mAddMalls && intent.hasExtra("extraMallName")) {
            // Init NotificationManager in order to cancel last notification.
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
            notificationManager
                    .cancel(GeofenceManager.GEOFENCE_PUSH_FIRST_QUESTION_ID);
            // Remember that the first geofence question was asked
            SharedPreferences malls = getSharedPreferences("malls_preference_key", Context.MODE_PRIVATE);
            malls.edit().putBoolean("geofence_first_question_asked_key", true).commit();

            boolean open = false;
            String mallName = intent.getStringExtra("extraMallName");
            Mall mall;
            Intent mallFragmentIntent = new Intent(this, MallActivity.class);
            if (mGeofenceManager != null) {
                mall = mGeofenceManager.getMallWithName(mallName);
                if (mall != null) {
                    // enable malls tab
                    setDrawerItem(3, false);
                    open = true;
                    mallFragmentIntent.putExtra("extraMallObject", mall);
                    if (intent.hasCategory("pushShowMallStores")) {
                        mallFragmentIntent.putExtra("extraToStores", true);
                    } else {
                        mallFragmentIntent.putExtra("extraOpenNew", true);
                    }
                    startActivity(mallFragmentIntent);
                }
            }
            if (!open) {
                // Schedule to open mall und open malls tab
                boolean toStores = intent.hasCategory("pushShowMallStores");
                GeofenceManager.scheduleOpenMall(this, mallName, toStores);
                setDrawerItem(3, false);
            }
        }
        intent.removeCategory("pushShowMall");
        intent.removeCategory("pushShowMallStores");
    }

    /**
     * Starts `StoreDetailActivity` for the pushed brochure with the current location parameters,
     * recording the campaign first when one is present. The `brochureId` extra must be a decimal
     * integer string, since `Integer.parseInt` throws otherwise.
     */
    private void initNearStoreFromPush(Intent intent) {
        String campaignId = getCampaignFromIntent(intent);
        if (campaignId != null) {
            TrackingHelper.initCampaignTracking(campaignId);
        }

        Intent detailActivity = new Intent(this, StoreDetailActivity.class);
        String strValue = intent.getStringExtra("brochureId");
        int brochureId = Integer.parseInt(strValue);
        detailActivity.putExtra("brochureId", brochureId);
        String locationParams = LocationHelper.getLocationParams();
        detailActivity.putExtra("locationParams", locationParams);

        startActivity(detailActivity);
        intent.removeCategory("nearStore");
    }

    /**
     * Records the campaign for the search path, the same way `initNearStoreFromPush` does inline.
     */
    private void initCampaignTrackingFromIntent(Intent intent) {
        String campaignId = getCampaignFromIntent(intent);
        if (campaignId != null) {
            TrackingHelper.initCampaignTracking(campaignId);
        }
    }

    /**
     * Opens `ProductSearchActivity` with the pushed search query as `ACTION_VIEW` data, the same
     * shape `onNewIntent` gives a product search.
     */
    private void initSearchFromPush(Intent intent) {
        initCampaignTrackingFromIntent(intent);
        Intent searchIntent = new Intent(this, ProductSearchActivity.class);
        searchIntent.setAction(Intent.ACTION_VIEW);
        searchIntent.setData(Uri.parse(intent.getStringExtra("searchQuery")));
        startActivity(searchIntent);
        intent.removeCategory("search");
    }

    /**
     * Switches country after the user accepts a push meant for another one. The worker thread
     * stores the new path and reloads config and sectors. On success the UI thread resets location
     * data, refreshes the map, replays the pending viewer, search or near-store push and reopens
     * `extraTab`; `oldSelection` is set to -1 there so even an already-selected tab is rebuilt for
     * the new country. An `HttpException` puts the previous country path back and the push is not
     * replayed.
     */
    private void changeCountry(final String countryPath, final Intent intent, final int extraTab) {
        final HomeActivity activity = this;
        AsyncTask<String, Void, Void> country = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                // Captured before the change so a failed config update can roll back to it.
                final String previousCountry = CountryManager.getCountryPath(getApplicationContext());
                CountryManager.setCountry(getApplicationContext(), countryPath, true);
                try {
                    BasicConfig.updateBasicConfig(getApplicationContext());
                    BasicConfig.getInstance(getApplicationContext(), true);
                    Sectors.getInstance().resetSectors(getApplicationContext());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserLocationFragment fragment = (UserLocationFragment)
                                    getSupportFragmentManager().findFragmentByTag(LOCATION_FRAGMENT);

                            if (fragment == null) {
                                // When the location tab is not showing, a new unattached fragment
                                // still performs the location reset.
                                fragment = new UserLocationFragment();
                            }

                            fragment.resetLocationAfterCountryChange(activity, countryPath, false, true);
                            onLocationChanged();
                            if (intent.hasCategory("openViewer")) {
                                initViewerFromPush(intent);
                            } else if (intent.hasCategory("search")) {
                                initSearchFromPush(intent);
                            } else if (intent.hasCategory("nearStore")) {
                                initNearStoreFromPush(intent);
                            }
                            oldSelection = -1;
                            setDrawerItem(extraTab, false);
                        }
                    });

                } catch (HttpException e) {
                    Log.e(TAG, "Error updating country to country path " + countryPath);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restorePreviousCountry(previousCountry);
                        }
                    });
                }
                return null;
            }

            private void restorePreviousCountry(String previousCountry) {
                CountryManager.setCountry(getApplicationContext(), previousCountry, true);
            }
        };
        // On newer platforms the task runs on the thread pool instead of the serial default
        // executor; a rejected submission is caught and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                country.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ignored) {
            }
        } else {
            country.execute();
        }
    }

    /**
     * Refreshes the stores map as after a location change, first adopting the map fragment from
     * the content frame if the field is not yet set.
     */
    public void resetStoresMap() {
        checkMapFragment();
        if (mMapFragment != null) {
            mMapFragment.onLocationChanged();
        }
    }

    /**
     * Used for both viewer and search pushes. Confirming starts `changeCountry`, which replays the
     * push once the new country is loaded; cancelling removes the `openViewer` category.
     */
    private void showCountryChangeDialogFromViewerPush(final Intent intent, final String countryCode, final int extraTab) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_push_country_warning_title))
                .setMessage(getString(R.string.dialog_push_country_warning_message, CountryManager.getCountryName(countryCode)))
                .setPositiveButton(R.string.dialog_country_warning_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                changeCountry(countryCode, intent, extraTab);
                            }
                        })
                .setNegativeButton(R.string.dialog_country_warning_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                intent.removeCategory("openViewer");
                            }
                        })
                .show();
    }

    /**
     * Near-store variant of the country dialog; confirming also goes through `changeCountry`, and
     * cancelling removes the `nearStore` category.
     */
    private void showCountryChangeDialogFromNearStore(final Intent intent, final String countryCode, final int extraTab) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_push_country_store_warning_title))
                .setMessage(getString(R.string.dialog_push_country_store_warning_message, CountryManager.getCountryName(countryCode)))
                .setPositiveButton(R.string.dialog_country_warning_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                changeCountry(countryCode, intent, extraTab);
                            }
                        })
                .setNegativeButton(R.string.dialog_country_warning_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                intent.removeCategory("nearStore");
                            }
                        })
                .show();
    }

    /**
     * Opens the brochure viewer at the pushed page with the preview image, campaign and
     * featured-page flag. The featured flag is true whenever that extra exists, whatever its
     * value, and both `brochureId` and `pageNum` must be integer strings for `parseInt`.
     */
    private void initViewerFromPush(Intent intent) {
        int brochureId = Integer.parseInt(intent.getStringExtra("brochureId"));
        String campaignId = getCampaignFromIntent(intent);
        int pageNum = Integer.parseInt(intent.getStringExtra("pageNum"));
        String image = intent.getStringExtra("brochureImage");
        boolean showFeaturedPage = intent.hasExtra("showFeaturedPage");

        BrochureHelper
                .initViewer(this, brochureId, "Push")
                .setCampaign(campaignId)
                .setPreviewUrl(image)
                .setPage(pageNum)
                .setShowFeatured(showFeaturedPage)
                .view(this);

        intent.removeCategory("openViewer");
    }

    /**
     * Returns the `campaignId` extra, or null when the intent has none.
     */
    private String getCampaignFromIntent(Intent intent) {
        String campaignId = null;
        String campaign = intent.getStringExtra("campaignId");
        if (campaign != null) {
            campaignId = intent.getStringExtra("campaignId");
        }
        return campaignId;
    }

    /**
     * Reads the drawer state from the layout itself rather than from the static flag.
     */
    private void toggleNavigationDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    /**
     * Prompts when the server's version string differs from both the installed version and the
     * last refused one; with nothing refused, the refused value defaults to the installed version.
     * Example: installed 2.1, server 2.2, nothing stored: both tests find a difference, so the
     * dialog shows; after the user declines, 2.2 is stored and no prompt follows until the server
     * reports another string. Strings are compared for equality only, not order. Package lookup
     * and config errors propagate to the caller.
     */
    public void checkForUpdates() throws PackageManager.NameNotFoundException, JSONException, HttpException {
        SharedPreferences prefs = this.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        final String currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        final String refusedVersion = prefs.getString(HomeActivity.REFUSED_UPDATE_VERSION, currentVersion);
        serverVersion = BasicConfig.getInstance(this, false).getAndroidConfig("androidConfig", "version");
        if (!currentVersion.equals(serverVersion) && !refusedVersion.equals(serverVersion)) {
            showUpdateDialog();
        }
    }

    /**
     * The positive button opens the store listing, the negative one stores `serverVersion` as
     * refused, and the neutral one only dismisses, so the next check asks again.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(R.string.update_dialog_message);
        builder.setPositiveButton(R.string.poll_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToMarket();
            }
        });
        builder.setNegativeButton(R.string.poll_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setRefusedVersion(serverVersion);
            }
        });
        builder.setNeutralButton(R.string.poll_neutral_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private void setRefusedVersion(String serverVersion) {
        SharedPreferences prefs = this.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFUSED_UPDATE_VERSION, serverVersion);
        editor.commit();
    }

    /**
     * Opens the market details page for this package through a market URI.
     */
    private void goToMarket() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName()));
        startActivity(intent);
    }

    public int getDrawerSelection() {
        return selection;
    }

    /**
     * Negative ids are ignored. With `simple` true only the selection is stored and the drawer
     * closed, leaving the switch to `onDrawerClosed`; with false the fragment is switched at once.
     */
    public void setDrawerItem(int drawerId, boolean simple) {
        if (drawerId >= 0) {
            selection = drawerId;
            if (simple) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                switchFragments(selection);
            }
        }
    }

    /**
     * Sets the index of the shown tab directly: making it equal to `selection` suppresses the next
     * switch, and making it differ forces one.
     */
    public void setSelection(int selected) {
        oldSelection = selected;
    }

    /**
     * Switches fragments based on the selected drawer item.
     *
     * @param position the index of the selected drawer item.
     */
    private void switchFragments(int position) {
        // Nothing happens while the shown tab is already the selected one. Before replacing, the
        // old tab gets its exit work: leaving ticker (2) rebuilds the toolbar and title, leaving
        // the map (1) hides its view, and leaving malls (3, only with malls) logs an exit event.
        if (selection != oldSelection) {
            if (oldSelection == 2) {
                initCustomTitle(true, getString(R.string.app_name));
            } else if (oldSelection == 1) {
                if (mMapFragment != null) {
                    mMapFragment.getView().setVisibility(View.GONE);
                }
            } else if (mAddMalls && oldSelection == 3) {
                AnalyticsManager.logEvent("MallsExit");
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Indices map to fragments according to `mAddMalls`. Example with malls: 3 malls, 4
            // memo, 6 location, 7 settings, 9 more; without: 3 memo, 5 location, 6 settings, 8
            // more. The title rows (4 and 7, or 5 and 8) match no branch and leave the content as
            // it is; the click listener never selects them.
            switch (selection) {
                case 0:
                    showOffersFragment(fragmentManager);
                    break;
                case 1:
                    showMapFragment(fragmentManager);
                    break;
                case 2:
                    showTickerFragment(fragmentManager);
                    break;
                case 3:
                    if (mAddMalls) {
                        showMallFragment(fragmentManager);
                        AnalyticsManager.logEvent("MallsIndex");
                    } else {
                        showMemoFragment(fragmentManager);
                    }
                    break;
                case 4:
                    if (mAddMalls) {
                        showMemoFragment(fragmentManager);
                    }
                    break;
                case 5:
                    if (!mAddMalls) {
                        showLocationFragment(fragmentManager);
                    }
                    break;
                case 6:
                    if (mAddMalls) {
                        showLocationFragment(fragmentManager);
                    } else {
                        showPreferencesFragment(fragmentManager);
                    }
                    break;
                case 7:
                    if (mAddMalls) {
                        showPreferencesFragment(fragmentManager);
                    }
                    break;
                case 8:
                    if (!mAddMalls) {
                        showMoreFragment(fragmentManager);
                    }
                    break;
                case 9:
                    if (mAddMalls) {
                        showMoreFragment(fragmentManager);
                    }
                    break;
            }
            // Highlight the selected item and update the title
            mDrawerList.setItemChecked(position, true);
            // The `position` argument only drives the highlight and the title, while the fragment
            // choice above uses the `selection` field; every caller here passes `selection` or has
            // just set it to the same value. Copying `selection` into `oldSelection` then marks
            // the switch as done.
            mTitle = mDrawerItems[position].name;
            mCustomTitle.setText(mTitle);
            oldSelection = selection;
        }
    }

    private void showOffersFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new BrochureGridFragment(), OFFER_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /**
     * Each visit creates a new `MapParentFragment`. The previous one first has its view made
     * visible again, undoing the hide done when leaving the tab, and removes its child store-map
     * fragments.
     */
    private void showMapFragment(FragmentManager fragmentManager) {
        if (mMapFragment != null) {
            if (mMapFragment.getView() != null) {
                mMapFragment.getView().setVisibility(View.VISIBLE);
            }
            mMapFragment.removeStoreMapFragments(getSupportFragmentManager());
        }
        mMapFragment = new MapParentFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, mMapFragment, MAP_FRAGMENT)
                .commitAllowingStateLoss();
        AnalyticsManager.logEvent("StoresIndex");
    }

    /**
     * As with the map tab, a new `TickerFragment` replaces the content on each visit, after the
     * previous one removes its child fragments.
     */
    private void showTickerFragment(FragmentManager fragmentManager) {
        if (mTickerFragment != null) {
            mTickerFragment.removeTickerFragments(getSupportFragmentManager());
        }
        mTickerFragment = new TickerFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, mTickerFragment, ALERT_FRAGMENT)
                .commitAllowingStateLoss();
        AnalyticsManager.logEvent("TickerIndex");
    }

    private void showMallFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new MallGridFragment(), MALL_FRAGMENT)
                .commitAllowingStateLoss();
    }

    private void showMemoFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new MemoFragment(), MEMO_FRAGMENT)
                .commitAllowingStateLoss();
        AnalyticsManager.logEvent("MemoIndex");
    }

    private void showLocationFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new UserLocationFragment(), LOCATION_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /**
     * The fragment is built with `R.xml.preferences`, the id `onPreferenceAttached` checks before
     * wiring its listeners.
     */
    private void showPreferencesFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment(R.xml.preferences), SETTINGS_FRAGMENT)
                .commitAllowingStateLoss();
    }

    private void showMoreFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new MoreFragment(), MORE_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /**
     * Creates the list of drawer items. The last item holds the google plusOne button.
     *
     * @param googlePlusOfferAdded true if the google plusOne button item is kept in the list
     * @return DrawerItem[] the list of items displayed on drawer
     */
    private DrawerItem[] getDrawerItems(boolean googlePlusOfferAdded) {
        // The offers icon follows the currency of the current country.
        final int itemOffersDrawable = getItemOffersDrawable();

        // Initialize drawer items
        List<DrawerItem> drawerItemsList = new ArrayList<>();

        // Add drawer items
        drawerItemsList.add(new DrawerItem(itemOffersDrawable, getString(R.string.menu_item_offers), 0));

        drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_map, getString(R.string.menu_item_map), 0));
        drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_ticker, getString(R.string.menu_item_alert), 0));
        if (mAddMalls) {
            drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_malls, getString(R.string.menu_item_mall), 0));
        }
        drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_memo, getString(R.string.menu_item_memo), 0));

        drawerItemsList.add(new DrawerItem(0, getString(R.string.menu_item_settings), 1));
        drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_location, getString(R.string.menu_item_location), 0));
        drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_config, getString(R.string.menu_item_config), 0));

        drawerItemsList.add(new DrawerItem(0, getString(R.string.menu_item_more), 1));
        drawerItemsList.add(new DrawerItem(R.drawable.selector_ic_drawer_info, getString(R.string.menu_item_about), 0));

        // Row types: 0 is a normal item, 1 a section title that cannot be selected, and 2 the
        // plus-one row, always last before trimming. Without malls the list holds 10 rows with
        // titles at 4 and 7; with malls it holds 11 rows with titles at 5 and 8.
        drawerItemsList.add(new DrawerItem(0, "", 2));

        DrawerItem[] drawerItems = new DrawerItem[drawerItemsList.size()];
        drawerItems = drawerItemsList.toArray(drawerItems);

        // Without the plus-one row the array is rebuilt one shorter from the list, for example 10
        // rows become 9, which drops the type-2 row at the end.
        if (!googlePlusOfferAdded) {
            drawerItems = new DrawerItem[drawerItems.length - 1];
            for (int i = 0; i < drawerItems.length; i++) {
                drawerItems[i] = drawerItemsList.get(i);
            }
        }

        return drawerItems;
    }

    /**
     * @return the drawable id of the offers item, with a dollar sign if the current selected country uses dollars.
     */
    private int getItemOffersDrawable() {
        final boolean isDollarCountry = CountryManager.usesDollarCurrentCountry(getApplicationContext());
        int itemOffersDrawable = R.drawable.selector_ic_drawer_offer;
        if (isDollarCountry) {
            itemOffersDrawable = R.drawable.selector_ic_drawer_offer_dollar;
        }
        return itemOffersDrawable;
    }

    /**
     * Reads the real drawer state and, as a side effect, stores it in the static flag; before the
     * layout exists it returns false.
     */
    private Boolean isDrawerOpen() {
        Boolean result = false;
        if (mDrawerLayout != null) {
            isDrawerOpen = mDrawerLayout.isDrawerOpen(Gravity.START);
            result = isDrawerOpen;
        }
        return result;
    }

    /**
     * Callback when a Preference is clicked
     *
     * @param preference the clicked Preference
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        //this is helpful when we want to wire some of the preferences clicks

        return true;
    }

    /**
     * Callback when SharedPreference is changed
     *
     * @param preference root Preference that is changed
     * @param newValue   newValue for the Preference
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Log analytics when the user disables a setting
        final String preferenceKey = preference.getKey();
        // Only logs, and only when one of the four switches is turned off (a Boolean false).
        // Returning true lets every change be saved.
        if (preferenceKey != null) {
            if (preferenceKey.equals("notification_activated")) {
                if (newValue != null) {
                    if (newValue instanceof Boolean) {
                        final Boolean isNotificationActivated = (Boolean) newValue;
                        if (!isNotificationActivated) {
                            // This event is for users who want to unsubscribe relative to this user preference
                            AnalyticsManager.logEvent("AlertOptionUnsubscribe");
                        }
                    }
                }
            } else if (preferenceKey.equals("recommendation_activated")) {
                if (newValue != null) {
                    if (newValue instanceof Boolean) {
                        final Boolean isNotificationActivated = (Boolean) newValue;
                        if (!isNotificationActivated) {
                            // This event is for users who want to unsubscribe relative to this user preference
                            AnalyticsManager.logEvent("RecommendOptionUnsubscribe");
                        }
                    }
                }
            } else if(preferenceKey.equals("advertising_activated")){
                if (newValue != null) {
                    if (newValue instanceof Boolean) {
                        final Boolean isNotificationActivated = (Boolean) newValue;
                        if (!isNotificationActivated) {
                            // This event is for users who want to unsubscribe relative to this user preference
                            AnalyticsManager.logEvent("AdvertisingOptionUnsubscribe");
                        }
                    }
                }
            } else if(preferenceKey.equals("geofencing_activated")){
                if (newValue != null) {
                    if (newValue instanceof Boolean) {
                        final Boolean isNotificationActivated = (Boolean) newValue;
                        if (!isNotificationActivated) {
                            // This event is for users who want to unsubscribe relative to this user preference
                            AnalyticsManager.logEvent("GeofencingOptionUnsubscribe");
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Callback when a PreferenceScreen is attached to a fragment
     *
     * @param preferenceScreen root PreferenceScreen that is attached
     */
    @Override
    public void onPreferenceAttached(PreferenceScreen preferenceScreen, int xmlPreferencesId) {
        // Wires this activity as click and change listener on the four switch preferences, but
        // only for the main preferences screen; keys not found on the screen are skipped.
        if (preferenceScreen != null && xmlPreferencesId == R.xml.preferences) {

            Preference notificationActivatedPreference = preferenceScreen.findPreference("notification_activated");
            if (notificationActivatedPreference != null) {
                notificationActivatedPreference.setOnPreferenceClickListener(this);
                notificationActivatedPreference.setOnPreferenceChangeListener(this);
            }

            Preference recommendationactivatedPreference = preferenceScreen.findPreference("recommendation_activated");
            if (recommendationactivatedPreference != null) {
                recommendationactivatedPreference.setOnPreferenceClickListener(this);
                recommendationactivatedPreference.setOnPreferenceChangeListener(this);
            }

            Preference activatedPreference = preferenceScreen.findPreference("advertising_activated");
            if (activatedPreference != null) {
                activatedPreference.setOnPreferenceClickListener(this);
                activatedPreference.setOnPreferenceChangeListener(this);
            }

            Preference activatedGeofencingPreference = preferenceScreen.findPreference("geofencing_activated");
            if (activatedGeofencingPreference != null) {
                activatedGeofencingPreference.setOnPreferenceClickListener(this);
                activatedGeofencingPreference.setOnPreferenceChangeListener(this);
            }
        }
    }

    /**
     * The store-map callbacks below all call `checkMapFragment` first, because `mMapFragment` is
     * null after recreation until it is found again in the content frame.
     */
    @Override
    public void onNewStoreLoaded(Store store) {
        checkMapFragment();

        if (mMapFragment != null) {
            mMapFragment.loadNewStore(store);
        }
    }

    @Override
    public void onListRefresh() {
        checkMapFragment();

        if (mMapFragment != null) {
            mMapFragment.refreshList();
        }
    }

    @Override
    public void onLoadFinished(int numberItems) {
        checkMapFragment();
        if (mMapFragment != null) {
            mMapFragment.loadFinished(numberItems);
        }
    }

    @Override
    public void onLocationChanged() {
        checkMapFragment();
        if (mMapFragment != null) {
            mMapFragment.onLocationChanged();
        }
    }

    /**
     * Adopts the fragment in the content frame only when the field is empty and that fragment is a
     * `MapParentFragment`.
     */
    private void checkMapFragment() {
        if (mMapFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment current = fragmentManager.findFragmentById(R.id.content_frame);
            if (current instanceof MapParentFragment) {
                mMapFragment = (MapParentFragment) current;
            }
        }
    }

    /**
     * Used by `onCreate` for held-back pushes: the intent is routed through `onNewIntent` only
     * after the malls check finishes or is cancelled.
     */
    public void resetDrawerItemOnInit(Intent intent) {
        resetDrawerItemSimpleInBackground(intent);
    }

    /**
     * Reruns the malls check without an intent, as on start-up and when the malls broadcast
     * arrives.
     */
    public void resetDrawerItem() {
        resetDrawerItemSimpleInBackground(null);
    }

    /**
     * Fetches on a worker thread whether malls are enabled and stores the answer in `mAddMalls`
     * there; a JSON or HTTP error leaves `mAddMalls` at its previous value and the result false.
     * `onPostExecute` then rebuilds the drawer on the main thread.
     */
    private void resetDrawerItemSimpleInBackground(final Intent intent) {
        AsyncTask<Void, Void, Boolean> mallSupport = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean existMall = false;
                try {
                    existMall = BasicConfig.getInstance(HomeActivity.this, false).isMallEnabled();
                    mAddMalls = existMall;
                } catch (JSONException e) {
                } catch (HttpException e) {
                }
                return existMall;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The drawer is rebuilt because the malls row shifts every later index by one. The
                // selected row is checked again on the new adapter.
                // The plus-one row is kept only if the current drawer still has it.
                boolean addPlusButton = mDrawerItems[mDrawerItems.length - 1].type == 2;
                mDrawerItems = getDrawerItems(addPlusButton);
                mDrawerList.setAdapter(new DrawerAdapter(HomeActivity.this, mDrawerItems, addPlusButton));
                mDrawerLayout.forceLayout();
                mDrawerList.setItemChecked(selection, true);
                // The held-back intent is routed only now, when `mAddMalls` reflects the config,
                // so mall pushes and the memo tab index see the final drawer layout.
                if (intent != null) {
                    onNewIntent(intent);
                }
                super.onPostExecute(aBoolean);
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                // A cancelled check still routes the held-back intent, with `mAddMalls` unchanged.
                if (intent != null) {
                    onNewIntent(intent);
                }
                super.onCancelled(aBoolean);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                mallSupport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ignored) {
            }
        } else {
            mallSupport.execute();
        }

    }

    /**
     * Rebuilds the drawer without the plus-one row, keeping the malls row if enabled, and
     * re-checks the selected position. Called after a plus-one click is handled without the
     * plus-one action, or when the API connection fails.
     */
    public void resetDrawerItemAfterGooglePlusAdded() {
        mDrawerItems = getDrawerItems(false);
        mDrawerList.setAdapter(new DrawerAdapter(HomeActivity.this, mDrawerItems, false));
        mDrawerLayout.forceLayout();
        mDrawerList.setItemChecked(selection, true);
    }

    /**
     * Masks the size bits of `screenLayout`; large or bigger, so extra large too, counts as large,
     * and only then is landscape orientation checked.
     */
    public boolean isLargeAndLandScreen() {
        boolean isLargeLandScreen = false;
        boolean isLarge = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if(isLarge){
            isLargeLandScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return isLargeLandScreen;
    }

    /**
     * Back closes the activity only from offers. On the ticker tab a shown detail first returns to
     * the ticker list, and the list returns to offers; any other tab returns to offers.
     * `switchFragments(0)` switches at once instead of relying on the drawer close callback; if
     * that callback also runs, it finds `oldSelection` already 0 and does nothing.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.content_frame);
        if (current != null && current instanceof BrochureGridFragment) {
            finish();
        } else if (current instanceof TickerFragment) {
            mTickerFragment = (TickerFragment) current;
            if (mTickerFragment.isShowingList()) {
                setDrawerItem(0, true);
                switchFragments(0);
            } else {
                mTickerFragment.showTickerListFragment();
            }
        } else {
            setDrawerItem(0, true);
            switchFragments(0);
        }

    }

    /**
     * The click listener for ListView in the navigation drawer
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Title rows sit at 4 and 7, or at 5 and 8 when the malls row shifts them, and clicks
            // on them are ignored. Any other row stores the selection and closes the drawer, and
            // the switch happens in `onDrawerClosed`.
            final int settingsTitlePosition = mAddMalls ? 5 : 4;
            final int moreTitlePosition = mAddMalls ? 8 : 7;

            if (position != settingsTitlePosition && position != moreTitlePosition) {
                // Only set drawer item if is not a title option
                setDrawerItem(position, true);
            }
        }
    }

    /**
     * Binds `DrawerItem` rows to views: type 0 shows icon and text, type 1 a section title, and
     * with `mAddPlusButton` the last position returns the single plus-one view kept in activity
     * fields. Because that view lives on the activity, adapters created by later rebuilds reuse it
     * instead of inflating a new one.
     */
    public class DrawerAdapter extends BaseAdapter {
        Context context;
        DrawerItem[] data = null;
        private LayoutInflater mLayoutInflater = null;
        private boolean mAddPlusButton = false;

        public DrawerAdapter(Context context, DrawerItem[] data, boolean addPlusButton) {
            this.context = context;
            this.data = data;
            mAddPlusButton = addPlusButton;
            mLayoutInflater = getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            // A recycled view is reused only if it carries a complete `ViewHolder`; the plus-one
            // view is never tagged, so it never serves a normal row.
            if (item == null || !isTagComplete(item)) {
                ViewHolder holder = new ViewHolder();
                // If it is a mAddPlusButton and the last position
                if (mAddPlusButton && position == data.length - 1) {
                    // The plus-one view is inflated once, then reused for that position.
                    if (mDrawerItemPlusOneButton == null || mPlusOneButton == null) {
                        // When a plusOneButton hasn't been initialized or is null.
                        initPlusDrawerItem(parent);
                    }
                } else {
                    item = mLayoutInflater.inflate(R.layout.drawer_item, parent, false);
                    holder.itemIcon = (ImageView) item.findViewById(R.id.item_icon);
                    holder.itemText = (TextView) item.findViewById(R.id.item_text);
                    holder.titleText = (TextView) item.findViewById(R.id.titleItem);
                    holder.itemLayout = (LinearLayout) item.findViewById(R.id.drawerItem);
                    item.setTag(holder);
                }
            }

            // The plus-one position then returns the shared view, inflating it first if it is
            // still missing; every other position fills its holder according to the row type.
            final DrawerItem drawerItem = data[position];

            // Set visibility of views
            if (mAddPlusButton && position == data.length - 1 && mDrawerItemPlusOneButton != null) {
                // When mDrawerItemPlusOneButton has been
                // initialized and is not null.
                item = mDrawerItemPlusOneButton;
            } else if (mAddPlusButton && mDrawerItemPlusOneButton == null && position == data.length - 1) {
                initPlusDrawerItem(parent);
                item = mDrawerItemPlusOneButton;
            } else {
                final ViewHolder holder = (ViewHolder) item.getTag();

                final int viewType = data[position].type;

                if (viewType == 0) {
                    // Drawer Item
                    holder.itemIcon.setImageResource(drawerItem.icon);
                    holder.itemText.setText(drawerItem.name);

                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.INVISIBLE);
                } else if (viewType == 1) {
                    // Title Item
                    holder.titleText.setText(drawerItem.name);

                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.itemLayout.setVisibility(View.INVISIBLE);
                }
            }

            return item;
        }

        private void initPlusDrawerItem(ViewGroup parent) {
            mDrawerItemPlusOneButton = mLayoutInflater.inflate(R.layout.drawer_item_google_plus, parent, false);
            mPlusOneButton = (PlusOneButton) mDrawerItemPlusOneButton.findViewById(R.id.plus_one_button);
            initializePlusOneButton();
        }

        /**
         * Requires all four holder views to be non-null before a recycled row is reused.
         */
        private boolean isTagComplete(View item) {
            ViewHolder holder = (ViewHolder) item.getTag();
            return holder != null && holder.itemIcon != null && holder.itemText != null &&
                    holder.titleText != null && holder.itemLayout != null;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        /**
         * Returns true if the item at the specified position is not a category.
         *
         * @param position index of the item to check.
         * @return true if the item is not a category.
         */
        @Override
        public boolean isEnabled(int position) {
            // Uses the same title positions as the click listener, so the list draws the section
            // titles as disabled.
            final int settingsTitlePosition = mAddMalls ? 5 : 4;
            final int moreTitlePosition = mAddMalls ? 8 : 7;

            return position != settingsTitlePosition &&
                    position != moreTitlePosition;
        }

        class ViewHolder {
            public ImageView itemIcon;
            public TextView itemText;
            public TextView titleText;
            public LinearLayout itemLayout;
        }
    }

    /**
     * Adds the query as a ticker only when no ticker with that name exists: the name check runs on
     * a worker thread, and the add and the confirmation toast run on the main thread.
     */
    class TickerAddTask extends AsyncTask<String, Void, Boolean> {
        private String mQuery;

        @Override
        protected Boolean doInBackground(String... params) {
            mQuery = params[0];

            boolean isTicker = TickerManager.getInstance().isTickerWithName(HomeActivity.this, mQuery);

            HomeActivity.SEARCH_TYPE = "store_search";

            return isTicker;
        }

        @Override
        protected void onPostExecute(Boolean isTicker) {
            if (!isTicker) {
                TickerManager.getInstance().toggleTicker(HomeActivity.this, mQuery, false, "Alert");
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.toast_ticker_added, mQuery),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up off the main thread the retailer id to attach when the search adds a retailer. It
     * then starts `ProductSearchActivity` with the original action, data and extras plus
     * `EXTRA_SEARCH_RETAILER_ID`, which is -1 when the lookup returned null.
     */
    class TickerSearchTask extends AsyncTask<Intent, Void, Integer> {
        private String mQuery;
        private Intent start = new Intent(HomeActivity.this, ProductSearchActivity.class);
        private Intent mIntent;

        @Override
        protected Integer doInBackground(Intent... params) {
            mIntent = params[0];
            if (mIntent != null) {
                if (mIntent.getData() != null) {
                    mQuery = mIntent.getData().toString();
                    if (mQuery != null) {
                        HomeActivity.SEARCH_TYPE = "store_search";

                        return LocalSearchManager.getRetailerIdIfAddingRetailer(HomeActivity.this, mQuery);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer retailerId) {
            if (retailerId != null) {
                mIntent.putExtra(EXTRA_SEARCH_RETAILER_ID, (int) retailerId);
            } else {
                mIntent.putExtra(EXTRA_SEARCH_RETAILER_ID, -1);
            }

            if (mIntent != null) {
                start.setAction(mIntent.getAction());
                start.setData(mIntent.getData());
                start.putExtras(mIntent.getExtras());

                startActivity(start);

                // Clearing the data removes the query from the stored intent once the search has
                // been launched.
                mIntent.setData(null);
            }
        }
    }

    /**
     * BroadcastReceiver to receive filter, poll and mall changes
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // One receiver serves the three local broadcast actions registered in `onCreate`. Its work
        // depends on boolean extras checked in the order filter, poll, mall, so only the first
        // true one is acted on. A filter change refreshes the map, a poll broadcast shows any
        // scheduled poll, and a mall change reruns the malls check and rebuilds the drawer.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean filter = intent.getBooleanExtra("FilterActivity", false);
            boolean poll = intent.getBooleanExtra("PollManager", false);
            boolean mall = intent.getBooleanExtra("MallActivity", false);
            if (filter) {
                checkMapFragment();
                if (mMapFragment != null) {
                    mMapFragment.onFilterChanged();
                }
            } else if (poll) {
                PollManager.showScheduledPoll(HomeActivity.this);
            } else if (mall) {
                resetDrawerItem();
            }
        }
    };

}
