/*
 * Displays a store's brochures in a staggered grid that has one header and one footer row, and
 * switches between a loading view, an empty view and the grid depending on the store it was given.
 * On attach it takes the host activity as its listener and asks it for brochures; the store then
 * arrives through setStore. The store may come before or after the views exist, because setStore
 * only rebuilds once onActivityCreated has run, and otherwise onActivityCreated applies the stored
 * value. Taps on brochure rows are passed to the listener together with the tapped image view.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;

/**
 * Shows the brochures of a store in a grid.
 *
 */
public class StoreDetailsBrochureGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "StoreDetailsBrochureGridFragment";

    private OnStoreDetailsBrochureSelected mListener;
    private SimpleBrochuresGridAdapter mAdapter;

    private LinearLayout mEmptyView;
    private LinearLayout mEmptyLoadingView;
    private TextView mEmptyViewSubTitle;
    private StaggeredGridView mGridView;
    private Store mStore;

    /**
     * Becomes true in onActivityCreated and is never reset here; it tells setStore whether the
     * activity and views are ready for initAdapter.
     */
    private boolean mIsAttached = false;

    public static StoreDetailsBrochureGridFragment newInstance() {
        return new StoreDetailsBrochureGridFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnStoreDetailsBrochureSelected) activity;
            // The host is asked for brochures as soon as it is known; if it answers with setStore
            // at once, the store is only kept until onActivityCreated applies it.
            mListener.updateBrochures(this);
        } catch (ClassCastException e) {}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gridview, container, false);
        
        mGridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
        
        View gridHeader = inflater.inflate(R.layout.grid_footer_small, null, false);
        // The header takes adapter position 0, so brochure rows start at position 1, which the
        // range check in onItemClick relies on.
        mGridView.addHeaderView(gridHeader);
        View gridFooter = inflater.inflate(R.layout.grid_footer_small, null, false);
        mGridView.addFooterView(gridFooter);
        
        mEmptyView = (LinearLayout) view.findViewById(R.id.no_offers_view);
        mEmptyLoadingView = (LinearLayout) view.findViewById(R.id.loadingView);
        mEmptyViewSubTitle = (TextView) view.findViewById(R.id.empty_subtitle);
        
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsAttached = true;
        initAdapter();
    }
    
    private void initAdapter() {
        // Returns early until both the activity and the inflated views exist; setStore and
        // onActivityCreated may reach this in either order.
        if (getActivity() == null || mEmptyView == null) return;
        
        if (null != mStore) {
            mAdapter = new SimpleBrochuresGridAdapter(getActivity(), R.layout.grid_brochure_item, mStore.getBrochures(), true, false);
            mGridView.setAdapter(mAdapter);
        }
        
        // A null store means the data is still on its way, so the loading view is shown instead of
        // the empty message.
        if (null == mStore) {
            mGridView.setAdapter(null);
            mEmptyLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else if (mStore.getBrochureCount() == 0) {
            // A store with zero brochures still got an adapter above, so it is removed again and
            // only the empty view shows.
            mGridView.setAdapter(null);
            mEmptyLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyViewSubTitle.setText(getText(R.string.empty_no_offers_in_details_subtitle));
        } else {
            mEmptyLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
    
    public void setStore(Store store) {
        mStore = store;
        if (mIsAttached) {
            initAdapter();
        }
    }
    
    /**
     * The container Activity must implement this interface so the frag can deliver messages.
     *
     */
    public interface OnStoreDetailsBrochureSelected {
        
        /**
         * Indicates that a brochure of the store has been selected.
         * @param position the position.
         */
        public void storeDetailsBrochureSelected(int position, View image);
        
        public void updateBrochures(StoreDetailsBrochureGridFragment fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header at position 0 and footer after the last brochure are not brochures.
        if (mStore == null || position < 1 || position > mStore.getNumberOfBrochures()) {
            // With three brochures, positions 1 to 3 pass, while 0 and 4 are the header and footer
            // and end here.
            return;
        }
        if (getActivity() != null) {
            ((StoreDetailActivity) getActivity()).enableOpenFromViewer();
        }
        ViewerActivity.resetLoadingBrochures();
        // The position is passed on unchanged, still offset by one for the header, together with
        // the item's image view.
        mListener.storeDetailsBrochureSelected(position, view.findViewById(R.id.image));
    }
    
}
