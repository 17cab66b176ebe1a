// Stand-in for com.google.android.gms.vision.Detector (Google Play services vision): finds items in
// camera frames and hands them to its Processor. There is no camera and no recogniser here, so no
// frame ever arrives and the processor is never called.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Releases the processor too. */
    public void release() {
        Processor<T> p = processor;
        processor = null;
        if (p != null) p.release();
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
