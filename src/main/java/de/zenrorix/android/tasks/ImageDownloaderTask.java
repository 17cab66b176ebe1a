/*
 * Decodes one or two cached page images off the UI thread and shows the result on a
 * BoringPageView. In double-page mode with a second key, the two bitmaps are drawn side by side
 * into one RGB_565 bitmap. That bitmap is scaled down when it is wider than the OpenGL maximum
 * texture size, which is read once in the constructor. The view is held through a WeakReference.
 * On completion the task either marks the page loaded and sets the bitmap, or hides the progress
 * bar when there is no bitmap or the view is gone.
 */
package de.zenrorix.android.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.views.BoringPageView;

import java.lang.ref.WeakReference;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<BoringPageView> imageViewReference;
    private final String mCacheDir;
    private final int mMemoryClass;
    private boolean mDoublePage;
    private ProgressBar mProgressBar;
    /**
     * Seeds the query array; if glGetIntegerv does not write to it, this value stays as the limit.
     */
    private static int DEFAULT_MAX_TEXTURE_SIZE = 2048;
    private int maxTextureSize;
    private static final String TAG = "ImageDownloaderTask";


    public ImageDownloaderTask(BoringPageView imageView, String cacheDir, int memoryClass, boolean doublePage, ProgressBar progressBar) {
        mCacheDir 			= cacheDir;
        mMemoryClass		= memoryClass;
        imageViewReference 	= new WeakReference<BoringPageView>(imageView);
        mDoublePage 		= doublePage;
        mProgressBar		= progressBar;
        // A result of 0 turns off scaling, because joinBitmaps checks maxTextureSize != 0.
        maxTextureSize = getOpenGLMaxTextureSize();
    }

    // Decode image and return the decoded bitmap
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap left = null;
        Bitmap right = null;
        // Cancellation is checked before reading and again before each decode, so a cancelled task
        // can return without decoding.
        if (!this.isCancelled()) {
            try {
                // params[0] is the cache key of the left page. params[1] is read only when
                // mDoublePage is set, so single-page callers can pass one key.
                byte[] byteArray = ImageCacheManager.getByteArray(mCacheDir, params[0]);
                if (byteArray != null && !this.isCancelled()) {
                    left = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }

                if (mDoublePage && params[1] != null) {
                    byte[] byteArrayRight = ImageCacheManager.getByteArray(mCacheDir, params[1]);
                    if (byteArrayRight != null && !this.isCancelled()) {
                        right = BitmapFactory.decodeByteArray(byteArrayRight, 0, byteArrayRight.length);
                    }
                    // If either side failed to decode, joinBitmaps returns left, which may be
                    // null, so a missing right page shows the left page alone.
                    return joinBitmaps(left, right);
                }
            } catch (OutOfMemoryError e) {
                // Logs the device memory class, then recycles and drops left, so the method
                // returns null and onPostExecute hides the progress bar.
                AnalyticsManager.logError("OutOfMemoryError","MemoryClass "+mMemoryClass+"MB");
                if (left != null) {
                    left.recycle();
                    left = null;
                }

                System.gc();
            }
        }
        return left;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled result is recycled and set to null, which sends control to the else branch
        // below.
        if (this.isCancelled()) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            System.gc();
        }

        BoringPageView imageView = imageViewReference.get();
        // The view may have been collected while decoding; in that case the progress bar is hidden
        // instead.
        if (bitmap != null && imageView != null) {
            imageView.isPageLoaded = true;
            imageView.setImageBitmap(bitmap);
        } else {
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    private Bitmap joinBitmaps(Bitmap left, Bitmap right) {
        if (left == null || right == null) {
            return left;
        }

        // Example: left 800x1200 and right 800x1100 give a 1600x1200 canvas, with the right page
        // drawn at x = 800.
        int height = Math.max(left.getHeight(), right.getHeight());
        int width = left.getWidth() + right.getWidth();

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);

        // Only the width is checked against the limit; with a 1024 limit the 1600-wide example is
        // scaled.
        if (bm.getWidth() > maxTextureSize && maxTextureSize != 0) {
            bm = scaleBitmapToFitMaxTexture(bm);
        }

        return bm;
    }

    private Bitmap scaleBitmapToFitMaxTexture(Bitmap bm) {
        // The height uses the same ratio, which keeps the aspect: 1024/1600 = 0.64 turns 1600x1200
        // into 1024x768. The int casts truncate any fraction.
        double scaleSize = maxTextureSize / (double) bm.getWidth();
        return Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scaleSize), (int) (bm.getHeight() * scaleSize), true);
    }

    private int getOpenGLMaxTextureSize() {
        int textureSize[] = new int[]{
                ImageDownloaderTask.DEFAULT_MAX_TEXTURE_SIZE
        };

        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);

        return textureSize[0];
    }

}
