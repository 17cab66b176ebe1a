package unnamed;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import es.galrobex.android.ui.activities.ViewerActivity;

/** Off the main thread: fetches the image of the brochure being opened (brochureUrl) into the viewer's bitmap. */
public class PreviewLoadRunnable implements Runnable {
    private final ViewerActivity activity;

    public PreviewLoadRunnable(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.bitmap = Picasso.get().load(activity.brochureUrl).get();
        } catch (IOException e) {
            activity.bitmap = null;
        }
    }
}
