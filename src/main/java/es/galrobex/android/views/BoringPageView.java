/*
 * Shows one page bitmap with its own pan and zoom, built from a scale and a pair of offsets that
 * give the image's top-left corner in view pixels. Touch events go to a GestureDetector and, when
 * available, a scale detector, both constructed with this view; the static helpers and
 * scaleAt/cycleZoom let them change the private state. Each offset change is clamped, which also
 * repositions the page's overlay children, and the result is pushed as the image matrix. Layout is
 * deferred: setImageBitmap and reset raise needsRelayout, and the next onDraw measures the view,
 * picks the fit scale and centers. Crossing the zoom threshold notifies listener.
 */
package es.galrobex.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import unnamed.PageGestureListener;
import unnamed.PageOverlay;
import unnamed.PageZoomListener;
import unnamed.ScaleHelper;
import unnamed.ScaleSupport;

public class BoringPageView extends ImageView {

    private static final String tag = BoringPageView.class.getSimpleName();
    /**
     * True once scale is more than 0.03 above the fit scale. It is what canScrollHorizontally
     * reports and what the listener is told.
     */
    private boolean isZoomed;
    /**
     * Holds only the scale. updateMatrix adds the offsets to a copy, so repeated updates never
     * compound translations.
     */
    protected Matrix matrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();

    private float offsetX = 0;
    private float offsetY = 0;

    private float deltaX = 0;
    private float deltaY = 0;
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Height divided by width. It is compared with imageAspect to choose whether width or height
     * fits the view.
     */
    private float viewAspect;
    /**
     * The sizes start at 1 rather than 0, so the scale ratios computed before layout or a bitmap
     * stay finite.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;
    private int imageWidth = 1;
    private int imageHeight = 1;

    private float imageAspect;
    /**
     * Ranges over 0..8. Each step adds one eighth of the span between the fit scale and the
     * maximum scale.
     */
    private int zoomStep = 0;
    /**
     * The first constructor sets these to 8 times its arguments. getMaxScale divides them by the
     * image size.
     */
    public int maxWidth;
    public int maxHeight;

    /**
     * A value of 0 means not yet computed, and the next layout pass in onDraw replaces it with the
     * fit scale.
     */
    public float scale = 0f;
    public float savedScale = 0f;
    public int drawableWidth = 0;
    public int drawableHeight = 0;
    public boolean zoomEnabled = false;

    private GestureDetector gestureDetector;
    private ScaleHelper scaleDetector;

    /**
     * This is static, so one NoSuchMethodError in a constructor turns pinch scaling off for every
     * later instance too.
     */
    private static boolean hasScaleSupport;

    /**
     * Set by setImageBitmap and reset, and consumed by onDraw. laidOut gates updateOverlay until
     * the first such pass.
     */
    private boolean needsRelayout;
    private boolean laidOut = false;

    public int pageIndex = 0;

    public OverlayLayoutView overlay;
    private boolean canScrollFlag = true;

    /**
     * scaleAt and setImageBitmap call this without a null check. It must be assigned before a
     * bitmap is set or the zoom state flips.
     */
    public PageZoomListener listener;
    static {
        // Anything thrown here, errors included, disables the scale detector for all instances.
        try {
            ScaleSupport.check();
            hasScaleSupport = true;
        } catch (Throwable ex) {
            hasScaleSupport = false;
        }
    }

    /**
     * Each static setter returns the value it stored.
     */
    public static float setLastX(BoringPageView view, float x) {
        view.lastX = x;
        return x;
    }

    public static PageZoomListener getListener(BoringPageView view) {
        return view.listener;
    }

    // Desplaza la imagen lo que se ha movido desde el último punto
    public static void drag(BoringPageView view, float x, float y) {
        // lastX and lastY must already hold the previous touch point, otherwise the first delta is
        // measured from a stale point. For example, lastX 100 and x 130 move offsetX by +30 before
        // clamping.
        view.deltaX = x - view.lastX;
        view.deltaY = y - view.lastY;
        view.lastX = x;
        view.lastY = y;
        view.offsetX += view.deltaX;
        view.offsetY += view.deltaY;
        view.clampOffsets();
        view.updateMatrix();
    }

    public static boolean setCanScrollFlag(BoringPageView view, boolean canScroll) {
        view.canScrollFlag = canScroll;
        return canScroll;
    }

    public static float setLastY(BoringPageView view, float y) {
        view.lastY = y;
        return y;
    }

    public static boolean getCanScrollFlag(BoringPageView view) {
        return view.canScrollFlag;
    }

    public static void resetZoomOf(BoringPageView view) {
        view.resetZoom();
    }

    public static float getLastX(BoringPageView view) {
        return view.lastX;
    }

    public static float getLastY(BoringPageView view) {
        return view.lastY;
    }

    public BoringPageView(Context context, int maxWidth, int maxHeight) {
        super(context);
        // This gives a maximum scale that fits eight times the given size. For example, maxHeight
        // 1000 over a 500 px tall image gives 16.
        this.maxHeight = (maxHeight * 8);
        this.maxWidth = (maxWidth * 8);
        gestureDetector = new GestureDetector(context, new PageGestureListener(this));
        if (hasScaleSupport) {
            try {
                scaleDetector = new ScaleHelper(context, this);
            } catch (NoSuchMethodError ex) {
                hasScaleSupport = false;
            }
        }
        // Before layout the fit scale is 1 and scale becomes 1, so scaleAt sees no zoom change and
        // does not reach the still-null listener.
        resetZoom();
    }

    public BoringPageView(Context context, android.util.AttributeSet attrs) {
        // maxWidth and maxHeight stay 0 on this path, so getMaxScale returns 0 until they are
        // assigned, and no zoom reset happens here.
        super(context, attrs, 0);
        gestureDetector = new GestureDetector(context, new PageGestureListener(this));
        if (hasScaleSupport) {
            try {
                scaleDetector = new ScaleHelper(context, this);
            } catch (NoSuchMethodError ex) {
                hasScaleSupport = false;
            }
        }
    }

    private void updateDrawableSize() {
        // Records the current scale and the drawable's intrinsic size. It runs after layout and
        // whenever the zoomed state flips.
        savedScale = scale;
        if (getDrawable() != null) {
            this.drawableHeight = getDrawable().getIntrinsicHeight();
            this.drawableWidth = getDrawable().getIntrinsicWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout work happens on the first draw after a new bitmap or reset, because only then
        // is the view size known. The sizes must be set before getMinScale, and both before
        // centerImage.
        if (viewHeight == 0 || needsRelayout) {
            setScaleType(ScaleType.MATRIX);
            needsRelayout = false;
            laidOut = true;
            viewWidth = getWidth();
            viewHeight = getHeight();
            viewAspect = (float) viewHeight / (float) viewWidth;
            if (this.scale == 0f) {
                this.scale = getMinScale();
            }
            centerImage();
            updateDrawableSize();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first sizing (old size 0x0) is left to onDraw. wasMin is read before the sizes
        // change, so an image at fit stays at fit after a resize while a zoomed scale is kept.
        if (oldw != 0 || oldh != 0) {
            boolean wasMin = this.scale == this.getMinScale();
            this.viewWidth = w;
            this.viewHeight = h;
            this.viewAspect = (float) this.viewHeight / (float) this.viewWidth;
            if (wasMin) {
                this.scale = this.getMinScale();
            }
            this.centerImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        gestureDetector.onTouchEvent(event);
        if (hasScaleSupport) {
            scaleDetector.detector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * This sets the allowed offset range per axis from the gap between the view and the scaled
     * image. For example, with a 1000x2000 view and a 500x500 image at scale 2, the x gap is 0
     * (range 0..0) and the y gap is 1000, so offsetY is pinned to 500, centering vertically. On
     * the axis chosen by the aspect comparison, a smaller image may sit anywhere in the gap; on
     * the other axis it is centered. A larger image ranges from the negative gap to 0.
     */
    private void clampOffsets() {
        int minXOffset = (int) (viewWidth - imageWidth * scale);
        int minYOffset = (int) (viewHeight - imageHeight * scale);
        int maxXOffset;
        int maxYOffset = 0;
        if (viewAspect > imageAspect) {
            if (minXOffset > 0) {
                maxXOffset = minXOffset;
                minXOffset = 0;
            } else {
                maxXOffset = 0;
            }
            if (minYOffset > 0) {
                maxYOffset = minYOffset / 2;
                minYOffset = maxYOffset;
            }
        } else {
            if (minXOffset > 0) {
                maxXOffset = minXOffset / 2;
                minXOffset = maxXOffset;
            } else {
                maxXOffset = 0;
            }
            if (minYOffset > 0) {
                maxYOffset = minYOffset;
                minYOffset = 0;
            }
        }
        if (offsetX < minXOffset) {
            offsetX = minXOffset;
        } else if (offsetX > maxXOffset) {
            offsetX = maxXOffset;
        }
        if (offsetY < minYOffset) {
            offsetY = minYOffset;
        } else if (offsetY > maxYOffset) {
            offsetY = maxYOffset;
        }
        updateOverlay();
    }

    private void resetZoom() {
        // With step 0 the formula reduces to the fit scale, and centerImage applies it with a
        // factor of 1.
        zoomStep = 0;
        scale = getMinScale() + ((getMaxScale() - getMinScale()) / 8f * zoomStep);
        centerImage();
    }

    public final boolean cycleZoom(MotionEvent event) {
        // Steps go 1 through 8, then wrap to 0 (fit). For example, with fit 1 and maximum 8 each
        // step adds 0.875, so step 1 gives 1.875.
        if (zoomStep < 8) {
            zoomStep++;
        } else {
            zoomStep = 0;
        }
        float targetScale = getMinScale() + ((getMaxScale() - getMinScale()) / 8f * zoomStep);
        // scaleAt takes a factor, not an absolute scale. Passing true moves the tapped point to
        // the view center.
        scaleAt(targetScale / scale, event.getX(), event.getY(), true);
        // Returns false only when landing on the top step.
        return !(8 == zoomStep);
    }

    private void centerImage() {
        // A factor of 1 keeps the scale and focuses on the view center, so offsets barely change.
        // The actual centering comes from clampOffsets.
        scaleAt(1f, viewWidth / 2, viewHeight / 2, true);
    }

    public final void scaleAt(float deltaScale, float x, float y,
                              boolean invalidationPrevented) {
        float newScale = scale * deltaScale;
        // The requested scale is clamped into the fit-to-maximum range.
        newScale = Math.max(getMinScale(), Math.min(newScale, getMaxScale()));
        if (newScale < getMinScale() || newScale > getMaxScale()) {
            return;
        }
        final float prevScale = scale;
        // The focus point is expressed as a fraction of the scaled image. For example, offsetX
        // -100, x 200, imageWidth 500 and prevScale 2 give 300/1000 = 0.3; at newScale 3 the
        // offset becomes -450 + 200 = -250, keeping that image point under x.
        float focusFractX = -(offsetX - x) / (imageWidth * prevScale);
        int scaledImageWidth = (int) (imageWidth * newScale);
        float focusFractY = -(offsetY - y) / (imageHeight * prevScale);
        int scaledImageHeight = (int) (imageHeight * newScale);
        // When true, the focus point is placed at the view center instead of under the finger.
        if (invalidationPrevented) {
            offsetX = -(focusFractX * scaledImageWidth) + viewWidth / 2;
            offsetY = -(scaledImageHeight * focusFractY) + viewHeight / 2;
        } else {
            offsetX = -(focusFractX * scaledImageWidth) + x;
            offsetY = -(scaledImageHeight * focusFractY) + y;
        }
        // scale must be updated before clampOffsets, because the clamp limits depend on the scaled
        // image size.
        scale = newScale;
        matrix.setScale(scale, scale);
        clampOffsets();
        updateMatrix();
        boolean changed = false;
        // The 0.03 margin works in both directions. For example, with fit 1, scale 1.04 marks the
        // view zoomed and 1.02 marks it unzoomed; the listener hears only the flips.
        if (!isZoomed && this.scale - 3.E-002f > getMinScale()) {
            changed = true;
            isZoomed = true;
        } else if (isZoomed && this.scale - 3.E-002f < getMinScale()) {
            changed = true;
            isZoomed = false;
        }
        if (changed) {
            updateDrawableSize();
            listener.onZoomChanged(this.pageIndex, this.isZoomed);
        }
    }

    private void updateMatrix() {
        // setImageMatrix takes effect only under ScaleType.MATRIX, which onDraw sets.
        tempMatrix.set(matrix);
        tempMatrix.postTranslate(offsetX, offsetY);
        setImageMatrix(tempMatrix);
    }

    private void updateOverlay() {
        if (getDrawable() != null && overlay != null && laidOut) {
            // The anchor is the offset minus half the gap between the view and the scaled image.
            // For example, view width 1000, a scaled width of 800 and offsetX 100 give anchorX 0.
            int h = (int) (viewHeight - imageHeight * scale);
            int w = (int) (viewWidth - imageWidth * scale);
            OverlayLayoutView.anchorX = offsetX - w / 2;
            OverlayLayoutView.anchorY = offsetY - 56.0F - h / 2;
            overlay.pageView = this;
            // The anchors and the overlay list are static in OverlayLayoutView, so every call
            // replaces the list that notifyOverlays will later walk.
            OverlayLayoutView.overlays = new ArrayList<>();
            overlay.collectOverlays();
            if (overlay.getChildCount() > 0) {
                for (PageOverlay it : OverlayLayoutView.overlays) {
                    it.position(overlay.pageView, OverlayLayoutView.anchorX, OverlayLayoutView.anchorY);
                }
            }
        }
    }

    private float getMinScale() {
        // This is the fit scale. When the view is relatively taller than the image, width fits,
        // otherwise height fits. For example, a 1000x2000 view and a 500x500 image give 1000/500 =
        // 2.
        return viewAspect > imageAspect ? (float) viewWidth / imageWidth : (float) viewHeight / imageHeight;
    }

    private float getMaxScale() {
        // Uses the same axis choice as getMinScale, with the stored maximum sizes instead of the
        // view size.
        return viewAspect > imageAspect ? (float) maxWidth / imageWidth : (float) maxHeight / imageHeight;
    }

    public final void reset() {
        isZoomed = false;
        scale = 0f;
        zoomStep = 0;
        // When already laid out, the work is deferred to the next onDraw, which sees scale 0 and
        // recomputes the fit scale. Otherwise the fit scale is applied at once.
        if (laidOut) {
            laidOut = false;
            needsRelayout = true;
        } else {
            resetZoom();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // This keeps the on-screen height when swapping to a bitmap of another resolution. For
            // example, scale 2 with old height 500 and new height 1000 gives scale 1. imageHeight
            // must still hold the old value at this point.
            if (imageHeight != 0 && scale != 0f) {
                scale = (scale * imageHeight) / bitmap.getHeight();
            }
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            imageAspect = (float) imageHeight / imageWidth;
            needsRelayout = true;
            // This runs before super.setImageBitmap, so getDrawable still returns the previous
            // drawable here. A null bitmap is ignored entirely.
            updateOverlay();
            listener.onImageSet();
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Ignores direction. A parent that asks its children whether they can scroll, as ViewPager
        // does, sees true only while this page is zoomed.
        return isZoomed;
    }

    public final byte[] toJpegBytes() {
        int xOffset = 0;
        int yOffset = 0;
        int width = viewWidth;
        int height = viewHeight;
        // Returns null before layout (size 1 or less) or when no drawing cache is produced.
        if (height > 1 && width > 1) {
            // A positive offset means the image is centered with bars of that size on both sides,
            // and those bars are cropped out. For example, in a 1920 px tall view, offsetY 300
            // leaves height 1320 starting at y 300.
            if (offsetY > 0) {
                yOffset = (int) offsetY;
                height = viewHeight - (yOffset * 2);
            } else if (offsetX > 0) {
                xOffset = (int) offsetX;
                width = viewWidth - (xOffset * 2);
            }
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            android.graphics.Bitmap sourceBitmap = getDrawingCache();
            if (sourceBitmap == null) {
                destroyDrawingCache();
            } else {
                sourceBitmap = android.graphics.Bitmap.createBitmap(sourceBitmap, xOffset, yOffset, width, height);
                destroyDrawingCache();
                int newHeight = sourceBitmap.getHeight();
                int newWidth = sourceBitmap.getWidth();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                sourceBitmap = android.graphics.Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
                // JPEG at quality 90.
                sourceBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, output);
                return output.toByteArray();
            }
        } else {
            destroyDrawingCache();
        }
        return null;
    }

}
