/*
 * Shows a paged staggered grid of brochures, loaded through loader 0 and extended by a scroll
 * helper that calls restartLoader when more are needed. The last result, location string, filter
 * string, sort option and loading flag sit in static fields. Because of that, a recreated fragment
 * whose location has not changed rebinds the cached brochures instead of loading again. onResume
 * reloads when the stored filter or sort setting differs from the cached one. The load callbacks
 * switch between the grid, a loading view, a no-offers view and an error view. A local broadcast
 * carrying ticker extras updates alert state in the adapter.
 */
package de.zenrorix.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import de.zenrorix.android.FilterActivity;
import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.MainApplication;
import de.zenrorix.android.ProductSearchActivity;
import de.zenrorix.android.UserLocationActivity;
import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.behaviour.ActionBarDialogFragment;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.BrochureGridScroller;
import de.zenrorix.android.loader.BrochuresLoader;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.NetworkManager;
import de.zenrorix.android.utils.Settings;

import java.util.HashMap;
import java.util.Map;

public class BrochureGridFragment extends ActionBarDialogFragment implements LoaderManager
        .LoaderCallbacks<Brochures>,
        AdapterView.OnItemClickListener, BrochureGridScroller.ScrollableGridFragment {

    private static final String TAG = BrochureGridFragment.class.getSimpleName();

    private View mFooterView;

    private LinearLayout mEmptyView;

    private LinearLayout mNoOffersView;

    private BrochureGridScroller mScroller;

    private StaggeredGridView mGridView;

    private LinearLayout mEmptyLoadingView;

    private LinearLayout mEmptyErrorView;

    private SimpleBrochuresGridAdapter mGridViewAdapter;

    /**
     * Static, so every instance and the static getSortOption share it. It is refreshed from
     * Settings, where 2 is the default.
     */
    private static int mCurrentSortOption;

    /**
     * Compared with the stored filter string on each resume; any difference triggers a reload.
     */
    private static String mFilterSettings = "";

    /**
     * Location parameters used for the cached mBrochures; onCreateView reuses the cache only while
     * they still match.
     */
    private static String mLocationParam = "";

    /**
     * Set in onCreateLoader and cleared in onLoadFinished; onResume uses it to keep the grid
     * hidden while a load is running.
     */
    private static boolean isLoading = false;

    /**
     * The last load result, kept across fragment instances and handed back to the loader along
     * with the keep flag.
     */
    private static Brochures mBrochures;

    private boolean isSessionStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        // The same default of 2 is used in onResume, and getSortCriteriaValue maps it to
        // "Popular".
        mCurrentSortOption = Settings.getInstance(getActionBarActivity()).getSortOption(getActionBarActivity(), 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (MainApplication.isSessionStart()) {
            isSessionStart = true;
            trackSessionStart();
        }

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActionBarActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-intent"));
    }

    @Override
    public void onDestroy() {
        // The activity can be gone by this point, and then unregistering is skipped.
        if (getActionBarActivity() != null) {
            LocalBroadcastManager.getInstance(getActionBarActivity()).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is updated only when the ticker flag is true and a retailer id is
            // present.
            boolean hasTickerUpdate = intent.getBooleanExtra("TickerService", false);
            String retailerId = intent.getStringExtra("ticker-retailer-name");
            if (hasTickerUpdate && retailerId != null) {
                boolean wasInTicker = intent.getBooleanExtra("was-in-ticker", false);
                if (mGridViewAdapter != null) {
                    mGridViewAdapter.updateAlertDataSet(context, wasInTicker, retailerId);
                }
            }
        }
    };

    private void trackSessionStart() {
        Map<String, String> values = new HashMap<>();
        values.put("OS", Build.VERSION.RELEASE);
        String value = NetworkManager.getConnectionValue(getActionBarActivity());
        values.put("Connection", value);
        value = getSortCriteriaValue();
        values.put("SortCriteria", value);
        values.put("SectorCount", Settings.getInstance(getActionBarActivity()).getUserFilterSettingsCount());
        AnalyticsManager.logEvent("SessionStart", values);
    }

    /**
     * Maps 1 to "Nearby" and 0 to "New"; any other value, including the default 2, gives
     * "Popular".
     */
    private String getSortCriteriaValue() {
        String value = "Popular";
        if (mCurrentSortOption == 1) {
            value = "Nearby";
        } else if (mCurrentSortOption == 0) {
            value = "New";
        }
        return value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gridview, container, false);

        mGridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        View gridFooter = inflater.inflate(R.layout.grid_footer, null, false);
        mGridView.addFooterView(gridFooter);
        mGridView.setOnItemClickListener(this);
        // The scroller receives this fragment as its ScrollableGridFragment, which is how paging
        // reaches restartLoader.
        mScroller = new BrochureGridScroller(getActionBarActivity(), this);
        mGridView.setOnScrollListener(mScroller);
        mEmptyView = (LinearLayout) view.findViewById(android.R.id.empty);

        final String locationParam = LocationHelper.getLocationParams();

        // For example, after the user changes location the strings differ, so the new location is
        // stored and a load starts instead of reusing the cache.
        if (mBrochures != null && locationParam.contentEquals(mLocationParam)) {
            mGridViewAdapter = new SimpleBrochuresGridAdapter(getActionBarActivity(), R.layout.grid_brochure_item, mBrochures, true, true);
            mGridView.setAdapter(mGridViewAdapter);
        } else {
            mLocationParam = locationParam;
            // initLoader reuses an existing loader 0 and its data if there is one; otherwise it
            // creates a new one.
            getLoaderManager().initLoader(0, getArguments(), this);
        }

        TextView reloadButton = (TextView) view.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onReloadButtonClick();
            }

        });

        // These three children of the empty view switch between error, no-offers and loading
        // states.
        mEmptyErrorView = (LinearLayout) mEmptyView.findViewById(R.id.empty_error);
        mNoOffersView = (LinearLayout) mEmptyView.findViewById(R.id.no_offers_view);
        mEmptyLoadingView = (LinearLayout) mEmptyView.findViewById(R.id.loadingView);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean restartLoader = false;
        /**
         * load and set new user filter (applied after resume if the filtering have changed)
         */
        final String filterSettings = Settings.getInstance(getActionBarActivity()).getUserFilterSettings();
        if (!filterSettings.contentEquals(mFilterSettings)) {
            mFilterSettings = filterSettings;
            restartLoader = true;
        }
        final int orderSettings = Settings.getInstance(getActionBarActivity()).getSortOption(getActionBarActivity(), 2);
        if (orderSettings != mCurrentSortOption) {
            mCurrentSortOption = orderSettings;
            restartLoader = true;
        }

        // On reload the grid is hidden behind the loading view. Its adapter, built over the cached
        // brochures if none exists yet, is bound first.
        if (restartLoader) {
            if (mGridViewAdapter == null) {
                mGridViewAdapter = new SimpleBrochuresGridAdapter(getActionBarActivity(), R.layout.grid_brochure_item, mBrochures, true, true);
            }
            mGridView.setAdapter(mGridViewAdapter);
            setEmptyLoadingViewVisibility(View.VISIBLE);
            setEmptyViewVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            getLoaderManager().restartLoader(0, getArguments(), this);
        } else if (!isLoading) {
            setEmptyLoadingViewVisibility(View.GONE);
            setEmptyViewVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }


        // Makes the menu run onPrepareOptionsMenu again so the drawer state is applied.
        getActionBarActivity().invalidateOptionsMenu();
    }

    /**
     * Called from the error view's reload button; it swaps the error for the loading view before
     * loading again.
     */
    protected void onReloadButtonClick() {

        mEmptyErrorView.setVisibility(View.GONE);
        setEmptyLoadingViewVisibility(View.VISIBLE);
        mNoOffersView.setVisibility(View.GONE);

        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public Loader<Brochures> onCreateLoader(int id, Bundle args) {

        // Reads and clears the scroller's request to keep the current items. It is true when the
        // next page is being fetched.
        final boolean keep = mScroller.getAndResetKeepPrevious();

        // dont change empty view visibility, if we have to keep older data!
        getActionBarActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!keep) {
                    if (mGridView != null) {
                        setEmptyViewVisibility(View.VISIBLE);
                        setEmptyLoadingViewVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.GONE);
                    }
                } else {
                    setFooterVisibility(View.VISIBLE);
                }
            }
        });

        isLoading = true;
        // The loader receives the sort option, the keep flag and the current brochures.
        return new BrochuresLoader(getActionBarActivity(), mCurrentSortOption, keep, mBrochures);
    }

    /**
     * Finds the loading view through the empty view if it has not been resolved yet; does nothing
     * when neither view is known.
     */
    private void setEmptyLoadingViewVisibility(int visibility) {
        if (mEmptyLoadingView != null || mEmptyView != null) {
            if (mEmptyLoadingView == null) {
                mEmptyLoadingView = (LinearLayout) mEmptyView.findViewById(R.id.loadingView);
            }
            if (mEmptyLoadingView != null) {
                mEmptyLoadingView.setVisibility(visibility);
            }
        }
    }

    /**
     * Finds the empty view through the fragment's root view when it has not been resolved yet.
     */
    private void setEmptyViewVisibility(int visibility) {
        if (mEmptyView != null || getView() != null) {
            if (mEmptyView == null) {
                mEmptyView = (LinearLayout) getView().findViewById(android.R.id.empty);
            }
            mEmptyView.setVisibility(visibility);
        }
    }

    /**
     * The first footer found by id is remembered. Later calls set both the freshly found view and
     * the remembered one.
     */
    private void setFooterVisibility(int visibility) {
        View currentFooterView = mGridView.findViewById(R.id.grid_loading);
        if (currentFooterView != null) {
            currentFooterView.setVisibility(visibility);
        }

        if (mFooterView == null) {
            mFooterView = currentFooterView;
        } else {
            mFooterView.setVisibility(visibility);
        }
    }

    @Override
    public void onLoadFinished(Loader<Brochures> loader, Brochures brochures) {
        // Replaced even when the result is null.
        mBrochures = brochures;

        isLoading = false;

        // The paging footer is hidden whatever the outcome.
        setFooterVisibility(View.GONE);

        if (brochures != null) {
            if (LocationHelper.shouldDisplayLocationDialog(getActionBarActivity())) {
                showLocationWarningDialog();
            }
            if (!brochures.isEmpty()) {

                setEmptyViewVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mEmptyErrorView.setVisibility(View.GONE);
                setEmptyLoadingViewVisibility(View.GONE);
                mNoOffersView.setVisibility(View.GONE);

                // A new adapter is built when none is bound, for example after an empty result
                // cleared it; otherwise the existing one gets the new data.
                if (mGridViewAdapter == null || mGridView.getAdapter() == null) {
                    mGridViewAdapter = new SimpleBrochuresGridAdapter(getActionBarActivity(), R.layout.grid_brochure_item, brochures, true, true);
                    mGridView.setAdapter(mGridViewAdapter);
                } else {
                    mGridViewAdapter.setNewData(mBrochures);
                }
            } else {
                // Unbinding here forces the check above to build a new adapter on the next
                // non-empty result.
                mGridView.setAdapter(null);

                setEmptyViewVisibility(View.VISIBLE);
                mEmptyErrorView.setVisibility(View.GONE);
                setEmptyLoadingViewVisibility(View.GONE);
                mNoOffersView.setVisibility(View.VISIBLE);
            }

        } else {

            // A null result shows the error view.
            mEmptyErrorView.setVisibility(View.VISIBLE);
            setEmptyLoadingViewVisibility(View.GONE);
            mNoOffersView.setVisibility(View.GONE);
        }
        // An offset of 0 means the first page was loaded, so the scroller's running count starts
        // over.
        if (BrochuresLoader.getOffset() == 0) {
            mScroller.resetPreviousTotal();
        }
    }

    private void showLocationWarningDialog() {
        new AlertDialog.Builder(getActionBarActivity())
                .setTitle(R.string.dialog_location_warning_title)
                .setMessage(R.string.dialog_location_warning_message)
                .setPositiveButton(R.string.dialog_location_warning_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActionBarActivity(), UserLocationActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dialog_location_warning_cancel, null).show();
    }

    @Override
    public void onLoaderReset(Loader<Brochures> loader) {
        mGridView.setAdapter(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the cached brochures directly; nothing happens when there
        // are none.
        Brochure brochure = mBrochures != null ? mBrochures.get(position) : null;
        if (brochure != null) {
            BrochureHelper.initViewer(getActionBarActivity(), brochure.getId(), "Home")
                    .setPreviewUrl(brochure.getBrochurePreviewImage())
                    .view(getActionBarActivity(), view.findViewById(R.id.image));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.brochure_list_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Filter and search are hidden while the navigation drawer is open.
        menu.findItem(R.id.menu_filter).setVisible(!HomeActivity.isDrawerOpen);
        menu.findItem(R.id.menu_search).setVisible(!HomeActivity.isDrawerOpen);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == R.id.menu_filter) {
            Intent filterIntent = new Intent(getActionBarActivity(), FilterActivity.class);
            filterIntent.putExtra("withOnlyOffers", false);
            startActivity(filterIntent);
            result = true;
        } else if (id == R.id.menu_search) {
            Intent nearByProductsIntent = new Intent(getActionBarActivity(), ProductSearchActivity.class);
            nearByProductsIntent.setAction(Intent.ACTION_VIEW);
            nearByProductsIntent.setData(Uri.parse(""));
            startActivity(nearByProductsIntent);
            result = true;
        }
        return result;
    }

    public static int getSortOption() {
        return mCurrentSortOption;
    }

    @Override
    public void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }
}
