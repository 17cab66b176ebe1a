/*
 * Loads one image from a URL with Picasso on a background thread and shows it in a BoringPageView
 * held only through a weak reference. A Picasso transformation shrinks any image wider or taller
 * than 2048 pixels, keeping its aspect ratio, and the memory cache is bypassed, so each run
 * downloads and decodes again. clearMemory can be called from outside to recycle held bitmaps and
 * drop the view and progress bar. After that, onPostExecute finds no view and no progress bar and
 * does nothing visible.
 */
package es.galrobex.android.data.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import es.galrobex.android.presentation.views.BoringPageView;

import java.lang.ref.WeakReference;

/**
 * This class downloads an image from a URL, scales it down to at most 2048 pixels per side
 * and shows it in a BoringPageView. If something goes wrong, the bitmap stays null and the
 * progress bar is hidden.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = ImageDownloaderTask.class.getSimpleName();
    private final WeakReference<BoringPageView> imageViewReference;

    private ProgressBar mProgressBar;

    private Bitmap bitmap = null;
    private Bitmap bitmapDouble = null;

    public ImageDownloaderTask(@NonNull BoringPageView imageView, ProgressBar progressBar) {
        imageViewReference = new WeakReference<>(imageView);
        mProgressBar = progressBar;
    }

    /**
     * Forwards to the private calculation so the anonymous Transformation can reach it through the
     * task instance.
     */
    public static Pair getScaledWidthHeight(ImageDownloaderTask task, Bitmap bitmap) {
        return task.calculateScaledWidthHeight(bitmap);
    }

    @NonNull
    private Pair<Integer, Integer> calculateScaledWidthHeight(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        float scaleWidth;
        float scaleHeight;

        int maxWidth = 2048;
        int maxHeight = 2048;

        if (originalWidth > originalHeight) {
            scaleWidth = (float) originalWidth / (float) maxWidth;
            maxHeight = (int) (originalHeight / scaleWidth);
        } else if (originalHeight > originalWidth) {
            scaleHeight = (float) originalHeight / (float) maxHeight;
            maxWidth = (int) (originalWidth / scaleHeight);
        }
        return new Pair(maxWidth, maxHeight);
    }

    /**
     * Synchronized so that two calls cannot recycle the same bitmap twice. Any exception during
     * cleanup is swallowed.
     */
    public synchronized void clearMemory() {
        try {
            if (bitmapDouble != null && !bitmapDouble.isRecycled()) {
                bitmapDouble.recycle();
                bitmapDouble = null;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            // Clearing the weak reference makes a later onPostExecute see a null view.
            imageViewReference.clear();
            mProgressBar = null;
            System.gc();
        } catch (Exception ignored) {
            //Ignored
        }
    }

    @Override
    protected Bitmap doInBackground(final String... params) {
        if (!isCancelled()) {
            try {

                // An empty URL or a cancellation skips the load, and the method then returns the
                // current field value, which is null unless an earlier load set it.
                if (!isCancelled() && !TextUtils.isEmpty(params[0])) {
                    bitmap = Picasso.get()
                            .load(params[0])
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    // Images within 2048 on both sides are returned as is.
                                    // Otherwise a filtered, scaled copy is made.
                                    if (source.getWidth() > 2048 || source.getHeight() > 2048) {
                                        Pair pair = getScaledWidthHeight(ImageDownloaderTask.this, source);
                                        Bitmap result = Bitmap.createScaledBitmap(source, (Integer) pair.first, (Integer) pair.second, true);

                                        // Picasso expects a transformation that returns a new
                                        // bitmap to recycle its input, and it rejects the result
                                        // otherwise.
                                        source.recycle();

                                        return result;
                                    } else {
                                        return source;
                                    }
                                }

                                @Override
                                public String key() {
                                    // The key names this transformation inside Picasso's request
                                    // key.
                                    return "scale";
                                }
                            })
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .get();
                }
            } catch (Exception ignored) {
                //Ignored
            }
        }

        return bitmap;
    }

    /**
     * A cancelled task recycles its bitmap instead of showing it.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (isCancelled()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
        }
        // The view may be gone, either collected or cleared by clearMemory.
        final BoringPageView imageView = imageViewReference.get();
        if (bitmap != null && imageView != null) {
            // On success the progress bar is left untouched, and only the flag and content
            // description mark the page as loaded.
            imageView.isPageLoaded = true;
            imageView.setImageBitmap(bitmap);
            imageView.setContentDescription("Loaded");

        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
