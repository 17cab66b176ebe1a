/*
 * Displays one page bitmap in an ImageView through a translate-and-scale matrix, with drag,
 * double-tap zoom steps and optional pinch scaling. The scale runs from a fit-inside minimum up to
 * a cap derived from the given maximum size times ZOOM_FACTOR. Every change goes through
 * scaleImage or scrollImage, which clamp the position with setScrollInBound, rebuild the display
 * matrix and push the position to an attached OverlayLayoutView. Sizing is deferred:
 * setImageBitmap and reset set flags that onDraw consumes, reading the real view size there.
 * setImageBitmap and zoom-state flips call the listener, so setOnPageEventListener comes before
 * them.
 */
package es.galrobex.android.presentation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import es.galrobex.android.presentation.utils.NewScaleGestureWrapper;
import es.galrobex.android.presentation.utils.ScaleGestureWrapper;

public class BoringPageView extends AppCompatImageView {

    // scale barrier constant
    private static final float SCALE_THRESHOLD = 0.03f;
    // tag prefix for ui page
    public static final String VIEW_TAG_PREFIX = "brochurepage";
    // max zoom power level
    private static final int MAX_ZOOM_LEVEL = 3;
    /**
     * Multiplies the maximum width and height passed in, so a maxHeight of 1200 allows the bitmap
     * to be drawn up to 9600 pixels tall when height limits the zoom.
     */
    private static final int ZOOM_FACTOR = 8;
    // local tag
    private static final String TAG = BoringPageView.class.getSimpleName();
    // page event listener
    private OnPageEventListener mListener;
    // whether scale gestures are supported
    private static boolean mScaleGestureAvailable = false;

    // private members
    private GestureDetector mGestureDetector;
    private NewScaleGestureWrapper mScaleDetector;
    /**
     * Holds only the scale; setImageViewMatrix copies it into mDisplayMatrix and adds the
     * translation.
     */
    public Matrix baseMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private float mImageAspectRatio, mViewAspectRatio;
    /**
     * Top-left offset of the scaled bitmap in view pixels, kept within the limits from
     * setScrollInBound.
     */
    private float mImagePositionX = 0, mImagePositionY = 0;
    private float mScrollByX = 0, mScrollByY = 0;
    /**
     * Last touch point of a drag; scrollImage moves the image by the difference from it.
     */
    private float mStartX = 0, mStartY = 0;
    /**
     * Starting at 1 keeps the divisions in getMinScale and getMaxScale finite before the first
     * bitmap or layout.
     */
    private int mBitmapHeight = 1, mBitmapWidth = 1;
    private int mViewWidth = 1, mViewHeight = 1;
    private int mCurrentZoomLevel = 0;
    private boolean mIsZoomedIn, canZoomIn = true;
    private boolean mDoImageScaling;
    private boolean mFullImageLoaded = false;
    private int mPageNumber = 0;
    private OverlayLayoutView mOverlayLayout;
    private String mPageUrlNormal;
    private int mMaxPixelHeight;
    private int mMaxPixelWidth;

    /**
     * Zero means not yet sized: onDraw then starts from the minimum scale and setImageBitmap skips
     * its proportional rescale.
     */
    public float mCurrentScale = 0;
    public float mScale = 0;

    // public members
    public int mPageWidth = 0;
    public int mPageHeight = 0;
    public boolean isPageLoaded = false;

    // static initializer
    static {
        // Any Throwable, including class-loading errors from the wrapper, leaves pinch scaling
        // disabled.
        try {
            ScaleGestureWrapper.checkAvailable();
            mScaleGestureAvailable = true;
        } catch (Throwable throwable) {
            mScaleGestureAvailable = false;
        }
    }

    // constructors
    public BoringPageView(final Context context, int maxWidth, int maxHeight) {
        super(context);
        mMaxPixelHeight = maxHeight * ZOOM_FACTOR;
        mMaxPixelWidth = maxWidth * ZOOM_FACTOR;
        mGestureDetector = new GestureDetector(context, new GestureHelper());
        if (mScaleGestureAvailable) {
            try {
                mScaleDetector = new NewScaleGestureWrapper(context, this);
            } catch (final NoSuchMethodError err) {
                mScaleGestureAvailable = false;
            }
        }

        resetZoom();
    }

    /**
     * Leaves the maximum pixel sizes at zero until setSize is called; until then getMaxScale is
     * zero and scaleImage returns without changing anything.
     */
    public BoringPageView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        mGestureDetector = new GestureDetector(context, new GestureHelper());
        if (mScaleGestureAvailable) {
            try {
                mScaleDetector = new NewScaleGestureWrapper(context, this);
            } catch (final NoSuchMethodError err) {
                mScaleGestureAvailable = false;
            }
        }
    }

    /**
     * Aspect ratios are height over width; when the view is flatter than the image the cap comes
     * from width, otherwise from height. With mMaxPixelWidth 8000 and a 2000-pixel-wide bitmap the
     * cap is 4.
     */
    private float getMaxScale() {
        return (mViewAspectRatio < mImageAspectRatio)
                ? mMaxPixelWidth / (float) mBitmapWidth
                : mMaxPixelHeight / (float) mBitmapHeight;
    }

    /**
     * Picks the axis that makes the whole bitmap fit: a 1080x1920 view (ratio 1.78) and a
     * 1000x1400 bitmap (1.4) give 1080/1000 = 1.08, so the bitmap is 1512 tall and fits.
     */
    private float getMinScale() {
        return (mViewAspectRatio > mImageAspectRatio)
                ? mViewWidth / (float) mBitmapWidth
                : mViewHeight / (float) mBitmapHeight;
    }

    /**
     * Factor that scaleImage multiplies the current scale by to reach the level's target. Levels
     * split the min-to-max range evenly: with min 0.5 and max 2.0, level 1 targets 1.0, so from
     * 0.5 the factor is 2.
     */
    private float getScaleFactorForCurrentZoomLevel() {
        return (((getMaxScale() - getMinScale()) / MAX_ZOOM_LEVEL * mCurrentZoomLevel + getMinScale())) / mCurrentScale;
    }

    private float getScaleForCurrentZoomLevel() {
        return (getMaxScale() - getMinScale()) / MAX_ZOOM_LEVEL * mCurrentZoomLevel + getMinScale();
    }

    private void resetZoom() {
        mCurrentZoomLevel = 0;
        mCurrentScale = getScaleForCurrentZoomLevel();
        scaleImage();
    }

    /**
     * Width and height are the gaps between view and scaled bitmap; half of each, plus a fixed
     * vertical offset, is subtracted from the image position before it reaches the overlays. Runs
     * only once onDraw has marked the full image loaded.
     */
    private void scaleOverlays() {
        if (getDrawable() != null && mOverlayLayout != null && mFullImageLoaded) {
            final int width = (int) (mViewWidth - ((mBitmapWidth * mCurrentScale)));
            final int height = (int) (mViewHeight - ((mBitmapHeight * mCurrentScale)));
            mOverlayLayout.scale(
                    this, mImagePositionX - width / 2, mImagePositionY - 56f - height / 2);
        }
    }

    private void setPageViewParams() {
        mScale = mCurrentScale;
        if (getDrawable() != null) {
            mPageHeight = getDrawable().getIntrinsicHeight();
            mPageWidth = getDrawable().getIntrinsicWidth();
        }
    }

    private void scaleImage() {
        scaleImage(1f, mViewWidth / 2, mViewHeight / 2, true);
    }

    /**
     * Tests for minimum scale before the new size changes getMinScale, so a fitted page stays
     * fitted after a resize.
     */
    private void adjustView(final int width, final int height) {
        final boolean minScale = mCurrentScale == getMinScale();
        mViewWidth = width;
        mViewHeight = height;
        mViewAspectRatio = mViewHeight / (float) mViewWidth;
        if (minScale) {
            mCurrentScale = getMinScale();
        }
        scaleImage();
    }

    /**
     * Levels step 1, 2, 3; reaching MAX_ZOOM_LEVEL returns false, which makes GestureHelper reset
     * on the next double tap instead of stepping. The tap point is moved to the view centre.
     */
    public boolean zoomIn(final MotionEvent e) {
        if (mCurrentZoomLevel < MAX_ZOOM_LEVEL) {
            mCurrentZoomLevel++;
        } else {
            mCurrentZoomLevel = 0;
        }

        final float scaleFactor = getScaleFactorForCurrentZoomLevel();
        scaleImage(scaleFactor, e.getX(), e.getY(), true);
        return MAX_ZOOM_LEVEL != mCurrentZoomLevel;
    }

    public void scaleImage(float scaleFactor, float focusX, float focusY, boolean centerScale) {
        float targetScale = mCurrentScale * scaleFactor;
        // The check below fails only when the minimum exceeds the maximum, and then nothing
        // changes.
        targetScale = Math.max(getMinScale(), Math.min(targetScale, getMaxScale()));

        if (targetScale < getMinScale() || targetScale > getMaxScale()) {
            return;
        }

        // Fraction of the displayed bitmap at the focus, measured before scaling; the new position
        // keeps that fraction under the focus, or under the view centre when centerScale is set.
        // Image at 0, 1000 wide, focus 250 gives 0.25; at 2000 wide without centring X becomes
        // -500 + 250 = -250, keeping that bitmap point at 250.
        float rectImageFocusX = (float) -(mImagePositionX - focusX) / (mBitmapWidth * mCurrentScale);
        int newWidth = (int) (mBitmapWidth * targetScale);
        float rectImageFocusY = (float) -(mImagePositionY - focusY) / (mBitmapHeight * mCurrentScale);
        int newHeight = (int) (mBitmapHeight * targetScale);

        if (centerScale) {
            mImagePositionX = -(rectImageFocusX * newWidth) + (mViewWidth / 2);
            mImagePositionY = -(rectImageFocusY * newHeight) + (mViewHeight / 2);
        } else {
            mImagePositionX = -(rectImageFocusX * newWidth) + focusX;
            mImagePositionY = -(rectImageFocusY * newHeight) + focusY;
        }

        mCurrentScale = targetScale;
        baseMatrix.setScale(mCurrentScale, mCurrentScale);
        setScrollInBound();
        setImageViewMatrix();

        // The listener fires only when the zoomed-in state flips, not on every scale step.
        if (hasZoomStatusChanged()) {
            setPageViewParams();
            mListener.onZoomStatusChanged(mPageNumber, mIsZoomedIn);
        }
    }

    private void setImageViewMatrix() {
        mDisplayMatrix.set(baseMatrix);
        mDisplayMatrix.postTranslate(mImagePositionX, mImagePositionY);
        setImageMatrix(mDisplayMatrix);
    }

    /**
     * A bitmap larger than the view may range from the negative gap to 0. When smaller, it may sit
     * between 0 and the gap on the fitted axis and is pinned to half the gap on the other; a
     * 1920-tall view and 1512-tall width-fitted bitmap fix Y at 204.
     */
    private void setScrollInBound() {
        int deltaX = (int) (mViewWidth - ((mBitmapWidth * mCurrentScale)));
        int deltaY = (int) (mViewHeight - ((mBitmapHeight * mCurrentScale)));

        int ltX = deltaX;
        int ltY = deltaY;

        int rbX;
        int rbY;

        if (mViewAspectRatio > mImageAspectRatio) {
            if (deltaX > 0) {
                rbX = deltaX;
                ltX = 0;
            } else {
                rbX = 0;
            }

            if (deltaY > 0) {
                ltY = deltaY / 2;
                rbY = ltY;
            } else {
                rbY = 0;
            }
        } else {
            if (deltaX > 0) {
                ltX = deltaX / 2;
                rbX = ltX;
            } else {
                rbX = 0;
            }

            if (deltaY > 0) {
                rbY = deltaY;
                ltY = 0;
            } else {
                rbY = 0;
            }
        }

        if (mImagePositionX < ltX)
            mImagePositionX = ltX;
        else if (mImagePositionX > rbX)
            mImagePositionX = rbX;

        if (mImagePositionY < ltY)
            mImagePositionY = ltY;
        else if (mImagePositionY > rbY)
            mImagePositionY = rbY;

        scaleOverlays();
    }

    /**
     * Zoomed in means more than 0.03 above the minimum scale; returns true only when mIsZoomedIn
     * flips, updating it as a side effect.
     */
    public boolean hasZoomStatusChanged() {
        if (!mIsZoomedIn && mCurrentScale - SCALE_THRESHOLD > getMinScale()) {
            mIsZoomedIn = true;
            return true;
        } else if (mIsZoomedIn && mCurrentScale - SCALE_THRESHOLD < getMinScale()) {
            mIsZoomedIn = false;
            return true;
        }

        return false;
    }

    /**
     * Ignores direction, so horizontally scrolling parents that ask this view leave drags to it
     * only while zoomed in.
     */
    @Override
    public boolean canScrollHorizontally(final int direction) {
        return mIsZoomedIn;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Runs on the first draw with a real size and after a new bitmap or reset. MATRIX scale
        // type is needed for setImageMatrix to take effect; marking the full image loaded enables
        // overlay updates and makes reset defer its rescale to here.
        if (0 == mViewHeight || mDoImageScaling) {
            setScaleType(ImageView.ScaleType.MATRIX);
            mDoImageScaling = false;
            mFullImageLoaded = true;
            mViewWidth = getWidth();
            mViewHeight = getHeight();
            mViewAspectRatio = mViewHeight / (float) mViewWidth;

            if (mCurrentScale == 0) {
                mCurrentScale = getMinScale();
            }

            scaleImage();
            setPageViewParams();
        }

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout, from 0x0, is left to onDraw; later size changes refit through
        // adjustView.
        if (oldw != 0 || oldh != 0) {
            adjustView(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        onScaleEvent(e);
        return true;
    }

    public boolean onScaleEvent(final MotionEvent e) {
        if (mScaleGestureAvailable) {
            return mScaleDetector.onTouchEvent(e);
        }

        return true;
    }

    public void hideOverlays() {
        mOverlayLayout.setVisibility(GONE);
        mOverlayLayout = null;
    }

    public void setOverlayLayout(final OverlayLayoutView layout) {
        mOverlayLayout = layout;
    }

    public void setSize(int maxWidth, int maxHeight) {
        mMaxPixelHeight = maxHeight * ZOOM_FACTOR;
        mMaxPixelWidth = maxWidth * ZOOM_FACTOR;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setLoadingImage(final Bitmap loadingThumb) {
        setImageBitmap(loadingThumb);
    }

    /**
     * Null bitmaps are ignored. The scale is adjusted by the height ratio so the page keeps its
     * on-screen size when one bitmap replaces another: scale 2 on a 500-pixel bitmap becomes 1 on
     * a 1000-pixel one. The fit itself waits for onDraw.
     */
    @Override
    public void setImageBitmap(final Bitmap bm) {
        if (bm != null) {
            if (mBitmapHeight != 0 && mCurrentScale != 0) {
                mCurrentScale = mCurrentScale * mBitmapHeight / bm.getHeight();
            }
            mBitmapWidth = bm.getWidth();
            mBitmapHeight = bm.getHeight();
            mImageAspectRatio = mBitmapHeight / (float) mBitmapWidth;
            mDoImageScaling = true;
            scaleOverlays();

            mListener.onImageSet();

            super.setImageBitmap(bm);
        }

    }

    /**
     * Once a full image has been drawn, rescaling waits for the next onDraw; otherwise it happens
     * at once with the current dimensions.
     */
    public void reset() {
        mIsZoomedIn = false;
        mCurrentScale = 0;
        mCurrentZoomLevel = 0;
        canZoomIn = true;

        if (mFullImageLoaded) {
            mFullImageLoaded = false;
            mDoImageScaling = true;
        } else {
            resetZoom();
        }
    }

    private void scrollImage(float destX, float destY) {
        mScrollByX = destX - mStartX;
        mScrollByY = destY - mStartY;
        mStartX = destX;
        mStartY = destY;
        mImagePositionX += mScrollByX;
        mImagePositionY += mScrollByY;
        setScrollInBound();
        setImageViewMatrix();
    }

    public void setOnPageEventListener(final OnPageEventListener listener) {
        mListener = listener;
    }

    public interface OnPageEventListener {
        public void onZoomStatusChanged(int pageNumber, boolean isZoomedIn);

        public void onImageSet();

        public void onSingleTab();
    }

    /**
     * onScroll seeds the start with the raw down position and scrolls to that point minus the
     * distance, so the image shifts by minus distanceX and distanceY and follows the finger.
     */
    public class GestureHelper extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
            setStartX(BoringPageView.this, e1.getRawX());
            setStartY(BoringPageView.this, e1.getRawY());

            scrollViewImage(BoringPageView.this, getStartX(BoringPageView.this) - distanceX,
                    getStartY(BoringPageView.this) - distanceY);
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            if (isZoomInAllowed(BoringPageView.this)) {
                boolean zoomAllowed = zoomIn(e);
                setZoomInAllowed(BoringPageView.this, zoomAllowed);
            } else {
                triggerResetZoom(BoringPageView.this);
                setZoomInAllowed(BoringPageView.this, true);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            if (BoringPageView.getListener(BoringPageView.this) != null) {
                BoringPageView.getListener(BoringPageView.this).onSingleTab();
            }
            return true;
        }
    }

    public interface OnZoomChangedListener {
        void setZoomedOut(boolean zoomedOut);
    }

    /**
     * These static accessors reach private state through an explicit instance for GestureHelper.
     */
    public static boolean isZoomInAllowed(BoringPageView instance) {
        return instance.canZoomIn;
    }

    public static boolean setZoomInAllowed(BoringPageView instance, boolean zoomInAllowed) {
        return instance.canZoomIn = zoomInAllowed;
    }

    public static void triggerResetZoom(BoringPageView instance) {
        instance.resetZoom();
    }

    public static float setStartX(BoringPageView instance, float startX) {
        return instance.mStartX = startX;
    }

    public static float getStartX(BoringPageView instance) {
        return instance.mStartX;
    }

    public static float setStartY(BoringPageView instance, float startY) {
        return instance.mStartY = startY;
    }

    public static float getStartY(BoringPageView instance) {
        return instance.mStartY;
    }

    public static void scrollViewImage(BoringPageView instance, float x, float y) {
        instance.scrollImage(x, y);
    }

    public static OnPageEventListener getListener(BoringPageView instance) {
        return instance.mListener;
    }

}
