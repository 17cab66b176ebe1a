/*
 * Binds one ticker-details cursor row per grid cell: retailer name, distance, a validity span
 * built from the validFrom and validUntil columns, an unread overlay and a downloaded preview
 * image. Tapping the distance area asks the owning fragment to show the store on a map. After the
 * texts are set, bindView records the brochure container width per orientation, both in static
 * fields and in SharedPreferences. It then sizes the preview image height from that width and the
 * row's stored image ratio, so rows can be sized even before their own container has been
 * measured.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.zenrorix.android.fragment.TickerDetailsFragment;
import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import java.text.ParseException;
import java.util.Date;

public class TickerDetailsCursorAdapter extends CursorAdapter {

    static final String TAG = "TickerDetailsAdapter";
    /**
     * Name of the SharedPreferences file that holds the two width keys below; the values are
     * widths in pixels stored as ints.
     */
    public static final String ALERT_CONTAINER_WIDTH_KEY = "alertContainerWidthKey";
    public static final String ALERT_CONTAINER_WIDTH_PORTRAIT_KEY = "alertContainerWidthPortraitKey";
    public static final String ALERT_CONTAINER_WIDTH_LANDSCAPE_KEY = "alertContainerWidthLandscapeKey";
    /**
     * Last known brochure container widths per orientation, static so they are shared by every
     * adapter instance; 0 means not yet known, and updateImageRatio then leaves the image height
     * alone.
     */
    private static float mBrochureContainerWidthLandscape = 0f;
    private static float mBrochureContainerWidthPortrait = 0f;

    private final ImageListDownloader mImageDownloader = new ImageListDownloader();
    private String mCacheDir;

    private final LayoutInflater mInflater;
    private Activity mActivity;

    private TickerDetailsFragment mParent;

    public TickerDetailsCursorAdapter(TickerDetailsFragment parent, Activity activity,
            Cursor c, boolean isAutoRequery) {
        super(activity, c, isAutoRequery);

        mActivity = activity;
        mParent = parent;
        // Preview images are cached under the "thumbs" cache directory, which is passed to each
        // download.
        mCacheDir = ImageCacheManager.getCacheDir(activity, "thumbs");
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the same layout, inflated without a parent; bindView fills it.
        return mInflater.inflate(R.layout.grid_alert_brochure_item, null, false);
    }

    /**
     * Gives the validity label the brochure item selector background and light blue text;
     * setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable.
     */
    private void setValidityStyle(TextView validiy) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        Drawable d = mActivity.getResources().getDrawable(R.drawable.brochure_item_background_selector);
        if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            validiy.setBackground(d);
        } else {
            validiy.setBackgroundDrawable(d);
        }

        validiy.setTextColor(mActivity.getResources().getColor(R.color.galrobex_light_blue));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Views are looked up afresh on each bind; no holder is kept in the view's tag.
        final ViewHolder viewHolder = getViewHolderForView(view);

        LinearLayout alertContainerLayout = (LinearLayout) view.findViewById(R.id.grid_alert_container);
        // The alert container is hidden on every bind.
        alertContainerLayout.setVisibility(View.INVISIBLE);

        final String status = cursor.getString(
                cursor.getColumnIndex("status"));
        final ImageView overlayImageview = viewHolder.imageOverlay;

        // The overlay is shown for rows whose status is UNREAD, and any other status hides it with
        // GONE so it takes no space.
        if(overlayImageview != null) {
            if(status.equals("UNREAD")) {
                overlayImageview.setVisibility(ImageView.VISIBLE);
            } else {
                viewHolder.imageOverlay.setVisibility(ImageView.GONE);
            }
        }

        String distance = cursor.getString(cursor.getColumnIndex("distance"));
        String brochurePreview = cursor.getString(cursor.getColumnIndex("largePreview"));
        String retailerName = cursor.getString(cursor.getColumnIndex("retailerName"));
        // Defaults to now, so a null or unparseable validUntil yields a span that ends at the
        // current time.
        Date validUntil = new Date();

        double storeLat = cursor.getDouble(cursor.getColumnIndex("brochureLat"));
        double  storeLng = cursor.getDouble(cursor.getColumnIndex("brochureLng"));
        final LatLng storeLatLng = new LatLng(storeLat, storeLng);

        final int storeId = cursor.getInt(cursor.getColumnIndex("brochureStoreId"));


        try {
            String date = cursor.getString(cursor.getColumnIndex("validUntil"));
            if(date != null) {
                validUntil = Helper.getNewDateFormat(3).parse(date);
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // validFrom likewise stays at the current time when reading or parsing it throws
        // ParseException or NullPointerException.
        Date validFrom = new Date();
        try {
            String date = cursor.getString(cursor.getColumnIndex("validFrom"));
            validFrom = Helper.getNewDateFormat(3).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The text, click listener, validity and image are set only when the layout has a title
        // view and the row has a retailer name; otherwise the cell keeps whatever it showed
        // before.
        if (viewHolder.title != null && retailerName != null) {
            viewHolder.title.setText(retailerName);
            viewHolder.distance.setText(distance);
            viewHolder.distanceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // storeLatLng and storeId are captured for each bind, so each cell's listener
                    // opens the map for its own row.
                    if (mParent != null) {
                        mParent.showMapFragment(storeLatLng, storeId);
                    }
                }
            });
            viewHolder.validity.setText(
                    Helper.getDaysValidSpan(validFrom.getTime(), validUntil.getTime(),
                            view.getResources())
            );
            setValidityStyle(viewHolder.validity);
            if (brochurePreview != null) {
                mImageDownloader.download(brochurePreview, viewHolder.image, mCacheDir);
            }
        }

        // Must run before updateImageRatio, which reads the width fields that this call sets.
        setBrochureContainerWidthForView(view);

		/* apply the ratio to the image view */
        final float previewImageRatio = cursor.getFloat(cursor.getColumnIndex("largePreviewImageRatio"));

        updateImageRatio(viewHolder.image, previewImageRatio);
    }

    /**
     * The container's measured width is 0 before the first layout pass, so it cannot always be
     * read from the view. A positive width is kept for the current orientation and committed to
     * preferences. Otherwise the field is loaded from preferences, falling back to the detail
     * width reported by SimpleBrochuresGridAdapter.
     */
    private void setBrochureContainerWidthForView(View view) {
        View brochureContainer = view.findViewById(R.id.brochure_container);
        float brochureContainerWidth = brochureContainer.getMeasuredWidth();
        boolean isLandscape = isLandscapeScreen();
        SharedPreferences sharedPrefs = mActivity.getSharedPreferences(ALERT_CONTAINER_WIDTH_KEY, Context.MODE_PRIVATE);

        if (brochureContainerWidth > 0) {
            if (isLandscape) {
                mBrochureContainerWidthLandscape = brochureContainerWidth;
                sharedPrefs.edit()
                        .putInt(ALERT_CONTAINER_WIDTH_LANDSCAPE_KEY, (int) mBrochureContainerWidthLandscape)
                        .commit();
            } else {
                mBrochureContainerWidthPortrait = brochureContainerWidth;
                sharedPrefs.edit()
                        .putInt(ALERT_CONTAINER_WIDTH_PORTRAIT_KEY, (int) mBrochureContainerWidthPortrait)
                        .commit();
            }
        } else {

            int brochuresGridWidth = SimpleBrochuresGridAdapter.getBrochureDetailWidth();

            if (isLandscape) {
                if (isLargeScreen()) {
                    final float MULTIPLIER = 1.f;
                    brochuresGridWidth = (int) (brochuresGridWidth * MULTIPLIER);
                }
                mBrochureContainerWidthLandscape = sharedPrefs
                        .getInt(ALERT_CONTAINER_WIDTH_LANDSCAPE_KEY, brochuresGridWidth);
            } else {
                mBrochureContainerWidthPortrait = sharedPrefs
                        .getInt(ALERT_CONTAINER_WIDTH_PORTRAIT_KEY, brochuresGridWidth);
            }
        }
    }


    private ViewHolder getViewHolderForView(View view) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.image = (ImageView) view.findViewById(R.id.image);
        viewHolder.imageOverlay = (ImageView) view.findViewById(R.id.image_overlay);
        viewHolder.validity = (TextView) view.findViewById(R.id.validity);
        viewHolder.distance = (TextView) view.findViewById(R.id.distance);
        viewHolder.distanceContainer = view.findViewById(R.id.distanceLayout);

        return viewHolder;
    }

    public static class ViewHolder {
        TextView title;
        ImageView image;
        ImageView imageOverlay;
        TextView distance;
        TextView validity;
        View distanceContainer;
    }

    private boolean isLandscapeScreen() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Masks the size bits of screenLayout; 3 is SCREENLAYOUT_SIZE_LARGE, so both large and xlarge
     * screens count.
     */
    private boolean isLargeScreen() {
        int screenSize = mActivity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= 3;
    }

    /**
     * Sets the image height to the ratio times the container width for the current orientation,
     * rounded; for example, ratio 1.4 and width 300 give 420 pixels. With no known width (0) the
     * layout params are left unchanged.
     */
    private void updateImageRatio(ImageView image, float ratio) {

        boolean isLandscape = isLandscapeScreen();
        float containerWidth = isLandscape ? mBrochureContainerWidthLandscape : mBrochureContainerWidthPortrait;
        if (containerWidth > 0) {

            android.view.ViewGroup.LayoutParams lp = image.getLayoutParams();
            lp.height = Math.round(ratio * containerWidth);
            image.setLayoutParams(lp);

        }
    }
}
