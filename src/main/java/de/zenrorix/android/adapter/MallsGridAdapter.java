/*
 * Feeds mall tiles to a grid from any source that implements GridMallData, which supplies the
 * image URL, name, distance and locality for each position. getView inflates the given layout only
 * when no view is recycled, caches its children in a ViewHolder tag, and bindView fills them,
 * loading logos into the "thumbs" cache. Tapping a tile's location area calls back into the owning
 * MallGridFragment with that tile's position.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.fragment.MallGridFragment;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import java.util.Locale;

public class MallsGridAdapter extends BaseAdapter {

	/**
	 * Stripped from displayed names; the check runs after uppercasing, so mixed-case names match
	 * as well.
	 */
	private static final String MALL_NAME_PREFIX = "CENTRO COMERCIAL ";

	private final Activity mActivity;
	private final MallGridFragment mParent;
	private GridMallData mGridData;
	private LayoutInflater mInflater;
	private int mResource;
	private ImageListDownloader mDownloader = new ImageListDownloader();

	public MallsGridAdapter(MallGridFragment parent, int resource,
			GridMallData gridData) {
		mParent = parent;
		// The fragment's activity is captured once here and serves as the context for inflation,
		// the cache lookup and the data source's formatting.
		mActivity = parent.getActivity();
		mResource = resource;
		mGridData = gridData;
		mInflater = LayoutInflater.from(mActivity);
	}

	public void setNewData(GridMallData gridMallData) {
		mGridData = gridMallData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no data source the grid shows no tiles.
		return (mGridData != null) ? mGridData.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Placeholder values; rows are resolved through GridMallData by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		// Only freshly inflated views get a holder; recycled views reuse the tag set here, which
		// bindView reads back.
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.previewImage = (ImageView) view.findViewById(R.id.logo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.locality = (TextView) view.findViewById(R.id.locality);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.locationContainer = view.findViewById(R.id.locationLayout);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		bindView(position, view);
		return view;
	}

	private void bindView(final int position, View view) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		String imageUrl = mGridData.getPreviewImage(position);
		if (imageUrl != null) {
			mDownloader.download(imageUrl, holder.previewImage,
					ImageCacheManager.getCacheDir(mActivity, "thumbs"));
		} else {
			// Clearing the tag also stops a pending download from filling in the old logo.
			holder.previewImage.setTag(null);
			holder.previewImage.setImageDrawable(null);
		}

		// Example: "Centro Comercial Sol" is uppercased to "CENTRO COMERCIAL SOL"; since
		// startsWith matched, indexOf returns 0, so substring starts at the prefix length 17 and
		// leaves "SOL".
		String name = mGridData.getMallName(mActivity, position)
				.toUpperCase(Locale.getDefault());
		if (name.startsWith(MALL_NAME_PREFIX)) {
			name = name.substring(name.indexOf(MALL_NAME_PREFIX)
					+ MALL_NAME_PREFIX.length());
		}

		holder.name.setText(name);
		holder.distance.setText(mGridData.getDistance(mActivity, position));
		holder.locality.setText(mGridData.getLocality(mActivity, position));

		// A new listener is set on every bind so that the captured position belongs to the tile
		// currently shown, not the one this recycled view showed before.
		holder.locationContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mParent != null) {
					// The second argument is passed as true; its meaning lies in
					// MallGridFragment.openMallAt.
					mParent.openMallAt(position, true);
				}
			}

		});
	}

	class ViewHolder {
		ImageView previewImage;
		TextView name;
		TextView locality;
		TextView distance;
		View locationContainer;
	}

	/**
	 * Data source contract: positions run from 0 to getCount() minus 1, and the getters used in
	 * bindView are called each time a tile is bound.
	 */
	public static interface GridMallData {

		String getPreviewImage(int position);

		String getMallName(Context context, int posistion);

		int getMallId(int position);

		String getCity(int position);

		String getDistance(Context context, int position);

		String getLocality(Context context, int position);

		int getCount();
	}
}
