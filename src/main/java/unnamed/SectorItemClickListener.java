/*
 * Flips the tapped sector's checked flag in place, then refreshes the filter screen's selection
 * and tells its presenter that the filters changed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import es.galrobex.android.fragment.FilterFragment;

/** A tap on a sector of the offers filter checks or unchecks it. */
public class SectorItemClickListener implements AdapterView.OnItemClickListener {
    private final FilterFragment fragment;

    public SectorItemClickListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // An item that is not a SectorItem is ignored, and nothing is refreshed.
        if (item instanceof SectorItem) {
            ((SectorItem) item).checked = !((SectorItem) item).checked;
            // The flag on the shared item is flipped first, so both the refresh and the presenter
            // see the new state.
            FilterFragment.refreshSelectionOf(fragment);
            FilterFragment.getPresenter(fragment).onFiltersChanged();
        }
    }
}
