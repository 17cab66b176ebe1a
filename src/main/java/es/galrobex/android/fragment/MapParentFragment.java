package es.galrobex.android.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.jsonmodel.SuggestedStore;
import es.galrobex.android.ui.activities.FilterActivity;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.MapSearchActivity;

import java.util.List;

import unnamed.ApiClient;
import unnamed.DeviceIdProvider;
import unnamed.EventTracker;
import unnamed.SearchClickListener;
import unnamed.SearchCloseListener;
import unnamed.SearchQueryFormatter;
import unnamed.SearchQueryListener;
import unnamed.StoreListFragment;
import unnamed.StoreMapFragment;
import unnamed.StoreMapListener;
import unnamed.StoreUpdate;
import unnamed.SuggestedStoreClickListener;
import unnamed.SuggestedStoresCallback;
import unnamed.ic;
import unnamed.mg;
import unnamed.sb;

/**
 * Parent of a store map and a store list on one screen. As the map's listener it passes store
 * updates, clears and result counts to the list, and the menu switches between the two children.
 */
public class MapParentFragment extends Fragment implements StoreMapListener {

    public View overlayView;
    public StoreMapFragment mapFragment;
    public StoreListFragment storeListFragment;
    /**
     * While true, the filter, list and map items are hidden and the search view is expanded with
     * focus. Only resetSearch sets it back to false here.
     */
    public boolean searchOpen = false;
    /**
     * The user's choice of list over map. It is restored from "fragmentStateKey" and decides which
     * child gets which transaction in d and in resetSearch.
     */
    private boolean storeListShown = false;
    private SearchView searchView;
    private List<SuggestedStore> suggestedStores;

    @Bind(R.id.mTFMapLoading) ProgressBar mMapLoading;
    @Bind(R.id.suggestedStoresListView) public ListView mSearchListView;

    public MapParentFragment() {
    }

    @Override public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);

        m();

        // Creamos los fragmetos del mapa y la listas
        mapFragment = new StoreMapFragment();
        // The map reports results through this listener, so it must be set before the map is added
        // in d.
        mapFragment.mapListener = this;
        storeListFragment = new StoreListFragment();

        // Without a saved key the default false stays, so a fresh start opens on the map.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fragmentStateKey")) {
                storeListShown =
                        savedInstanceState.getBoolean("fragmentStateKey", false);
            }
        }
    }

    @Override public void r() {
        super.r();

        new EventTracker().screenName = "stores";

        // Forzamos a que onCreateOptionsMenu sea invocado
        if (g() != null) {
            g().invalidateOptionsMenu();
        }

    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parent_map_list, container, false);
        ButterKnife.bind(this, view);

        if (mMapLoading != null) {
            mMapLoading.getIndeterminateDrawable()
                    .setColorFilter(mg.c(g(), R.color.app_primary),
                            PorterDuff.Mode.SRC_ATOP);
        }
        // The spinner stays up until onResultsLoaded runs, even when the count is zero.
        setLoadingVisible(true);

        overlayView = view.findViewById(R.id.overlay_view);
        mSearchListView.setOnItemClickListener(new SuggestedStoreClickListener(this));

        return view;
    }

    @Override public void e(final Bundle outState) {
        super.e(outState);

        // Saves the list fragment's own visible flag, not storeListShown. With no list fragment,
        // false is saved.
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        outState.putBoolean("fragmentStateKey", listShown);
    }

    /**
     * Both children are added under fixed tags. findStoreListFragment later looks the list up by
     * its tag.
     */
    @Override public void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);

        ic fragmentManager = g().b_();

        // Agregamos las pantallas a la UI
        fragmentManager
                .a()
                .b(R.id.parent_fragment_map_list_linear_layout, mapFragment,
                        "storeMapFragment")
                .c();

        fragmentManager
                .a()
                .b(R.id.parent_fragment_map_list_container, storeListFragment,
                        "storeListFragment")
                .c();

        // Mostramos/Ocultamos el fragmento acordemente
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        // The list gets the transaction that choosing the map item gives it. This happens only
        // when neither its own flag nor the restored choice marks the list as shown.
        if (storeListFragment != null && !listShown) {
            if (!storeListShown) {
                fragmentManager.a().c(storeListFragment).c();
            }
        }

        // When the list was chosen, the map gets the transaction that choosing the list item gives
        // it.
        if (mapFragment != null && storeListShown) {
            fragmentManager.a().c(mapFragment).c();
        }
    }

    /**
     * Re-reads the list by its tag. If no fragment is registered under it, the field becomes null
     * and callers skip their update.
     */
    private void findStoreListFragment() {
        if (g() != null) {
            ic fragmentManager =
                    g().b_();
            if (fragmentManager != null) {
                this.storeListFragment = (StoreListFragment) fragmentManager.a(
                        "storeListFragment");
            }
        }
    }

    @Override public void a(final Menu menu, final MenuInflater inflater) {
        super.a(menu, inflater);

        String deviceId = DeviceIdProvider.getDeviceId(g());
        boolean loginLater = DeviceIdProvider.isLoginLater(g());
        // The menu without logout is used only when the device id is empty and login-later is set.
        // Every other combination inflates map_with_logout.
        int menuResource = (TextUtils.isEmpty(deviceId) && loginLater) ? R.menu.map : R.menu.map_with_logout;

        inflater.inflate(menuResource, menu);
    }

    @Override public void a(final Menu menu) {
        final HomeActivity activity = (HomeActivity) g();
        if (activity != null) {

            // position is 0 only when the pending flag is clear and tab 2 is selected. Search,
            // filter and list appear only at 0.
            int position = (HomeActivity.pendingFlag) ? 1 :
                    (activity.selectedTab == 2) ? 0 : 1;

            // Búsqueda
            MenuItem searchItem = menu.findItem(R.id.menu_map_search);
            if (searchItem != null) {
                searchItem.setVisible(position == 0);
            }
            Activity activity1 = g();
            if (activity1 != null) {
                SearchManager searchManager =
                        (SearchManager) activity1.getSystemService(Context.SEARCH_SERVICE);
                searchView = (SearchView) sb.a(searchItem);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(activity1.getComponentName()));
                searchView.setQueryHint(a(R.string.find_by_address));

                // El tamaño obtenido no se usa
                g().getWindowManager().getDefaultDisplay().getSize(new Point());

                searchView.setOnQueryTextListener(new SearchQueryListener(this));
                searchView.setOnCloseListener(new SearchCloseListener(this));
            }
            // setIconified(false) fires the search-click listener, so the listener is removed
            // before expanding and set again at the end of this block.
            if (searchOpen) {
                searchView.setOnSearchClickListener(null);
                searchView.requestFocus();
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
            }

            // Mapa list toggle
            boolean listShown = false;
            if (storeListFragment != null) {
                listShown = storeListFragment.visible;
            }

            // Configuración del filtro
            MenuItem filterItem = menu.findItem(R.id.menu_map_filter);
            if (filterItem != null) {
                filterItem.setVisible(position == 0 && !searchOpen);
            }

            MenuItem listItem = menu.findItem(R.id.menu_map_list);
            if (listItem != null) {
                // Shown only at position 0, outside search, with neither storeListShown nor the
                // list's flag set.
                listItem.setVisible(!storeListShown && position == 0 && !listShown && !searchOpen);
            }

            MenuItem mapItem = menu.findItem(R.id.menu_map_content);
            if (mapItem != null) {
                // Reduces to !searchOpen && (storeListShown || (position == 0 && listShown)). For
                // example, at position 1 with storeListShown false it is hidden.
                mapItem.setVisible(
                        !(((!storeListShown && (position != 0 || !listShown))) || searchOpen));
            }
            searchView.setOnSearchClickListener(new SearchClickListener(this));
        }

        super.a(menu);
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only for the filter item. The list item, the map item and any other id return
     * false.
     */
    @Override public boolean a(final MenuItem item) {

        int id = item.getItemId();

        // Only the filter and list items set an action on this tracker.
        EventTracker eventTracker = new EventTracker("map");
        boolean viewFeedback = true;
        if (id == R.id.menu_map_filter) {

            eventTracker.action = "FILTER";

            Intent filterIntent = new Intent(g(), FilterActivity.class);
            filterIntent.putExtra("withOnlyOffers", true);
            a(filterIntent);
        } else {
            if (id == R.id.menu_map_list) {

                eventTracker.action = "STORE_LIST";
                // storeListShown and the list's visible flag are set together, because the menu
                // reads both.
                storeListShown = true;
                ic fragmentManager =
                        g().b_();
                if (mapFragment != null) {
                    fragmentManager.a().c(mapFragment).c();
                }
                if (storeListFragment != null) {
                    fragmentManager.a().d(storeListFragment).c();
                    storeListFragment.visible = true;
                }
            } else if (id == R.id.menu_map_content) {

                storeListShown = false;
                ic fragmentManager =
                        g().b_();
                if (mapFragment != null) {
                    fragmentManager.a().d(mapFragment).c();
                }
                if (storeListFragment != null) {
                    fragmentManager.a().c(storeListFragment).c();
                    storeListFragment.visible = false;
                }
            }
            viewFeedback = false;
        }

        return viewFeedback;
    }

    /**
     * Needs mMapLoading bound, so it may only run after ButterKnife.bind in the view-creation
     * method.
     */
    private void setLoadingVisible(final boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mMapLoading.setVisibility(visibility);
    }

    @Override public void onStoreUpdate(final StoreUpdate update) {

        // Updates reach only the fragment registered under "storeListFragment". They are dropped
        // if there is none.
        findStoreListFragment();

        if (storeListFragment != null) {
            storeListFragment.updateStores(update);
        }
    }

    @Override public void onStoresCleared() {

        findStoreListFragment();

        if (storeListFragment != null) {
            storeListFragment.clearStores();
        }
    }

    @Override public void onResultsLoaded(final int nResults) {

        setLoadingVisible(false);

        findStoreListFragment();

        if (storeListFragment != null) {
            storeListFragment.setResultsCount(nResults);
        }
    }

    /**
     * Leaves search mode and gives each child the same transaction the menu would for the current
     * storeListShown. It then hides the overlay and re-enables every view under
     * storeListFragment.P.
     */
    public static void resetSearch(final MapParentFragment fragment) {
        fragment.searchOpen = false;

        ic fragmentManager = fragment.g().b_();

        // Mostramos/Ocultamos el fragmento acordemente
        if (fragment.storeListShown) {
            fragmentManager.a().c(fragment.mapFragment).c();
            fragmentManager.a().d(fragment.storeListFragment).c();
        } else {
            fragmentManager.a().c(fragment.storeListFragment).c();
            fragmentManager.a().d(fragment.mapFragment).c();
        }

        fragment.overlayView.setVisibility(View.GONE);

        fragment.setChildrenEnabled((ViewGroup) fragment.storeListFragment.P, true);
        fragment.clearSearchView();
    }

    private void clearSearchView() {
        if (searchView != null) {
            // Limpiamos la UI
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            searchView.clearFocus();
        }

        // The keyboard is kept hidden and the menu is rebuilt, so item visibility follows the
        // current flags.
        g().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Forzamos a que onPrepareOptionsMenu sea invocado
        g().invalidateOptionsMenu();
    }

    public static void closeSearch(final MapParentFragment fragment) {
        fragment.clearSearchView();
    }

    /**
     * The query is formatted before the request. Results arrive later through
     * SuggestedStoresCallback.
     */
    public static void fetchSuggestedStores(final MapParentFragment fragment, String query) {
        try {
            query = SearchQueryFormatter.format(fragment.g(), query);
            ApiClient.getService(fragment.g()).getSuggestedStores(query)
                    .enqueue(new SuggestedStoresCallback(fragment));
        } catch (Exception e) {
        }
    }

    /**
     * Stores the list as given and returns it, so a call can be used inline.
     */
    public static List<SuggestedStore> setSuggestedStores(final MapParentFragment fragment,
            final List<SuggestedStore> stores) {
        fragment.suggestedStores = stores;
        return stores;
    }

    public static List<SuggestedStore> getSuggestedStores(final MapParentFragment fragment) {
        return fragment.suggestedStores;
    }

    /**
     * Recursive. It sets enabled on every descendant but not on layout itself.
     */
    private void setChildrenEnabled(final ViewGroup layout, final boolean enabled) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * pos indexes the list last given to setSuggestedStores. Nothing happens when that list is
     * empty.
     */
    public static void openStoreSearch(final MapParentFragment fragment, final int pos) {

        if (!fragment.suggestedStores.isEmpty()) {
            String storeName = fragment.suggestedStores.get(pos).getName();
            String retailerId = fragment.suggestedStores.get(pos).getId();

            Intent intent = new Intent(fragment.g(), MapSearchActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);

            Bundle appData = new Bundle();
            // The keys match those that MapSearchParentFragment.newInstance writes and reads back.
            appData.putString("extra_retailer_filter", retailerId);
            appData.putString("extra_retailer_name", storeName);
            intent.putExtras(appData);

            fragment.a(intent);
        }
    }
}
