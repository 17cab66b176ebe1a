/*
 * Binds a Brochures collection to list rows, one row per position. Each row is inflated from one
 * layout, and its child views are cached in a ViewHolder stored as the view tag. The row is then
 * filled with retailer name, page count, validity span, distance, first highlight and a preview
 * thumbnail that ImageListDownloader loads into the "thumbs" cache directory. setBrochures swaps
 * the data and asks the list to redraw.
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.models.Highlight;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

public class BrochureAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_DATA = 0;
	
	protected LayoutInflater mInflater;
	protected Brochures mBrochures;
	/**
	 * One downloader instance serves every row, so recycled image views share the same download
	 * handling.
	 */
	protected final ImageListDownloader imageDownloader = new ImageListDownloader();
	/**
	 * Resolved once in the constructor from the "thumbs" cache subdirectory and reused for every
	 * download.
	 */
	protected final String mCacheDir;
	
	public BrochureAdapter(Context context, Brochures brochures){
		mInflater = LayoutInflater.from(context);
		mBrochures = brochures;
		mCacheDir = ImageCacheManager.getCacheDir(context, "thumbs");
	}
	
	@Override
	public int getCount() {
		// A null collection yields zero rows, so the adapter can be attached before any data
		// arrives.
		return mBrochures==null?0:mBrochures.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the Brochure at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		// holder stays null both for freshly inflated rows and for recycled views without a tag;
		// in both cases a new holder is built and tagged below.
		ViewHolder holder = null;
		if (convertView == null) {
			int layout = R.layout.list_brochure_item;
				
			convertView = mInflater.inflate(layout, parent, false);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder == null) {
			holder = new ViewHolder();
			holder.retailerName = (TextView) convertView.findViewById(R.id.retailer_name);
			holder.pages = (TextView) convertView.findViewById(R.id.pages);
			holder.validUntil = (TextView) convertView.findViewById(R.id.valid_until);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.extraText = (TextView) convertView.findViewById(R.id.highlight);
			convertView.setTag(holder);
		}
		// A position that is not a key in the collection is returned without binding, so a
		// recycled view keeps whatever it showed before.
		if(mBrochures.containsKey(position)) {
            Brochure brochure = mBrochures.get(position);
            Context context = convertView.getContext();
            if (type == TYPE_HEADER) {
                holder.header.setText(brochure.getRetailerName());
            }
            holder.retailerName.setText(brochure.getRetailerName());

            holder.pages.setText(String.valueOf(brochure.getPageCount()));
            // Helper builds the validity text from the from and until dates as epoch milliseconds,
            // using the row's resources for the strings.
            holder.validUntil.setText(Helper.getDaysValidSpan(brochure.getValidFromDate()
                            .getTime(),
                    brochure.getValidUntilDate().getTime(),
                    convertView.getResources()));
            // getPrettyDistance receives the localized "location not available" string together
            // with the context.
            String distanceText = brochure.getPrettyDistance(
                    convertView.getResources()
                            .getString(R.string.location_not_available), context);
            holder.distance.setText(distanceText);
            if (!brochure.getHighlights().isEmpty()) {
                // Only the first highlight is shown, and its compact text is parsed as HTML so
                // that markup renders as styled text.
                holder.extraText.setText(Html.fromHtml(((Highlight) brochure.getHighlights()
                        .get(0)).getCompactText()));
            } else {
                // recycled rows must not keep the previous brochure's highlight
                holder.extraText.setText("");
            }
            // Fills holder.imageView from the preview image URL, caching into mCacheDir.
            imageDownloader.download(brochure.getBrochurePreviewImage(),
                    holder.imageView, mCacheDir);
        }
		return convertView;
	}	
	
	@Override
	public int getViewTypeCount() {
		// Two view types are declared, but getItemViewType reports TYPE_DATA for every position,
		// so every row uses the same layout.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return TYPE_DATA;
	}
	
	static class ViewHolder {
		ImageView imageView;
        TextView header;

		TextView retailerName;

		TextView pages;

		TextView validUntil;

		TextView distance;

		TextView extraText;
	}

	/**
	 * Replaces the collection reference and notifies the list so that it re-reads the count and
	 * rebinds the visible rows.
	 */
	public void setBrochures(Brochures brochures){
		mBrochures = brochures;
		notifyDataSetChanged();
	}
}
