// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps Android API). Only
// android-maps-utils names it (remove, setVisible).
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final Runnable onRemove;
    private boolean visible = true;

    public GroundOverlay(GroundOverlayOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        onRemove.run();
    }
}
