/*
 * Lists further brochures for a given brochure, either in the viewer as a staggered grid with a
 * header and footer, or as a plain grid in a dialog titled with the more-offers string. The
 * factory copies the brochure id and location from the viewer into arguments, onCreate moves them
 * into fields, and onActivityCreated starts a loader whose result fills the grid or shows an empty
 * or error message. Clicks go to the host activity, which onAttach requires to implement
 * OnFragmentResultListener, and then the dialog is dismissed if there is one.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.LastPageLoader;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.models.LastPageBrochures;
import de.zenrorix.android.models.ViewerBrochure;

public class LastPageFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<LastPageBrochures>, AdapterView.OnItemClickListener {

    private static final String TAG = LastPageFragment.class.getSimpleName();

    private int mBrochureId;
    private Brochures mBrochures;
    /**
     * Selects the grid type, the item layout and the click offset; true means a staggered grid
     * whose header takes position 0.
     */
    private boolean mHasActionBar;
    private AbsListView mGridView;
    private View mEmptyView;
    private String mLocationParams;
    private BrochuresListFragment.OnFragmentResultListener mListener;

    /**
     * Set once any load result arrives, even a null one; getBrochureAt checks it together with
     * mBrochures.
     */
    private boolean mLoadFinished = false;

    /**
     * Reads the viewer's current brochure only here, so afterwards the fragment depends only on
     * its arguments.
     */
    public static LastPageFragment newInstance(ViewerActivity viewer, boolean hasActionBar) {
        LastPageFragment f = new LastPageFragment();
        final ViewerBrochure brochure = viewer.getBrochure();
        Bundle args = new Bundle();
        args.putInt("brochureId", brochure.getId());
        args.putBoolean("hasActionBar", hasActionBar);
        args.putString("locationParams", brochure.getLocation());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Casting here makes a host without the interface fail as soon as the fragment
            // attaches rather than at the first click.
            mListener = (BrochuresListFragment.OnFragmentResultListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrochureId = getArguments().getInt("brochureId");
        mHasActionBar = getArguments().getBoolean("hasActionBar");
        mLocationParams = getArguments().getString("locationParams");
        // Enables onCreateOptionsMenu, which clears the menu so the host's items are hidden while
        // this fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Adding the header shifts adapter positions by one, and onItemClick makes up for that;
        // the dialog grid has no header or footer.
        if(mHasActionBar) {
            view = inflater.inflate(R.layout.gridview, container, false);
            mGridView = (StaggeredGridView) view.findViewById(R.id.gridview);
            final View gridFooter = inflater.inflate(R.layout.grid_footer_small, null, false);
            final View gridHeader = inflater.inflate(R.layout.grid_header_last_page, null, false);
            ((StaggeredGridView) mGridView).addFooterView(gridFooter);
            ((StaggeredGridView) mGridView).addHeaderView(gridHeader);
        } else {
            view = inflater.inflate(R.layout.grid_dialog_view, container, false);
            mGridView = (GridView) view.findViewById(R.id.gridview);
        }

        mEmptyView = view.findViewById(android.R.id.empty);
        mGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with initLoader reuses an existing loader and its result instead of loading
        // again; onCreateLoader ignores the bundle and uses the fields set in onCreate.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<LastPageBrochures> onCreateLoader(int id, final Bundle extras) {
        return new LastPageLoader(getActivity(), mBrochureId, mLocationParams);
    }

    @Override
    public void onLoadFinished(Loader<LastPageBrochures> loader, LastPageBrochures data) {
        // Overwritten even with null, so after a failed load clicks and getBrochureAt find no
        // list.
        mBrochures = data;
        mLoadFinished = true;

        if (data != null) {
            if (data.isEmpty()) {
                onLoadingFailed(R.string.list_empty_no_more_offers);
            } else {
                if (mListener != null) {
                    // The listener is also cast to ViewerActivity here, so this path needs the
                    // host to be a ViewerActivity, not only a listener.
                    final ViewerActivity viewer = (ViewerActivity)mListener;
                    viewer.updateNextFirstPage();
                }
                SimpleBrochuresGridAdapter adapter;
                if(mHasActionBar) {
                    adapter = new SimpleBrochuresGridAdapter(getActivity(), R.layout.grid_brochure_item, data, true, false);
                } else {
                    adapter = new SimpleBrochuresGridAdapter(getActivity(), R.layout.grid_dialog_brochure_item, data, true, false);
                }
                mEmptyView.setVisibility(View.GONE);
                mGridView.setAdapter(adapter);
            }
        } else {
            onLoadingFailed(R.string.error_during_loading);
        }
    }

    /**
     * Replaces the loading indicator with the no-offers panel, showing the given string as its
     * title and hiding the subtitle; it needs the fragment's view to exist.
     */
    private void onLoadingFailed(int stringId) {
        final View view = getView();
        view.findViewById(R.id.loadingView).setVisibility(View.GONE);
        view.findViewById(R.id.no_offers_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.empty_title)).setText(stringId);
        view.findViewById(R.id.empty_subtitle).setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<LastPageBrochures> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In action-bar mode position 0 is the header and positions past the list size are the
        // footer, so both are skipped; e.g. with 5 brochures, positions 1 to 5 map to indexes 0 to
        // 4 and 6 is ignored. In dialog mode positions map directly.
        if (mListener != null && mBrochures != null && !(mHasActionBar && (position == 0 || position > mBrochures.size()))) {
            mListener.onBrochureClicked(mBrochures.get(mHasActionBar ? position - 1 : position), "LastPageDisplay", mLocationParams, view);
            if(getDialog() != null) // we are in dialog mode
                dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only called when the fragment is shown as a dialog, so the title appears only in that
        // mode.
        dialog.setTitle(R.string.action_more_offers);
        return dialog;
    }

    /**
     * Returns null until a result has loaded or when the load failed; the position is a plain list
     * index without the header offset.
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
}
