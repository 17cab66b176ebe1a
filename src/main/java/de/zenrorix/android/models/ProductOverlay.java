/*
 * An icon view over a brochure page that marks a product or video area and reacts to taps. onDraw
 * places it using its relative coordinates, the page view's size and scale, the screen size and a
 * pan offset supplied through postInvalidate(BoringPageView, float, float). The icon stays hidden,
 * and its entry animation waits, until the parent OverlayLayoutView reports its image as loaded.
 * Tapping an "IMAGE" overlay opens a product dialog or the online shop, and tapping any other type
 * starts the video player.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import de.zenrorix.android.OnlineStoreActivity;
import de.zenrorix.android.VideoPlayerActivity;
import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.fragment.ProductOverlayDialogFragment;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.ViewTrackingManager;
import de.zenrorix.android.views.BoringPageView;
import de.zenrorix.android.views.OverlayLayoutView;

public class ProductOverlay extends ImageView implements View.OnClickListener {
	
	public static final String OVERLAY_ID = "overlayId";
	public static final String VIDEO_URL = "videoUrl";
	public static final String ONLINE_SHOP_URL = "onlineShopLink";

	public static final int LEFT_PAGE = 0;
	public static final int RIGHT_PAGE = 1;


	/**
	 * Public data set by the caller. onDraw multiplies ltx, lty, rbx and rby by the page width and
	 * height, so they are relative to the page, not pixels.
	 */
	public String title,description,imageUrlSmall,imageUrlMedium,imageUrlLarge, onlineShopLink,videoUrlSmall,videoUrlMedium,videoUrlLarge;
	public double ltx, lty, rbx, rby;
	public int id;
	public String type;
	
	public boolean openDirectlyOnlineShopLink;
	
	private int pageNum, pageCount, pageSide;
	private Context mContext;
	private BoringPageView pageView;
	private ViewerActivity mViewerActivity;
	
	public ProductOverlay(Context context){
		super(context);
		mContext = context;
	}
	public ProductOverlay(Context context, AttributeSet attrSet){
		super(context, attrSet);
		mContext = context;
	}
	public ProductOverlay(Context context, AttributeSet attrSet, int defStyle){
		super(context, attrSet, defStyle);
		mContext = context;
	}
	
	/**
	 * 
	 * @param context
	 * @param pageView
	 * @param side | can use ProductOverlay.LEFT_PAGE or ProductOverlay.RIGHT_PAGE
	 * @param pageNum starting at 1
	 * @param type "IMAGE" for a product overlay, anything else for a video overlay
	 * @param pageCount starting at 1
	 */
	public ProductOverlay(Context context, BoringPageView pageView, int side, int pageNum, String type, int pageCount){
		super(context);
		// Only this constructor sets the page view, side, type and click handling. The context
		// must be a ViewerActivity, or this cast throws.
		mViewerActivity = (ViewerActivity) context;
		
		mContext = context;
		this.pageView = pageView;
		this.pageSide = side;
		this.pageNum = pageNum;
		this.pageCount = pageCount;
		this.type = type;
		
		this.setOnClickListener(this);
		this.setOverlayIcon();
		this.getScreenSize();
	}
	
	@Override
	public void onClick(View v) {
		if (type.equalsIgnoreCase("IMAGE"))
			handleProductOverlayClick();
		else
			handleVideoOverlayClick();
	}

	/**
	 * Stores the new pan offset. Once the parent image is loaded it shows the icon and runs any
	 * waiting animation. It then schedules a redraw so onDraw moves the icon.
	 */
	public void postInvalidate(BoringPageView pageView, float mTranslateX, float mTranslateY) {
		this.mTranslateX = mTranslateX;
		this.mTranslateY = mTranslateY;
		this.pageView = pageView;
		
		if (hasParentImageLoaded())
		{
			this.setVisibility(VISIBLE);
			if (pendingAnimation)
			{
				pendingAnimation = false;
				animateIcon();
			}
		}
		
		this.postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{	
		float currentScale = pageView.mCurrentScale;
		int pageWidth = pageView.mPageWidth;
		int pageHeight = pageView.mPageHeight;

		// The margins center the scaled page on the screen. For example, with a 1080x1920 screen,
		// an 800x1200 page and scale 1.5, marginHeight is (1920-1800)/2 = 60 and marginWidth is
		// (1080-1200)/2 = -60.
		int marginHeight = (int) (screenHeight - (pageHeight * currentScale)) / 2;
		int marginWidth = (int) (screenWidth - (pageWidth * currentScale)) / 2;

		//Double Page
		if (ViewerActivity.getDoublePage()
				&& pageNum>1 && pageNum<pageCount)
		{
			pageWidth = pageView.mPageWidth / 2;
			if (pageSide == RIGHT_PAGE)
				marginWidth = screenWidth / 2;
		}

		// With the numbers above and ltx 0.25, x = -60 + 800 x 0.25 x 1.5 = 240, plus the pan
		// offset.
		float mLT_x = (float) (marginWidth + (pageWidth * ltx * currentScale)) + mTranslateX;
		float mLT_y = (float) (marginHeight + (pageHeight * lty * currentScale)) + mTranslateY;
		float mRB_x = (float) (marginWidth + (pageWidth * rbx * currentScale)) + mTranslateX;
		float mRB_y = (float) (marginHeight + (pageHeight * rby * currentScale)) + mTranslateY;

		// The icon keeps its own size and is centered on the middle of the target rectangle. The
		// position is applied by calling layout during drawing.
		int mLeft = (int) ((mLT_x + mRB_x) / 2f - (this.getWidth() / 2));
		int mTop = (int) ((mLT_y + mRB_y) / 2f - (this.getHeight() / 2));
		int mRight = (int) (((mLT_x + mRB_x) / 2f) + (this.getWidth() / 2));
		int mBottom = (int) (((mLT_y + mRB_y )/ 2f) + (this.getHeight() / 2));
		this.layout(mLeft,mTop,mRight,mBottom);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A change that lands at the origin is treated as the parent's default placement. The icon
		// is hidden and a redraw is requested so onDraw can move it to its real place.
		if (changed && left == 0 && top == 0) {
			this.setVisibility(GONE);
			postInvalidate(pageView, mTranslateX, mTranslateY);
		}
		else if(hasParentImageLoaded())
			this.setVisibility(VISIBLE);
	}
	
	private boolean hasParentImageLoaded()
	{
		boolean result = false;
		// The parent must be an OverlayLayoutView. With no parent yet, the result is false.
		OverlayLayoutView parent = (OverlayLayoutView) this.getParent();
		if (parent != null)
			result = parent.isImageLoaded;
		
		return result;
	}
	
	private void getScreenSize()
	{
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int sdk = Build.VERSION.SDK_INT;
	    // API 13 and later use getSize. Older versions use the Display width and height getters.
	    if(sdk >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	    	Point size = new Point();
	        display.getSize(size);

	        screenWidth = size.x;
	        screenHeight = size.y;
	    } 
		else {
	        screenWidth = display.getWidth();
	        screenHeight = display.getHeight();
	    }
		
	}
	
	private String getVideoUrl()
	{
		String url = null;
		// Picks by the shorter screen side: 1080x1920 gets the large URL, 480x800 gets the medium
		// one, and anything under 480 gets the small one.
		int minDimen = Math.min(screenHeight, screenWidth);
		
		if (minDimen >= 720)
			url = videoUrlLarge;
		else if (minDimen >= 480)
			url = videoUrlMedium;
		else
			url = videoUrlSmall;

		return url;
	}
	
	private int screenHeight;
	private int screenWidth;
	private float mTranslateX = 0f;
	private float mTranslateY = 0f;
	
	private void setOverlayIcon()
	{
		if (type.equalsIgnoreCase("IMAGE"))		
			this.setImageResource(R.drawable.ic_product_selector);
		else
			this.setImageResource(R.drawable.ic_play_selector);
		
		// Without a loaded parent image the animation waits. postInvalidate runs it later and
		// clears the flag.
		if (hasParentImageLoaded())
			animateIcon();
		else
			pendingAnimation = true;
	}
	
	private boolean pendingAnimation = false;
    Animation mSizeAnimation;
	private void animateIcon()
	{
		if (type.equalsIgnoreCase("IMAGE"))
		{
			mSizeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_oscillator);
			this.startAnimation(mSizeAnimation);
		}
		else
		{
			Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			this.startAnimation(alphaAnimation);
		}
	}
	
	private void handleVideoOverlayClick()
	{
		// A non-empty small URL is required before any size is chosen. Otherwise a toast is shown.
		if (videoUrlSmall != null && videoUrlSmall.length() > 0)
		{
			String url = getVideoUrl();

			Intent videoIntent = new Intent(mContext, VideoPlayerActivity.class);
			videoIntent.putExtra(VIDEO_URL, url);
			videoIntent.putExtra(OVERLAY_ID, id);
			// The player starts in a new task and is kept out of the recent-apps list.
			videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			videoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(videoIntent);
			ViewTrackingManager.getInstance().trackEnterVideoOverlay(id);
		}
		else
		{
			Toast.makeText(mContext, R.string.cannot_open_video, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void handleProductOverlayClick()
	{
		// When this flag is set, the tap skips the dialog and opens the shop link directly.
		if (openDirectlyOnlineShopLink)
		{
			goToOnineStore();
		}
		else
		{
			ProductOverlayDialogFragment dialog = ProductOverlayDialogFragment.newInstance(this);
			dialog.show(
					mViewerActivity.getSupportFragmentManager().beginTransaction(), null);
			ViewTrackingManager.getInstance().trackEnterProductOverlay(id);
		}
	}
	
	public void goToOnineStore()
	{
		// A null, empty or literal "null" link shows a toast instead of opening the store.
		if (onlineShopLink != null && onlineShopLink.length()>0 && !"null".equals(onlineShopLink))
		{
			Intent intent = new Intent(mContext, OnlineStoreActivity.class);
			
			intent.putExtra(ONLINE_SHOP_URL, onlineShopLink);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(intent);
			ViewTrackingManager.getInstance().trackEnterOnlineStore(id);
		}
		else
			Toast.makeText(mContext, R.string.cannot_open_online_shop, Toast.LENGTH_SHORT).show();
	}


}
