package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import es.galrobex.android.ui.activities.ViewerActivity;

/** Downloads the exit poll's picture off the main thread and shows it in the dialog's image. */
public class PollImageTask extends AsyncTask<ImageView, Void, Bitmap> {
    private final ViewerActivity activity;
    private ImageView imageView;

    public PollImageTask(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(ImageView... views) {
        imageView = views[0];
        return activity.downloadPollImage();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
