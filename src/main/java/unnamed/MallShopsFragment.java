/*
 * The caller must set mall before loading, and onActivityCreated starts loader 5. Its
 * AsyncTaskLoader runs MallStoresLoader in the background, and onLoadFinished copies the stores
 * into items and refills the adapter. items feeds both the shown names and the click lookup, so
 * positions line up. A tap packs the store into a RetailerInfo for the hosting activity, which
 * must implement OnRetailerSelectedListener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.data.loader.MallStoresLoader;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's shops tab: the stores in the mall (MallStoresLoader), each by its retailer's name; a
 * tap tells the activity (OnRetailerSelectedListener) which retailer was picked.
 */
public class MallShopsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stores>, AdapterView.OnItemClickListener {
    public Mall mall;
    public List<Store> items;
    public ShopsAdapter adapter;

    /** The shops list: the retailer names of the stores set. */
    public static class ShopsAdapter extends ArrayAdapter<String> {
        ShopsAdapter(android.content.Context context) {
            super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        }

        /**
         * Clears before adding, so repeated calls replace rows rather than append. Names go in
         * store order, keeping row positions equal to indexes in the list passed in.
         */
        public void setItems(List<Store> stores) {
            clear();
            for (Store store : stores) {
                add(store.getRetailerName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.old_fragment_mall_list, container, false);
        adapter = new ShopsAdapter(inflater.getContext());
        // Stores loaded before this view existed are shown at once.
        if (items != null) adapter.setItems(items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(5, null, this);
    }

    @Override
    public Loader<Stores> onCreateLoader(int id, Bundle args) {
        // Coordinates are read on the main thread at creation. loadInBackground reads the mall
        // field at run time, so mall must be set by then.
        final String locationParams = UserLocationUtil.getUserLocation(getActivity()).getUrlCoordinatesParams();
        return new AsyncTaskLoader<Stores>(getActivity()) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public Stores loadInBackground() {
                MallStoresLoader.resetOffset(true);
                return new MallStoresLoader(getContext(), mall, locationParams, false, null).loadInBackground();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Stores> loader, Stores stores) {
        // A null result becomes an empty list, so items is never null after a load. The copy
        // separates items from the loader's collection.
        items = stores != null ? new ArrayList<Store>(stores) : new ArrayList<Store>();
        adapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<Stores> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes items directly; this holds because setItems adds one row per store in
        // the same order.
        Store store = items.get(position);
        RetailerInfo retailer = new RetailerInfo();
        retailer.id = store.getRetailerId();
        retailer.retailerName = store.getRetailerName();
        retailer.storeId = store.getId();
        retailer.title = store.getAddressLine();
        ((OnRetailerSelectedListener) getActivity()).onRetailerSelected(retailer, store.getRetailerName(), store.getId(), view);
    }
}
