package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.galrobex.android.ui.activities.ViewerActivity;

/**
 * The brochure's preview image, shown over the viewer while its pages load. Picasso holds its
 * targets weakly, so this one is kept as the preview view's tag until it is done.
 */
public class PreviewImageTarget implements Target {
    private final ViewerActivity activity;

    public PreviewImageTarget(ViewerActivity activity) {
        this.activity = activity;
        activity.previewImage.setTag(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        activity.previewImage.setTag(null);
        activity.previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        activity.previewImage.setImageBitmap(bitmap);
        activity.previewImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        activity.previewImage.setTag(null);
        activity.previewImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
