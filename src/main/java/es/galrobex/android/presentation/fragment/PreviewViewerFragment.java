/*
 * Shows a horizontal Gallery of page previews with a SeekBar and current/total page labels,
 * highlighting the item at currentPosition and dimming the rest. newInstance supplies the URLs and
 * start index, and onCreateView wires the adapter, the seek bar and the listeners. Gallery
 * selection and seek bar progress update each other through currentPosition, and every progress
 * change schedules a debounced refresh. That refresh rebinds the cells and tells previewListener
 * once the position differs from the first one recorded. Cells load bitmaps through Picasso into
 * targets held in mTargetList, and a tap reports a page, or a double-page spread index, to
 * previewListener.
 */
package es.galrobex.android.presentation.fragment;

import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.presentation.ui.viewer.ViewerActivity;

import java.util.HashMap;
import java.util.Map;

public class PreviewViewerFragment extends PreviewFragment {

    private ImageAdapter mGalleryAdapter;
    /**
     * True between onAttach and onDetach.
     */
    private boolean mIsAttached = false;
    /**
     * Keeps a strong reference to each pending Picasso target by position, because Picasso only
     * weakly references a Target while it loads.
     */
    private Map<Integer, Target> mTargetList = new HashMap<>();
    /**
     * Posts and cancels mUpdateTimeTask on the thread that created the fragment.
     */
    private final Handler mHandler = new Handler();

    /**
     * The first run stores currentPosition as initialPosition, and that value is never updated
     * afterwards. Each later run rebinds the cells and calls onPreviewChanged if the position now
     * differs from that first value.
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
     * Cells are bound straight from imageUrls by index, so the item and id are just the position.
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
            PreviewFragment.ViewHolder viewHolder;

            // Inflates and caches child views for new cells; a recycled cell brings its holder
            // back through getTag.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.item_preview_gallery, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imagePreview);
                viewHolder.progressView = (ProgressBar) convertView.findViewById(R.id.previewProgress);
                viewHolder.convertView = convertView;

                if (viewHolder.progressView != null) {
                    viewHolder.progressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.loading), PorterDuff.Mode.SRC_ATOP);
                }

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder cached = viewHolder;
            // The tag is reset on both paths, so the holder stays with the view through later
            // recycling.
            convertView.setTag(cached);

            if (getActivity() != null) {
                final Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);

                // Cells are 30% of the screen height tall and start at width 0 until the bitmap's
                // aspect is known.
                final float conviewHeight = size.y * 0.3f;
                resizeConvertView(cached, conviewHeight, 0);

                if (position < imageUrls.length && cached.imageView != null) {

                    // The else branch restores full opacity, so a recycled view that was dimmed
                    // for another position does not stay dim once it becomes the selected one.
                    if (!(position == currentPosition)) {
                        //Final alpha if not currentPosition
                        cached.imageView.setAlpha(0.3f);
                    } else {
                        cached.imageView.setAlpha(1f);
                    }

                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            cached.progressView.setVisibility(View.GONE);
                            cached.imageView.setContentDescription("Loaded");
                            animateAlphaForFragment(PreviewViewerFragment.this, position, cached.imageView);
                            cached.imageView.setImageBitmap(bitmap);

                            int imagenWidth = size.x;
                            // Equivalent to width * cellHeight / bitmapHeight. With a 576 px cell
                            // and a 600x900 bitmap: 57600/900 = 64, and 600*64/100 = 384 px.
                            float scaleFactor = (conviewHeight * 100) / bitmap.getHeight();

                            float realImageWidth = (bitmap.getWidth() * scaleFactor) / 100;

                            // Half the screen width, truncated by integer division. A 2000x1000
                            // bitmap's 1152 px is capped to 540 on a 1080 px wide screen.
                            float referenceSize = imagenWidth / 2;

                            if (realImageWidth > referenceSize) {
                                realImageWidth = referenceSize;
                            }

                            resizeConvertView(cached, conviewHeight, realImageWidth);

                            // Another binding may have replaced the entry at this position, so
                            // only this target's own entry is removed.
                            if (!getTargetList(PreviewViewerFragment.this).isEmpty() && getTargetList(PreviewViewerFragment.this).get(position) == this) {
                                getTargetList(PreviewViewerFragment.this).remove(position);
                            }

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };

                    // The entry is registered before into() so that a result delivered
                    // synchronously from cache can remove it again.
                    getTargetList(PreviewViewerFragment.this).put(position, target);

                    Picasso.get().load(imageUrls[position]).into(target);

                }

            }

            return convertView;
        }


    }

    /**
     * The Total page text.
     */
    public TextView totalPageText;
    /**
     * The Current page text.
     */
    public TextView currentPageText;

    /**
     * The Seek bar.
     */
    public SeekBar seekBar;

    /**
     * Animate alpha for fragment.
     *
     * @param position  the position
     * @param imageView the image view
     */
    private void animateAlphaForImageViewAt(final int position, final ImageView imageView) {
        // The selected image plays fade_out_preview. When the animation ends, the seek bar is
        // moved to currentPosition if the two differ.
        if (position == currentPosition) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_out_preview);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (seekBar != null && seekBar.getProgress() != currentPosition) {
                        seekBar.setProgress(currentPosition);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Start animation
            imageView.startAnimation(fadeOutAnimation);

        } else {
            imageView.setAlpha(0.3f);
        }

    }

    /**
     * Each call cancels the queued refresh and posts a new one, so only the last of several
     * selections within 200 ms triggers a refresh.
     */
    private void notifyDataChangeDelayed() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 200);
        }
    }

    public static void delayDataChangeNotification(PreviewViewerFragment previewViewerFragment) {
        previewViewerFragment.notifyDataChangeDelayed();
    }

    public static void animateAlphaForFragment(PreviewViewerFragment previewViewerFragment, int position, ImageView imageView) {
        previewViewerFragment.animateAlphaForImageViewAt(position, imageView);
    }

    public static Map getTargetList(PreviewViewerFragment previewViewerFragment) {
        return previewViewerFragment.mTargetList;
    }

    public static ImageAdapter getGalleryAdapter(PreviewViewerFragment previewViewerFragment) {
        return previewViewerFragment.mGalleryAdapter;
    }

    /**
     * The varargs parameter accepts URLs one by one or as an array; onCreate reads both arguments
     * back under the same keys.
     */
    public static PreviewViewerFragment newInstance(int initialPosition, String... urls) {
        PreviewViewerFragment f = new PreviewViewerFragment();

        Bundle args = new Bundle();
        args.putStringArray("urls", urls);
        args.putInt("position", initialPosition);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        mIsAttached = true;
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = getArguments().getStringArray("urls");
        // Arguments are read without a null check, so the fragment must come from newInstance.
        currentPosition = getArguments().getInt("position");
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
        sliderLayout = (LinearLayout) inflater.inflate(R.layout.fragment_preview_gallery, container, false);

        gallery = (Gallery) sliderLayout.findViewById(R.id.gallery);

        mGalleryAdapter = new ImageAdapter(getActivity());

        gallery.setAdapter(mGalleryAdapter);

        totalPageText = (TextView) sliderLayout.findViewById(R.id.gallery_seekbar_text);
        // The total is imageUrls.length, so the URL array must be present when the view is
        // created.
        totalPageText.setText(String.valueOf(imageUrls.length));

        currentPageText = (TextView) sliderLayout.findViewById(R.id.gallery_seekbar_current_text);
        // Page labels are 1-based: position 0 is shown as 1.
        currentPageText.setText(Integer.toString((currentPosition + 1)));

        seekBar = (SeekBar) sliderLayout.findViewById(R.id.gallery_seekbar);
        if (seekBar != null) {
            // Max is length-1, so progress values 0..length-1 match gallery positions; a single
            // URL gives max 0.
            seekBar.setMax(imageUrls.length - 1);
            seekBar.setProgress(currentPosition);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress calls made from code also arrive here. Gallery moves that change
                    // the seek bar therefore schedule the debounced refresh through this listener
                    // too.
                    currentPosition = progress;
                    delayDataChangeNotification(PreviewViewerFragment.this);
                    // The inequality checks here and in onItemSelected stop the seek bar and the
                    // gallery from triggering each other back and forth.
                    if (gallery.getSelectedItemPosition() != currentPosition) {
                        gallery.setSelection(currentPosition, false);
                        currentPageText.setText(Integer.toString((currentPosition + 1)));
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

	    // Lets onItemSelected report positions while a fling is still in progress, so the seek bar
	    // follows the gallery during scrolling.
	    gallery.setCallbackDuringFling(true);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int position, long id) {
                currentPosition = position;

                if (seekBar.getProgress() != currentPosition) {
                    seekBar.setProgress(currentPosition);
                    currentPageText.setText(Integer.toString((currentPosition + 1)));
                }
            }

            public void onNothingSelected(AdapterView parent) {
                // Ignore
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap on a preview records a viewer analytics event before reporting the
                // page.
                GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("viewer", "SNAPSHOT");
                event.track();
                if (previewListener != null) {
                    // In double-page mode, position 0 maps to 0 and each following pair maps to
                    // one spread. For example, 5 gives 5/2+1 = 3, and 6 gives 6/2+1-1 = 3.
                    if (ViewerActivity.getDoublePage()) {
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
        // Selects the starting item without a scroll animation, matching the initial seek bar
        // progress.
        gallery.setSelection(currentPosition, false);

        return sliderLayout;
    }

    @Override
    public void onDestroyView() {
        // Dropping the stored targets releases pending loads, and cancelling the callback stops a
        // queued refresh after the view is destroyed.
        super.onDestroyView();
        sliderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        mTargetList.clear();
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    @Override
    public void onDetach() {
        mIsAttached = false;
        super.onDetach();
    }
}
