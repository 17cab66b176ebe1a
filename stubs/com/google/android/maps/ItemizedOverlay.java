// Stand-in for the Google Maps v1 add-on (maps.jar) com.google.android.maps.ItemizedOverlay (not served).
// There are no map tiles or projection behind it: it keeps the items that populate() reads from
// the subclass and draws nothing.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
    private final List<Item> mItems = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
    }

    /**
     * Sets the drawable's bounds so that its bottom centre sits on (0, 0), the marker's point.
     * Returns the same drawable (null stays null).
     */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        if (balloon != null) {
            int width = balloon.getIntrinsicWidth();
            int height = balloon.getIntrinsicHeight();
            balloon.setBounds(-width / 2, -height, width - width / 2, 0);
        }
        return balloon;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Re-reads every item from size() and createItem(). */
    protected final void populate() {
        List<Item> items = new ArrayList<>();
        for (int i = 0, n = size(); i < n; i++) {
            items.add(createItem(i));
        }
        mItems.clear();
        mItems.addAll(items);
    }

    /** Called for a tap on the item at this index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** True when the event was consumed; the stand-in map consumes none. */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
