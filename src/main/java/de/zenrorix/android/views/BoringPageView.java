/*
 * Shows one page image in an ImageView and lets the user zoom and pan it through a Matrix instead
 * of the built-in scale types. setImageUrls starts a background load from the image cache, and the
 * decoded Bitmap goes through setImageBitmap. That records the bitmap size and raises a flag, so
 * the next onDraw reads the view size, picks the fit scale and applies it. Double taps and the
 * zoom methods end in scaleImage, which keeps the chosen point in place, clamps the translation,
 * repositions the overlay layout and reports zoom status changes. The listener and overlay layout
 * must be set before a bitmap arrives, since setImageBitmap and scaleOverlays call them directly.
 */
package de.zenrorix.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import de.zenrorix.android.listener.AdMobBannerListener;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ScaleGestureWrapper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.RejectedExecutionException;

public class BoringPageView extends ImageView {

    private static final String TAG = BoringPageView.class.getSimpleName();

    public final static String VIEW_TAG_PREFIX = "brochurepage";

    /**
     * Width in pixels of the JPEG thumbnail built by getMemoPreview; its height follows the aspect
     * ratio of the cropped image.
     */
    private final static int MEMO_IMAGE_SIZE = 200;
    private final static int ZOOM_FACTOR = 2;
    /**
     * Margin above the fit scale that hasZoomStatusChanged needs before it counts the page as
     * zoomed in, so a scale barely above the fit scale does not flip the status.
     */
    private final static float SCALE_THRESHOLD = 0.03f;

    /**
     * Set when a new bitmap is applied or when reset defers refitting; onDraw clears it after
     * recomputing the view size and the scale.
     */
    private boolean mDoImageScaling;
    private int mMemoryClass;

    public interface OnPageEventListener {
        public void onZoomStatusChanged(int page, boolean isZoomed);
        public void onSingleTab();
        public void onImageSet();
    }

    public interface OnZoomChangedListener {
        public void setZoomedOut(boolean isZoomed);
    }

    private OverlayLayoutView mOverlayLayout;
    private GestureDetector mGestureDetector;
    private ScaleGestureWrapper mScaleDetector;
    /**
     * Probed once when the class loads. Catching Throwable means any failure to reach the wrapper
     * leaves pinch zoom off, and a constructor that hits NoSuchMethodError switches it off for
     * every later instance as well.
     */
    private static boolean mScaleGestureAvailable;
    static {
        try {
            ScaleGestureWrapper.checkAvailable();
            mScaleGestureAvailable = true;
        } catch (Throwable e) {
            mScaleGestureAvailable = false;
        }
    };

    /**
     * Holds only the uniform scale; setImageViewMatrix copies it into mDisplayMatrix before adding
     * the translation, so repeated calls never compound the scale.
     */
    protected Matrix mBaseMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();

    private float mImageAspectRatio;
    private float mViewAspectRatio;
    /**
     * Top-left corner of the scaled image in view pixels; it is negative when the image is panned
     * past the left or top edge.
     */
    private float mImagePositionX = 0;
    private float mImagePositionY = 0;
    private float mScrollByX = 0;
    private float mScrollByY = 0;
    private float mStartX = 0;
    private float mStartY = 0;
    /**
     * Bitmap and view sizes start at 1 so the aspect and scale divisions give finite values before
     * an image or layout is known.
     */
    private int mBitmapHeight = 1;
    private int mBitmapWidth = 1;
    private int mViewWidth = 1;
    private int mViewHeight = 1;
    private int mCurrentZoomLevel = 0;
    /**
     * Twice the width and height passed to the constructor or setSize; getMaxScale divides these
     * by the bitmap size.
     */
    private int mMaxPixelHeight;
    private int mMaxPixelWidth;
    private String mCacheDir;
    private String mPageUrlNormal;
    private OnPageEventListener mListener;
    /**
     * Encoded bytes of the current page; reset defers refitting to onDraw only while these are
     * held.
     */
    private byte[] mImageByteArray;
    /**
     * Changed only by hasZoomStatusChanged; canScrollHorizontally also returns it.
     */
    private boolean mIsZoomedIn;

    /**
     * Scale currently applied to the bitmap. A value of 0 means not fitted yet: onDraw then starts
     * from getMinScale, and setImageBitmap skips its height-preserving rescale.
     */
    public float mCurrentScale = 0;
    public float mScale = 0;
    public int mPageWidth = 0;
    public int mPageHeight = 0;
    public boolean isPageLoaded = false;
    private boolean mFullImageLoaded = false;
    private int mPageNumber = 0;
    /**
     * Zoom levels run from 0 to this value; level 0 is the fit scale and this level is the max
     * scale.
     */
    private final static int MAX_ZOOM_LEVEL = 2;
    /**
     * Toggled by double taps: true while a double tap should zoom one level further, and false
     * once the top level is reached so the next double tap resets.
     */
    private boolean canZoomIn = true;

    /**
     * The given size is doubled to set the zoom ceiling. resetZoom runs here with placeholder
     * 1-pixel sizes, so the real fit happens in onDraw after a bitmap arrives.
     */
    public BoringPageView(Context context, int width, int height, int memoryClass) {
        super(context);
        mMaxPixelHeight = height * 2;
        mMaxPixelWidth = width * 2;
        mMemoryClass = memoryClass;
        mCacheDir = ImageCacheManager.getCacheDir(context, "brochure");
        mGestureDetector = new GestureDetector(context, new GestureHelper());
        if (mScaleGestureAvailable) {
            try {
                mScaleDetector = new ScaleGestureWrapper(context, this);
            } catch (NoSuchMethodError e) {
                mScaleGestureAvailable = false;
            }
        }
        resetZoom();
    }

    /**
     * Layout-inflation constructor: it sets up only the gesture detectors. The max pixel size
     * stays zero until setSize, mCacheDir is left unset and no initial resetZoom runs.
     */
    public BoringPageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        mGestureDetector = new GestureDetector(context, new GestureHelper());
        if (mScaleGestureAvailable) {
            try {
                mScaleDetector = new ScaleGestureWrapper(context, this);
            } catch (NoSuchMethodError e) {
                mScaleGestureAvailable = false;
            }
        }
    }

    public float getImageAspectRatio(){
        return mImageAspectRatio;
    }

    public void setSize(int width, int height) {
        mMaxPixelHeight = height * 2;
        mMaxPixelWidth = width * 2;
    }

    public void setPageNumber(int page) {
        mPageNumber = page;
    }

    public int getPageNumber(){
        return mPageNumber;
    }

    /**
     * Drops the kept bytes and starts an asynchronous load. Zoom level and status are reset at
     * once, but the scale is left for setImageBitmap and onDraw to adjust when the bitmap arrives.
     * A null normal URL only resets state.
     */
    public void setImageUrls(String urlNormal, String urlZoom, int page) {
        mFullImageLoaded = false;
        mPageUrlNormal = urlNormal;
        mPageNumber = page;
        mImageByteArray = null;
        if (mPageUrlNormal != null) {
            loadImage(mPageUrlNormal);
        }
        mCurrentZoomLevel = 0;
        mIsZoomedIn = false;
    }

    /**
     * Publishes the current scale and the drawable's intrinsic size through the public fields.
     */
    private void setPageViewParams(){
        mScale = mCurrentScale;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mPageHeight = getDrawable().getIntrinsicHeight();
            mPageWidth = getDrawable().getIntrinsicWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs once per new bitmap or deferred reset. It switches to the matrix scale type, reads
        // the real view size, replaces a scale of 0 with the fit scale, and reapplies clamping
        // around the view center through scaleImage. Setting mFullImageLoaded here is what lets
        // scaleOverlays position overlays.
        if ((mViewHeight == 0) || (mDoImageScaling)) {
            setScaleType(ImageView.ScaleType.MATRIX);
            mDoImageScaling = false;
            mFullImageLoaded = true;
            mViewWidth = this.getWidth();
            mViewHeight = this.getHeight();
            mViewAspectRatio = (float) mViewHeight / mViewWidth;
            if (mCurrentScale == 0) {
                mCurrentScale = getMinScale();
            }
            scaleImage();
            setPageViewParams();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout from 0x0 is skipped because onDraw does the initial fit; later size
        // changes, such as rotation, go through adjustView.
        if ((oldw != 0) || (oldh != 0)) {
            adjustView(w, h);
        }
    }

    private void adjustView(int w, int h) {
        // Compared against the old size's fit scale. A page showing the whole image keeps fitting
        // the new size, while a zoomed page keeps its scale and is only reclamped.
        boolean wasAtMinScale = mCurrentScale == getMinScale();
        mViewWidth = w;
        mViewHeight = h;
        mViewAspectRatio = (float) mViewHeight / mViewWidth;
        if (wasAtMinScale) {
            mCurrentScale = getMinScale();
        }
        scaleImage();
    }

    /**
     * Both detectors get every event, and the event is always consumed so the view keeps receiving
     * the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        onScaleEvent(event);
        return true;
    }

    /**
     * Adds the shift to the position, then clamps, then applies the matrix, so an out-of-range
     * drag never reaches the screen.
     */
    private void scrollImage(float x, float y) {
        mScrollByX = x - mStartX;
        mScrollByY = y - mStartY;
        mStartX = x;
        mStartY = y;
        mImagePositionX += mScrollByX;
        mImagePositionY += mScrollByY;
        setScrollInBound();
        setImageViewMatrix();
    }

    /**
     * endX and endY are the view size minus the scaled image size, negative when the image
     * overflows. An overflowing axis keeps its position between end and 0 so no gap shows. When
     * the image is smaller, the axis the fit scale is based on may sit anywhere in [0, end] and
     * the other axis is pinned to end/2, centering it. Example: a 1000x1000 image at 0.48 in a
     * 480x800 view gives endY 320, so Y is fixed at 160.
     */
    private void setScrollInBound() {
        int endX = (int) (mViewWidth - mBitmapWidth * mCurrentScale);
        int endY = (int) (mViewHeight - mBitmapHeight * mCurrentScale);
        int maxX = 0;
        int maxY = 0;
        int minX = endX;
        int minY = endY;
        if (mViewAspectRatio > mImageAspectRatio) {
            if (endX> 0) {
                maxX = endX;
                minX = 0;
            }
            if (endY > 0) {
                maxY = endY/2;
                minY = endY/2;
            }
        } else {
            if (endX> 0) {
                maxX = endX/2;
                minX = endX/2;
            }
            if (endY > 0) {
                maxY = endY;
                minY = 0;
            }
        }
        if (mImagePositionX < minX) {
            mImagePositionX = minX;
        } else if (mImagePositionX > maxX) {
            mImagePositionX = maxX;
        }
        if (mImagePositionY < minY) {
            mImagePositionY = minY;
        } else if (mImagePositionY > maxY) {
            mImagePositionY = maxY;
        }
        scaleOverlays();
    }

    /**
     * Steps one level toward the fit scale and returns true while the page is still above level 0.
     */
    public boolean zoomOut() {
        if (mCurrentZoomLevel > 0) {
            mCurrentZoomLevel--;
            mCurrentScale = getScaleForCurrentZoomLevel();
            scaleImage();
        }
        return mCurrentZoomLevel != 0;
    }

    private void resetZoom() {
        mCurrentZoomLevel = 0;
        mCurrentScale = getScaleForCurrentZoomLevel();
        scaleImage();
    }

    /**
     * Zooms one level around the view center; returns false once the top level is reached.
     */
    public boolean zoomIn() {
        if (mCurrentZoomLevel < MAX_ZOOM_LEVEL) {
            mCurrentZoomLevel++;
            mCurrentScale = getScaleForCurrentZoomLevel();
            scaleImage();
        }
        return MAX_ZOOM_LEVEL != mCurrentZoomLevel;
    }

    /**
     * Jumps straight to the top level around the touch point; the result is always false because
     * the level was just set to the top.
     */
    public boolean zoomInMax(MotionEvent e) {
        mCurrentZoomLevel = MAX_ZOOM_LEVEL;
        scaleImage(getScaleFactorForCurrentZoomLevel(),e.getX(),e.getY(),true);
        return MAX_ZOOM_LEVEL != mCurrentZoomLevel;
    }

    /**
     * Cycles through levels 0, 1, 2 and back to 0 around the touch point. The factor is the
     * level's scale divided by the current scale, so scaleImage lands exactly on the level's scale
     * whatever pinching left behind.
     */
    public boolean zoomIn(MotionEvent e) {
        if (mCurrentZoomLevel < MAX_ZOOM_LEVEL) {
            mCurrentZoomLevel++;
        } else {
            mCurrentZoomLevel = 0;
        }
        scaleImage(getScaleFactorForCurrentZoomLevel(),e.getX(),e.getY(),true);
        return MAX_ZOOM_LEVEL != mCurrentZoomLevel;
    }

    private void scaleImage() {
        scaleImage(1.0f,mViewWidth/2,mViewHeight/2,true);
    }
    
    /**
     * The new scale is the current scale times the factor, clamped to [min, max]. pointCenter is
     * the fraction of the scaled image under (x, y). The new position puts that fraction at the
     * view center for taps (isTab), otherwise back under (x, y). Example: a 1000 px wide bitmap at
     * 0.5, position 0, tap at x 250 in a 500 px view gives fraction 0.5; at scale 1.0 the position
     * becomes -500 + 250 = -250, centering the tapped point.
     */
    public void scaleImage(float scaleFactor, float x, float y, boolean isTab) {
      float scale;
      scale = mCurrentScale * scaleFactor;
      scale = Math.max(getMinScale(), Math.min(scale, getMaxScale()));

      if ((scale < getMinScale()) || (scale > getMaxScale())){
          return;
      }

      float pointCenterX = -(mImagePositionX - x)/(mBitmapWidth*mCurrentScale);
      int centerX = (int)(mBitmapWidth*scale);
      float pointCenterY = -(mImagePositionY - y)/(mBitmapHeight*mCurrentScale);
      int centerY = (int)(mBitmapHeight*scale);
      if (isTab){
         mImagePositionX = -(pointCenterX*centerX)+(mViewWidth/2);
         mImagePositionY = -(pointCenterY*centerY)+(mViewHeight/2);
      }
      else{
         mImagePositionX = -(pointCenterX*centerX)+(x);
         mImagePositionY = -(pointCenterY*centerY)+(y);
      }
      mCurrentScale = scale;
      mBaseMatrix.setScale(mCurrentScale,mCurrentScale);
      setScrollInBound();
      setImageViewMatrix();
      // The listener hears only threshold crossings, not every scale change.
      if (hasZoomStatusChanged()) {
        setPageViewParams();
        mListener.onZoomStatusChanged(mPageNumber, mIsZoomedIn);
      }
    }

    /**
     * Has a side effect: it flips mIsZoomedIn when the scale crosses the min scale plus
     * SCALE_THRESHOLD, so a second call right after returns false. Example: with a min scale of
     * 0.5, a scale of 0.54 counts as zoomed in and 0.52 counts as not.
     */
    public boolean hasZoomStatusChanged() {
        boolean changed = true;
        if ((!mIsZoomedIn) && ((mCurrentScale-SCALE_THRESHOLD) > getMinScale())) {
            mIsZoomedIn = true;
        } else if ((mIsZoomedIn) && ((mCurrentScale-SCALE_THRESHOLD) < getMinScale())) {
            mIsZoomedIn = false;
        } else {
            changed = false;
        }
        return changed;
    }

    private void loadImage(final String url) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            protected Bitmap doInBackground(String... pageNr) {
                boolean doRecycle = false;
                Bitmap bitmap = null;
                try {
                    // Runs off the UI thread and reads the cached bytes for this URL.
                    byte[] byteArray = ImageCacheManager.getByteArray(mCacheDir, url);
                    if (byteArray != null) {
                        // Bytes are kept only for the current normal URL, only when none are held
                        // yet, and only before onDraw has marked the full image loaded.
                        if ((!mFullImageLoaded) && (mImageByteArray == null) && url.equals(mPageUrlNormal)) {
                            mImageByteArray = byteArray;
                        }
                        bitmap = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
                        return bitmap;
                    }
                } catch (final OutOfMemoryError e) {
                    mFullImageLoaded = false;
                    AnalyticsManager.logError("OutOfMemoryError", "MemoryClass " + mMemoryClass + "MB");
                    if (doRecycle) {
                        bitmap.recycle();
                    }
                    System.gc();
                }
                return null;
            }
            protected void onPostExecute(Bitmap pageImage) {
                // A view reused for another page drops results that arrive for an older URL.
                if (url.equals(mPageUrlNormal)) {
                    setImageBitmap(pageImage);
                }
            }
        };
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets pages
        // load in parallel. A rejected task is dropped and the page stays without its image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } catch (RejectedExecutionException e) {
            }
        } else {
            task.execute(url);
        }
    }

    private void setImageViewMatrix(){
        mDisplayMatrix.set(mBaseMatrix);
        Matrix m = mDisplayMatrix;
        m.postTranslate(mImagePositionX, mImagePositionY);
        setImageMatrix(m);
    }

    /**
     * Overlays move only once a drawable is shown and onDraw has fitted it. wOff is the view
     * height minus the scaled height and hOff the view width minus the scaled width. Half of each,
     * plus the ad banner height vertically, is subtracted from the image position to give the
     * overlay translation.
     */
    private void scaleOverlays(){
        Drawable drawable = getDrawable();
        if ((drawable != null) && (mFullImageLoaded)){
            int wOff = (int) (mViewHeight - mBitmapHeight * mCurrentScale);
            int hOff = (int) (mViewWidth - mBitmapWidth * mCurrentScale);
            float vertOff = AdMobBannerListener.getAdBannerHeight();
            float transX = mImagePositionX - hOff/2;
            float transY = mImagePositionY - vertOff - wOff/2;
            mOverlayLayout.scale(this,transX,transY);
        }
    }

    /**
     * Linear between fit and max scale: with min 0.5 and max 2.0, levels 0, 1 and 2 give 0.5, 1.25
     * and 2.0.
     */
    private float getScaleForCurrentZoomLevel() {
        return (getMaxScale() - getMinScale()) / (float) MAX_ZOOM_LEVEL * mCurrentZoomLevel + getMinScale();
    }

    /**
     * Gives the same level scale relative to mCurrentScale, because scaleImage multiplies its
     * factor by the current scale.
     */
    private float getScaleFactorForCurrentZoomLevel() {
        float scale = (getMaxScale() - getMinScale()) / (float) MAX_ZOOM_LEVEL * mCurrentZoomLevel + getMinScale();
        return scale/mCurrentScale;
    }

    /**
     * Fit scale that shows the whole bitmap. A view that is taller in proportion than the image
     * fits by width, otherwise by height. Example: a 480x800 view and a 1000x1000 image give 0.48.
     */
    private float getMinScale() {
        float scale;
        if (mViewAspectRatio > mImageAspectRatio) {
            scale = (float) mViewWidth / mBitmapWidth;
        } else {
            scale = (float) mViewHeight / mBitmapHeight;
        }
        return scale;
    }

    /**
     * Divides the doubled pixel limits by the bitmap size: by width when the image is taller in
     * proportion than the view, otherwise by height.
     */
    private float getMaxScale() {
        float scale;
        if (mViewAspectRatio < mImageAspectRatio) {
            scale = (float) mMaxPixelWidth / mBitmapWidth;
        } else {
            scale = (float) mMaxPixelHeight / mBitmapHeight;
        }
        return scale;
    }

    /**
     * Returns to level 0. When the full image and its bytes are held, the refit is left to the
     * next onDraw, which picks the fit scale because mCurrentScale is 0; otherwise resetZoom
     * refits at once.
     */
    public void reset() {
        mIsZoomedIn = false;
        mCurrentScale = 0;
        mCurrentZoomLevel = 0;
        canZoomIn = true;
        if ((mFullImageLoaded) && (mImageByteArray != null)) {
            mFullImageLoaded = false;
            mDoImageScaling = true;
        } else {
            resetZoom();
        }
    }

    /**
     * Decodes on the calling thread; saveInInstance also keeps the bytes for reset. On
     * OutOfMemoryError the previous image stays, and invalidate triggers the onDraw that fits a
     * new bitmap.
     */
    public void setImageByteArray(byte[] byteArray, boolean saveInInstance){
        Bitmap bitmap = null;
        if (byteArray != null){
            if (saveInInstance) {
                mImageByteArray = byteArray;
            }
            try {
                bitmap = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
                setImageBitmap(bitmap);
            } catch (final OutOfMemoryError e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                System.gc();
            }
            this.invalidate();
        }
    }

    /**
     * Rescales so the displayed height stays the same when a bitmap of another resolution replaces
     * the current one. Example: at scale 2.0, a 400 px high placeholder replaced by an 800 px high
     * page gives 1.0. A null bitmap is ignored.
     */
    public void setImageBitmap(Bitmap bm){
        if (bm != null) {
            if ((mBitmapHeight != 0) && (mCurrentScale != 0)) {
                mCurrentScale = mCurrentScale * mBitmapHeight / bm.getHeight();
            }
            mBitmapWidth = bm.getWidth();
            mBitmapHeight = bm.getHeight();
            mImageAspectRatio = (float) mBitmapHeight / mBitmapWidth;
            mDoImageScaling = true;
            scaleOverlays();
            mListener.onImageSet();
            super.setImageBitmap(bm);
        }
    }

    /**
     * Placeholder mode; onDraw switches back to MATRIX once the next bitmap has been set.
     */
    public void setImageLoading(){
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    class GestureHelper extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(mListener != null){
                mListener.onSingleTab();
            }
            return true;
        }

        public boolean onDoubleTap(MotionEvent e) {
            // From level 0, the first two double taps zoom in and the third resets to the fit
            // scale, because canZoomIn turns false at the top level.
            if (canZoomIn) {
                canZoomIn = zoomIn(e);
            }else{
                resetZoom();
                canZoomIn = true;
            }
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the difference matters: the start is set to the down event's position, so
            // scrollImage shifts the image by minus the incremental scroll distance and the image
            // follows the finger.
            mStartX = e1.getRawX();
            mStartY = e1.getRawY();
            scrollImage(mStartX - distanceX, mStartY - distanceY);
            return true;
        }
    };

    public boolean onScaleEvent(MotionEvent ev) {
        // Without scale gesture support, the event is reported as handled and no pinch handling
        // happens.
        if (mScaleGestureAvailable) {
            return mScaleDetector.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * Renders the view through the drawing cache and crops away the margins on one axis, then
     * scales the crop to MEMO_IMAGE_SIZE wide and compresses it as JPEG at quality 90. Example: a
     * 480x800 view with the image at Y 160 gives a 480x480 crop from Y 160, scaled to 200x200.
     * Returns null when the view has no size or no drawing cache is available.
     */
    public byte[] getMemoPreview(){
        byte[] memoPreview = null;
        int stickerMarginX = 0;
        int stickerMarginY = 0;
        int stickerHeight = mViewHeight;
        int stickerWidth = mViewWidth;
        if ((stickerHeight > 0) && (stickerWidth > 0)){
            if(mImagePositionY > 0){
                stickerMarginY = (int) mImagePositionY;
                stickerHeight = mViewHeight - stickerMarginY*2;
            } else if(mImagePositionX > 0){
                stickerMarginX = (int) mImagePositionX;
                stickerWidth = mViewWidth - stickerMarginX*2;
            }
            buildDrawingCache();
            Bitmap cropImage = getDrawingCache();
            if(cropImage == null){
                destroyDrawingCache();
            }else{
                Bitmap stickerImage = Bitmap.createBitmap(cropImage,stickerMarginX,stickerMarginY,stickerWidth,stickerHeight);
                destroyDrawingCache();
                int height = (int)(((float)stickerImage.getHeight()/stickerImage.getWidth())*MEMO_IMAGE_SIZE);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stickerImage = Bitmap.createScaledBitmap(stickerImage, MEMO_IMAGE_SIZE, height, true);
                stickerImage.compress(Bitmap.CompressFormat.JPEG,90,stream);
                memoPreview = stream.toByteArray();
            }
        }else{
            destroyDrawingCache();
        }
        return memoPreview;
    }

    public void setLoadingImage(Bitmap loadingImage){
        setImageBitmap(loadingImage);
    }

    public void setOnPageEventListener(OnPageEventListener listener){
        mListener = listener;
    }

    @Override
    public boolean canScrollHorizontally(int direction){
        return mIsZoomedIn;
    }

    public void setOverlayLayout(OverlayLayoutView layout){
        mOverlayLayout = layout;
    }
}
