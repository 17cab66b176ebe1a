/*
 * Hosts a StoreSearchMapFragment below a toolbar titled with an optional retailer name. onCreate
 * builds the map fragment with the retailer filter from the arguments and registers this fragment
 * as its loading listener. onActivityCreated places the map in the store_map_fragment container,
 * after which loading events show or hide the mLoading view. Up navigation opens the home screen
 * and finishes the current activity.
 */
package es.galrobex.android.presentation.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.fragment.store.StoreSearchMapFragment;
import es.galrobex.android.presentation.listener.OnLoadingListener;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;

/**
 * Wrapper for the StoreSearchMapFragment. This fragment holds the toolbar shown above the map.
 */
public class MapSearchParentFragment extends Fragment implements OnLoadingListener {

    /**
     * Tag under which the map fragment is added to the activity's fragment manager.
     */
    public static final String STORE_MAP_FRAGMENT = "storeMapFragment";
    private static final String EXTRA_RETAILER_FILTER = "extra_retailer_filter";
    private static final String EXTRA_RETAILER_NAME = "extra_retailer_name";
    private static final String FRAGMENT_STATE_KEY = "fragmentStateKey";

    @BindView(R.id.toolbar)
    public Toolbar mToolBar;

    @BindView(R.id.map_loading)
    public View mLoading;

    private StoreSearchMapFragment mStoreMapFragment;
    private String mRetailerFilter;
    private String mRetailerName;

    public MapSearchParentFragment() {
    }

    /**
     * Arguments are attached only when retailerFilter is non-empty. A name passed with an empty
     * filter is therefore dropped, and the toolbar title stays null.
     */
    public static MapSearchParentFragment newInstance(String retailerFilter, String retailerName) {
        MapSearchParentFragment fragment = new MapSearchParentFragment();
        if (!TextUtils.isEmpty(retailerFilter)) {
            Bundle args = new Bundle();
            args.putString(EXTRA_RETAILER_FILTER, retailerFilter);
            args.putString(EXTRA_RETAILER_NAME, retailerName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * mLoading is bound in onCreateView, so this needs the view to exist.
     */
    private void setLoading(boolean isLoading) {
        int visibility = isLoading ? View.VISIBLE : View.GONE;
        mLoading.setVisibility(visibility);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's fragment manager, not the child manager. commitAllowingStateLoss
        // lets the transaction go through even after state has been saved, at the cost of it not
        // being restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.store_map_fragment, mStoreMapFragment, STORE_MAP_FRAGMENT).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(EXTRA_RETAILER_FILTER)) {
                mRetailerFilter = args.getString(EXTRA_RETAILER_FILTER);
            }
            if (args.containsKey(EXTRA_RETAILER_NAME)) {
                mRetailerName = args.getString(EXTRA_RETAILER_NAME);
            }
        }

        // A new map fragment is made on every onCreate and carries the filter, which may be null.
        mStoreMapFragment = StoreSearchMapFragment.newInstance(mRetailerFilter);
        mStoreMapFragment.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.map_search_fragment, container, false);
        ButterKnife.bind(this, view);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The activity must be an AppCompatActivity for the cast above; the toolbar becomes its
        // action bar.
        mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
        appCompatActivity.setSupportActionBar(mToolBar);

        ActionBar actionBar = appCompatActivity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(mRetailerName);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        return view;
    }

    @Override
    public void onLoading(boolean loading) {
        setLoading(loading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up starts the home screen and finishes this activity; the item still goes on to
            // super, whose result is returned.
            getActivity().startActivity(HomeActivity.buildIntent(getActivity()));
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_STATE_KEY, false);
    }
}
