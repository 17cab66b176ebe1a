/*
 * Shows a retailer's stores as a map fragment and a list fragment placed in the activity's
 * fragment manager, under a toolbar titled with the retailer name. newInstance passes the retailer
 * filter and name as arguments. onCreate reads them and builds the map with the filter, and
 * onActivityCreated places the two children and shows or hides each. On a tablet in landscape,
 * onActivityCreated shows both; elsewhere the menu toggles between them, with storeListShown and
 * the list's visible flag deciding which item appears. List changes reach the map through
 * onStoreListChanged.
 */
package es.galrobex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.views.GifMovieView;

import unnamed.RetailerMapFragment;
import unnamed.StoreListFragment;
import unnamed.StoreListListener;

public class MapSearchParentFragment extends Fragment implements StoreListListener {

    /**
     * Both are read from the arguments and stay null when newInstance got an empty filter.
     */
    private String retailerFilter;
    private String retailerName;
    /**
     * Restored from "fragmentStateKey" in onCreate and changed by the list and map menu items.
     */
    private boolean storeListShown = false;
    private RetailerMapFragment mapFragment;
    public StoreListFragment storeListFragment;

    @Bind(R.id.map_search_toolbar) Toolbar mToolBar;
    @Bind(R.id.gifLoading) GifMovieView mGifLoading;
    @Bind(R.id.map_search_translucent_background) View mTranslucentBackground;

    public MapSearchParentFragment() {}

    /**
     * Arguments are set only for a non-empty filter. For example, newInstance("", "Name") sets
     * none, so retailerName stays null too and the toolbar gets a null title.
     */
    public static MapSearchParentFragment newInstance(String filter, String filterName) {
        MapSearchParentFragment msf = new MapSearchParentFragment();
        if (!TextUtils.isEmpty(filter)) {
            Bundle args = new Bundle();
            args.putString("extra_retailer_filter", filter);
            args.putString("extra_retailer_name", filterName);
            msf.setArguments(args);
        }
        return msf;
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("extra_retailer_filter")) {
                retailerFilter = args.getString("extra_retailer_filter");
            }
            if (args.containsKey("extra_retailer_name")) {
                retailerName = args.getString("extra_retailer_name");
            }
        }

        // Creamos los fragmetos del mapa y la listas
        mapFragment = RetailerMapFragment.newInstance(retailerFilter);
        storeListFragment = new StoreListFragment();
        // Registers this fragment as the list's StoreListListener, whose onStoreListChanged
        // refreshes the map.
        storeListFragment.listListener = this;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fragmentStateKey")) {
                storeListShown =
                        savedInstanceState.getBoolean("fragmentStateKey", false);
            }
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_search_activity, container, false);
        ButterKnife.bind(this, rootView);

        // The host must be an AppCompatActivity, because the toolbar is installed as its support
        // action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        mToolBar.setNavigationIcon(R.drawable.icono_cabecera);
        activity.setSupportActionBar(mToolBar);

        ActionBar actionBar = activity.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(retailerName);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        // Mostramos la pantalla de carga
        setLoadingVisible(true);

        return rootView;
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list's visible flag, which onCreate restores into storeListShown.
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        outState.putBoolean("fragmentStateKey", listShown);
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Children go into the activity's manager under the tags that findStoreListFragment
        // searches for.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Agregamos las pantallas a la UI
        fragmentManager.beginTransaction().replace(R.id.parent_fragment_map_list_linear_layout, mapFragment,
                "storeMapFragment").commit();

        fragmentManager.beginTransaction().replace(R.id.parent_fragment_map_list_container, storeListFragment,
                "storeListFragment").commit();

        // Mostramos/Ocultamos el fragmento acordemente
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        // Worked cases: on a tablet in landscape, the list is shown and the map kept. On a phone
        // or in portrait with storeListShown true, the list is left as placed and the map is
        // hidden. With storeListShown false and the list not visible, the list is hidden and the
        // map stays.
        boolean mapAvailable = isMapAvailable();
        if ((storeListFragment != null && mapAvailable) || listShown) {
            fragmentManager.beginTransaction().show(storeListFragment).commit();
        } else if (storeListFragment != null) {
            if (!storeListShown) {
                fragmentManager.beginTransaction().hide(storeListFragment).commit();
            }
        }

        if (mapFragment != null && storeListShown && !mapAvailable) {
            fragmentManager.beginTransaction().hide(mapFragment).commit();
        }
    }

    /**
     * True only when the isTablet resource is true and the screen is in landscape. The fragment
     * must be attached, since this reads resources and the activity.
     */
    private boolean isMapAvailable() {
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        boolean landscape = DeviceScreenManager.isLandscapeOrientation(getActivity());
        return tablet && landscape;
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Rebinds storeListFragment to the fragment under the "storeListFragment" tag. It becomes null
     * if none is found and is left unchanged when there is no activity.
     */
    public void findStoreListFragment() {
        if (getActivity() != null) {
            FragmentManager fragmentManager =
                    getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                this.storeListFragment = (StoreListFragment) fragmentManager.findFragmentByTag(
                        "storeListFragment");
            }
        }
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.map_search, menu);
    }

    /**
     * On a tablet in landscape the list item never shows, and the map item shows only when
     * storeListShown is true. Elsewhere, both flags false shows only the list item, and either
     * flag true shows only the map item.
     */
    @Override public void onPrepareOptionsMenu(final Menu menu) {
        boolean isMapAvailable = false;
        if (getActivity() != null) {
            isMapAvailable = isMapAvailable();
        }

        // Mapa list toggle
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        MenuItem listItem = menu.findItem(R.id.menu_map_list);
        if (listItem != null) {
            listItem.setVisible(!storeListShown && (!isMapAvailable && !listShown));
        }

        MenuItem mapItem = menu.findItem(R.id.menu_map_content);
        if (mapItem != null) {
            // && binds tighter than ||, so this reads: storeListShown, or (listShown and not
            // isMapAvailable).
            mapItem.setVisible((storeListShown || listShown && !isMapAvailable));
        }
    }

    /**
     * The toggles set storeListShown and the list's visible flag together, then invalidate the
     * menu so onPrepareOptionsMenu recomputes the items. For every id, the result is the one super
     * returns.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_map_list) {

            storeListShown = true;
            FragmentManager fragmentManager =
                    getActivity().getSupportFragmentManager();
            if (mapFragment != null) {
                fragmentManager.beginTransaction().hide(mapFragment).commit();
            }
            if (storeListFragment != null) {
                fragmentManager.beginTransaction().show(storeListFragment).commit();
                storeListFragment.visible = true;
            }
            getActivity().supportInvalidateOptionsMenu();
        } else if (id == R.id.menu_map_content) {

            storeListShown = false;
            FragmentManager fragmentManager =
                    getActivity().getSupportFragmentManager();
            if (mapFragment != null) {
                fragmentManager.beginTransaction().show(mapFragment).commit();
            }
            if (storeListFragment != null) {
                fragmentManager.beginTransaction().hide(storeListFragment).commit();
                storeListFragment.visible = false;
            }
            getActivity().supportInvalidateOptionsMenu();
        } else if (id == android.R.id.home) {

            // Up navigation starts HomeActivity and finishes this activity instead of returning
            // through the back stack.
            getActivity().startActivity(HomeActivity.createIntent(getActivity()));
            // Closes the current activity
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached through the list's StoreListListener; refreshes the map when the list changes.
     */
    @Override public void onStoreListChanged() {
        if (mapFragment != null) {
            mapFragment.refreshMap();
        }
    }

    /**
     * Does nothing until both views are bound. Showing resets the animation state first, while
     * hiding only changes visibility; the background and the animation always share one
     * visibility.
     */
    public void setLoadingVisible(final boolean visible) {

        if (mTranslucentBackground != null && mGifLoading != null) {

            int visibility = visible ? View.VISIBLE : View.GONE;
            if (visible) {
                mGifLoading.resetMovie();
                mGifLoading.setRestart(false);
                mGifLoading.stopped = true;
            }
            mGifLoading.setVisibility(visibility);
            mTranslucentBackground.setVisibility(visibility);
        }
    }
}
