/*
 * Hosts a store map and a store list as two fragments in the activity's fragment manager, and lets
 * the options menu switch which one is shown. The map reports store updates, clears and result
 * counts through StoreMapListener, and each report is forwarded to the list fragment found by its
 * tag. The menu also holds a search view and a filter entry. Search state lives in searchOpen,
 * which onPrepareOptionsMenu reads and resetSearch clears. Static helpers take the fragment as an
 * argument to reset or close search, fetch and hold suggested stores, and open a store search for
 * one suggestion.
 */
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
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
import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.data.jsonmodel.SuggestedStore;
import es.galrobex.android.data.persistence.sharedPreferences.UserUtilOld;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.utils.ApiUrlUtil;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.ui.activities.FilterActivity;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.MapSearchActivity;

import java.util.List;

import unnamed.SearchClickListener;
import unnamed.SearchCloseListener;
import unnamed.SearchQueryListener;
import unnamed.StoreListFragment;
import unnamed.StoreMapFragment;
import unnamed.StoreMapListener;
import unnamed.StoreUpdate;
import unnamed.SuggestedStoreClickListener;
import unnamed.SuggestedStoresCallback;

/**
 * storeListShown and storeListFragment.visible are separate flags. The first follows menu choices
 * and saved state; the second is set by the menu handlers and read when saving and when building
 * the menu.
 */
public class MapParentFragment extends Fragment implements StoreMapListener {

    /**
     * Assigned in onCreateView, so it is null before the view exists; resetSearch sets it to GONE.
     */
    public View overlayView;
    public StoreMapFragment mapFragment;
    public StoreListFragment storeListFragment;
    /**
     * While true, onPrepareOptionsMenu expands the search view and hides the filter, list and map
     * items; resetSearch sets it back to false.
     */
    public boolean searchOpen = false;
    /**
     * The user's choice of list over map. It is restored from "fragmentStateKey" and decides which
     * child gets which transaction in onActivityCreated and in resetSearch.
     */
    private boolean storeListShown = false;
    /**
     * Taken from the search item's action view in onPrepareOptionsMenu and null until the menu is
     * first prepared, which is why clearSearchView checks it.
     */
    private SearchView searchView;
    /**
     * Set through setSuggestedStores and read by getSuggestedStores and openStoreSearch; null
     * until first set.
     */
    private List<SuggestedStore> suggestedStores;

    /**
     * Spinner shown from onCreateView until onResultsLoaded hides it.
     */
    @Bind(R.id.mTFMapLoading) ProgressBar mMapLoading;
    @Bind(R.id.suggestedStoresListView) public ListView mSearchListView;

    public MapParentFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true);

        // Creamos los fragmetos del mapa y la listas
        mapFragment = new StoreMapFragment();
        // The map reports results through this listener, so it must be set before the map is added
        // in onActivityCreated.
        mapFragment.mapListener = this;
        storeListFragment = new StoreListFragment();

        // The saved value is the list fragment's visible flag written by onSaveInstanceState, so a
        // list that was shown before recreation starts shown again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fragmentStateKey")) {
                storeListShown =
                        savedInstanceState.getBoolean("fragmentStateKey", false);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Sends the "stores" event on every resume, not only on first display.
        Event.sendFirebase(getActivity(), "stores");

        // Forzamos a que onCreateOptionsMenu sea invocado
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parent_map_list, container, false);
        ButterKnife.bind(this, view);

        // Tints the spinner with the app's primary color; SRC_ATOP keeps the drawable's shape and
        // replaces its color.
        if (mMapLoading != null) {
            mMapLoading.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(), R.color.app_primary),
                            PorterDuff.Mode.SRC_ATOP);
        }
        setLoadingVisible(true);

        overlayView = view.findViewById(R.id.overlay_view);
        // Taps on a suggestion go to a SuggestedStoreClickListener that is given this fragment.
        mSearchListView.setOnItemClickListener(new SuggestedStoreClickListener(this));

        return view;
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list fragment's own visible flag rather than storeListShown, and saves false
        // when there is no list fragment.
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        outState.putBoolean("fragmentStateKey", listShown);
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both children go into the activity's fragment manager, not a child manager, so
        // findStoreListFragment searches that same manager by tag. replace removes whatever
        // fragment already sits in each container.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Agregamos las pantallas a la UI
        fragmentManager
                .beginTransaction()
                .replace(R.id.parent_fragment_map_list_linear_layout, mapFragment,
                        "storeMapFragment")
                .commit();

        // Each change is its own commit. commit schedules a transaction instead of running it at
        // once, so the hide calls below are queued after these replaces.
        fragmentManager
                .beginTransaction()
                .replace(R.id.parent_fragment_map_list_container, storeListFragment,
                        "storeListFragment")
                .commit();

        // Mostramos/Ocultamos el fragmento acordemente
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        // Worked cases: with storeListShown false and the list not flagged visible, the list is
        // hidden and the map stays. With storeListShown true, the list is left as placed and the
        // map is hidden below.
        if (storeListFragment != null && !listShown) {
            if (!storeListShown) {
                fragmentManager.beginTransaction().hide(storeListFragment).commit();
            }
        }

        if (mapFragment != null && storeListShown) {
            fragmentManager.beginTransaction().hide(mapFragment).commit();
        }
    }

    /**
     * Rebinds storeListFragment to whatever the activity's manager holds under the
     * "storeListFragment" tag, so callbacks reach the instance currently registered there. If no
     * fragment has that tag, the field becomes null, which is why callers check it; with no
     * activity the field is left unchanged.
     */
    private void findStoreListFragment() {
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

        // R.menu.map is used only when there is no device id and the user is not logged in. For
        // example, an empty id with a logged-in user, or any non-empty id, gives map_with_logout.
        String deviceId = ConfigurationUtil.getUdid(getActivity());
        boolean loginLater = !UserUtilOld.isLogged(getActivity());
        int menuResource = (TextUtils.isEmpty(deviceId) && loginLater) ? R.menu.map : R.menu.map_with_logout;

        inflater.inflate(menuResource, menu);
    }

    @Override public void onPrepareOptionsMenu(final Menu menu) {
        // Assumes the host is a HomeActivity; any other host makes this cast throw.
        final HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {

            // position is 0 only when pendingFlag is false and selectedTab is 2; every other case
            // gives 1. The search, filter and list items can show only at position 0.
            int position = (HomeActivity.pendingFlag) ? 1 :
                    (activity.selectedTab == 2) ? 0 : 1;

            // Búsqueda
            MenuItem searchItem = menu.findItem(R.id.menu_map_search);
            if (searchItem != null) {
                searchItem.setVisible(position == 0);
            }
            Activity activity1 = getActivity();
            if (activity1 != null) {
                SearchManager searchManager =
                        (SearchManager) activity1.getSystemService(Context.SEARCH_SERVICE);
                // The search view is fetched and its listeners are set again on every preparation,
                // so it always belongs to the menu inflated last.
                searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(activity1.getComponentName()));
                searchView.setQueryHint(getString(R.string.find_by_address));

                // El tamaño obtenido no se usa
                getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());

                searchView.setOnQueryTextListener(new SearchQueryListener(this));
                searchView.setOnCloseListener(new SearchCloseListener(this));
            }
            // SearchView.setIconified(false) runs the search-click listener, so that listener is
            // removed first and reattached after the menu items are set. Otherwise expanding the
            // view here would fire SearchClickListener.
            if (searchOpen) {
                searchView.setOnSearchClickListener(null);
                searchView.requestFocus();
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
            }

            // Mapa list toggle
            boolean listShown = false;
            // Worked cases with searchOpen false: storeListShown false at position 0 with the list
            // not visible shows only the list item. The list flagged visible at position 0 shows
            // only the map item. storeListShown true shows only the map item at either position.
            // The list item needs both flags false and the map item needs at least one true, so
            // the two never show together.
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
                listItem.setVisible(!storeListShown && position == 0 && !listShown && !searchOpen);
            }

            MenuItem mapItem = menu.findItem(R.id.menu_map_content);
            if (mapItem != null) {
                // Equivalent to: searchOpen is false and (storeListShown, or position 0 with the
                // list visible).
                mapItem.setVisible(
                        !(((!storeListShown && (position != 0 || !listShown))) || searchOpen));
            }
            searchView.setOnSearchClickListener(new SearchClickListener(this));
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only for the filter item. The list and map toggles and any other id return
     * false, so the selection is still offered to other handlers.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        // Only the filter and list items send an event.
        boolean viewFeedback = true;
        if (id == R.id.menu_map_filter) {

            Event.sendInternal(getActivity(), "FILTER", "map");

            Intent filterIntent = new Intent(getActivity(), FilterActivity.class);
            filterIntent.putExtra("withOnlyOffers", true);
            startActivity(filterIntent);
        } else {
            if (id == R.id.menu_map_list) {

                Event.sendInternal(getActivity(), "STORE_LIST", "map");
                // storeListShown and the list's visible flag are set together so that menu
                // preparation and saved state match the child that is shown.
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
            }
            viewFeedback = false;
        }

        return viewFeedback;
    }

    /**
     * GONE removes the spinner from layout instead of leaving a blank space. mMapLoading must
     * already be bound, so this works only after onCreateView.
     */
    private void setLoadingVisible(final boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mMapLoading.setVisibility(visibility);
    }

    /**
     * Map updates go straight to the list fragment; if none is registered under the tag, the
     * update is dropped.
     */
    @Override public void onStoreUpdate(final StoreUpdate update) {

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

    /**
     * Hides the spinner before forwarding the count, so it disappears even when no list fragment
     * is found.
     */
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
     * storeListFragment's view.
     */
    public static void resetSearch(final MapParentFragment fragment) {
        fragment.searchOpen = false;

        // Needs an attached activity and non-null children and overlay; each is used without a
        // check.
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();

        // Mostramos/Ocultamos el fragmento acordemente
        if (fragment.storeListShown) {
            fragmentManager.beginTransaction().hide(fragment.mapFragment).commit();
            fragmentManager.beginTransaction().show(fragment.storeListFragment).commit();
        } else {
            fragmentManager.beginTransaction().hide(fragment.storeListFragment).commit();
            fragmentManager.beginTransaction().show(fragment.mapFragment).commit();
        }

        fragment.overlayView.setVisibility(View.GONE);

        // Only the list's descendants are re-enabled, not its root view. The list must already
        // have a view, because getView is cast and walked directly.
        fragment.setChildrenEnabled((ViewGroup) fragment.storeListFragment.getView(), true);
        fragment.clearSearchView();
    }

    /**
     * Empties the query without submitting it (the false argument), collapses the action view and
     * drops focus, then hides the keyboard and rebuilds the menu. It changes neither searchOpen
     * nor which child is shown.
     */
    private void clearSearchView() {
        if (searchView != null) {
            // Limpiamos la UI
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            searchView.clearFocus();
        }

        // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard hidden whenever the window next
        // gets focus, not only now.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Forzamos a que onPrepareOptionsMenu sea invocado
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Only clears the search view. Unlike resetSearch, it leaves searchOpen, the overlay and the
     * children's visibility as they are.
     */
    public static void closeSearch(final MapParentFragment fragment) {
        fragment.clearSearchView();
    }

    /**
     * The query argument is replaced by the full URL built from it, and that URL is passed to
     * getSuggestedStores, with the response going to a SuggestedStoresCallback bound to this
     * fragment. Any exception thrown while building or queuing the request is caught here and does
     * not reach the caller.
     */
    public static void fetchSuggestedStores(final MapParentFragment fragment, String query) {
        try {
            query = ApiUrlUtil.getSuggestedStoresUrl(fragment.getActivity(), query);
            ApiClient.getApi().getSuggestedStores(query)
                    .enqueue(new SuggestedStoresCallback(fragment));
        } catch (Exception e) {
        }
    }

    /**
     * Stores the given list reference without copying it, and returns the same list so a caller
     * can use it in one expression.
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
     * Depth-first: each child is set and then its own children, so a view nested two groups down
     * is reached too. The layout passed in keeps its own enabled state, and it must not be null.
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
     * Does nothing when the list is empty; the list must be non-null and pos must be a valid
     * index. The extras use the same key strings that MapSearchParentFragment reads from its
     * arguments.
     */
    public static void openStoreSearch(final MapParentFragment fragment, final int pos) {

        if (!fragment.suggestedStores.isEmpty()) {
            String storeName = fragment.suggestedStores.get(pos).getName();
            String retailerId = fragment.suggestedStores.get(pos).getRetailerId();

            Intent intent = new Intent(fragment.getActivity(), MapSearchActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);

            Bundle appData = new Bundle();
            appData.putString("extra_retailer_filter", retailerId);
            appData.putString("extra_retailer_name", storeName);
            intent.putExtras(appData);

            fragment.startActivity(intent);
        }
    }
}
