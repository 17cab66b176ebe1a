package unnamed;

import es.galrobex.android.views.BoringPageView;

/**
 * A child of a page's OverlayLayoutView that stays on a spot of the page image: it is placed
 * again from the image's anchor each time the page is panned or zoomed.
 */
public interface PageOverlay {
    /** Places this overlay on the page, whose image origin is at (anchorX, anchorY) in the view. */
    void position(BoringPageView pageView, float anchorX, float anchorY);

    /** Draws this overlay again in its current place. */
    void refresh();
}
