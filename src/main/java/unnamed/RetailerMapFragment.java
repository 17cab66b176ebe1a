/*
 * The retailer filter travels in the arguments set by newInstance. onActivityCreated reads the
 * filter and loads stores on a background thread, then posts the result to the main thread. There,
 * showStores keeps the stores in a field, reports them to the activity and draws them. refreshMap
 * can be called again later and redraws from that same field.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.galrobex.android.data.helper.StoreHelper;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.UrlBuilder;

/**
 * The old store search's map: loads the stores near the user from the server ("storesV2"), only
 * the filter's retailer when one is given, puts a marker on each and tells its activity (a
 * StoreSearchCallback) of every store and of the count.
 */
public class RetailerMapFragment extends de.zenrorix.android.fragment.SupportMapFragment {
    /**
     * The greatest number of stores asked for in one load.
     */
    private static final int LOAD_LIMIT_STORES = 50;
    /**
     * Null until the first load finishes. Until then refreshMap draws nothing.
     */
    private Stores stores;

    public static RetailerMapFragment newInstance(String retailerFilter) {
        RetailerMapFragment fragment = new RetailerMapFragment();
        Bundle args = new Bundle();
        args.putString("extra_retailer_filter", retailerFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is taken on the main thread, before the load starts. This keeps
        // the background thread from holding the activity.
        final Context context = getActivity().getApplicationContext();
        // Missing arguments or a missing key give null, which means no retailer filter.
        final String retailerFilter = getArguments() != null ? getArguments().getString("extra_retailer_filter") : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Stores found;
                try {
                    UrlBuilder urlBuilder = new UrlBuilder(context, UrlBuilder.KEY_STORES);
                    urlBuilder.location().distance().limit(LOAD_LIMIT_STORES);
                    if (!TextUtils.isEmpty(retailerFilter)) {
                        urlBuilder.retailerFilter(retailerFilter);
                    }
                    // A blocking network call, which is why it runs on its own thread.
                    found = StoreHelper.getRemoteStores(context, urlBuilder.buildUrl());
                } catch (Exception e) {
                    // Any failure yields an empty Stores, so the activity is still reset and told
                    // a count of 0.
                    found = new Stores(context);
                }
                final Stores loaded = found;
                // The result is handed to the main thread, because the map and the activity's
                // callbacks are touched there.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showStores(loaded);
                    }
                });
            }
        }).start();
    }

    private void showStores(Stores loaded) {
        stores = loaded;
        // If the activity is not a StoreSearchCallback, the stores are kept but nothing is drawn
        // now. A later refreshMap call still draws them.
        if (!(getActivity() instanceof StoreSearchCallback)) {
            return;
        }
        StoreSearchCallback callback = (StoreSearchCallback) getActivity();
        // The reset comes before the per-store calls, so the activity starts from empty for this
        // load. The count is sent last.
        callback.onStoresReset();
        refreshMap();
        for (Store store : loaded) {
            callback.onStoresLoaded(new StoreUpdate(store));
        }
        callback.onStoreCountLoaded(loaded.size());
    }

    /** Draws a marker for each store loaded, afresh. */
    public void refreshMap() {
        GoogleMap map = getMap();
        // With no map or no loaded stores, there is nothing to draw.
        if (map == null || stores == null) {
            return;
        }
        // Clearing first keeps repeated calls from stacking duplicate markers.
        map.clear();
        for (Store store : stores) {
            // A store lacking either coordinate gets no marker, though showStores still reports it
            // to the activity.
            if (store.getLatitude() != null && store.getLongitude() != null) {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(store.getLatitude(), store.getLongitude()))
                        .title(store.getRetailerName()));
            }
        }
    }
}
