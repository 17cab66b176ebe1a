/*
 * Downloads an image from a URL on a background thread and decodes it as RGB_565. On the UI thread
 * it then limits the ImageView's maximum height to the screen's larger side minus 450 pixels, sets
 * the bitmap and makes the view visible. The parameters are the ImageView, the URL string and a
 * Context, in that order. Any failure yields a null bitmap, which is still set on the view and
 * made visible.
 */
package de.zenrorix.android.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

public class SimpleImageDownloaderTask extends AsyncTask<Object, Void, Bitmap> {
    private Context mContext;
    private ImageView imageView = null;
    private static final String TAG = "SimpleImageDownloaderTask";

    @Override
    protected Bitmap doInBackground(Object... objects) {
        // The view and the context are kept in fields because onPostExecute and getMaxHeight need
        // them after the background work.
        this.imageView = (ImageView) objects[0];
        String url = (String) objects[1];
        mContext = (Context) objects[2];

        return downloadBitmapFromUrl(url);
    }

    protected void onPostExecute(Bitmap bitmap) {
        this.imageView.setMaxHeight(getMaxHeight());
        this.imageView.setImageBitmap(bitmap);
        this.imageView.setVisibility(ImageView.VISIBLE);
    }

    private int getMaxHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = 0;
        int height = 0;
        // API 13 and later read the size through getSize; older releases fall back to getWidth and
        // getHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }
        // Taking the larger side makes the cap the same in both orientations: a 1080x1920 screen
        // gives 1920 - 450 = 1470.
        return Math.max(height, width) - 450;
    }

    private Bitmap downloadBitmapFromUrl(String url) {
        Bitmap drawable = null;
        try {
            URL picUrl = new URL(url);
            Log.v("GALROBEX", "URL: " + picUrl);
            InputStream is = picUrl.openStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // RGB_565 stores each pixel in 2 bytes with no alpha, half the memory of
                // ARGB_8888.
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                drawable = BitmapFactory.decodeStream(bis, null, bitmapOptions);
            } finally {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
        } catch (OutOfMemoryError e) {
            if (drawable != null) {
                drawable.recycle();
                drawable = null;
            }

            System.gc();
        } catch (Exception e) {
            if (drawable != null) {
                drawable.recycle();
                drawable = null;
            }

            System.gc();
        }
        return drawable;
    }

}
