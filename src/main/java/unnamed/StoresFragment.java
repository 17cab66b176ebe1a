/*
 * Shows StoresActivity's stores as a plain text list, driven by a StoresLoader directly rather
 * than through a LoaderManager. The arguments choose the loader: a query first, then a brochure
 * id, then a retailer id. onActivityCreated builds the loader and starts it after onCreateView has
 * made the adapter and the empty view that results need. Each completed load replaces all rows,
 * and onDestroy unregisters and resets the loader so no result arrives after the fragment is gone.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.loader.content.Loader;

import es.galrobex.android.R;
import es.galrobex.android.data.loader.StoresLoader;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;

import java.util.ArrayList;

/**
 * StoresActivity's list of stores: those of the retailer or brochure given, or of the retailer a
 * search query names (StoresLoader, nearest to the user's location first), each as its title and
 * address. An empty result shows the empty view.
 */
public class StoresFragment extends Fragment implements Loader.OnLoadCompleteListener<Stores> {
    private static final String QUERY = "query";
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View emptyView;
    private StoresLoader loader;

    public static StoresFragment forQuery(String query) {
        Bundle args = new Bundle();
        args.putString(QUERY, query);
        return fromArguments(args);
    }

    /** extraType is the argument key: "retailerId" or "brochureId". */
    public static StoresFragment forRetailer(String extraType, int id) {
        Bundle args = new Bundle();
        args.putInt(extraType, id);
        return fromArguments(args);
    }

    public static StoresFragment fromArguments(Bundle args) {
        StoresFragment fragment = new StoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_fragment_stores, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        ListView list = (ListView) view.findViewById(R.id.stores_list);
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.stores_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment made without arguments gets an empty bundle and falls through to the retailer
        // filter with id 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.containsKey(QUERY)) {
            loader = new StoresLoader(getActivity(), args.getString(QUERY));
        } else if (args.containsKey("brochureId")) {
            loader = new StoresLoader(getActivity(), StoresLoader.TYPE_BROCHURE_FILTER, String.valueOf(args.getInt("brochureId")));
        } else {
            loader = new StoresLoader(getActivity(), StoresLoader.TYPE_RETAILER_FILTER, String.valueOf(args.getInt("retailerId")));
        }
        // Id 0 is only the tag returned with results. Because the loader is driven by hand, the
        // listener has to be registered before startLoading to catch the first result.
        loader.registerListener(0, this);
        loader.startLoading();
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.unregisterListener(this);
            loader.reset();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadComplete(Loader<Stores> loader, Stores stores) {
        // A query first answers with an empty, still loading list, until its retailer is known.
        if (stores == null || getView() == null || stores.isLoading()) return;
        // Rows are rebuilt from scratch each time, so a later delivery replaces the list instead
        // of adding to it.
        rows.clear();
        for (Store store : stores) {
            rows.add(store.getTitle() + "\n" + store.getAddressLine());
        }
        adapter.notifyDataSetChanged();
        // The empty view changes only for a finished, non-loading result, so it stays as it is
        // during a query's first empty answer.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
