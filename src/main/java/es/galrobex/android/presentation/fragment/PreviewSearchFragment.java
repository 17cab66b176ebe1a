/*
 * Shows a horizontal Gallery of preview images, each labelled with a retailer name, and highlights
 * the item at currentPosition while dimming the rest. newInstance packs the URLs, names and start
 * index into arguments, and onCreate reads them back before onCreateView wires the adapter and
 * listeners. Selecting an item updates currentPosition and schedules a debounced refresh; that
 * refresh rebinds the visible cells and tells previewListener when the selection has moved from
 * the first position recorded. Each cell loads its bitmap through Picasso into a Target held in
 * mTargetList until the load completes, then resizes itself from the bitmap's proportions.
 */
package es.galrobex.android.presentation.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.viewer.ViewerActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity;

import java.util.HashMap;
import java.util.Map;

public class PreviewSearchFragment extends PreviewFragment {

    /**
     * Bundle key for the retailer name array. The URL and position keys are literals in
     * newInstance and onCreate, so each pair of strings must match.
     */
    private static final String EXTRA_RETAILER_NAMES = "retailerNames";
    private ImageAdapter mGalleryAdapter;
    /**
     * Strong references to in-flight Picasso targets, keyed by adapter position. Picasso keeps
     * only a weak reference to a Target, so without this entry a pending load could be collected
     * before onBitmapLoaded runs.
     */
    private Map<Integer, Target> mTargetList = new HashMap<>();
    private final Handler mHandler = new Handler();
    private String[] mRetailerNames;

    /**
     * Debounced refresh that rebinds all cells so the dimming follows currentPosition. The first
     * run only records initialPosition. Later runs call onPreviewChanged whenever currentPosition
     * differs from that recorded value, so returning to the starting item stays silent.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mGalleryAdapter != null) {
                mGalleryAdapter.notifyDataSetChanged();
                if (initialPosition == null) {
                    initialPosition = currentPosition;
                } else {
                    if (initialPosition != currentPosition) {
                        previewListener.onPreviewChanged();
                    }
                }
            }
        }
    };

    /**
     * retailerNames needs at least as many entries as urls, because getView indexes both arrays
     * with the same position.
     */
    public static PreviewSearchFragment newInstance(int initialPosition, String[] urls, String[] retailerNames) {
        PreviewSearchFragment f = new PreviewSearchFragment();

        Bundle args = new Bundle();
        args.putStringArray("urls", urls);
        args.putStringArray(EXTRA_RETAILER_NAMES, retailerNames);
        args.putInt("position", initialPosition);
        f.setArguments(args);

        return f;
    }

    /**
     * One cell per URL. Items and ids are simply the position, because cells are bound directly
     * from imageUrls and mRetailerNames by index.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * The Context.
         */
        private Context context;

        /**
         * Instantiates a new Image adapter.
         *
         * @param c the context
         */
        public ImageAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // A null URL array gives an empty gallery instead of a failure.
            if (imageUrls != null) {
                return imageUrls.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewSearchHolder viewHolder;

            // New cells inflate the layout and cache their child views in a holder. Recycled cells
            // reuse the holder stored as their tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.item_preview_search_gallery, parent, false);

                viewHolder = new ViewSearchHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imagePreview);
                viewHolder.progressView = (ProgressBar) convertView.findViewById(R.id.previewProgress);
                viewHolder.retailerView = (TextView) convertView.findViewById(R.id.previewRetailerName);
                viewHolder.convertView = convertView;

                if (viewHolder.progressView != null) {
                    // Tints the loading spinner with the loading colour; SRC_ATOP keeps the
                    // spinner's shape and replaces only its colour.
                    viewHolder.progressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.loading), PorterDuff.Mode.SRC_ATOP);
                }

            } else {
                viewHolder = (ViewSearchHolder) convertView.getTag();
            }

            final ViewSearchHolder cached = viewHolder;
            // The tag is set on both paths, so the holder is still reachable the next time this
            // view is recycled.
            convertView.setTag(cached);

            if (getActivity() != null){
                final Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);

                // Cell height is 30% of the screen height, e.g. 576 px on a 1920 px tall display.
                // The cell is first sized with width 0 and resized once the bitmap's proportions
                // are known.
                final float conviewHeight = size.y * 0.3f;

                cached.retailerView.setText(getRetailerNames(PreviewSearchFragment.this)[position]);
                resizeConvertView(cached, conviewHeight, 0);

                if (position < imageUrls.length && cached.imageView != null) {

                    // Non-selected cells are dimmed immediately. The selected cell gets full
                    // opacity and the highlight colours only when onBitmapLoaded calls
                    // animateSelectionForFragment.
                    if (!(position == currentPosition)) {
                        //Final alpha if not currentPosition
                        cached.imageView.setAlpha(0.3f);
                        cached.retailerView.setAlpha(0.6f);
                        cached.retailerView.setTextColor(getResources().getColor(R.color.text_primary));
                        cached.retailerView.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            cached.progressView.setVisibility(View.GONE);
                            cached.imageView.setContentDescription("Loaded");
                            animateSelectionForFragment(PreviewSearchFragment.this, position, cached.imageView, cached.retailerView);
                            cached.imageView.setImageBitmap(bitmap);

                            int imagenWidth = size.x;
                            // The *100 and /100 cancel out, so realImageWidth is the bitmap width
                            // scaled to the cell height. With a 576 px cell, an 800x1200 bitmap
                            // gives 57600/1200 = 48, then 800*48/100 = 384 px.
                            float scaleFactor = (conviewHeight * 100) / bitmap.getHeight();

                            float realImageWidth = (bitmap.getWidth() * scaleFactor) / 100;

                            // Width is capped at half the screen width using integer division
                            // (1080 gives 540), so a 1600x1000 bitmap's 921.6 px becomes 540.
                            float referenceSize = imagenWidth / 2;

                            if (realImageWidth > referenceSize) {
                                realImageWidth = referenceSize;
                            }

                            resizeConvertView(cached, conviewHeight, realImageWidth);

                            // The entry is removed only if it still points to this target, because
                            // a recycled cell may have stored a newer target under the same
                            // position.
                            if (!getTargetList(PreviewSearchFragment.this).isEmpty() && getTargetList(PreviewSearchFragment.this).get(position) == this) {
                                getTargetList(PreviewSearchFragment.this).remove(position);
                            }

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    // The entry is stored before into(), so a synchronous delivery from Picasso's
                    // memory cache can still find and remove it in onBitmapLoaded.
                    getTargetList(PreviewSearchFragment.this).put(position, target);
                    Picasso.get().load(imageUrls[position]).into(target);

                }

            }

            return convertView;
        }


        public class ViewSearchHolder extends PreviewFragment.ViewHolder {
            public TextView retailerView;
        }
    }

    /**
     * Animate selection for fragment.
     *
     * @param position  the position
     * @param imageView the image view
     */
    private void animateSelectionAt(final int position, final ImageView imageView, final TextView textView) {
        // Fragment.getResources needs an attached context, so nothing changes while the fragment
        // is detached.
        if (getActivity() != null && getResources() != null) {
            final Resources resources = getResources();
            // The selected cell plays the two fade_out_preview animations, gets full opacity and
            // shows a white label on the primary colour. Other cells get the same dim values
            // getView applies.
            if (position == currentPosition) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_out_preview);
                Animation fadeOutAnimationRetailerName = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_out_preview_retailer);
                // Start animation
                imageView.startAnimation(fadeOutAnimation);
                imageView.setAlpha(1f);
                textView.setAlpha(1f);
                textView.startAnimation(fadeOutAnimationRetailerName);
                textView.setTextColor(resources.getColor(R.color.white));
                textView.setBackgroundColor(resources.getColor(R.color.primary));

            } else {
                imageView.setAlpha(0.3f);
                textView.setAlpha(0.6f);
                textView.setTextColor(resources.getColor(R.color.text_primary));
                textView.setBackgroundColor(resources.getColor(R.color.white));
            }
        }

    }

    /**
     * Removing any pending run before posting means a burst of selections within 200 ms produces a
     * single refresh, 200 ms after the last one.
     */
    private void notifyDataChangeDelayed() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 200);
        }
    }

    /**
     * This and the following static methods pass through to private members, taking an explicit
     * fragment reference; the adapter and its targets call them with PreviewSearchFragment.this.
     */
    public static void delayDataChangeNotification(PreviewSearchFragment previewSearchFragment) {
        previewSearchFragment.notifyDataChangeDelayed();
    }

    public static void animateSelectionForFragment(PreviewSearchFragment previewSearchFragment, int position, ImageView imageView,TextView retailerNameView) {
        previewSearchFragment.animateSelectionAt(position, imageView, retailerNameView);
    }

    /**
     * Returns the raw map type, so callers read keys and values without generic checks.
     */
    public static Map getTargetList(PreviewSearchFragment previewSearchFragment) {
        return previewSearchFragment.mTargetList;
    }

    public static ImageAdapter getGalleryAdapter(PreviewSearchFragment previewSearchFragment) {
        return previewSearchFragment.mGalleryAdapter;
    }

    public static String[] getRetailerNames(PreviewSearchFragment previewSearchFragment) {
        return previewSearchFragment.mRetailerNames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a null check, so the fragment must be created
        // through newInstance.
        imageUrls = getArguments().getStringArray("urls");
        mRetailerNames = getArguments().getStringArray(EXTRA_RETAILER_NAMES);
        currentPosition = getArguments().getInt("position");
        // Makes the root view visible on a global layout pass; onDestroyView detaches this
        // listener from sliderLayout's observer.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View rootView = getView();
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sliderLayout = (LinearLayout) inflater.inflate(R.layout.fragment_preview_search_gallery, container, false);

        gallery = (Gallery) sliderLayout.findViewById(R.id.gallery);

        mGalleryAdapter = new ImageAdapter(getActivity());

        gallery.setAdapter(mGalleryAdapter);

	    // onItemSelected fires during a fling, so currentPosition tracks the item under the centre
	    // continuously. The 200 ms debounce keeps those rapid calls from refreshing on every step.
	    gallery.setCallbackDuringFling(true);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int position, long id) {
                currentPosition = position;
                delayDataChangeNotification(PreviewSearchFragment.this);
            }

            public void onNothingSelected(AdapterView parent) {

            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When hosted by the retailer search viewer, the tapped position is passed through
                // unchanged even in double-page mode.
                final boolean isSearchRetailer = getActivity() instanceof ViewerSearchRetailerActivity;

                if (previewListener != null) {
                    // Maps gallery positions to spread indices: 0 stays 0, then each following
                    // pair shares one index. For example, 1 and 2 give 1, and 3 and 4 give 2
                    // (3/2+1 = 2; 4/2+1-1 = 2).
                    if (ViewerActivity.getDoublePage() && !isSearchRetailer) {
                        boolean isOdd = position % 2 == 0;
                        int newPosition = position / 2 + 1;
                        if (isOdd) {
                            newPosition -= 1;
                        }
                        previewListener.onPreviewClicked(newPosition);
                    } else {
                        previewListener.onPreviewClicked(position);
                    }
                }
            }
        });
        // Jumps to the starting item without a scroll animation.
        gallery.setSelection(currentPosition, false);

        return sliderLayout;
    }

    @Override
    public void onDestroyView() {
        // Clearing mTargetList drops the strong references held for pending loads, and removing
        // the callback keeps a queued refresh from running after the view is gone.
        super.onDestroyView();
        sliderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        mTargetList.clear();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
}
