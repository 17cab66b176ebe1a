// Stand-in for com.google.android.gms.vision.CameraSource (Google Play services vision): would feed
// camera frames to a Detector. There is no camera here: start() shows nothing and feeds no frame,
// stop() and release() do nothing.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private final Detector<?> detector;
    private final boolean autoFocus;

    private CameraSource(Detector<?> detector, boolean autoFocus) {
        this.detector = detector;
        this.autoFocus = autoFocus;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        private final Detector<?> detector;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) throw new IllegalArgumentException("No context supplied.");
            if (detector == null) throw new IllegalArgumentException("No detector supplied.");
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            this.autoFocus = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, autoFocus);
        }
    }
}
