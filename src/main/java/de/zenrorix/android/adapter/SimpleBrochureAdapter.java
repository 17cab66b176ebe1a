/*
 * Shows each brochure as a cell with only its preview image, reusing a recycled view when one is
 * offered and loading the image through the inherited downloader and cache directory.
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;

public class SimpleBrochureAdapter extends BrochureAdapter {

	public SimpleBrochureAdapter(Context context, Brochures brochures) {
		super(context, brochures);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_simple_brochure_item, parent, false);
		}

		Brochure brochure = mBrochures.get(position);
		ImageView preview = (ImageView) convertView.findViewById(R.id.image);
		imageDownloader.download(brochure.getBrochurePreviewImage(), preview, mCacheDir);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
