/*
 * Shows a grid of malls fed by a loader and switches between loading, error, no-results and grid
 * states. Location parameters come from the arguments or, failing that, from LocationHelper.
 * onActivityCreated starts loader 0, and onCreateLoader asks the scroller whether earlier results
 * should be kept; when they are not, the loading view replaces the grid. onLoadFinished stores the
 * list, updates or creates the adapter and then carries out a mall open scheduled in shared
 * preferences. Taps and openMallAt start MallActivity with the chosen mall as an extra, and
 * restartLoader reloads with null arguments.
 */
package de.zenrorix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import de.zenrorix.android.MallActivity;
import de.zenrorix.android.adapter.MallsGridAdapter;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.MallGridScroller;
import de.zenrorix.android.loader.MallsLoader;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Malls;

public class MallGridFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Malls>,
        AdapterView.OnItemClickListener {

    private final static String TAG = MallGridFragment.class.getSimpleName();

    private AbsListView mGridView;
    private MallGridScroller mScroller;

    private Malls mMalls;

    private LinearLayout mEmptyView;
    private LinearLayout mEmptyErrorView;
    private LinearLayout mNoOffersView;
    private LinearLayout mEmptyLoadingView;

    private String mLocationParams;

    private MallsGridAdapter mGridViewAdapter;

    /**
     * Becomes true on the first delivered result, including a null one, and gates getMallAt.
     */
    private boolean mLoadFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mLocationParams = args.getString("locationParams");
        }

        if (mLocationParams == null) {
            mLocationParams = LocationHelper.getLocationParams();
        }

        // Required for onCreateOptionsMenu to be called, where the menu is cleared so this screen
        // shows no menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid_malls_view, container, false);
        // The layout view is a GridView, but the field is typed as AbsListView, which is enough
        // for the listener and adapter calls made here.
        mGridView = (GridView) v.findViewById(R.id.gridview);

        // The scroller receives this fragment and is consulted in onCreateLoader through
        // getAndResetKeepPrevious.
        mScroller = new MallGridScroller(getActivity(), this);
        mGridView.setOnScrollListener(mScroller);

        // The three state views are looked up inside the empty container, so they show only while
        // it is visible.
        mEmptyView = (LinearLayout) v.findViewById(android.R.id.empty);
        mEmptyErrorView = (LinearLayout) mEmptyView.findViewById(R.id.empty_error);
        mNoOffersView = (LinearLayout) mEmptyView.findViewById(R.id.no_offers_view);
        mEmptyLoadingView = (LinearLayout) mEmptyView.findViewById(R.id.loadingView);

        mGridView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0, for example after a configuration
        // change, and redelivers its last result instead of starting over.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Loader<Malls> onCreateLoader(int id, Bundle args) {
        // Read once into a final local so the same value drives both the UI block and the new
        // loader.
        final boolean keep = mScroller.getAndResetKeepPrevious();

        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (keep == false) {
                    // always show the empty view if we refresh - don't keep
                    // previous
                    if (mGridView != null) {
                        setEmptyViewVisibility(View.VISIBLE);
                        setEmptyLoadingViewVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The loader receives the keep flag together with the list held so far.
        return new MallsLoader(getActivity(), mLocationParams, keep, mMalls);
    }

    @Override
    public void onLoadFinished(Loader<Malls> loader, Malls malls) {
        // Stored even when null, which turns openMallAt into a no-op and makes getMallAt return
        // null.
        this.mMalls = malls;
        mLoadFinished = true;

        if (malls != null) {
            // An empty list removes the adapter and shows the no-offers view; the grid's own
            // visibility is left as it was.
            if (malls.size() == 0) {
                // no stores
                mGridView.setAdapter(null);
                setEmptyViewVisibility(View.VISIBLE);
                mEmptyErrorView.setVisibility(View.GONE);
                setEmptyLoadingViewVisibility(View.GONE);
                mNoOffersView.setVisibility(View.VISIBLE);
            } else {
                setEmptyViewVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mEmptyErrorView.setVisibility(View.GONE);
                setEmptyLoadingViewVisibility(View.GONE);
                mNoOffersView.setVisibility(View.GONE);

                // recreate/update data in the adapter
                if (mGridViewAdapter != null && mGridView.getAdapter() != null) {
                    mGridViewAdapter.setNewData(mMalls);
                } else {
                    mGridViewAdapter = new MallsGridAdapter(this, R.layout.grid_mall_item, malls);
                    mGridView.setAdapter(mGridViewAdapter);
                }

                // Runs only after a non-empty list is stored, because the scheduled mall is looked
                // up by name in mMalls.
                checkAndShowScheduledMall();
            }
        } else {
            // error
            mEmptyErrorView.setVisibility(View.VISIBLE);
            setEmptyLoadingViewVisibility(View.GONE);
            mNoOffersView.setVisibility(View.GONE);
        }

        // When the loader's static offset is 0, the scroller's previous total is reset.
        if (MallsLoader.getOffset() == 0) {
            mScroller.resetPreviousTotal();
        }
    }

    /**
     * If the key is present and a loaded mall matches the stored name, MallActivity opens with
     * extraToStores when szedjuleToStores is true and extraOpenNew otherwise. Both keys are
     * removed whenever the name key exists, even with no match or an empty name, so a schedule is
     * acted on at most once.
     */
    private void checkAndShowScheduledMall() {
        SharedPreferences prefs = getActivity().getSharedPreferences("malls_preference_key", Context.MODE_PRIVATE);

        // check if there is a scheduled navigation action for a mall
        if (prefs.contains("scheduled_mall_key")) {
            String name = prefs.getString("scheduled_mall_key", "");
            boolean szedjuleToStores = prefs.getBoolean("scheduled_mall_to_stores_key", false);

            if (!name.isEmpty()) {

                // show the details and navigation screen
                final Intent mallFragmentIntent = new Intent(getActivity(), MallActivity.class);

                Mall mall = getMallWithName(name);
                if (mall != null) {

                    if (szedjuleToStores) {
                        mallFragmentIntent.putExtra("extraToStores", true);
                    } else {
                        mallFragmentIntent.putExtra("extraOpenNew", true);
                    }

                    mallFragmentIntent.putExtra("extraMallObject", mall);
                    startActivity(mallFragmentIntent);
                }
            }

            // reset scheduled action
            prefs.edit().remove("scheduled_mall_key").commit();
            prefs.edit().remove("scheduled_mall_to_stores_key").commit();

        }
    }

    /**
     * Names match after trimming both sides and ignoring case, so " City Mall " matches "city
     * mall"; the first match in list order wins, and null comes back when none matches or nothing
     * is loaded.
     */
    private Mall getMallWithName(String name) {
        if (mMalls != null && mMalls.getCount() > 0) {
            Mall m = null;
            for (int i = 0; i < mMalls.getCount(); i++) {
                m = mMalls.get(i);
                if (m.getName().trim().equalsIgnoreCase(name.trim())) {
                    return m;
                }
            }
        }

        return null;
    }

    private void setEmptyViewVisibility(int visibility) {
        // Falls back to finding the empty view in the root view when the field is null; without
        // either, nothing happens.
        if (mEmptyView != null || getView() != null) {
            if (mEmptyView == null) {
                mEmptyView = (LinearLayout) getView().findViewById(
                        android.R.id.empty);
            }
            mEmptyView.setVisibility(visibility);
        }
    }

    private void setEmptyLoadingViewVisibility(int visibility) {
        // A missing loading view is looked up inside the empty view when that is known; if neither
        // is set the call has no effect.
        if (mEmptyLoadingView != null || mEmptyView != null) {
            if (mEmptyLoadingView == null) {
                mEmptyLoadingView = (LinearLayout) mEmptyView.findViewById(R.id.loadingView);
            }
        }

        if(mEmptyLoadingView != null) {
            mEmptyLoadingView.setVisibility(visibility);
        }
    }

    @Override
    public void onLoaderReset(Loader<Malls> loader) {
        // Detaching the adapter keeps the grid from showing data the loader is releasing.
        mGridView.setAdapter(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        openMallAt(position, false);
    }

    /**
     * position indexes mMalls directly; for example openMallAt(2, true) sends the third mall with
     * extraOpenNew and extraToMap both true.
     */
    public void openMallAt(int position, boolean toMap) {
        if (mMalls != null) {
            final Intent mallFragmentIntent = new Intent(getActivity(), MallActivity.class);
            Mall mall = mMalls.get(position);
            mallFragmentIntent.putExtra("extraOpenNew", true);
            mallFragmentIntent.putExtra("extraMallObject", mall);

            if (toMap) {
                mallFragmentIntent.putExtra("extraToMap", true);
            }

            getActivity().startActivity(mallFragmentIntent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Returns null before the first result arrives or when mMalls is null.
     */
    public Mall getMallAt(int position) {
        if (mMalls != null && mLoadFinished) {
            return mMalls.get(position);
        }
        return null;
    }

    public void restartLoader() {
        // restartLoader discards the current loader, so onCreateLoader runs again and consults the
        // scroller afresh; the null arguments are not read by this fragment.
        getLoaderManager().restartLoader(0, null, this);
    }

}
