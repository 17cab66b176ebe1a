/*
 * Loads a list of brochures through a loader keyed by the sort option in the fragment arguments,
 * and shows them with one of two adapters depending on whether the host layout has a visible
 * details pane. Loader results go through setBrochureAdapter, which either fills the adapter or
 * picks an empty-list message that onResume reapplies later. A click either passes the brochure to
 * the host activity (dual pane) or starts ViewerActivity for it. The host must implement
 * OnFragmentResultListener, which onAttach enforces.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import de.zenrorix.android.StoreMapActivity;
import de.zenrorix.android.UserLocationActivity;
import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.adapter.BrochureAdapter;
import de.zenrorix.android.adapter.SimpleBrochureAdapter;
import de.zenrorix.android.behaviour.ActionBarListFragment;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.BrochuresLoader;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;

public class BrochuresListFragment extends ActionBarListFragment implements LoaderManager.LoaderCallbacks<Brochures> {

    private BrochureAdapter mBrochureAdapter;
    private Brochures mBrochures;
    private int mEmptyTextId;
    private int mSortOption;
    private OnFragmentResultListener mListener;
    private boolean mDualPane;
    private String TAG = "BrochuresListFragment";

    /**
     * The sort option is stored under "num"; onCreate reads it back and falls back to 0 when there
     * are no arguments.
     */
    public static BrochuresListFragment newInstance(int sortOption) {
        BrochuresListFragment f = new BrochuresListFragment();

        Bundle args = new Bundle();
        args.putInt("num", sortOption);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing here at attach time lets showDetails call mListener without checking its
            // type.
            mListener = (OnFragmentResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        mSortOption = getArguments() != null ? getArguments().getInt("num") : 0;
        // Makes the tag unique per sort option, e.g. option 2 gives "BrochuresListFragment2".
        TAG += mSortOption;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Give some text to display while there is no data yet.
        setEmptyText(getString(R.string.progress_loading));

        View detailsFrame = getActivity().findViewById(R.id.brochure_layout);
        // Dual-pane mode only when the activity has a brochure_layout view and it is visible; an
        // absent or hidden frame means single-pane.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        // Create an empty adapter we will use to display the loaded data.
        if(mDualPane) {
            // Both adapters start without data; onLoadFinished fills them through
            // setBrochureAdapter.
            mBrochureAdapter = new SimpleBrochureAdapter(getActivity(), null);
            getListView().setItemsCanFocus(false);
            // Single choice mode is what lets setItemChecked in showDetails highlight the selected
            // row.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            mBrochureAdapter = new BrochureAdapter(getActivity(), null);
        }
        setListAdapter(mBrochureAdapter);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // can be used when you update the adapter and want to show different empty text
        if(mEmptyTextId != 0) {
            setEmptyText(getString(mEmptyTextId));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The list has no header rows, so the click position indexes mBrochures directly; the
        // row's image view is passed on as the transition view.
        showDetails(position, v.findViewById(R.id.image));
    }

    private void showDetails(int index, View view) {
        // We can display everything in-place with fragments, so update
        // the list to highlight the selected item and show the data.
        if (mDualPane) {
            getListView().setItemChecked(index, true);

            mListener.onBrochureClicked(mBrochures.get(index), "LastPageDisplay", null, view);
        } else {
            startBrochureViewer(mBrochures.get(index), view);
        }
    }

    private void startBrochureViewer(Brochure brochure, View transitionView) {
        final Intent i = new Intent(getActivity(), ViewerActivity.class);
        // The viewer receives the id, preview image URL and the whole brochure, with a fixed
        // traffic source of "Home".
        i.putExtra("id", brochure.getId());
        i.putExtra("trafficSource", "Home");
        i.putExtra("url", brochure.getBrochurePreviewImage());
        i.putExtra("brochure", brochure);

        getActivity().startActivity(i);
        // Fades the new activity in; 0 means no exit animation for this one.
        getActivity().overridePendingTransition(android.R.anim.fade_in, 0);
    }

    private void setBrochureAdapter(Brochures brochures){
        // Set the new data in the adapter.
        mBrochures = brochures;

        // Three outcomes: a non-empty list is shown; an empty list shows the empty-index text;
        // null shows the no-internet text when there is no connection and the server-error text
        // otherwise.
        if(brochures != null && !brochures.isEmpty()) {
            mBrochureAdapter.setBrochures(brochures);
        } else {
            // Choose the empty text depending on why there is nothing to show
            if (brochures != null && brochures.isEmpty()) mEmptyTextId = R.string.brochure_index_empty;
            else if (!WebHelper.hasInetConnection(getActivity())) mEmptyTextId = R.string.no_internet_connection;
            else mEmptyTextId = R.string.error_brochures_server;

            // When not visible, only the id is kept and onResume applies the text.
            if(isVisible()) {
                setEmptyText(getString(mEmptyTextId));
            }

            mBrochureAdapter.setBrochures(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.brochure_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        // Each handled menu id returns true; any other id goes to the superclass.
        if (id == R.id.menu_map) {
            intent = new Intent(getActivity(), StoreMapActivity.class);
            startActivity(intent);
            return true;
        }  else if (id == R.id.menu_filter) {
            showFilter();
            return true;
        } else if (id == R.id.menu_search) {
            this.getActivity().startSearch(null, false, null, false);
            return true;
        } else if (id == R.id.menu_location) {
            intent = new Intent(getActivity(), UserLocationActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFilter() {
        // Removes any fragment tagged "dialog" in a transaction put on the back stack, so Back
        // reverses the removal; commitAllowingStateLoss lets it commit even after the state is
        // saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public Loader<Brochures> onCreateLoader(int id, Bundle args) {
        // The loader is built from the sort option and the currently held brochures, which are
        // null before the first result.
        return new BrochuresLoader(getActivity(), mSortOption, false, mBrochures);
    }

    @Override
    public void onLoadFinished(Loader<Brochures> loader, Brochures data) {
        setBrochureAdapter(data);
    }

    @Override
    public void onLoaderReset(Loader<Brochures> loader) {
    }

    /**
     * Callbacks the host activity provides; in this class only onBrochureClicked is called, in
     * dual-pane mode.
     */
    public interface OnFragmentResultListener {
        public void onLoadingStarted();
        public void onLoadingFinished();
        public void onBrochureClicked(final Brochure clickedBrochure, String trafficSource, String source, View view);
    }

}
