/*
 * Fills MapParentFragment's suggestion list from the stores the server suggests. The stores are
 * kept on the fragment, and their names go into a new adapter on the search list view, which is
 * then made visible.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import es.galrobex.android.data.jsonmodel.SuggestedStore;
import es.galrobex.android.data.jsonmodel.SuggestedStoresResponse;
import es.galrobex.android.fragment.MapParentFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The stores the server suggests for the search text, listed under the search field. */
public class SuggestedStoresCallback implements Callback<SuggestedStoresResponse> {
    private final MapParentFragment fragment;

    public SuggestedStoresCallback(MapParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<SuggestedStoresResponse> call, Response<SuggestedStoresResponse> response) {
        // A detached fragment or a response without a body leaves the earlier suggestions as they
        // were.
        if (fragment.getActivity() == null || response.body() == null) {
            return;
        }
        List<SuggestedStore> stores = response.body().getSuggestedStores();
        // A missing list counts as empty, so the stored suggestions are cleared and the list view
        // shows with no rows.
        if (stores == null) {
            stores = new ArrayList<>();
        }
        // The names below are built in this list's order, so a row's position is also its index
        // here.
        MapParentFragment.setSuggestedStores(fragment, stores);
        List<String> names = new ArrayList<>();
        for (SuggestedStore store : stores) {
            names.add(store.getName());
        }
        fragment.mSearchListView.setAdapter(new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_list_item_1, names));
        fragment.mSearchListView.setVisibility(View.VISIBLE);
    }

    /**
     * A failed request changes nothing on screen.
     */
    @Override
    public void onFailure(Call<SuggestedStoresResponse> call, Throwable t) {
    }
}
