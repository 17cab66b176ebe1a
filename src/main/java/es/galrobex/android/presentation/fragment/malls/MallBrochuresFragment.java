/*
 * Shows one mall's brochures in a paged grid that can also be a dialog. newInstance stores the
 * mall id and location parameters, and onCreate reads them. onCreateView builds the grid and its
 * scroller, and onActivityCreated starts loader 4 and registers the broadcast receiver.
 * onCreateLoader uses the scroller's keepPrevious flag to choose a full-screen spinner or the
 * footer spinner, and passes the current items to the loader. onLoadFinished replaces mBrochures
 * and then shows the grid or the no-offers view. Loads and scroll stops feed
 * trackBrochureImpressions, which keeps lastImpressionIndex so each position is reported only
 * once. Broadcasts mark a retailer's on-screen items as alerts.
 */
package es.galrobex.android.presentation.fragment.malls;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Impression;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.data.loader.BrochureRecyclerGridScroller;
import es.galrobex.android.data.loader.BrochuresLoader;
import es.galrobex.android.data.loader.MallBrochuresLoader;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.presentation.adapter.RecyclerBrochuresGridAdapter;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.ui.brochure_grid.CatalogHolder;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.TrackingImpressions;
import es.galrobex.android.presentation.views.CustomRecyclerView;

import java.util.ArrayList;

/**
 * The fragment showing the Catalogs in Mall grid view.
 */
public class MallBrochuresFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Brochures>,
        BrochureRecyclerGridScroller.ScrollableGridFragment, RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener {

    /**
     * Last grid index counted as seen after a load: positions 0 to 3 on phones, 0 to 9 on screens
     * larger than large.
     */
    private static final int IMPRESSION_POSITION_PHONE = 3;
    private static final int IMPRESSION_POSITION_TABLET = 9;
    private String mMallId;
    /**
     * Items are stored as Object and cast to Brochure where used. The list is null until the first
     * load finishes.
     */
    private ArrayList<Object> mBrochures;
    private RecyclerBrochuresGridAdapter mGridViewAdapter;
    private View mFooterView;
    private LinearLayout mEmptyErrorView;
    private View mEmptyView;
    private LinearLayout mEmptyLoadingView;
    private LinearLayout mNoOffersView;
    private BaseActivity.OnFragmentResultListener mListener;
    private CustomRecyclerView mGridView;
    private String mLocationParams;
    /**
     * First position not yet reported; every position before it has been tracked.
     */
    private int lastImpressionIndex = 0;
    private BrochureRecyclerGridScroller mScroller;
    private GridLayoutManager mLayoutManager;

    /**
     * Define the behavior for receiving intents. This is used to update the alerts
     * of the grid items of a retailer.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent)  {
            // Acts only when the "TickerService" extra is true, a retailer name is present and an
            // adapter exists. No adapter exists before the first non-empty load.
            boolean alert = intent.getBooleanExtra("TickerService", false);
            String retailerName = intent.getStringExtra("ticker-retailer-name");
            if (alert && retailerName != null && getGridViewAdapter(MallBrochuresFragment.this) != null) {
                ArrayList retailerPositions = getRetailerGridPositions(MallBrochuresFragment.this, retailerName);
                getGridViewAdapter(MallBrochuresFragment.this).updateAlertDataSet(retailerPositions);
            }
        }
    };
    /**
     * Returns the positions in the grid which correspond to the searched retailer.
     * @param retailerName the name of the retailer
     * @return the positions of the grid to change
     */
    private ArrayList<Integer> getGridPositionsForRetailer(String retailerName) {
        // Only views attached to the grid are checked. Each match adds the holder's adapter
        // position, found by comparing its retailer label text with the name.
        ArrayList<Integer> retailerPositions = new ArrayList<Integer>();
        for (int i = 0; i < mGridViewAdapter.getItemCount(); i++) {
            View v = mGridView.getChildAt(i);
            if (v != null) {
                CatalogHolder vh = (CatalogHolder) mGridView.getChildViewHolder(v);
                if (vh != null) {
                    if (vh.getRetailerName().getText().equals(retailerName)) {
                        retailerPositions.add(vh.getAdapterPosition());
                    }
                }
            }
        }
        return retailerPositions;
    }

    /**
     * Creates a new instance of MallBrochuresFragment taking as argument a {@link Mall} entity.
     * @param mall The {@link Mall} entity shown in the view.
     * @param locationParams the location parameters
     * @return MallBrochuresFragment new instance
     */
    public static MallBrochuresFragment newInstance(Mall mall, String locationParams) {
        MallBrochuresFragment fragment = new MallBrochuresFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putString("mallId", mall.getId());
        args.putString("locationParams", locationParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the visibility for the loading view of the empty view.
     * @param visibility the state of the view
     */
    private void setEmptyLoadingViewVisibility(int visibility) {
        // Looks up the loading view inside the empty view and caches it when it is not cached yet;
        // does nothing if neither view exists.
        if (mEmptyLoadingView == null && mEmptyView != null) {
            mEmptyLoadingView = (LinearLayout) mEmptyView.findViewById(R.id.loadingView);
        }
        if (mEmptyLoadingView != null) {
            mEmptyLoadingView.setVisibility(visibility);
        }
    }

    /**
     * Sets the visibility for empty view set to empty adapters.
     * @param visibility the value of the view.
     */
    private void setEmptyViewVisibility(int visibility) {
        // Falls back to finding android.R.id.empty in the fragment's view, and does nothing before
        // a view exists.
        if (mEmptyView != null || getView() != null) {
            if (mEmptyView == null) {
                mEmptyView = getView().findViewById(android.R.id.empty);
            }
            mEmptyView.setVisibility(visibility);
        }
    }

    /**
     * Sets the layout's footer with the same value as the adapter's footer.
     * @param visibility the footer visibility in the adapter
     */
    private void setFooterVisibility(int visibility) {
        // The footer is looked up inside the grid and is null when no footer item is bound. The
        // first call caches what it finds, even null, and later calls also set the cached view.
        View footerView = mGridView.findViewById(R.id.grid_loading);
        if (footerView != null) {
            footerView.setVisibility(visibility);
        }
        if (mFooterView == null) {
            mFooterView = footerView;
        } else {
            mFooterView.setVisibility(visibility);
        }
    }


    /**
     * Reports positions lastImpressionIndex through lastPos, skipping those past the end of the
     * list, then moves the index past lastPos. Example: index 0 and lastPos 3 report 0 to 3, and
     * the index becomes 4. A later stop at 2 reports nothing, and a stop at 7 reports 4 to 7.
     */
    private void trackBrochureImpressions(int lastPos) {
        if (lastPos >= lastImpressionIndex) {
            ArrayList<Impression> impressions = new ArrayList<Impression>();
            for (int i = lastImpressionIndex; i <= lastPos; i++) {
                if (i < mBrochures.size()) {
                    Impression impression = new Impression();
                    impression.setBrochureId(((Brochure)mBrochures.get(i)).getBrochureId());
                    // Each impression is recorded as page 1 of its brochure.
                    impression.setPageNum(1);
                    impressions.add(impression);
                }
            }
            TrackingImpressions.track(getActivity(), impressions, TrackingImpressions.Source.MALLS);
            lastImpressionIndex = lastPos + 1;
        }
    }

    public String getLocationParams() {
        return mLocationParams;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prepare the id loader. Either re-connect with an existing one, or start a new one.
        getLoaderManager().initLoader(4, getArguments(), this);

        // Unregistered in onDestroy; only local broadcasts with the "custom-intent" action arrive
        // here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-intent"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is optional: if the activity does not implement it, mListener stays
            // null and onItemClick ignores clicks.
            mListener = (BaseActivity.OnFragmentResultListener)activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMallId = args.getString("mallId");
            mLocationParams = args.getString("locationParams");
        }
        // Needed so onCreateOptionsMenu is called; that method clears the menu so the host's items
        // are hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.action_more_offers);
        return dialog;
    }

    @Override
    public Loader<Brochures> onCreateLoader(int id, final Bundle args) {
        // Reads and clears the scroller's flag. False means a fresh load, so the grid is hidden
        // behind the empty view's spinner. True means another page, so only the footer spinner is
        // shown. The views are changed on the UI thread.
        final boolean keepPrevious = mScroller.getAndResetKeepPrevious();
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!keepPrevious) {
                    if (getGridView(MallBrochuresFragment.this) != null){
                        updateEmptyViewVisibility(MallBrochuresFragment.this, View.VISIBLE);
                        updateEmptyLoadingViewVisibility(MallBrochuresFragment.this, View.VISIBLE);
                        getGridView(MallBrochuresFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    updateFooterVisibility(MallBrochuresFragment.this, View.VISIBLE);
                }
            }
        });
        // The current items and keepPrevious go to the loader together. The args bundle is not
        // read, because the mall id and location come from fields.
        Brochures previous = new Brochures(getActivity());
        previous.addAll(mBrochures);
        // Returns a new MallBrochuresLoader instance.
        return new MallBrochuresLoader(getActivity(), mMallId, mLocationParams, keepPrevious, previous);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.gridview_malls, container, false);
        mGridView = (CustomRecyclerView) rootView.findViewById(R.id.gridview);
        // Column count comes from resources, so it can vary with device configuration.
        mLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_alerts_columns));
        mGridView.setLayoutManager(mLayoutManager);

        // Listen to the scroll events of the grid.
        mScroller = new BrochureRecyclerGridScroller(getActivity(), this);
        // The scroller calls back into this fragment through onScrollStop and restartLoader.
        mGridView.addOnScrollListener(mScroller);

        mEmptyView = rootView.findViewById(android.R.id.empty);
        mEmptyLoadingView = (LinearLayout)rootView.findViewById(R.id.loadingView);
        mEmptyErrorView = (LinearLayout)rootView.findViewById(R.id.empty_error);
        mNoOffersView = (LinearLayout)rootView.findViewById(R.id.no_brochures_view);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // getActivity() can be null by now, and unregistering needs a context.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader<Brochures> brochuresCursorLoader) {
    }

    @Override
    public void onItemClick(int position) {
        // mBrochures is null until the first load finishes.
        if (mListener != null && mBrochures != null) {
            mListener.onBrochureClicked((Brochure) mBrochures.get(position), Brochure.Source.MALL);
        }
    }

    @Override
    public void onScrollStop(int position) {
        trackBrochureImpressions(position);
    }

    @Override
    public void onScrolled() {
        // Do nothing
    }

    @Override
    public void restartLoader(boolean keepPrevious) {
        // Uses the same loader id 4. The keepPrevious argument is not passed on: onCreateLoader
        // reads the scroller's own flag instead, and null args are fine because it reads fields.
        getLoaderManager().restartLoader(4, null, MallBrochuresFragment.this);
    }

    @Override
    public void onLoadFinished(Loader<Brochures> brochuresLoader, Brochures brochures) {
        // Replaces the whole list with the loader's result.
        mBrochures = brochures.toArrayList();
        setFooterVisibility(View.GONE);
        if (!brochures.isEmpty() && getActivity() != null) {
            setEmptyViewVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mEmptyErrorView.setVisibility(View.GONE);
            setEmptyLoadingViewVisibility(View.GONE);
            mNoOffersView.setVisibility(View.GONE);
            // A new adapter is built when none exists or the empty branch cleared the grid's
            // adapter. Otherwise the existing one gets the new data.
            if (mGridViewAdapter == null || mGridView.getAdapter() == null) {
                mGridViewAdapter = new RecyclerBrochuresGridAdapter(getActivity(), this,
                        R.layout.grid_brochure_item, mBrochures, true, true);
                mGridView.setAdapter(mGridViewAdapter);
            } else {
                mGridViewAdapter.updateWithNewData(mBrochures);
            }
        } else {
            // Clearing the adapter makes the next non-empty load build a new one.
            mGridView.setAdapter(null);
            setEmptyViewVisibility(View.VISIBLE);
            mEmptyErrorView.setVisibility(View.GONE);
            setEmptyLoadingViewVisibility(View.GONE);
            mNoOffersView.setVisibility(View.VISIBLE);
        }
        // An offset of zero means the first page was loaded, so the scroller's running total is
        // reset.
        if (BrochuresLoader.getOffset() == 0) {
            mScroller.resetPreviousTotal();
        }
        // Track the impressions of the first brochures, more of them on large screens
        int visiblePos = IMPRESSION_POSITION_PHONE;
        if (DeviceScreenManager.isGreaterThanLargeScreen(getActivity())) {
            visiblePos = IMPRESSION_POSITION_TABLET;
        }
        // Example: on a phone's first load this reports positions 0 to 3. Later loads report only
        // positions beyond lastImpressionIndex.
        trackBrochureImpressions(visiblePos);
    }

    /**
     * Static pass-throughs to private members, used by the anonymous Runnable and the
     * BroadcastReceiver.
     */
    public static void updateEmptyLoadingViewVisibility(MallBrochuresFragment mallBrochuresFragment, int visibility) {
        mallBrochuresFragment.setEmptyLoadingViewVisibility(visibility);
    }

    public static void updateEmptyViewVisibility(MallBrochuresFragment mallBrochuresFragment, int visibility) {
        mallBrochuresFragment.setEmptyViewVisibility(visibility);
    }

    public static CustomRecyclerView getGridView(MallBrochuresFragment mallBrochuresFragment) {
        return mallBrochuresFragment.mGridView;
    }


    public static ArrayList getRetailerGridPositions(MallBrochuresFragment mallBrochuresFragment, String retailerName) {
        return mallBrochuresFragment.getGridPositionsForRetailer(retailerName);
    }

    public static RecyclerBrochuresGridAdapter getGridViewAdapter(MallBrochuresFragment mallBrochuresFragment) {
        return mallBrochuresFragment.mGridViewAdapter;
    }

    public static void updateFooterVisibility(MallBrochuresFragment mallBrochuresFragment, int visibility) {
        mallBrochuresFragment.setFooterVisibility(visibility);
    }
}
