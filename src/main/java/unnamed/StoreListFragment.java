package unnamed;

import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The old stores tab's and store search's list: one row per store the map has loaded (retailer and
 * address). Once the count is in, its listener (if any) is told that the list has changed.
 */
public class StoreListFragment extends ListFragment {
    public boolean visible = false;
    public StoreListListener listListener;
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int resultsCount;

    private ArrayAdapter<String> adapter() {
        if (adapter == null && getActivity() != null) {
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
            setListAdapter(adapter);
        }
        return adapter;
    }

    public void updateStores(StoreUpdate update) {
        rows.add(update.store.getRetailerName() + " - " + update.store.getAddressLine());
        if (adapter() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearStores() {
        rows.clear();
        if (adapter() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setResultsCount(int count) {
        resultsCount = count;
        if (listListener != null) {
            listListener.onStoreListChanged();
        }
    }
}
