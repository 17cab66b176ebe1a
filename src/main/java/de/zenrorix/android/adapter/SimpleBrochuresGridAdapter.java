/*
 * Fills grid cells with brochure previews taken from a GridData source, and lets each cell add or
 * remove its retailer from the ticker list kept by TickerManager. getView inflates or reuses a
 * cell and binds its text. It then starts the thumbnail download and sets the image height to the
 * container width times the preview ratio. Once layout has run, it records the smallest measured
 * container width in a static field, which detail-layout cells later use as their fixed width.
 * Ticker state is looked up and toggled in AsyncTasks, and each ViewHolder remembers its latest
 * lookup so a recycled cell ignores stale results. The layout resource given to the constructor
 * decides which sizing and coloring steps apply.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.graphics.Palette;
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

/**
 * GridAdapter for brochure preview images
 */
public class SimpleBrochuresGridAdapter extends BaseAdapter {

	/**
	 * the vivesoy retailer id; needed to remove the ticker button for vivesoy ticker
	 */
	public static final int VIVESOY_RETAILER_ID = 42929191;

	private static final String TAG = SimpleBrochuresGridAdapter.class.getSimpleName();
	/**
	 * Shared by every adapter instance: the smallest positive container width measured in a layout
	 * other than grid_details_brochure_item, or 0 until one is measured. Detail cells take this
	 * width, so a non-detail grid must lay out first for them to be resized at all.
	 */
	private static int brochureDetailWidth = 0;

	/**
	 * Positions passed to these methods run from 0 to getCount()-1. getLat and getLng may return
	 * an empty string, which the toggle code reads as 0.
	 */
	public interface GridData {
		public int getCount();

		String getLat(int position);

		String getLng(int position);

		String getDistance(int position);

		String getPreviewImage(int position);

		float getPreviewImageRatio(int position);

		String getRetailerName(int position);

		String getValidity(final Context context, final int position);

		int getBrochureId(final int position);

		int getRetailerId(final int position);

		String getCity(final int position);

	}

	private ImageListDownloader mDownloader = new ImageListDownloader();
	private final Activity mActivity;
	private int mResource;
	private GridData mGridData;
	private LayoutInflater mInflater;
    private boolean mShowAlert;
    private boolean mShowDistance;

    public static int getBrochureDetailWidth() {
		return brochureDetailWidth;
	}

	/**
	 * resId is both the inflated cell layout and the switch for sizing. grid_dialog_brochure_item
	 * skips height adjustment and palette coloring. grid_details_brochure_item gets right padding
	 * and the shared width, and also skips coloring.
	 */
	public SimpleBrochuresGridAdapter(final Activity activity, final int resId, final GridData data, final boolean showDistance,
                                      final boolean showAlert) {
		mActivity = activity;
		mResource = resId;
		mGridData = data;
        mShowDistance = showDistance;
        mShowAlert = showAlert;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Passing null is accepted: getCount then reports 0, so no cells are requested.
	 */
	public void setNewData(final GridData data) {
		mGridData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGridData != null ? mGridData.getCount() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Binding comes first because the sizing steps read the ViewHolder that creation attaches
		// as the view's tag.
		final View viewFromResource = createViewFromResource(position, convertView, parent, mResource);
        adaptBrochureImageHeight(position, viewFromResource);
		adaptStoreDetailBrochureWidth(viewFromResource, position);
        return viewFromResource;
	}

    /**
     * Height = container width × ratio, e.g. 300 px wide with ratio 1.4 gives 420 px. Before the
     * first layout the measured width is 0 and nothing changes; the global-layout listener calls
     * this again once widths are known.
     */
    private void adaptBrochureImageHeight(final int position, final View viewFromResource) {
        final View brochure_container = viewFromResource.findViewById(R.id.brochure_container);
        final int brochureContainereWidth = brochure_container.getMeasuredWidth();
        final ViewHolder holder = (ViewHolder) viewFromResource.getTag();

        if(mResource != R.layout.grid_dialog_brochure_item && brochureContainereWidth > 0) {
            float sizeRatio =  mGridData.getPreviewImageRatio(position);
            ViewGroup.LayoutParams params = holder.previewImage.getLayoutParams();
            params.height = Math.round(brochureContainereWidth*sizeRatio);
            holder.previewImage.setLayoutParams(params);
        }

    }

	private boolean isLastView(final int position) {
		// True only for the final position, e.g. position 4 when there are 5 items.
		return position + 1 == getCount();
	}

	private void adaptStoreDetailBrochureWidth(final View viewFromResource, final int position) {
		if (mResource == R.layout.grid_details_brochure_item) {
			final boolean isLastView = isLastView(position);
			if (isLastView) viewFromResource.setPadding(0, 0, 0, 0);
			else {
				// 12 dp converted to pixels with rounding: at density 2.0, 12*2.0+0.5 = 24.5
				// truncates to 24; at 1.5, 18.5 gives 18. The last detail cell gets no right gap.
				int padding_in_dp = 12; // 12 dps
				final float scale = viewFromResource.getResources().getDisplayMetrics().density;
				int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
				viewFromResource.setPadding(0, 0, padding_in_px, 0);
			}
		}

		// The listener is only registered on API 16 and up, where removeOnGlobalLayoutListener
		// exists. On older versions cells keep their unadjusted size and the static width stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			viewFromResource.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// gets called after layout has been done,
					// so the measured widths are available here
					ViewTreeObserver obs = viewFromResource.getViewTreeObserver();
					// The listener removes itself so it runs once per registration; every getView
					// registers a new one for the view it returns.
					obs.removeOnGlobalLayoutListener(this);
					viewFromResource.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					RelativeLayout brochure_container = (RelativeLayout) viewFromResource.findViewById(R.id.brochure_container);
					// Detail cells adopt the recorded width only once one has been measured;
					// otherwise they keep the layout's own width. The cast requires the
					// container's parent in that layout to be a LinearLayout.
					if (mResource == R.layout.grid_details_brochure_item && brochureDetailWidth > 0) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brochure_container.getLayoutParams();
						params.width = brochureDetailWidth;
						brochure_container.setLayoutParams(params);

					}
                    else if (mResource != R.layout.grid_details_brochure_item) {

						int viewWidth = brochure_container.getMeasuredWidth();

                        if (viewWidth > 0) {
                            adaptBrochureImageHeight(position, viewFromResource);
                        }

                        // Keeps the minimum positive width: measurements of 320, then 300, then
                        // 310 leave 300.
                        if (viewWidth > 0 && (brochureDetailWidth <= 0 || viewWidth < brochureDetailWidth)) {
							brochureDetailWidth = viewWidth;
						}
					}
				}

			});
		}
	}

	/**
	 * Creates a view from the given parameters and binds the data to it
	 * 
	 * @param position
	 *            position of the content
	 * @param convertView
	 *            the old view to reuse, if possible
	 * @param parent
	 *            the parent the view will be attached to
	 * @param resource
	 *            the layout resource to inflate and append to parent
	 * @return the inflated and filled view
	 */
	private View createViewFromResource(final int position, final View convertView, final ViewGroup parent, final int resource) {
		View v;

		// Only new views get a holder and the distance and alert visibility choices; recycled
		// views keep both from their inflation.
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
			ViewHolder holder = new ViewHolder();

			/*
			 * Initialize the subviews:
			 */
			holder.previewImageFrame = v.findViewById(R.id.image_frame);
			// The frame's original background is saved as a ConstantState so each bind can restore
			// a fresh copy, undoing a palette color left from an earlier position.
			if (holder.previewImageFrame != null && holder.previewImageFrame.getBackground() != null) {
				holder.previewImageFrameBackground = holder.previewImageFrame.getBackground().getConstantState();
			}
			holder.previewImage = (ImageView) v.findViewById(R.id.image);
			holder.retailerName = (TextView) v.findViewById(R.id.title);
			holder.validity = (TextView) v.findViewById(R.id.validity);
			holder.distance =  (TextView) v.findViewById(R.id.distance);
			holder.alertIcon = (ImageView) v.findViewById(R.id.grid_alert);
			holder.alertProgress = (ProgressBar) v.findViewById(R.id.grid_alert_progress);
			holder.alertContainer = v.findViewById(R.id.grid_alert_container);
            holder.distanceContainer = v.findViewById(R.id.distanceLayout);

            // INVISIBLE rather than GONE, so the hidden part still takes its space in the cell.
            if(!mShowDistance) {
                holder.distanceContainer.setVisibility(View.INVISIBLE);
            }

            if(!mShowAlert) {
                holder.alertContainer.setVisibility(View.INVISIBLE);
            }

			v.setTag(holder);
		} else {
			v = convertView;
		}

		preBindView(position, v);

		return v;
	}

	/**
	 * Brings the data from the {@link GridData} Fills the stored views with their appropriate values and starts the download
	 * of the preview image
	 * 
	 * @param position
	 * @param v
	 */
	private void preBindView(final int position, final View v) {

		final ViewHolder holder = (ViewHolder) v.getTag();

		final String previewImage = mGridData.getPreviewImage(position);
		if (holder.previewImageFrame != null) {
			// The URL stored here marks which image the frame currently belongs to. The palette
			// callback compares against it so a recycled cell is not colored from an older image.
			holder.previewImageFrameUrl = previewImage;
			holder.previewImageFrame.setBackgroundDrawable(holder.previewImageFrameBackground != null ? holder.previewImageFrameBackground.newDrawable() : null);
		}
		if (previewImage != null) {


            // Thumbnails are cached in the "thumbs" directory. A non-null return is the bitmap to
            // sample colors from; null skips coloring.
            Bitmap bitmap = mDownloader.download(previewImage, holder.previewImage, ImageCacheManager.getCacheDir(mActivity, "thumbs"));


            if (bitmap != null && mResource != R.layout.grid_dialog_brochure_item && mResource != R.layout.grid_details_brochure_item && holder.previewImageFrame != null) {
                // If the executor rejects the palette job, the frame just keeps its restored
                // background.
                try{
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            // Uses the muted swatch. When the palette has none, the frame keeps
                            // its restored background.
                            Palette.Swatch vibrant = palette .getMutedSwatch();
                            if (vibrant != null && previewImage.equals(holder.previewImageFrameUrl)) {
                                holder.previewImageFrame.setBackgroundColor(vibrant.getRgb());
                            }
                        }
                    });

                }
                catch (RejectedExecutionException ignored) {}
            }
		}

		/* anyway, bind the views */
		bindView(position, holder);
	}

	private void bindView(final int position, ViewHolder holder) {
		holder.retailerName.setText(mGridData.getRetailerName(position));
		holder.distance.setText(mGridData.getDistance(position));
		holder.validity.setText(mGridData.getValidity(mActivity, position));
        // With alerts off, the container stays invisible from inflation and no ticker lookup runs.
        // With alerts on, the retailer whose id equals VIVESOY_RETAILER_ID has its container
        // hidden, yet the lookup and click listener are still set up.
        if (mShowAlert) {
            if (mGridData.getRetailerId(position) == VIVESOY_RETAILER_ID) {
                holder.alertContainer.setVisibility(View.INVISIBLE);
            }
            else {
                holder.alertContainer.setVisibility(View.VISIBLE);
            }
            initAlertIcon(position, holder, mActivity);
        }
	}



	class ViewHolder {

		ImageView previewImage;
		ImageView alertIcon;
		View alertContainer;
		ProgressBar alertProgress;
		TextView retailerName, validity, distance;
        View distanceContainer;
		View previewImageFrame;
		Drawable.ConstantState previewImageFrameBackground;
		String previewImageFrameUrl;
		/**
		 * Latest ticker lookup started for this holder, used to drop results meant for a position
		 * the view no longer shows.
		 */
		AsyncTask<Void, Void, Boolean> tickerTask;
	}
	
	/**
	 * Starts the ticker-state lookup for the icon and rebinds both click listeners. The listeners
	 * capture this position, so each rebind replaces the ones from the cell's previous position. A
	 * tap on the distance area opens StoreDetailActivity with the brochure id and the current
	 * location parameters.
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
            holder.distanceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browsingIntent = new Intent(mActivity, StoreDetailActivity.class);
                    browsingIntent.putExtra("brochureId", mGridData.getBrochureId(position));
                    browsingIntent.putExtra("locationParams", LocationHelper.getLocationParams());
                    mActivity.startActivity(browsingIntent);
                }
            });
        }
	}

	private void setTickerDrawableInBackground(final Context context, final String tickerName, final ViewHolder viewHolder) {
		final AsyncTask<Void, Void, Boolean> imageUpdateTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(final Void... params) {
				return TickerManager.getInstance().isTickerWithName(context, tickerName);
			}

			@Override
			protected void onPostExecute(final Boolean isInTicker) {
				// A recycled holder may have started a newer lookup since this one. Only the
				// latest task updates the icon, so results for an older position are dropped.
				if (viewHolder.tickerTask != this) {
					return;
				}
				Drawable alertDrawable;
				if (isInTicker) {
					alertDrawable = context.getResources().getDrawable(R.drawable.ico_alerts_enabled);
				} else {
					alertDrawable = context.getResources().getDrawable(R.drawable.ico_alerts_disabled);
				}
				viewHolder.alertIcon.setImageDrawable(alertDrawable);
				viewHolder.alertIcon.setVisibility(View.VISIBLE);
				// Shows the resolved icon in place of the progress spinner.
				viewHolder.alertProgress.setVisibility(View.GONE);
				super.onPostExecute(isInTicker);
			}

		};

		// Assigned before execution so the identity check in onPostExecute sees this task.
		viewHolder.tickerTask = imageUpdateTask;
		// On API 11 and up lookups run in parallel on the thread pool. A rejected task is dropped
		// and the icon is not updated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				imageUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException ignored) {
			}
		} else {
			imageUpdateTask.execute();
		}
	}

	/**
	 * Redraws every cell so its icon is looked up again, then shows a toast. It uses the removed
	 * message when wasInTicker is true and the added message otherwise, with the retailer name
	 * filled in.
	 */
	public void updateAlertDataSet(final Context context, final boolean wasInTicker, final String retailerName) {
		notifyDataSetChanged();
		final Resources res = context.getResources();
		Toast.makeText(context, wasInTicker ? String.format(res.getString(R.string.toast_ticker_removed), retailerName) : String.format(
				res.getString(R.string.toast_ticker_added), retailerName), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 
	 * @param activity
	 *            the hosting activity
	 * @param holder
	 *            the viewholder for the updated view
	 */
	private void toggleTickerInBackground(final Activity activity, final ViewHolder holder, final GridData mGridData, final int position) {
		// Reads the current state off the main thread. onPostExecute then swaps the icon for the
		// spinner and asks TickerManager to flip it, passing whether the retailer was in the
		// ticker. Nothing here hides the spinner again; a later bind's lookup does that in its
		// onPostExecute.
		final String retailerName = mGridData.getRetailerName(position);
		final AsyncTask<Void, Void, Boolean> imageUpdateTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(final Void... params) {
				return TickerManager.getInstance().isTickerWithName(activity, retailerName);
			}

			@Override
			protected void onPostExecute(final Boolean isInTicker) {
				holder.alertIcon.setVisibility(View.GONE);
				holder.alertProgress.setVisibility(View.VISIBLE);
                final String lat_string = mGridData.getLat(position);
                // An empty string becomes 0. Any other value must parse as a double, or
                // Double.valueOf throws NumberFormatException on the main thread.
                final double lat = lat_string.equals("") ? 0 : Double.valueOf(lat_string);

                final String lng_string = mGridData.getLng(position);
                final double lng = lng_string.equals("") ? 0 : Double.valueOf(lng_string);

                final String city = mGridData.getCity(position);

				if (activity != null) TickerManager.getInstance().toggleTicker(activity, retailerName, isInTicker, "BrochureViewer", lat, lng, city);
				super.onPostExecute(isInTicker);
			}
		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				imageUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException ignored) {
			}
		} else {
			imageUpdateTask.execute();
		}
	}
}
