package unnamed;

import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The old stores tab's list: one row per store the map has loaded (retailer and address). */
public class StoreListFragment extends ListFragment {
    public boolean visible = false;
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
    }
}
