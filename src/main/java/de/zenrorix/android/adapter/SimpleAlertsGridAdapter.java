/*
 * Binds each position of a GridData source to a grid cell, reusing cells through a ViewHolder kept
 * in the view tag. getView inflates or reuses a cell and fills it in bindView, then sizes the
 * preview image from the container's measured width and pads detail-layout cells. A one-shot
 * global layout listener later repeats the sizing and records the narrowest positive container
 * width in a static field shared by all adapter instances, which detail-layout cells then adopt.
 * Alert icons are resolved by background tasks whose tag on the icon lets stale results be
 * dropped; tapping the alert toggles the ticker, and tapping the distance opens the store detail
 * screen.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import java.util.concurrent.RejectedExecutionException;

public class SimpleAlertsGridAdapter extends BaseAdapter {
	/**
	 * Cells whose retailer id equals this value get their alert container hidden in bindView, even
	 * when alerts are shown.
	 */
	public static final int VIVESOY_RETAILER_ID = 42929191;
	private static final String TAG = SimpleAlertsGridAdapter.class.getSimpleName();

	private int mResource;
	private LayoutInflater mInflater;

	private GridData mGridData;

	private ImageListDownloader mDownloader = new ImageListDownloader();
	private boolean mShowDistance;
	private boolean mShowAlert;
	private final Activity mActivity;

	/**
	 * the width of the brochure detail puffer (including padding).
	 */
	private static int brochureDetailWidth = 0;

	/**
	 * showDistance and showAlert decide at inflation which containers stay visible and which click
	 * handlers bindView installs; resource is the layout inflated for every cell.
	 */
	public SimpleAlertsGridAdapter(Activity activity, int resource, GridData data, boolean showDistance, boolean showAlert) {
		mActivity = activity;
		mResource = resource;
		mGridData = data;
		mShowDistance = showDistance;
		mShowAlert = showAlert;
		mInflater = LayoutInflater.from(activity);
	}

	public void setNewData(GridData data) {
		mGridData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mGridData != null) ? mGridData.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cell must be bound and tagged with its ViewHolder before the two sizing steps read
		// that tag.
		View viewFromResource = createViewFromResource(position, convertView, parent, mResource);
		adaptBrochureImageHeight(position, viewFromResource);
		adaptStoreDetailBrochureWidth(viewFromResource, position);
		return viewFromResource;
	}

	/**
	 * Sets the preview height to container width times the item's ratio, e.g. width 300 px and
	 * ratio 1.4 give round(420.0) = 420 px. A zero measured width, as on a cell not yet laid out,
	 * leaves the height as it is, and the dialog layout is never resized here.
	 */
	private void adaptBrochureImageHeight(int position, View viewFromResource) {
		View brochureContainer = viewFromResource.findViewById(R.id.brochure_container);
		int brochureContainereWidth = brochureContainer.getMeasuredWidth();
		ViewHolder holder = (ViewHolder)viewFromResource.getTag();
		if(mResource != R.layout.grid_dialog_brochure_item && brochureContainereWidth > 0){
			float sizeRatio = mGridData.getPreviewImageRatio(position);
			ViewGroup.LayoutParams params = holder.previewImage.getLayoutParams();
			params.height = Math.round(brochureContainereWidth * sizeRatio);
			holder.previewImage.setLayoutParams(params);
		}
	}

	private boolean isLastView(int position) {
		return ((position + 1) == getCount()) ? true : false;
	}

	/**
	 * Detail-layout cells get a right gap of 12 dp except the last, so the row ends flush. On API
	 * 16 and above, a global layout listener finishes the sizing once real widths are known.
	 */
	private void adaptStoreDetailBrochureWidth(final View viewFromResource, final int position) {
		if(mResource == R.layout.grid_details_brochure_item){
			boolean isLast = isLastView(position);
			if (isLast) {
				viewFromResource.setPadding(0,0,0,0);
			} else {
				int padding_in_dp = 12;
				final float scale = viewFromResource.getResources().getDisplayMetrics().density;
				// Converts dp to px with rounding: at density 2.0, 12 * 2.0 + 0.5 = 24.5,
				// truncated to 24 px; at 1.5 it gives 18.5, so 18 px.
				int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
				viewFromResource.setPadding(0,0,padding_in_px,0);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// removeOnGlobalLayoutListener exists only from API 16, hence the guard; older devices
			// get no post-layout sizing.
			viewFromResource.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					// only react to the first global layout call
					ViewTreeObserver treeObserver = viewFromResource.getViewTreeObserver();
					treeObserver.removeOnGlobalLayoutListener(this);
					viewFromResource.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					// Only cells of other layouts write the width, possibly in another adapter
					// instance because the field is static, so a detail cell keeps its layout
					// width until such a cell has been measured.
					RelativeLayout brochureContainer = (RelativeLayout) viewFromResource.findViewById(R.id.brochure_container);
					if (mResource == R.layout.grid_details_brochure_item && brochureDetailWidth > 0) {
						// when the puffer width (with padding) is evaluated, set it for all pufferlayouts
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brochureContainer.getLayoutParams();
						params.width = brochureDetailWidth;
						brochureContainer.setLayoutParams(params);
					} else if (mResource != R.layout.grid_details_brochure_item) {
						int viewWidth = brochureContainer.getMeasuredWidth();
						if (viewWidth > 0) {
							adaptBrochureImageHeight(position, viewFromResource);
						}
						// Records a positive width when none is set or when it is smaller, so
						// the narrowest measured cell wins.
						if (viewWidth > 0 && (brochureDetailWidth <= 0 || viewWidth < brochureDetailWidth)) {
							brochureDetailWidth = viewWidth;
						}
					}
				}
			});
		}
	}

	/**
	 * Looks up child views once per inflated cell, and hides the distance or alert container
	 * permanently when the adapter was built without it; new and recycled cells are both bound
	 * afterwards.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.previewImage = (ImageView) v.findViewById(R.id.image);
			holder.retailerName = (TextView) v.findViewById(R.id.title);
			holder.validity = (TextView) v.findViewById(R.id.validity);
			holder.distance = (TextView) v.findViewById(R.id.distance);
			holder.alertIcon = (ImageView) v.findViewById(R.id.grid_alert);
			holder.alertProgress = (ProgressBar) v.findViewById(R.id.grid_alert_progress);
			holder.alertContainer = v.findViewById(R.id.grid_alert_container);
			holder.distanceContainer = v.findViewById(R.id.distanceLayout);

			if (!mShowDistance) {
				holder.distanceContainer.setVisibility(View.INVISIBLE);
			}

			if (!mShowAlert) {
				holder.alertContainer.setVisibility(View.INVISIBLE);
			}

			v.setTag(holder);
		} else {
			v = convertView;
		}

		bindView(position, v);
		return v;
	}

	/**
	 * A null preview URL skips the download, leaving the ImageView as it is.
	 */
	private void bindView(int position, View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		Context context = v.getContext();

		// Bind the data efficiently with the holder
		String previewImage = mGridData.getPreviewImage(position);

		if (previewImage != null) {
			mDownloader.download(previewImage, holder.previewImage, ImageCacheManager.getCacheDir(mActivity, "thumbs"));
		}
		holder.retailerName.setText(mGridData.getRetailerName(position));
		holder.distance.setText(mGridData.getDistance(position));
		holder.validity.setText(mGridData.getValidity(mActivity, position));

		// The distance click handler is attached here only when alerts are off; otherwise
		// initAlertIcon attaches it.
		if (mShowAlert) {
			if(mGridData.getRetailerId(position) == VIVESOY_RETAILER_ID) {
				holder.alertContainer.setVisibility(View.INVISIBLE);
			} else {
				holder.alertContainer.setVisibility(View.VISIBLE);
			}
			initAlertIcon(position, holder, context);
		} else if (mShowDistance) {
			initDistanceClick(position, holder);
		}
	}

	/**
	 * Set the little ticker icon in a background task and show the progress icon untill the background task hast finished,
	 * so the UI is responsive
	 */
	private void setTickerDrawableInBackground(final Context context, final String tickerName, final ViewHolder holder) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return TickerManager.getInstance().isTickerWithName(context, tickerName);
			}

			@Override
			protected void onPostExecute(Boolean isInTicker) {
				// A recycled cell may have started a newer lookup for another position, and the
				// icon's tag always holds the latest task, so an older task's result is discarded.
				if (holder.alertIcon.getTag() != this) {
					return;
				}
				Drawable alertDrawable;
				if (isInTicker) {
					alertDrawable = context.getResources().getDrawable(R.drawable.ico_alerts_enabled);
				} else {
					alertDrawable = context.getResources().getDrawable(R.drawable.ico_alerts_disabled);
				}
				holder.alertIcon.setImageDrawable(alertDrawable);
				holder.alertIcon.setVisibility(View.VISIBLE);
				holder.alertProgress.setVisibility(View.GONE);
				super.onPostExecute(isInTicker);
			}
		};

		// Tagging before execution ensures that the check in onPostExecute sees this task as
		// current.
		holder.alertIcon.setTag(task);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException e) {
			}
		} else {
			task.execute();
		}

	}

	/**
	 * Starts the icon lookup for this cell's retailer name and binds a tap on the alert container
	 * to a ticker toggle for the same position.
	 */
	public void initAlertIcon(final int position, final ViewHolder holder, final Context context) {
		setTickerDrawableInBackground(context, mGridData.getRetailerName(position), holder);
		holder.alertContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTickerInBackground(mActivity, holder, mGridData, position);
			}
		});

		if (mShowDistance) {
			initDistanceClick(position, holder);
		}
	}

	private void initDistanceClick(final int position, final ViewHolder holder) {
		holder.distanceContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, StoreDetailActivity.class);
				intent.putExtra("brochureId", mGridData.getBrochureId(position));
				intent.putExtra("locationParams", LocationHelper.getLocationParams());
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Rebinds every cell so icons show the new state, then shows a toast naming the retailer;
	 * wasInTicker true selects the removed message, false the added one.
	 */
	public void updateAlertDataSet(Context context, boolean wasInTicker, String retailerName) {
		notifyDataSetChanged();
		Resources res = context.getResources();
		Toast.makeText(context, wasInTicker ? String.format(res.getString(R.string.toast_ticker_removed), retailerName)
				: String.format(res.getString(R.string.toast_ticker_added), retailerName), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rechecks in the background whether the retailer is in the ticker, then on the UI thread
	 * passes that state, the coordinates and the city to toggleTicker. The mGridData parameter
	 * shadows the field, so the source passed at tap time is used.
	 */
	private void toggleTickerInBackground(final Activity activity, final ViewHolder holder, final GridData mGridData, final int position) {
		final String retailerName = mGridData.getRetailerName(position);

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return TickerManager.getInstance().isTickerWithName(activity, retailerName);
			}

			@Override
			protected void onPostExecute(Boolean isInTicker) {
				// Only setTickerDrawableInBackground shows the icon again and hides the progress
				// bar, so this swap lasts until the cell is next bound.
				holder.alertIcon.setVisibility(View.GONE);
				holder.alertProgress.setVisibility(View.VISIBLE);
				String lat_string = mGridData.getLat(position);
				// An empty coordinate string becomes 0.0; other text is parsed, e.g. "52.5" gives
				// 52.5.
				double lat = lat_string.equals("") ? 0.0d : Double.valueOf(lat_string);
				String lng_string = mGridData.getLng(position);
				double lng = lng_string.equals("") ? 0.0d : Double.valueOf(lng_string);
				String city = mGridData.getCity(position);
				if (activity != null) {
					TickerManager.getInstance().toggleTicker(activity, retailerName, isInTicker, "Alert", lat, lng, city);
				}
				super.onPostExecute(isInTicker);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException e) {
			}
		} else {
			task.execute();
		}
	}

	/**
	 * Positional data source; each getter takes an index from 0 to getCount() - 1, and getLat and
	 * getLng return text that is empty or parses as a double.
	 */
	public interface GridData {
		public float getPreviewImageRatio(int position);

		public String getPreviewImage(int position);

		public String getRetailerName(int position);

		public int getRetailerId(int position);

		public String getDistance(int position);

		public String getValidity(Context context, int position);

		public int getBrochureId(int position);

		public int getCount();

		public String getLat(int position);

		public String getLng(int position);

		public String getCity(int position);
	}

	/**
	 * Caches a cell's child views so binding avoids repeated lookups; the alert icon's tag also
	 * holds the current ticker lookup task.
	 */
	class ViewHolder {
		ImageView previewImage;
		ImageView alertIcon;
		TextView retailerName;
		TextView distance;
		TextView validity;
		View alertContainer;
		View distanceContainer;
		ProgressBar alertProgress;

	}
}
