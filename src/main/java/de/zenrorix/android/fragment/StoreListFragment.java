/*
 * Lists stores found by a map search and opens a store's details when one is tapped. The list
 * lives in a static field, so every instance and any recreated fragment sees the same stores, and
 * onCreateView hides the loading indicator when that list already has entries. Stores are added
 * one at a time through loadNewStore, refreshList empties the list, and loadFinished ends a search
 * by hiding the loader and showing an error text when no store was found. Once the activity
 * exists, the fragment asks the parent's map fragment to fetch stores.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.adapter.StoresAdapter;
import de.zenrorix.android.behaviour.ActionBarListFragment;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;

import java.util.ArrayList;

public class StoreListFragment extends ActionBarListFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared by all instances and kept across fragment recreation; the adapter wraps this same
     * list, so changes only need notifyDataSetChanged to show.
     */
    private static ArrayList<Store> mStoreList = new ArrayList<Store>();
    private StoresAdapter mAdapter;
    MapParentFragment mParentFragment;

    private View storeSearchLoading;
    private TextView storeSearchError;

    private boolean showing = false;

    public static StoreListFragment newInstance(MapParentFragment parent) {
        StoreListFragment fragment = new StoreListFragment();
        fragment.setParent(parent);
        return fragment;
    }

    /**
     * The parent is set only through newInstance; when it is null, onActivityCreated skips asking
     * the map for stores.
     */
    private void setParent(MapParentFragment parent) {
        this.mParentFragment = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_list, container, false);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        storeSearchLoading = view.findViewById(R.id.store_search_loading);
        if (null != mStoreList && mStoreList.size() > 0) {
            // no loader, cached results
            storeSearchLoading.setVisibility(View.GONE);
        }
        storeSearchError = (TextView) view.findViewById(R.id.store_search_error);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        mAdapter = new StoresAdapter(getActivity(), mStoreList);
        setListAdapter(mAdapter);

        ListView list = getListView();
        list.setOnItemClickListener(this);

        if (mParentFragment != null) {
            StoreMapFragment mapFragment = mParentFragment.getMapFragment();
            if (mapFragment != null) {
                mapFragment.getStores();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        // The tapped position is used directly as an index into mStoreList, the list the adapter
        // displays.
        intent.putExtra("storeId", mStoreList.get(position).getId());
        intent.putExtra("trafficSource", "StoreDetails");
        intent.putExtra("fromViewer", true);
        startActivity(intent);
    }

    public void loadNewStore(Store store) {
        checkStoreList();
        mStoreList.add(store);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the shared list and puts the view back into the loading state; the list stays empty
     * until loadNewStore adds stores.
     */
    public void refreshList() {
        checkStoreList();
        mStoreList.clear();
        showLoadingList();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Guards against a null shared list before it is changed.
     */
    private void checkStoreList() {
        if (mStoreList == null) {
            mStoreList = new ArrayList<Store>();
        }
    }
    
    /**
     * With storeCount 0 the error text becomes visible, with 1 or more it is hidden, and the
     * loader is hidden in both cases. The null checks cover calls made before onCreateView has
     * found these views.
     */
    public void loadFinished(int storeCount) {
        if (storeSearchError != null) {
            if (storeCount > 0) {
                storeSearchError.setVisibility(View.INVISIBLE);
            } else {
                storeSearchError.setVisibility(View.VISIBLE);
            }
        }
        if (storeSearchLoading != null) {
            storeSearchLoading.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingList() {
        if (storeSearchError != null) {
            storeSearchError.setVisibility(View.INVISIBLE);
        }
        if (storeSearchLoading != null) {
            storeSearchLoading.setVisibility(View.VISIBLE);
        }
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }

}
