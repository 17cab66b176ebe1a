package es.galrobex.android.presentation.fragment.store;

/**
 * Receives camera-idle notifications from MyClusterManager, except the one following a marker
 * click.
 */
public interface MapListener {
    /**
     * Called when the map is moved
     */
    void onCameraMoved();
}
