/*
 * Lists stores in a grid and opens a store's detail screen on tap. onCreate picks one source from
 * the arguments: a search query, a brochure id, a retailer id, or a ready list of stores. Only
 * when no ready list was passed does onActivityCreated start a StoresLoader. Results arrive either
 * through onLoadFinished or through the listener callback onStoresLoaded. Both update the adapter
 * and the loading and empty views on the UI thread.
 */
package es.galrobex.android.presentation.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.galrobex.android.R;
import es.galrobex.android.data.loader.StoresLoader;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.adapter.StoresAdapter;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;

import java.util.ArrayList;

/**
 * A fragment representing a list of stores. This fragment
 * contains a {@link GridView}.
 */
public class StoresFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<Stores>,
    StoresLoader.StoresLoaderListener {

  public static final String EXTRA_STORE_GROUP = "storeGroup";
  private final static String QUERY = "query";

  private int mType;
  private String mId;
  private String mQuery;
  private Toolbar mToolBar;
  private GridView mStoresGrid;
  private StoresAdapter mAdapter;
  private ArrayList<Store> mStores;
  private View mLoadingList;
  private LinearLayout mEmptyView;

  private AdapterView.OnItemClickListener onStoresGridSelected = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
      // Position indexes mStores, the same list last handed to the adapter. The source extra marks
      // the visit as coming from the stores list.
      intent.putExtra("storeId", mStores.get(position).getId());
      intent.putExtra("trafficSource", Brochure.Source.STORES);
      startActivity(intent);
    }
  };

  public static StoresFragment newInstance(String query) {
    StoresFragment fragment = new StoresFragment();
    Bundle args = new Bundle();
    args.putString(QUERY, query);
    fragment.setArguments(args);
    return fragment;
  }

  public static StoresFragment newInstance(String parameter, int type) {
    StoresFragment fragment = new StoresFragment();
    Bundle args = new Bundle();
    // The type is stored as text under the given key: newInstance("retailerId", 7) puts "7" under
    // retailerId, which onCreate reads as mType 1 and mId "7".
    args.putString(parameter, String.valueOf(type));
    fragment.setArguments(args);
    return fragment;
  }

  public static StoresFragment newInstance(Bundle args) {
    StoresFragment fragment = new StoresFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public StoresFragment() {
    //Required empty constructor.
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Arguments must be set through a newInstance method. The first matching key wins, in the
    // order query, brochure, retailer, store group, so mType 0 means brochure and 1 means
    // retailer.
    if (args.containsKey(QUERY)) {
      mQuery = args.getString(QUERY);
    } else if (args.containsKey("brochureId")) {
      mType = 0;
      mId = args.getString("brochureId");
    } else if (args.containsKey("retailerId")) {
      mType = 1;
      mId = args.getString("retailerId");
    } else if (args.containsKey(EXTRA_STORE_GROUP)) {
      mStores = (ArrayList<Store>) getArguments().getSerializable(EXTRA_STORE_GROUP);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_stores_list, container, false);
    final AppCompatActivity activity = (AppCompatActivity) getActivity();
    mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
    if (mToolBar != null) {
      mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
      mToolBar.setTitle(R.string.menu_item_stores);
      activity.setSupportActionBar(mToolBar);
    }
    ActionBar actionBar = activity.getSupportActionBar();
    if (actionBar != null) {
      // Show the Up button in the toolbar.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    mStoresGrid = (GridView) view.findViewById(R.id.storesGridView);
    mLoadingList = view.findViewById(R.id.store_search_loading);
    mEmptyView = (LinearLayout) view.findViewById(R.id.no_offers_view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter is built with mStores, which is null unless a store group was passed. The loader
    // starts only in that null case.
    mAdapter = new StoresAdapter(getActivity(), mStores);
    mStoresGrid.setAdapter(mAdapter);
    mStoresGrid.setOnItemClickListener(onStoresGridSelected);
    if (mStores == null) {
      getLoaderManager().initLoader(0, null, this);
    }
  }

  @Override
  public Loader<Stores> onCreateLoader(int id, Bundle args) {
    StoresLoader loader;
    // A query takes precedence; otherwise the loader uses the type and id from onCreate.
    if (mQuery != null) {
      loader = new StoresLoader(getActivity(), mQuery);
    } else {
      loader = new StoresLoader(getActivity(), mType, mId);
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Stores> loader, final Stores stores) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A non-empty result is marked as no longer loading and shown. An empty result still
        // flagged as loading keeps the spinner and shows no empty view, so a later callback can
        // fill it. A null result, or an empty one that has finished loading, shows the empty view
        // and hides the spinner.
        if (stores != null && !stores.isEmpty()) {
          stores.setIsLoading(false);
          mStores = stores;
          mAdapter.setStores(stores);
        } else if (stores == null || !stores.isLoading()) {
          mEmptyView.setVisibility(View.VISIBLE);
        }
        if (stores == null || !stores.isLoading()) {
          mLoadingList.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onLoaderReset(Loader<Stores> loader) {
  }

  @Override
  public void onStoresLoaded(final Stores stores) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Unlike onLoadFinished, this hides the spinner in every case and shows the empty view for
        // any null or empty result.
        if (stores != null && !stores.isEmpty()) {
          mStores = stores;
          mAdapter.setStores(stores);
        } else {
          mEmptyView.setVisibility(View.VISIBLE);
        }
        mLoadingList.setVisibility(View.GONE);
      }
    });
  }
}
