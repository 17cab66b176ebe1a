package es.galrobex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.views.GifMovieView;

import unnamed.DeviceUtils;
import unnamed.RetailerMapFragment;
import unnamed.StoreListFragment;
import unnamed.StoreListListener;
import unnamed.aba;
import unnamed.acc;
import unnamed.ic;

/**
 * Parent of a retailer map and a store list. It is notified when the list changes so it can
 * refresh the map. On a landscape tablet the map is never given the list item's transaction.
 */
public class MapSearchParentFragment extends Fragment implements StoreListListener {

    private String retailerFilter;
    private String retailerName;
    private boolean storeListShown = false;
    private RetailerMapFragment mapFragment;
    public StoreListFragment storeListFragment;

    @Bind(R.id.map_search_toolbar) Toolbar mToolBar;
    @Bind(R.id.gifLoading) GifMovieView mGifLoading;
    @Bind(R.id.map_search_translucent_background) View mTranslucentBackground;

    public MapSearchParentFragment() {}

    /**
     * Arguments are built only for a non-empty filter. Otherwise retailerFilter and retailerName
     * stay null, and the name is dropped too.
     */
    public static MapSearchParentFragment newInstance(String filter, String filterName) {
        MapSearchParentFragment msf = new MapSearchParentFragment();
        if (!TextUtils.isEmpty(filter)) {
            Bundle args = new Bundle();
            args.putString("extra_retailer_filter", filter);
            args.putString("extra_retailer_name", filterName);
            msf.f(args);
        }
        return msf;
    }

    @Override public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);

        m();

        Bundle args = p;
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
        // List changes come back through onStoreListChanged, which refreshes the map.
        storeListFragment.listListener = this;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fragmentStateKey")) {
                storeListShown =
                        savedInstanceState.getBoolean("fragmentStateKey", false);
            }
        }
    }

    @Override public View a(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_search_activity, container, false);
        ButterKnife.bind(this, rootView);

        acc activity = (acc) g();

        mToolBar.d(R.drawable.icono_cabecera);
        activity.a(mToolBar);

        aba actionBar = activity.f().a();
        if (actionBar != null) {
            actionBar.a(retailerName);
            actionBar.a(true);
            actionBar.a();
        }

        // Mostramos la pantalla de carga
        setLoadingVisible(true);

        return rootView;
    }

    @Override public void e(final Bundle outState) {
        super.e(outState);

        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        outState.putBoolean("fragmentStateKey", listShown);
    }

    @Override public void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);

        ic fragmentManager = g().b_();

        // Agregamos las pantallas a la UI
        fragmentManager.a().b(R.id.parent_fragment_map_list_linear_layout, mapFragment,
                "storeMapFragment").c();

        fragmentManager.a().b(R.id.parent_fragment_map_list_container, storeListFragment,
                "storeListFragment").c();

        // Mostramos/Ocultamos el fragmento acordemente
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        boolean mapAvailable = isMapAvailable();
        // On a landscape tablet, or when the list's flag is set, the list gets the list item's
        // transaction. Otherwise it gets the map item's transaction, unless the list was chosen.
        if ((storeListFragment != null && mapAvailable) || listShown) {
            fragmentManager.a().d(storeListFragment).c();
        } else if (storeListFragment != null) {
            if (!storeListShown) {
                fragmentManager.a().c(storeListFragment).c();
            }
        }

        // Only a phone or a portrait screen, with the list chosen, gives the map the list item's
        // transaction.
        if (mapFragment != null && storeListShown && !mapAvailable) {
            fragmentManager.a().c(mapFragment).c();
        }
    }

    /**
     * True only for a tablet in landscape. Portrait tablets and all phones count as unavailable.
     */
    private boolean isMapAvailable() {
        boolean tablet = DeviceUtils.isTablet(h());
        boolean landscape = DeviceUtils.isLandscape(h());
        return tablet && landscape;
    }

    @Override public void s_() {
        super.s_();
    }

    public void findStoreListFragment() {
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
        inflater.inflate(R.menu.map_search, menu);
    }

    @Override public void a(final Menu menu) {
        boolean isMapAvailable = false;
        if (g() != null) {
            isMapAvailable = isMapAvailable();
        }

        // Mapa list toggle
        boolean listShown = false;
        if (storeListFragment != null) {
            listShown = storeListFragment.visible;
        }

        MenuItem listItem = menu.findItem(R.id.menu_map_list);
        if (listItem != null) {
            // Hidden on a landscape tablet, and also when either flag already marks the list as
            // shown.
            listItem.setVisible(!storeListShown && (!isMapAvailable && !listShown));
        }

        MenuItem mapItem = menu.findItem(R.id.menu_map_content);
        if (mapItem != null) {
            // && binds first: storeListShown || (listShown && !isMapAvailable). On a landscape
            // tablet it shows only if storeListShown.
            mapItem.setVisible((storeListShown || listShown && !isMapAvailable));
        }
    }

    @Override public boolean a(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_map_list) {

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
        } else if (id == android.R.id.home) {

            g().startActivity(HomeActivity.createIntent(g()));
            // Closes the current activity
            g().finish();
        }

        // The result for every item, home included, comes from super.
        return super.a(item);
    }

    @Override public void onStoreListChanged() {
        if (mapFragment != null) {
            mapFragment.refreshMap();
        }
    }

    public void setLoadingVisible(final boolean visible) {

        // Null checks allow calls before bind or after unbind. On show, the GIF is reset and
        // marked stopped and not to restart.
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
