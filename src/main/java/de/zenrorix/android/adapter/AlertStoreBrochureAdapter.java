/*
 * Adapts a store's brochures to list rows. Each row loads its brochure's preview image into the
 * row's image view through one shared ImageListDownloader, using the directory ImageCacheManager
 * gives for "thumbs".
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

/**
 * The preview images of a store's brochures, in a row of the given layout (with an "image" view).
 */
public class AlertStoreBrochureAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mLayout;
    private final Brochures mBrochures;
    private final String mCacheDir;
    private final ImageListDownloader mDownloader = new ImageListDownloader();

    public AlertStoreBrochureAdapter(Context context, int layout, Brochures brochures) {
        mContext = context;
        mLayout = layout;
        mBrochures = brochures;
        // Resolved once here and passed to every download.
        mCacheDir = ImageCacheManager.getCacheDir(context, "thumbs");
    }

    @Override
    public int getCount() {
        // A null brochure list counts as empty, so no row is built.
        return mBrochures == null ? 0 : mBrochures.size();
    }

    @Override
    public Object getItem(int position) {
        return mBrochures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // Clearing first keeps a recycled row from still showing the previous brochure's image if
        // the download does not set one at once.
        image.setImageDrawable(null);
        mDownloader.download(mBrochures.get(position).getBrochurePreviewImage(), image, mCacheDir);
        return convertView;
    }
}
