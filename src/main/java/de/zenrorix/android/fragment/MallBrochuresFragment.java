/*
 * Shows a mall's brochures in a staggered grid with a small header and a loading footer, and loads
 * more pages as the user scrolls. A BrochureGridScroller serves as the scroll listener, and
 * restartLoader, part of its ScrollableGridFragment interface, starts a new load. onCreateLoader
 * asks the scroller whether to keep the current list: if it does, only the footer spinner shows
 * and the loader gets the current brochures; if not, the grid is hidden behind a full loading
 * view. onLoadFinished then chooses between grid, no-offers and error views, and a local broadcast
 * receiver, registered from onActivityCreated until onDestroy, refreshes alert icons in the
 * adapter on ticker updates.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.etsy.android.grid.StaggeredGridView;

import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.BrochureGridScroller;
import de.zenrorix.android.loader.BrochuresLoader;
import de.zenrorix.android.loader.MallBrochuresLoader;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.models.Mall;

public class MallBrochuresFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Brochures>, AdapterView.OnItemClickListener,
        BrochureGridScroller.ScrollableGridFragment {

    private static final String TAG = MallBrochuresFragment.class.getSimpleName();

    private StaggeredGridView mGridView;
    private SimpleBrochuresGridAdapter mGridViewAdapter;
    /**
     * Holds the last non-null result; a null result leaves the earlier list in place so clicks
     * still resolve.
     */
    private Brochures mBrochures;
    /**
     * Replaced lazily by setFooterVisibility when it is null.
     */
    private View mFooterView;
    private View mEmptyView;
    private LinearLayout mEmptyLoadingView;
    private LinearLayout mEmptyErrorView;
    private LinearLayout mNoOffersView;
    private int mMallId;
    private String mLocationParams;
    private BrochuresListFragment.OnFragmentResultListener mListener;
    private boolean mLoadFinished = false;

    public static MallBrochuresFragment newInstance(Mall mall, String locationParams) {
        MallBrochuresFragment fragment = new MallBrochuresFragment();
        final Bundle args = new Bundle();
        args.putInt("mallId", mall.getId());
        args.putString("locationParams", locationParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // Without arguments the mall id stays 0 and the location stays null.
        if(bundle != null) {
            mMallId = bundle.getInt("mallId");
            mLocationParams = bundle.getString("locationParams");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gridview_malls, container, false);

        // Init GridView
        mGridView = (StaggeredGridView) view.findViewById(R.id.gridview);

        // Init footer
        mFooterView = inflater.inflate(R.layout.grid_footer, null, false);
        // The footer holds the grid_loading view that setFooterVisibility toggles during paging.
        mGridView.addFooterView(mFooterView);

        // Init header
        final View gridHeader = inflater.inflate(R.layout.grid_footer_small, null, false);
        // The header takes position 0, which is why onItemClick subtracts one.
        mGridView.addHeaderView(gridHeader);

        mGridView.setOnItemClickListener(this);

        // Create scroller
        mScroller = new BrochureGridScroller(getActivity(), this);
        // The scroller is created with the view, so onCreateLoader depends on onCreateView having
        // run first.
        mGridView.setOnScrollListener(mScroller);

        // Init empty, loading, error and no-offers views
        mEmptyView = view.findViewById(android.R.id.empty);
        mEmptyLoadingView = (LinearLayout) view.findViewById(R.id.loadingView);
        mEmptyErrorView = (LinearLayout) view.findViewById(R.id.empty_error);
        mNoOffersView = (LinearLayout) view.findViewById(R.id.no_brochures_view);

        mGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Use the host activity as listener if it implements the callback interface
        try {
            // Unlike LastPageFragment, a host without the interface is accepted and leaves
            // mListener null, so onItemClick does nothing.
            mListener = (BrochuresListFragment.OnFragmentResultListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface; brochure clicks are ignored
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, which ties it to the
        // fragment's life; only intents with the "custom-intent" action reach it.
        getLoaderManager().initLoader(0, getArguments(), this);

        // Register broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-intent"));
    }

    /**
     * Unregistering needs a context, so it is skipped when the fragment has no activity.
     */
    @Override
    public void onDestroy() {
        // Unregister the message specific receiver before leaving the fragment
        if(getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    @Override
    public Loader<Brochures> onCreateLoader(int id, final Bundle extras) {
        // The flag is read and cleared in one call, so each loader creation uses it once; when
        // true the list already shown is kept and passed to the loader together with the flag.
        final boolean keep = mScroller.getAndResetKeepPrevious();
        // Display loading views unless the already shown list is kept (scrolled to the end)
        getActivity().runOnUiThread(new Runnable() {
            // runOnUiThread runs this at once when already on the main thread and posts it
            // otherwise, so the view changes always happen on the main thread.
            @Override
            public void run() {
                if(!keep) {
                    // Before onCreateView has run there is no grid, and no loading views are
                    // shown.
                    if(mGridView != null) {
                        setEmptyViewVisibility(View.VISIBLE);
                        setEmptyLoadingViewVisibility(View.VISIBLE);
                        // Hide GridView while loading
                        mGridView.setVisibility(View.GONE);
                    }
                // Display loading progressbar at the bottom of the grid
                } else {
                    setFooterVisibility(View.VISIBLE);
                }
            }
        });

        return new MallBrochuresLoader(getActivity(), mMallId, mLocationParams, keep, mBrochures);
    }

    /**
     * Looks up the footer's grid_loading view inside the grid and applies the visibility to it and
     * to mFooterView; when mFooterView is null it adopts the found view instead, so later calls
     * reach it directly. Needs mGridView to be set.
     */
    private void setFooterVisibility(final int visibilityStatus) {
        final View currentFooterView = mGridView.findViewById(R.id.grid_loading);
        if(currentFooterView != null)
            currentFooterView.setVisibility(visibilityStatus);

        // If mFooterView is null assign the current one to it
        if(mFooterView == null) {
            mFooterView = currentFooterView;
        } else {
            mFooterView.setVisibility(visibilityStatus);
        }
    }
    /**
     * Works when either the cached empty view or the fragment view exists, looking up
     * android.R.id.empty lazily; otherwise it does nothing, so calls before onCreateView have no
     * effect.
     */
    private void setEmptyViewVisibility(final int visibilityStatus) {
        if(mEmptyView != null || getView() != null) {
            if(mEmptyView == null)
                mEmptyView = (LinearLayout) getView().findViewById(android.R.id.empty);

            mEmptyView.setVisibility(visibilityStatus);
        }
    }
    /**
     * Uses the same lazy pattern, searching for the loading view inside the empty view, and does
     * nothing when neither view is known.
     */
    private void setEmptyLoadingViewVisibility(final int visibilityStatus) {
        if((mEmptyLoadingView != null || mEmptyView != null)) {
            if(mEmptyLoadingView == null)
                mEmptyLoadingView = (LinearLayout) mEmptyView.findViewById(R.id.loadingView);
            if(mEmptyLoadingView != null)
                mEmptyLoadingView.setVisibility(visibilityStatus);
        }
    }

    @Override
    public void onLoadFinished(Loader<Brochures> loader, Brochures data) {
        // Sets the load flag, updates the views for the result, and finally, when the loader's
        // static offset is 0, resets the scroller's previous total so paging starts over.
        mLoadFinished = true;
        // A null result keeps the previous list, so after a failed page the earlier brochures can
        // still be clicked.
        if (data != null)
            mBrochures = data;
        // Hide footer if existent
        setFooterVisibility(View.GONE);

        // The footer is hidden in every outcome, which ends a paging spinner started in
        // onCreateLoader.
        if (data != null) {
            if (!data.isEmpty()) {
                // Hide empty GridView Views
                setEmptyViewVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mEmptyErrorView.setVisibility(View.GONE);
                setEmptyLoadingViewVisibility(View.GONE);
                mNoOffersView.setVisibility(View.GONE);

                // Reload/Set adapter
                if (mGridViewAdapter != null && mGridView.getAdapter() != null)
                    mGridViewAdapter.setNewData(mBrochures);
                else {
                    // A new adapter is built only when none is attached, e.g. on the first load or
                    // after an empty result cleared the grid's adapter; otherwise setNewData hands
                    // the adapter the stored list.
                    mGridViewAdapter = new SimpleBrochuresGridAdapter(getActivity(), R.layout.grid_brochure_item, data, true, true);
                    mGridView.setAdapter(mGridViewAdapter);
                }
            } else {
                // Clearing the adapter makes the next non-empty result build a fresh one.
                mGridView.setAdapter(null);
                setEmptyViewVisibility(View.VISIBLE);
                mEmptyErrorView.setVisibility(View.GONE);
                setEmptyLoadingViewVisibility(View.GONE);
                mNoOffersView.setVisibility(View.VISIBLE);
            }
        } else {
            // Only the error panel is switched on here, and the grid and empty container keep the
            // visibility they already had.
            mEmptyErrorView.setVisibility(View.VISIBLE);
            setEmptyLoadingViewVisibility(View.GONE);
            mNoOffersView.setVisibility(View.GONE);
        }
        // Reset scroller's total value if offset is 0 (which means a new start)
        if(BrochuresLoader.getOffset() == 0)
            mScroller.resetPreviousTotal();
    }

    @Override
    public void onLoaderReset(Loader<Brochures> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and positions from size plus one on are the footer; e.g. with
        // 10 brochures, positions 1 to 10 map to indexes 0 to 9.
        if (mListener != null && mBrochures != null && position >= 1 && position - 1 < mBrochures.size()) {
            mListener.onBrochureClicked(mBrochures.get(position - 1), "MallBrochuresDisplay", mLocationParams, view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.action_more_offers);
        return dialog;
    }

    /**
     * Takes a plain list index without the header offset and returns null until a non-null result
     * has arrived.
     */
    public Brochure getBrochureAt(int position){
        Brochure brochure = null;
        if (mBrochures != null && mLoadFinished) {
            brochure = mBrochures.get(position);
        }
        return brochure;
    }

    public String getLocationParams(){
        return mLocationParams;
    }

    /**
     * Restarts loader 0 without arguments; onCreateLoader ignores the bundle and uses the
     * scroller's keep flag.
     */
    @Override
    public void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Acts only on intents that carry the TickerService flag and a retailer name, with
     * was-in-ticker defaulting to false; before the first non-empty load there is no adapter, and
     * the update is dropped.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean hasTickerUpdate = intent.getBooleanExtra("TickerService", false);
            final String retailerName = intent.getStringExtra("ticker-retailer-name");

            if(hasTickerUpdate && retailerName != null) {
                final boolean wasInTicker = intent.getBooleanExtra("was-in-ticker", false);

                // Update missing alert-icons
                if (mGridViewAdapter != null)
                    mGridViewAdapter.updateAlertDataSet(context, wasInTicker, retailerName);
            }
        }
    };
    /**
     * Created in onCreateView and used as the grid's scroll listener, by onCreateLoader for the
     * keep flag and by onLoadFinished to reset its total.
     */
    private BrochureGridScroller mScroller;
}
