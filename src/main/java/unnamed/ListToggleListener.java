package unnamed;

import android.view.View;

/**
 * The viewer's list of brochures: shown or hidden over the pages, ready, and a brochure picked
 * from it (with its traffic source and location parameters) to open in place of the current one.
 */
public interface ListToggleListener {
    void onListToggle();

    void onViewerReady();

    void onBrochureSelected(RetailerInfo brochure, String source, String location, View anchorView);
}
