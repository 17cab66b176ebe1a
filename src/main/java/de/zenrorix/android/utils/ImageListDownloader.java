package de.zenrorix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts an image into a list row's ImageView: at once from the cache, else after a background
 * download. A recycled view gets the image of the URL it was last asked for only.
 */
public class ImageListDownloader {

    /** Returns the cached bitmap it set, or null while the image is being downloaded. */
    public Bitmap download(final String url, final ImageView imageView, final String cacheDir) {
        imageView.setTag(url);
        Bitmap cached = ImageCacheManager.getCachedBitmap(cacheDir, url);
        if (cached != null) {
            show(imageView, cached);
            return cached;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                byte[] data = ImageCacheManager.getByteArray(cacheDir, url);
                return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && url != null && url.equals(imageView.getTag())) {
                    show(imageView, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    private static void show(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }
}
