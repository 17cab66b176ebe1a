/*
 * Shows a grid of stores, taken either from a list passed in the arguments or loaded by
 * StoresLoader for a search query, a brochure id or a retailer id. onCreate reads the source from
 * the arguments, onCreateView inflates the layout and installs the toolbar with a custom title,
 * and onActivityCreated attaches the adapter and starts the loader only when no list was passed.
 * Tapping a cell opens the detail page of that store.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.adapter.StoresAdapter;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.StoresLoader;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;

import java.util.ArrayList;

public class StoresFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stores> {

    /**
     * Argument key for a serialized store list shown without loading.
     */
    public static final String EXTRA_STORE_GROUP = "storeGroup";
    private static final String QUERY = "query";
    private StoresAdapter mAdapter;
    private GridView mStoresGrid;
    /**
     * mType is 0 for a brochure and 1 for a retailer; both values are handed to StoresLoader
     * together with mId.
     */
    private int mType, mId;
    private ArrayList<Store> mStores;
    private String mQuery;
    private Toolbar mToolBar;
    private View mLoadingList;
    private LinearLayout mEmptyView;

    public static StoresFragment newInstance(String query) {
        StoresFragment fragment = new StoresFragment();
        Bundle bundle = new Bundle();
        bundle.putString(QUERY, query);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * onCreate recognizes only "brochureId" and "retailerId" as keys; any other key leaves type 0
     * and id 0 for the loader.
     */
    public static StoresFragment newInstance(String extraType, int id) {
        StoresFragment fragment = new StoresFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(extraType, id);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static StoresFragment newInstance(Bundle bundle) {
        StoresFragment fragment = new StoresFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // Precedence is query, then brochure, then retailer, then passed store list.
        if (bundle.containsKey(QUERY)) {
            this.mQuery = bundle.getString(QUERY);
        } else if (bundle.containsKey("brochureId")) {
            this.mType = 0;
            this.mId = bundle.getInt("brochureId");
        } else if (bundle.containsKey("retailerId")) {
            this.mType = 1;
            this.mId = bundle.getInt("retailerId");
        } else if (bundle.containsKey(EXTRA_STORE_GROUP)) {
            this.mStores = (ArrayList<Store>) this.getArguments().getSerializable(EXTRA_STORE_GROUP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_retailer_search, container, false);

        ActionBarActivity activity = (ActionBarActivity) this.getActivity();
        Toolbar toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolBar != null) {
            activity.setSupportActionBar(toolBar);
            mToolBar = toolBar;
        }

        // The title is hidden so the custom title view inside the toolbar is shown instead.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        initCustomTitle();

        mStoresGrid = (GridView) view.findViewById(R.id.storesGridView);

        mLoadingList = view.findViewById(R.id.store_search_loading);
        mEmptyView = (LinearLayout) view.findViewById(R.id.no_offers_view);

        return view;

    }

    /**
     * Needs mToolBar from onCreateView; tapping the title closes the activity.
     */
    private void initCustomTitle() {
        TextView title = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
        title.setText(R.string.header_store);

        View titleContainer = mToolBar.findViewById(R.id.custom_title_container);
        titleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with the passed list, or null until onLoadFinished supplies data.
        mAdapter = new StoresAdapter(getActivity(), mStores);
        mStoresGrid.setAdapter(mAdapter);
        mStoresGrid.setOnItemClickListener(onStoresGridSelected);

        if (mStores == null)
            getLoaderManager().initLoader(0, null, this);
    }

    private AdapterView.OnItemClickListener onStoresGridSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent storeDetailIntent = new Intent(getActivity(), StoreDetailActivity.class);
            // Indexes mStores by grid position, so mStores and the adapter must hold the same
            // list; onLoadFinished sets both together.
            storeDetailIntent.putExtra("storeId", mStores.get(position).getId());
            // tells the store page where the user came from
            storeDetailIntent.putExtra("trafficSource", "StoreDetails");
            storeDetailIntent.putExtra("fromViewer", true);
            startActivity(storeDetailIntent);
        }
    };

    @Override
    public Loader<Stores> onCreateLoader(int id, Bundle args) {
        if (this.mQuery != null)
            return new StoresLoader(getActivity(), this.mQuery);
        else
            return new StoresLoader(getActivity(), mType, mId);
    }

    @Override
    public void onLoadFinished(Loader<Stores> loader, final Stores data) {
    	// Posts the update to the UI thread before touching views.
    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 // An empty or null result shows the empty view and keeps the previous list; the
				 // loading indicator is hidden in both cases.
				 if (data == null || data.isEmpty())
		            	mEmptyView.setVisibility(View.VISIBLE);
		            else
		            {
		                mStores = data;
		                mAdapter.setStores(data);
		            }

		            mLoadingList.setVisibility(View.GONE);
				
			}
    	});
    }

    @Override
    public void onLoaderReset(Loader<Stores> loader) {

    }

}
