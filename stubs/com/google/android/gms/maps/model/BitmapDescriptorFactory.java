// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android API).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike the Maps API, which needs the maps initialized first, this stub builds descriptors at any
 * time.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image, 0, HUE_RED);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, 0, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360)");
        }
        return new BitmapDescriptor(null, 0, hue);
    }
}
