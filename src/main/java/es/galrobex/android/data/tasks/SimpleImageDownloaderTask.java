/*
 * Downloads one image and shows it in an ImageView whose height is capped to fit the screen.
 * execute takes three positional arguments: the ImageView, the URL string and a Context. A wrong
 * type fails on the cast in doInBackground. The stream is opened through Firebase Performance so
 * the request is traced, and it is decoded as RGB_565, which uses two bytes per pixel and has no
 * alpha.
 */
package es.galrobex.android.data.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleImageDownloaderTask extends AsyncTask<Object, Void, Bitmap> {
   private static final String TAG = "SimpleImageDownloaderTask";
   private Context mContext;
   private ImageView imageView = null;

   /**
    * Any exception or OutOfMemoryError makes this return null. The stream is closed in every case,
    * and an error on close is ignored.
    */
   private Bitmap downloadBitmapFromUrl(String url) {
      Bitmap bitmap = null;
      InputStream inputStream = null;

      try {
         URL urlObject = new URL(url);
         Log.v("GALROBEX", "URL: " + urlObject);
         inputStream = FirebasePerfUrlConnection.openStream(urlObject);
         BufferedInputStream buffer = new BufferedInputStream(inputStream);
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inPreferredConfig = Bitmap.Config.RGB_565;
         bitmap = BitmapFactory.decodeStream(buffer, null, options);
      } catch (Exception | OutOfMemoryError e) {
         if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
         }

         System.gc();
      } finally {
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
            }
         }
      }

      return bitmap;
   }

   /**
    * The longer screen side minus 450 pixels, so a 1080 by 2340 display gives 1890. It needs
    * mContext, which is set only in doInBackground.
    */
   private int getMaxHeight() {
      Display display = ((WindowManager)this.mContext.getSystemService("window")).getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int width = size.x;
      int height = size.y;
      int maxHeight = Math.max(height, width);
      return maxHeight - 450;
   }

   protected Bitmap doInBackground(Object... params) {
      this.imageView = (ImageView)params[0];
      String imageUrl = (String) params[1];
      this.mContext = (Context) params[2];
      return this.downloadBitmapFromUrl(imageUrl);
   }

   /**
    * A null bitmap is still set, which clears the view, and the view is made visible either way.
    */
   protected void onPostExecute(Bitmap bitmap) {
      this.imageView.setMaxHeight(this.getMaxHeight());
      this.imageView.setImageBitmap(bitmap);
      this.imageView.setContentDescription("Loaded");
      this.imageView.setVisibility(View.VISIBLE);
   }
}
