package unnamed;

import android.view.View;
import android.widget.AdapterView;

import es.galrobex.android.fragment.MapParentFragment;

/** A tap on a suggested store opens the map search of that store's retailer. */
public class SuggestedStoreClickListener implements AdapterView.OnItemClickListener {
    private final MapParentFragment fragment;

    public SuggestedStoreClickListener(MapParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapParentFragment.openStoreSearch(fragment, position);
    }
}
