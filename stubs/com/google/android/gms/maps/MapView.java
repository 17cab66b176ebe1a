// Stand-in for com.google.android.gms.maps.MapView (Google Maps Android API): a FrameLayout holding
// one plain View, the map surface (content description "Google Map"), and the info window of the
// marker shown, if any. Its GoogleMap is made on first use and kept; see GoogleMap for what the map
// does. A tap or long press on the surface goes to the map's click listeners. The lifecycle calls
// are accepted; a surface that a caller removed stays gone, as the real map's views do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final View surface;
    private GoogleMap map;
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        surface.setContentDescription("Google Map");
        surface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return false;
            }
        });
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMap().onSurfaceClick(touchX(), touchY());
            }
        });
        surface.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getMap().onSurfaceLongClick(touchX(), touchY());
                return true;
            }
        });
        addSurface();
    }

    private void addSurface() {
        if (surface.getParent() == null) {
            addView(surface, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Where the last touch went down; the centre when the click came without one. */
    private float touchX() {
        return lastTouchX >= 0 ? lastTouchX : getWidth() / 2f;
    }

    private float touchY() {
        return lastTouchY >= 0 ? lastTouchY : getHeight() / 2f;
    }

    /** The map of this view, available at once (the pre-getMapAsync way). */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    /** Calls onMapReady on the main thread, on the next turn of its looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = getMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
