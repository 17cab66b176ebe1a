/*
 * Fills brochure grid cells from any GridData source, using a layout resource chosen by the
 * caller. getView calls createViewFromResource, which inflates a cell and its ViewHolder on first
 * use. preBindView then starts the Picasso preview load, schedules sizing for after layout, and
 * calls bindView for the texts and, when alerts are on, the favourite heart. Favourite state is
 * read and toggled on AsyncTask threads, and each cell's alert icon tag points at its newest check
 * so stale results are dropped. The static brochureDetailWidth is shared by all instances: cells
 * from other layouts record a width that the detail layout applies to its cards.
 */
package es.galrobex.android.presentation.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.concurrent.RejectedExecutionException;

public class SimpleBrochuresGridAdapter extends BaseAdapter {

    private static final String TAG = SimpleBrochuresGridAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    /**
     * Layout inflated for each cell. It also picks the sizing path: grid_details_brochure_item
     * gets padding and the shared width, and grid_dialog_brochure_item skips image height changes.
     */
    private int mResource;
    private GridData mGridData;
    private final Context mActivity;
    private boolean mShowDistance;
    private boolean mShowAlert;
    /**
     * Shared by every adapter instance; 0 means no width is known yet. Each non-detail cell's
     * measured width replaces it when the stored value is 0 or the new width is smaller. For
     * example, 300 then 280 gives 280, a later 320 keeps 280, and a 0 measurement resets it to 0.
     */
    private static int brochureDetailWidth = 0;

    public class ViewHolder {
        public View imageFrame;
        public ImageView image;
        public TextView title;
        public TextView validity;
        public TextView distance;
        public ImageView alertIcon;
        public ProgressBar alertProgress;
        public View alertContainer;
        public View distanceLayout;
    }

    /**
     * Data source read by position from 0 to getCount() - 1. getLat and getLng must return numeric
     * text or an empty string, which toggleTickerInBackground reads as 0.
     */
    public interface GridData<T> {
        int getCount();
        T getElement(int position);
        String getBrochureId(int position);
        String getRetailerId(int position);
        String getPreviewImage(int position);
        String getRetailerName(int position);
        String getValidity(Context context, int position);
        String getDistance(int position);
        float getPreviewImageRatio(int position);
        String getCity(int position);
        String getLat(int position);
        String getLng(int position);
    }

    public SimpleBrochuresGridAdapter(Context context, int resource, GridData data, boolean showDistance, boolean showAlert, boolean reallocate) {
        mActivity = context;
        mResource = resource;
        mGridData = data;
        mShowDistance = showDistance;
        mShowAlert = showAlert;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * True only for the final cell, which gets no right padding in the detail layout.
     */
    private boolean isLastView(int position) {
        return position + 1 == getCount();
    }

    private void adaptStoreDetailBrochureWidth(View view, final int position) {
        // In the detail layout every cell except the last gets 12 dp of right padding, converted
        // to pixels with rounding. At density 2.0 that is 24.5, cast down to 24.
        if (mResource == R.layout.grid_details_brochure_item) {
            if (isLastView(position)) view.setPadding(0, 0, 0, 0);
            else {
                DisplayMetrics dimension = view.getResources().getDisplayMetrics();
                view.setPadding(0, 0, (int) (12 * dimension.density + 0.5f), 0);
            }
        }
        // Sizing needs measured widths, so it waits for the next layout pass. The listener removes
        // itself, so it runs once per bind.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                     ViewTreeObserver.OnGlobalLayoutListener() {

                                                                         @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                                                         @Override
                                                                         public void onGlobalLayout() {
                                                                             view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                             CardView brochureContainer = (CardView) view.findViewById(R.id.brochure_container);

                                                                             // Detail cells take the width recorded by other
                                                                             // grids; while that width is 0 they keep their own
                                                                             // layout width.
                                                                             if (mResource == R.layout.grid_details_brochure_item &&
                                                                                     brochureDetailWidth > 0) {
                                                                                 // The cast requires the card's parent in the detail
                                                                                 // layout to be a LinearLayout.
                                                                                 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) brochureContainer.getLayoutParams();
                                                                                 layoutParams.width = brochureDetailWidth;
                                                                                 brochureContainer.setLayoutParams(layoutParams);
                                                                             } else if (mResource != R.layout.grid_details_brochure_item) {
                                                                                 // Other layouts fit the image height to the measured
                                                                                 // card width, then offer that width as the shared
                                                                                 // detail width.
                                                                                 int brochureWidth = brochureContainer.getMeasuredWidth();
                                                                                 if (brochureWidth > 0) {
                                                                                     adaptBrochureImageHeight(position, view);
                                                                                 }
                                                                                 if (brochureDetailWidth <= 0 || brochureWidth < brochureDetailWidth) {
                                                                                     brochureDetailWidth = brochureWidth;
                                                                                 }
                                                                             }
                                                                         }
                                                                     });
    }

    /**
     * Scales the preview to the card using height = round(width × ratio); for example, width 300
     * and ratio 1.4 give 420 px. Dialog cells, an unmeasured card, or a ratio of 0 or less leave
     * the height unchanged. The holder comes from the view's tag, so the view must have come from
     * createViewFromResource.
     */
    private void adaptBrochureImageHeight(int position, View view) {
        int newWidth = view.findViewById(R.id.brochure_container).getMeasuredWidth();
        ViewHolder holder = (ViewHolder) view.getTag();

        if (mResource != R.layout.grid_dialog_brochure_item &&
                newWidth > 0) {
            float previewImageRatio = this.mGridData.getPreviewImageRatio(position);
            if (previewImageRatio > 0) {
                ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
                layoutParams.height = Math.round(newWidth * previewImageRatio);

                holder.image.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sets the retailer name, distance and validity text. With alerts enabled it also shows the
     * alert container and starts the favourite icon check.
     */
    private void bindView(int position, ViewHolder holder, int type) {
        holder.title.setText(this.mGridData.getRetailerName(position));
        holder.distance.setText(this.mGridData.getDistance(position));
        holder.validity.setText(this.mGridData.getValidity(mActivity, position));
        if (mShowAlert) {
            holder.alertContainer.setVisibility(View.VISIBLE);
            initAlertIcon(position, holder, mActivity);
        }
    }

    /**
     * A null preview URL starts no load, so a recycled cell keeps its previous image. The order is
     * image load, then deferred sizing, then text binding.
     */
    private void preBindView(final int position, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        String imageUrl = this.mGridData.getPreviewImage(position);
        if (imageUrl != null) {
            Picasso.get()
                    .load(imageUrl)
                    .into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image.setContentDescription("Loaded");
                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });
        }
        adaptStoreDetailBrochureWidth(view, position);
        bindView(position, holder, 0);
    }

    /**
     * Holder lookups and the hiding of the distance and alert areas happen only when a cell is
     * inflated. INVISIBLE keeps their space in the layout, and recycled views reuse the holder
     * stored in their tag.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int type) {
        View view;
        if (convertView == null) {
            view = this.mInflater.inflate(this.mResource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.imageFrame = view.findViewById(R.id.image_frame);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.validity = (TextView) view.findViewById(R.id.validity);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.alertIcon = (ImageView) view.findViewById(R.id.grid_alert);
            holder.alertProgress = (ProgressBar) view.findViewById(R.id.grid_alert_progress);
            holder.alertContainer = view.findViewById(R.id.grid_alert_container);
            holder.distanceLayout = view.findViewById(R.id.distanceLayout);

            if (!mShowDistance) {
                holder.distanceLayout.setVisibility(View.INVISIBLE);
            }

            if (!mShowAlert) {
                holder.alertContainer.setVisibility(View.INVISIBLE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
        }

        preBindView(position, view);
        view.setContentDescription(mGridData.getBrochureId(position));

        return view;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // No data source counts as an empty grid.
        if (mGridData != null)
            return mGridData.getCount();
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return this.createViewFromResource(position, convertView, parent, this.mResource);
    }
    
    /**
     * On a pool thread, checks whether retailerName is a stored favourite. Back on the main
     * thread, it shows the filled or empty heart with a matching description, makes the icon
     * visible and hides the progress bar.
     */
    private void setTickerDrawableInBackground(final Context context, final String retailerName, final ViewHolder holder){
        AsyncTask<Void, Void, Boolean> favourites = new AsyncTask<Void, Void, Boolean>() {

            protected Boolean checkTicker()
            {
                return UtilFavourites.getInstance().isTickerWithName(context,retailerName);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                return checkTicker();
            }

            @Override
            protected void onPostExecute(Boolean isStored)
            {
                // A recycled cell may have started a newer check since this one. Only the task
                // still stored in the icon's tag may update it, so results for an earlier retailer
                // are dropped.
                if (holder.alertIcon.getTag() != this) return;
                final Drawable drawable;
                if (isStored) {
                    drawable = context.getResources().getDrawable(R.drawable.ico_fav_enabled_heart);
                    holder.alertIcon.setContentDescription(context.getString(R.string.remove_favorite));
                }
                else
                {
                    drawable = context.getResources().getDrawable(R.drawable.ico_fav_disabled_heart);
                    holder.alertIcon.setContentDescription(context.getString(R.string.add_ticker));
                }

                holder.alertIcon.setImageDrawable(drawable);
                holder.alertIcon.setVisibility(View.VISIBLE);
                holder.alertProgress.setVisibility(View.GONE);

                super.onPostExecute(isStored);
            }
        };

        // The tag must be set before execution so the check in onPostExecute finds this task. If
        // the pool rejects the task, the icon keeps its current state.
        holder.alertIcon.setTag(favourites);
        try {
            favourites.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {

        }
    }

    /**
     * Re-reads the stored state off the main thread, then toggles it. A stored retailer is removed
     * with the FAVOURITE_REMOVE event; otherwise it is added with the FAVOURITE event, passing the
     * HOME source, coordinates and city. The heart is replaced by the progress bar here, and
     * within this adapter it comes back only when a rebind, such as after updateAlertDataSet, runs
     * setTickerDrawableInBackground again.
     */
    private void toggleTickerInBackground(final Context context, final ViewHolder holder, final GridData gridData, final int position)
    {
        // Obtain current stored status for this retailer

        final String retailerName = gridData.getRetailerName(position);

        AsyncTask<Void, Void, Boolean> favourites = new AsyncTask<Void, Void, Boolean>()
        {
            protected Boolean checkTicker()
            {
                return UtilFavourites.getInstance().isTickerWithName(context,retailerName);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                return checkTicker();
            }

            @Override
            protected void onPostExecute(Boolean isStored)
            {
                // As soon as we know the current status for this retailer, we create the analytics event

                holder.alertIcon.setVisibility(View.GONE);
                holder.alertProgress.setVisibility(View.VISIBLE);
                String latStr = gridData.getLat(position),
                        lngStr = gridData.getLng(position);
                // Empty text counts as 0; otherwise Double.valueOf parses it, so "40.42" gives
                // 40.42 and non-numeric text throws NumberFormatException.
                double lat = latStr.equals("")?0:Double.valueOf(latStr),
                        lng = lngStr.equals("")?0:Double.valueOf(lngStr);
                String city = gridData.getCity(position);

                // Removes or Adds the FAVOURITE
                if (context != null){
                    String eventName = isStored? "FAVOURITE_REMOVE": "FAVOURITE";
                    GoogleAnalyticsEvent googleAnalyticsEvent = new GoogleAnalyticsEvent("offers", eventName);

                    UtilFavourites.getInstance().toggleFavourite(context, retailerName, isStored, Brochure.Source.HOME.toString(), lat, lng, city, googleAnalyticsEvent);
                }

                super.onPostExecute(isStored);
            }
        };

        try {
            favourites.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {

        }
    }

    /**
     * Starts the heart check and attaches click handlers that capture this bind's position. Each
     * bind replaces the previous handlers, so a recycled cell acts on its new entry. Tapping the
     * alert area toggles the favourite; when distance is shown, tapping it opens
     * StoreDetailActivity with the brochure id and the user's location parameters.
     */
    public void initAlertIcon(final int position, final ViewHolder holder, final Context context){
        final GridData gridData = this.mGridData;
        final String retailerName = gridData.getRetailerName(position);
        setTickerDrawableInBackground(context, retailerName, holder);
        
        holder.alertContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTickerInBackground(mActivity, holder, mGridData, position);
            }
        });
        if (mShowDistance){
            holder.distanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, StoreDetailActivity.class);
                    intent.putExtra("brochureId", mGridData.getBrochureId(position));
                    intent.putExtra("locationParams",UserLocationUtil.getUserLocation(mActivity).getUrlCoordinatesParams());
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Exposes the shared width; it stays 0 until a non-detail cell measures a positive width.
     */
    public static int getBrochureDetailWidth() {
        return brochureDetailWidth;
    }

    /**
     * Swaps the source by reference and rebinds every visible cell from it.
     */
    public void setNewData(GridData gridData) {
        this.mGridData = gridData;
        this.notifyDataSetChanged();
    }

    /**
     * Rebinding the visible cells reruns the heart check for each one, which refreshes the
     * favourite icons after a toggle.
     */
    public void updateAlertDataSet(){
        this.notifyDataSetChanged();
    }
}
