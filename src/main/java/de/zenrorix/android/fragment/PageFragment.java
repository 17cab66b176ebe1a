/*
 * Shows one brochure page, or a pair of pages when the double-page flag is set, inside a
 * BoringPageView, with an overlay layer and a progress bar. The static factories store the page
 * data in the argument bundle, onCreate copies it into fields, and onCreateView wires the views,
 * starts the normal-resolution image download and, for real pages, the overlay download. The first
 * zoom-in after a resume resets the view; a later zoom-in starts one download of the zoom URLs.
 * Zoom and tap events go to the host activity through OnImageRequestListener, which onAttach
 * requires. setRetainInstance keeps the fields across configuration changes.
 */
package de.zenrorix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.tasks.ImageDownloaderTask;
import de.zenrorix.android.tasks.OverlayDownloaderTask;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.views.BoringPageView;
import de.zenrorix.android.views.OverlayLayoutView;

import java.util.concurrent.RejectedExecutionException;

/**
 * images are rendered here, it has a list of urls, one for the normal version and one for zoomed version
 *
 */
public class PageFragment extends Fragment implements BoringPageView.OnPageEventListener {
	
	private static final String BROCHURE_ID = "brochureId";
	private static final String PAGE = "page";
	private static final String ZOOM_URL = "zoomUrl";
	private static final String ZOOM_URL_DOUBLE = "zoomUrlDouble";
	private static final String NORMAL_URL = "normalUrl";
	private static final String NORMAL_URL_DOUBLE = "normalUrlDouble";
	private static final String MAX_WIDTH = "maxWidth";
	private static final String MAX_HEIGHT = "maxHeight";
	private static final String DOUBLE_PAGE = "doublePage";
	private static final String PAGE_COUNT = "pageCount";
	private static final String LOADING_INSTANCE = "loadingInstance";

    /**
     * Factory method to generate a new instance of the fragment for a brochure page.
     *
     * @return A new instance of PageFragment with the page arguments set
     */
	public static PageFragment newInstance(int brochureId, int pageNum, String[] normalUrls, String[] zoomUrls, int maxWidth, int maxHeight, int memoryClass, boolean isDoublePage, int pageCount) {
		// Both URL arrays must have at least one element, and at least two when isDoublePage is
		// true, since index 1 is read for the second page.
		final PageFragment f = new PageFragment();
		
		final Bundle args = new Bundle();
		args.putInt(BROCHURE_ID, brochureId);
		args.putInt(PAGE, pageNum);
		args.putString(NORMAL_URL, normalUrls[0]);
		args.putString(ZOOM_URL, zoomUrls[0]);
		args.putInt(MAX_WIDTH, maxWidth);
		args.putInt(MAX_HEIGHT, maxHeight);
		args.putBoolean(DOUBLE_PAGE, isDoublePage);
		args.putInt(PAGE_COUNT, pageCount);
		
		f.setArguments(args);

	    // These keys are added after setArguments, but they still take effect because the fragment
	    // holds the same Bundle object that is changed here.
	    if(isDoublePage) {
	    	args.putString(NORMAL_URL_DOUBLE, normalUrls[1]);
	    	args.putString(ZOOM_URL_DOUBLE, zoomUrls[1]);
		}
		
		return f;
	}
	
	/**
	 * Builds a placeholder page that carries only a single image URL and the size limits; onCreate
	 * treats it as page 1 with no brochure, zoom or overlay data.
	 */
	public static PageFragment newLoadingInstance(String dummyUrl, int maxWidth, int maxHeight) {
		final PageFragment f = new PageFragment();
		
		final Bundle args = new Bundle();
		args.putString(LOADING_INSTANCE, dummyUrl);
		args.putInt(MAX_WIDTH, maxWidth);
		args.putInt(MAX_HEIGHT, maxHeight);

		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Shared by every instance. -1 means no transition. onCreateView starts the slide animation
	 * when the value equals this fragment's page count, and onImageSet resets it to -1 unless it
	 * is exactly 1.
	 */
	public static int loadFromBrochureTransition = -1;
	
	private int mBrochureId;
	private int mPage;
	/**
	 * Index 0 holds the single or left page URL and index 1 the second page URL of a double page;
	 * the whole array is passed to the download task.
	 */
	private String[] mNormalUrls = new String[2];
	private String[] mZoomUrls = new String[2];
	private int mMaxWidth;
	private int mMaxHeight;
	private boolean mIsLoadingInstance = false;
	private boolean mZoomLoaded = false;
	/**
	 * Set by onResume so the first zoom-in after a resume resets the view instead of starting the
	 * zoom download.
	 */
	private boolean mNeedResetZoom = false;
	private boolean mDoublePage;
	private int mPageCount;
	private BoringPageView mPageView;
	private ProgressBar mProgressBar;
	private OverlayLayoutView mOverlayLayout;
	private ImageDownloaderTask mTask;
	private Bitmap mPreviewBitmap;
	/**
	 * Empty constructor, required as per Fragment docs
	 */
	public PageFragment() {}
	
	public static final String OVERLAY_LAYOUT_TAG = "overlayLayout";

	/*
	 * Zoom has been triggered as image was panned
	 */
	@Override
	public void onZoomStatusChanged(int pageNumber, boolean zoomedIn) {
		// The zoom download starts at most once per fragment; mZoomLoaded is set before loadImage,
		// and loadImage clears it again only if the executor rejects the task.
		if(zoomedIn && !mZoomLoaded) {
			if(mNeedResetZoom) {
				mNeedResetZoom = false;
				mPageView.reset();
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				
				mZoomLoaded = true;
				loadImage(mZoomUrls, mPageView);
			}
		}	
		
		// mRequestListener is assigned in onAttach, so this call expects the fragment to be
		// attached.
		mRequestListener.onZoomStatusChanged(pageNumber, zoomedIn);
	}

	/**
	 * Single tab has occurred for image
	 * It is then forwarded to the viewer activity for further actions
	 */
	@Override
	public void onSingleTab() {
		mRequestListener.onSingleTab();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mRequestListener = (OnImageRequestListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with a clearer message so a host activity that lacks the interface fails at
			// attach time, not later at the first event.
			throw new ClassCastException(activity.toString() + " must implement OnImageRequestListener");
		}
	}

	public void updatePageImage(String updatedUrl) {
		// A null URL is ignored. Only the first page URL is replaced, so on a double page index 1
		// keeps its old value.
		if(updatedUrl != null) {
			mNormalUrls[0] = updatedUrl;
			loadImage(mNormalUrls, mPageView);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setRetainInstance(true);

	    final Bundle args = getArguments();
	    if (args != null) {
	    	mMaxWidth = args.getInt(MAX_WIDTH);
	    	mMaxHeight = args.getInt(MAX_HEIGHT);
	    	
			// The presence of the loading key alone marks a placeholder; the brochure keys are not
			// read in that case.
			if(args.containsKey(LOADING_INSTANCE)) {
				mIsLoadingInstance = true;
				mNormalUrls[0] = args.getString(LOADING_INSTANCE);
				mPage = 1;
			}
			else {
				mBrochureId = args.getInt(BROCHURE_ID);
		    	mPage = args.getInt(PAGE);
		    	mNormalUrls[0] = args.getString(NORMAL_URL);
		    	mZoomUrls[0] = args.getString(ZOOM_URL);
		        mDoublePage = args.getBoolean(DOUBLE_PAGE);
		        mPageCount = args.getInt(PAGE_COUNT);
		        
		        if(mDoublePage) {
			    	mZoomUrls[1] = args.getString(ZOOM_URL_DOUBLE);
			    	mNormalUrls[1] = args.getString(NORMAL_URL_DOUBLE);
		        }
			}
	    }
	}

	@Override
	public void onResume() {
		mNeedResetZoom = true;
		
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
	    mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
	    View parentView = v.findViewById(R.id.frameLayout);
	    mOverlayLayout = (OverlayLayoutView)v.findViewById(R.id.overlayLayout);
	    // Both views are tagged with the page number, e.g. page 3 gives "overlayLayout3" and
	    // "brochurepage3".
	    mOverlayLayout.setTag(OVERLAY_LAYOUT_TAG + mPage);
	    
	    mPageView = (BoringPageView) v.findViewById(R.id.imageView);
        mPageView.setTag("brochurepage" + mPage);

	    mPageView.setOverlayLayout(mOverlayLayout);
	    mPageView.setSize(mMaxWidth, mMaxHeight);
	    mPageView.setPageNumber(mPage);
	    mPageView.setOnPageEventListener(this);

	    if(mIsLoadingInstance && mNormalUrls[0] != null) {
            loadImage(mNormalUrls, mPageView);
	    }
	    else {
		    // A preview bitmap, if one was set before the view was created, is shown at once and
		    // the progress bar is hidden while the full image downloads.
		    if(mPreviewBitmap != null) {
		    	mPageView.setLoadingImage(mPreviewBitmap);
		        mProgressBar.setVisibility(View.GONE);
		    }
		    if(mNormalUrls[0] != null) {
		    	loadImage(mNormalUrls, mPageView);
		    }
		    
	    	try {
		        // Any RejectedExecutionException from the executor is swallowed, so this page then
		        // runs without overlay data and nothing else changes.
		        new OverlayDownloaderTask().execute(mBrochureId, mPage, getActivity(), mPageView, mOverlayLayout, mPageCount);
	    	} catch(RejectedExecutionException e) {}
	    	
	        if(loadFromBrochureTransition == mPageCount) {
		        animateFromTransition(parentView);
			}
	    }

	    return v;
	}

    /**
     * Animates only when the shared transition value is above 1 and both the activity and the view
     * are present; the slide-in-from-left animation is always used.
     */
    private synchronized void animateFromTransition(View parentView) {
        if(loadFromBrochureTransition >= 1) {
	    	// animate only if direction has been set
	        int direction = R.anim.slide_in_from_left;
	        if(loadFromBrochureTransition > 1 && getActivity() != null && parentView != null) {
	            Animation animation = AnimationUtils.loadAnimation(getActivity(), direction);
	            parentView.startAnimation(animation);
	        }
		}
	}
    
    public void setPreviewBitmap(Bitmap bmReduced) {
    	mPreviewBitmap = bmReduced;
    }

    /**
     * Cancels, with interruption, only the most recent task held in mTask; earlier tasks replaced
     * by later loadImage calls are not reached here.
     */
    public void cancelLoading() {
    	if(mTask != null) {
    		mTask.cancel(true);
    	}
    }
    /**
     * getter/setter of image download tasks
     */
	public ImageDownloaderTask getTask() {
	    return mTask;
	}
	public void setTask(ImageDownloaderTask _downloaderTask) {
	    this.mTask = _downloaderTask;
	}
	
	/**
     * Starts a download task for the given image urls into the given view
     *
     */
    @SuppressLint("NewApi")
    private synchronized void loadImage(String[] imageUrls, BoringPageView imageView) {
    	// Nothing loads while detached, because the cache directory needs the activity. Each call
    	// replaces mTask with a new task.
    	if(getActivity() != null) {
	    	mTask = new ImageDownloaderTask(imageView, ImageCacheManager.getCacheDir(getActivity(), "brochure"), 0, mDoublePage, mProgressBar);
	        // From Honeycomb onward the thread-pool executor lets pages download in parallel;
	        // older versions run the task with plain execute.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	try {
	        		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrls);
	        	} catch(RejectedExecutionException e) {
	        		// Compares by reference, which works because zoom loads pass the mZoomUrls
	        		// field itself; a rejected zoom load clears mZoomLoaded so the next zoom-in
	        		// retries, while a rejected normal load is left as is.
	        		if(imageUrls == mZoomUrls) {
	        			mZoomLoaded = false;
	        			mProgressBar.setVisibility(View.GONE);
	        		}
	        	}
	        } else {
	        	mTask.execute(imageUrls);
	        }
    	}
    }
    
    /**
     * is called, when image has been set
     */
	@Override
	public void onImageSet() {
		// Marks the overlay as having its page image, so the overlay can rely on it from now on.
		mOverlayLayout.isImageLoaded = true;

		if(loadFromBrochureTransition == 1) {
			animateFromTransition(mPageView);
		}
		else {
			loadFromBrochureTransition = -1;
		}
	    
		// Hides the progress bar that a zoom load or the initial layout may have left visible.
		if(mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		}

		final Activity activity = getActivity();
		// The host's image ratio is updated only from pages numbered above 1, and only when the
		// host is a ViewerActivity.
		if(activity != null && activity instanceof ViewerActivity && mPageView.getPageNumber() > 1) {
	        final ViewerActivity va = (ViewerActivity)activity;
	        va.updateImageRatio(mPageView.getImageAspectRatio(), false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /**
     * The host activity has to implement this; onAttach casts the activity to it.
     */
    public interface OnImageRequestListener {
        public void loadImage(String imageUrl, BoringPageView imageView);
        public void onZoomStatusChanged(int pageNumber, boolean zoomedIn);
        public void onSingleTab();
    }
    private OnImageRequestListener mRequestListener;
}
