/*
 * Shows a mall's stores in a grid, loading them through loader 0 and opening a store's details
 * when a cell is tapped. onCreateView builds the views and attaches a scroll listener that is
 * given this fragment to handle paging. onActivityCreated attaches the adapter and click listener,
 * and starts the first load only if no stores are cached yet. onCreateLoader and onLoadFinished
 * switch between the loading indicator, the grid and the empty view. initFragment supplies the
 * mall and the parent used for extra-large screens, and setMall supplies the mall alone.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.adapter.MallStoresAdapter;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.MallStoresLoader;
import de.zenrorix.android.loader.MallStoresScroller;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;

/**
 * Creates a grid view for displaying a list of stores in a mall
 * 
 */
public class MallStoresFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stores> {

    public interface OnMallDetailsBrochureSelected {
        public void mallDetailsBrochureSelected(int brochureMallSelected);
    }

    // Gridview to display all the stores in the mall
    private GridView mStoresGrid;
    /**
     * Parent navigation fragment, set only by initFragment; taps on extra-large screens are
     * forwarded to it.
     */
    private MallNavigationFragment mParent;
    private MallStoresAdapter mAdapter;
    private Mall mMall;
    // Loads more stores when the user reached down
    private MallStoresScroller mScroller;
    /**
     * Stores shown so far; replaced only by a non-empty load result, so an empty result keeps the
     * previous list.
     */
    private Stores mStores;
    private View mLoadingList;
    private LinearLayout mEmptyView;

    public static MallStoresFragment newInstance() {
        return new MallStoresFragment();
    }

    public MallStoresFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mall_stores_grid, container, false);
        mStoresGrid = (GridView) v.findViewById(R.id.storesGridView);

        // Added scroll listener to our list for infinite scrolling
        mScroller = new MallStoresScroller(getActivity(), this);
        mStoresGrid.setOnScrollListener(mScroller);

        mLoadingList = v.findViewById(R.id.store_search_loading);
        mEmptyView = (LinearLayout)v.findViewById(R.id.no_offers_view);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with whatever stores are cached, which is null on a first creation.
        mAdapter = new MallStoresAdapter(getActivity(), mStores);
        mStoresGrid.setAdapter(mAdapter);
        mStoresGrid.setOnItemClickListener(onStoresGridSelected);

        // Every initLoader and restartLoader call here uses id 0, so initLoader reattaches to an
        // existing loader instead of starting a second one.
        if ((mStores == null || mStores.isEmpty())) {
            LoaderManager manager = getLoaderManager();
            manager.initLoader(0, null, this);
        }
    }

    public void setMall(Mall mall) {
        mMall = mall;
        // Reloading happens only when stores are already cached: the adapter gets them again and
        // loader 0 is reattached; with no stores, only the mall is stored.
        if (mStores != null && !mStores.isEmpty()) {
            mAdapter.setStores(mStores);
            LoaderManager manager = getLoaderManager();
            manager.initLoader(0, null, this);
        }
    }

    private AdapterView.OnItemClickListener onStoresGridSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                        int position, long id) {
            // The tapped position is used as an index into mStores, the list the adapter was last
            // given.
            if (mStores != null && !mStores.isEmpty()) {
                Store store = mStores.get(position);
                if (store != null) {
                    // Extra-large screens show details inside the parent fragment; smaller ones
                    // open StoreDetailActivity with the store id and fixed extras.
                    if (isXLargeScreen()) {
                        mParent.showStoreDetails(store);
                    } else {
                        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                        intent.putExtra("storeId", store.getId());
                        intent.putExtra("trafficSource", "MallBrochuresDisplay");
                        intent.putExtra("fromViewer", true);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    public Loader<Stores> onCreateLoader(int id, Bundle args) {
        String locationParams = LocationHelper.getLocationParams();
        // Update method from our MallStoresScroller
        final boolean keep = mScroller.getAndResetKeepPrevious();        
        
        // The visibility change is posted to the UI thread; only a fresh load (keep false) swaps
        // the grid for the loading indicator, while a paging load leaves the grid visible.
        getActivity().runOnUiThread(new Runnable() {            
            @Override
            public void run() {
                if (!keep && mStoresGrid != null) {
                    mLoadingList.setVisibility(View.VISIBLE);
                    mStoresGrid.setVisibility(View.GONE);
                }
            }
        });
        return new MallStoresLoader(getActivity(), mMall, locationParams, keep, mStores);
    }


    @Override
    public void onLoadFinished(Loader<Stores> loader, Stores data) {
        // A null or empty result shows the empty view but leaves the grid's visibility and the
        // stored list as they were.
        if (data != null && !data.isEmpty()) {
            mStores = data;
            mAdapter.setStores(mStores);
            mEmptyView.setVisibility(View.GONE);
            mStoresGrid.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mLoadingList.setVisibility(View.GONE);
        // If no more to load reset the total previous number
        // so the scrollListener will load again
        if (MallStoresLoader.getOffset() == 0) {
            mScroller.resetPreviousTotal();
        }
    }

    @Override
    public void onLoaderReset(Loader<Stores> loader) {
    }

    public void initFragment(MallNavigationFragment parent, Mall mall) {
        mMall = mall;
        mParent = parent;
        if (mStores != null && !mStores.isEmpty()) {
            mAdapter.setStores(mStores);
            LoaderManager manager = getLoaderManager();
            manager.initLoader(0, null, this);
        }
    }

    /**
     * Discards loader 0 and creates it again, so onCreateLoader runs anew and reads the scroller's
     * flag again.
     */
    public void restartLoader() {
        LoaderManager manager = getLoaderManager();
        manager.restartLoader(0, null, MallStoresFragment.this);
    }
    
    /**
     * Masks out the size bits of screenLayout; size constants rise from small to xlarge, so >=
     * XLARGE also holds for any larger size class.
     */
    private boolean isXLargeScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                                                    >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
