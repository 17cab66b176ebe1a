/*
 * Fetches up to 50 stores near the user on a plain background thread, then, back on the main
 * looper, marks them on the map and passes them to a StoreMapListener. The stores URL carries the
 * location, distance and limit, and any failure is replaced by an empty Stores list. showStores
 * first clears the listener's stores, then adds a marker and sends an update for each store, and
 * last reports the count.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.galrobex.android.data.helper.StoreHelper;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.UrlBuilder;

/**
 * The old stores tab's map: loads the stores near the user from the server ("storesV2"), puts a
 * marker on each and tells its listener of every store and of the count.
 */
public class StoreMapFragment extends de.zenrorix.android.fragment.SupportMapFragment {
    private static final int LOAD_LIMIT_STORES = 50;
    public StoreMapListener mapListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is taken here because the worker thread may outlive the
        // activity.
        final Context context = getActivity().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Stores found;
                try {
                    UrlBuilder urlBuilder = new UrlBuilder(context, UrlBuilder.KEY_STORES);
                    urlBuilder.location().distance().limit(LOAD_LIMIT_STORES);
                    found = StoreHelper.getRemoteStores(context, urlBuilder.buildUrl());
                } catch (Exception e) {
                    // With an empty list, a failed fetch still clears the listener's stores and
                    // reports a count of 0.
                    found = new Stores(context);
                }
                final Stores stores = found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showStores(stores);
                    }
                });
            }
        }).start();
    }

    private void showStores(Stores stores) {
        // With no listener nothing is shown, markers included, and stores that arrive before a
        // listener is set are dropped.
        if (mapListener == null) {
            return;
        }
        mapListener.onStoresCleared();
        GoogleMap map = getMap();
        for (Store store : stores) {
            // A store without coordinates still reaches the listener and the count, and only its
            // marker is skipped; a null map skips every marker.
            if (map != null && store.getLatitude() != null && store.getLongitude() != null) {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(store.getLatitude(), store.getLongitude()))
                        .title(store.getRetailerName()));
            }
            mapListener.onStoreUpdate(new StoreUpdate(store));
        }
        mapListener.onResultsLoaded(stores.size());
    }
}
