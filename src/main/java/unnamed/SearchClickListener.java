package unnamed;

import android.content.Intent;
import android.view.View;

import es.galrobex.android.fragment.MapParentFragment;
import es.galrobex.android.ui.activities.SearchActivity;
import es.galrobex.android.ui.activities.ViewerActivity;

/**
 * Opening a search field. In the stores tab: the menu is rebuilt in search mode and the overlay
 * covers the map. In the viewer: the search screen opens in its place.
 */
public class SearchClickListener implements View.OnClickListener {
    private final MapParentFragment fragment;
    private final ViewerActivity viewer;

    public SearchClickListener(MapParentFragment fragment) {
        this.fragment = fragment;
        this.viewer = null;
    }

    public SearchClickListener(ViewerActivity viewer) {
        this.fragment = null;
        this.viewer = viewer;
    }

    @Override
    public void onClick(View v) {
        if (viewer != null) {
            v.setVisibility(View.GONE);
            viewer.startActivity(new Intent(viewer, SearchActivity.class));
            viewer.finish();
            return;
        }
        fragment.searchOpen = true;
        fragment.overlayView.setVisibility(View.VISIBLE);
        fragment.getActivity().invalidateOptionsMenu();
    }
}
