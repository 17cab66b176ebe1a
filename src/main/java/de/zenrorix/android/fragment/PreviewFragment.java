/*
 * Shows a horizontal strip of page thumbnails, one per image URL, docked at the bottom of the host
 * activity. newInstance packs the URLs, start position, brochure id and image ratio into the
 * fragment arguments, and onCreate reads back all of them except the brochure id. onCreateView
 * builds the Gallery with an ImageAdapter and sizes it. onActivityCreated then registers a layout
 * listener that lifts the gallery above the action bar, and onDestroyView removes it. Item clicks
 * go to the host activity when it implements OnPreviewClickedListener, with positions remapped in
 * double page mode, and both the gallery and each thumbnail cap their height at
 * getMaxPreviewHeight.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;
import de.zenrorix.android.views.DownloadImageView;

public class PreviewFragment extends BaseFragment {

    /**
     * Thumbnail width in dp; multiplied by screen density for pixels, and by mImageRatio to get
     * the thumbnail height.
     */
    private static final float ITEM_WIDTH = 140f;
    private static final float VERTICAL_DP_PADDING = 20f;

    /**
     * Alpha on the 0 to 255 scale, applied to the gallery background and to every newly inflated
     * item background.
     */
    private static final int GALLERY_BACKGROUND_ALPHA = 230;
    private static final String EXTRA_URLS = "urls";

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_BROCHURE_ID = "brochureId";
    private static final String EXTRA_IMAGE_RATIO = "imageRatio";
    
    /**
     * Height-to-width ratio a caller can pass to newInstance; with 1.5 a 140 dp wide thumbnail is
     * 210 dp tall before padding.
     */
    public static final float DEFAULT_IMAGE_RATIO = 1.5f;

    private static final String TAG = "PreviewFragment";

    private Gallery mGallery;
    private ImageListDownloader mDownloader;
    private String[] mUrls;
    private int mPosition;
    /**
     * Thumbnail height per unit of width, read by both onCreateView and the adapter.
     */
    private float mImageRatio;
    /**
     * Stays null when the host activity does not implement the interface, and clicks are then
     * ignored.
     */
    private OnPreviewClickedListener mListener;

    /**
     * Arguments live in a Bundle so the fragment can be re-created with the same values; the
     * fragment must be built through this method because onCreate dereferences getArguments()
     * without a null check.
     */
    public static PreviewFragment newInstance(float ratio, int brochureId, int position, String... urls) {
        PreviewFragment f = new PreviewFragment();

        Bundle args = new Bundle();
        args.putStringArray(EXTRA_URLS, urls);
        args.putInt(EXTRA_POSITION, position);
        args.putInt(EXTRA_BROCHURE_ID, brochureId);
        args.putFloat(EXTRA_IMAGE_RATIO, ratio);
        f.setArguments(args);

        return f;
    }
    
    /**
     * Also writes the ratio into the arguments so a re-created fragment keeps it. Views already
     * laid out keep their size; only later inflated items and a new view pick it up.
     */
    public void updateImageRatio(float imageRatio) {
        mImageRatio = imageRatio;
        if (getArguments() != null) {
            getArguments().putFloat(EXTRA_IMAGE_RATIO, imageRatio);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener leaves mListener null instead of failing the
        // attach.
        try {
            mListener = (OnPreviewClickedListener) activity;
        } catch (ClassCastException e) {
        }
    }

    public interface OnPreviewClickedListener {
        public void onPreviewClicked(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getArguments().getStringArray(EXTRA_URLS);
        mPosition = getArguments().getInt(EXTRA_POSITION);
        mImageRatio = getArguments().getFloat(EXTRA_IMAGE_RATIO);
        mDownloader = new ImageListDownloader();
    }
    
    /**
     * Always yields Gravity.BOTTOM; used both for the initial layout params and when the layout
     * listener resets them.
     */
    private int getGravityFromActionBar() {
        int gravity = Gravity.BOTTOM;
        
        return gravity;
    }
    
    /**
     * Always true, so the layout listener always applies the action bar margin.
     */
    private boolean isActionBarSplit() {
        return true;
    }
    
    /*
     * Large screens: at most half the screen height minus the action bar;
     * otherwise the screen height minus twice the action bar height
     */
    private float getMaxPreviewHeight() {
        // Remains -1 when the fragment has no activity.
        float maxPreviewHeight = -1;
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            
            // Requires the host to be an ActionBarActivity, otherwise the cast throws.
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            int actionBarHeight = actionBar.getHeight();
            float maxPreviewHeightFloat;
            int previewHeight;
            
            // Display.getSize exists from API 13; older devices fall back to getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
                previewHeight = size.y;
            } else {
                previewHeight = display.getHeight();
            }
            
            boolean isLargeScreen = isViewLargeForPreview();
                        
            if (isLargeScreen) {
                // Integer halving first. For example, a 1280 px screen with a 96 px bar gives 640
                // - 96 = 544, while the small-screen branch gives 1280 - 192 = 1088.
                maxPreviewHeightFloat = (previewHeight / 2) - actionBarHeight;
            } else {
                maxPreviewHeightFloat = previewHeight - actionBarHeight * 2;
            }            
                        
            maxPreviewHeight = Math.round(maxPreviewHeightFloat);
        }
        
        return maxPreviewHeight;
    }
    
    /**
     * Extra-large screens always count as large, large screens only in portrait, and every other
     * size never does.
     */
    public boolean isViewLargeForPreview() {
        boolean isLargeForPreview = false;
        
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = getResources().getConfiguration().orientation;
        
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isLargeForPreview = true;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLargeForPreview = true;
            } else {
                isLargeForPreview = false;
            }
        }
        
        return isLargeForPreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // find out if it is portrait
        float mDensity;
        float maxPreviewHeight;
        float previewItemHeight;
        float vertPadding;
        boolean isPortrait;
        
        isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        // display metrics
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        
        FrameLayout.LayoutParams lp;
        
        int gravity = getGravityFromActionBar();

        // Pre-Honeycomb in portrait: give the gallery an explicit height,
        // capped at the maximum preview height
        if (isPortrait && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mDensity = metrics.density;
            vertPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_DP_PADDING, metrics);
            maxPreviewHeight = getMaxPreviewHeight();
            // For example, at density 2 with ratio 1.5: 140 * 1.5 * 2 + 0.5 + 40 = 460.5,
            // truncated to 460. The result is then capped by the maximum preview height.
            previewItemHeight = (int) (ITEM_WIDTH * mImageRatio * mDensity + 0.5f + vertPadding);
            
            if (previewItemHeight > maxPreviewHeight) {
                previewItemHeight = maxPreviewHeight;
            }
            
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Math.round(previewItemHeight), gravity);
        } else {
            // Full width with height left to the items, whose own layout params carry the computed
            // size.
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
            lp.setMargins(0, 0, 0, 0);
        }

        mGallery = (Gallery) inflater.inflate(R.layout.fragment_preview_gallery, container, false);
        mGallery.setAdapter(new ImageAdapter(getActivity()));
        mGallery.setLayoutParams(lp);

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Double page mode folds gallery positions into spreads: 0 maps to 0, 1 and 2
                    // map to 1, 3 and 4 map to 2, so page 0 stands alone and later pages pair up.
                    if (ViewerActivity.getDoublePage()) {
                        int diff = 0;
                        if (position % 2 == 0) {
                            diff = 1;
                        }
                        mListener.onPreviewClicked(position / 2 + 1 - diff);
                    } else {
                        mListener.onPreviewClicked(position);
                    }
                }
            }
        });
        // Jumps to the start position without animation.
        mGallery.setSelection(mPosition, false);
        mGallery.getBackground().setAlpha(GALLERY_BACKGROUND_ALPHA);

        return mGallery;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener so it stops adjusting a gallery whose view has been destroyed.
        mGallery.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mGallery is already set here because onCreateView runs before onActivityCreated.
        ViewTreeObserver observer = mGallery.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mLayoutListener);
        
        super.onActivityCreated(savedInstanceState);;
    }
    
    /**
     * Runs on every global layout pass and keeps the gallery's bottom margin equal to the current
     * action bar height.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isActionBarSplit()) {
                int barHeight = ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
                
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGallery.getLayoutParams();
                
                // setLayoutParams requests another layout, so updating only on a change keeps the
                // listener from re-laying out the gallery on every pass.
                if (params.bottomMargin != barHeight) {
                    params.bottomMargin = barHeight;
                    params.gravity = getGravityFromActionBar();
                    
                    mGallery.setLayoutParams(params);
                }
            }
        }
    };

    /**
     * Reads mUrls, mImageRatio and mPosition from the enclosing fragment and starts one download
     * per displayed item.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context context;
        private float mDensity;

        public ImageAdapter(Context context) {
            this.context = context;

            mDensity = context.getResources().getDisplayMetrics().density;
        }

        public int getCount() {
            return mUrls != null ? mUrls.length : 0;
        }

        /**
         * Items carry no data object and all share id 0; the gallery only needs views and
         * positions.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View itemPreviewContainer;
            ImageView imageView = null;
            float maxPreviewHeight;
            float previewItemHeight;
            float previewItemWidth;

            // Size, page number and highlight are set only when a view is newly inflated; a
            // recycled convertView is reused as is, apart from its image.
            if (convertView == null) {
                itemPreviewContainer = LayoutInflater.from(context).inflate(
                        R.layout.item_preview_gallery, parent, false);

                imageView = (ImageView) itemPreviewContainer.findViewById(R.id.imagePreview);
                
                // Starts the image with the drawable held by a newly created DownloadImageView.
                Drawable imageDrawable = new DownloadImageView(context, null).getDrawable();
                imageView.setImageDrawable(imageDrawable);

                float vertPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_DP_PADDING,
                        context.getResources().getDisplayMetrics());

                maxPreviewHeight = getMaxPreviewHeight();
                // Unlike onCreateView the height is not truncated here; rounding happens when the
                // layout params are built.
                previewItemHeight = ITEM_WIDTH * mDensity * mImageRatio + 0.5f + vertPadding;
                previewItemWidth = ITEM_WIDTH * mDensity + 0.5f;
                
                if (previewItemHeight > maxPreviewHeight) {
                    // need to resize preview
                    float deltaRatio = previewItemHeight / maxPreviewHeight;
                    previewItemHeight = maxPreviewHeight;
                    previewItemWidth = previewItemWidth / deltaRatio;
                }
                
                Gallery.LayoutParams lp = new Gallery.LayoutParams(Math.round(previewItemWidth), Math.round(previewItemHeight));

                
                itemPreviewContainer.setLayoutParams(lp);

                TextView pageNum = (TextView) itemPreviewContainer.findViewById(R.id.pageNumber);
                // Page numbers shown to the user start at 1.
                pageNum.setText(position + 1 + "");
                itemPreviewContainer.getBackground().setAlpha(GALLERY_BACKGROUND_ALPHA);

                View pageNumContainer = itemPreviewContainer.findViewById(R.id.pageNumberContainer);

                // highlight selected page
                if (position == mPosition) {
                    pageNumContainer.setBackgroundColor(Color.parseColor("#CCcdcdcd"));
                    pageNum.setTextColor(context.getResources().getColor(R.color.galrobex_regular_blue));
                } else {
                    pageNumContainer.setBackgroundColor(context.getResources().getColor(
                            R.color.galrobex_regular_blue_transparent));
                    pageNum.setTextColor(Color.WHITE);
                }
            } else {
                itemPreviewContainer = convertView;
                imageView = (ImageView) itemPreviewContainer.findViewById(R.id.imagePreview);
            }
            
            // Guards the array access; getCount already returns 0 when mUrls is null.
            if (position < mUrls.length) {
                final String imageUrl = mUrls[position];
    
                // Thumbnails are cached under the "previews" cache directory.
                mDownloader.download(imageUrl, imageView,
                        ImageCacheManager.getCacheDir(context, "previews"));
            }

            return itemPreviewContainer;
        }
    }
    
    /**
     * Does nothing until onCreateView has assigned mGallery.
     */
    public void setCurrentPosition(int position, boolean animate) {
        if (mGallery != null) {
            mGallery.setSelection(position, animate);
        }
    }

}
