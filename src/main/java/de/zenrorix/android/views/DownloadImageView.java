package de.zenrorix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.zenrorix.android.lib.R;

/**
 * An ImageView that shows the "image is loading" placeholder until its image arrives.
 */
public class DownloadImageView extends ImageView {

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.download_image_placeholder);
    }
}
