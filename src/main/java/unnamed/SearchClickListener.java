package unnamed;

import android.view.View;

import es.galrobex.android.fragment.MapParentFragment;

/** Opening the stores tab's search: the menu is rebuilt in search mode and the overlay covers the map. */
public class SearchClickListener implements View.OnClickListener {
    private final MapParentFragment fragment;

    public SearchClickListener(MapParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchOpen = true;
        fragment.overlayView.setVisibility(View.VISIBLE);
        fragment.getActivity().invalidateOptionsMenu();
    }
}
