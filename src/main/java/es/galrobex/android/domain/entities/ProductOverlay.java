/*
 * Draws a tappable icon over a rectangle on a brochure page and opens a shop link or a video when
 * it is tapped. The three-argument constructor sets the click listener, reads the screen size and
 * picks the icon. postInvalidate(BoringPageView, float, float) then supplies the page view and pan
 * offset. Each onDraw turns the rectangle's page-relative corners into screen pixels and lays the
 * view out centred on it. Clicks branch on type: "IMAGE" overlays may open the online shop, and
 * any other type plays a video whose stream size follows the shorter screen side.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.activities.OnlineStoreActivity;
import es.galrobex.android.presentation.ui.activities.VideoPlayerActivity;
import es.galrobex.android.presentation.utils.NetworkManager;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.presentation.views.BoringPageView;
import es.galrobex.android.presentation.views.OverlayLayoutView;

public class ProductOverlay extends AppCompatImageView implements View.OnClickListener {

    public static final int LEFT_PAGE = 0;
    public static final int RIGHT_PAGE = 1;
    public static final String OVERLAY_ID = "overlayId";
    public static final String ONLINE_SHOP_URL = "onlineShopLink";
    public static final String VIDEO_URL = "videoUrl";

    public String id;
    public String type;
    public String title;
    public String description;
    /**
     * The corners are fractions of the page: onDraw multiplies ltx and rbx by the page width and
     * lty and rby by the page height, so 0.5 marks the page middle.
     */
    public double ltx;  //x1
    public double lty;  //y1
    public double rbx;  //x2
    public double rby;  //y2

    public String imageUrlLarge;
    public String imageUrlMedium;
    public String imageUrlSmall;

    public String videoUrlLarge;
    public String videoUrlMedium;
    public String videoUrlSmall;

    public String onlineShopLink;
    /**
     * When false, tapping an "IMAGE" overlay does nothing; goToOnlineStore can still be called
     * directly.
     */
    public boolean openDirectlyOnlineShopLink;

    public Animation mSizeAnimation;
    private final Context context;
    /**
     * Set only by the three-argument constructor and by postInvalidate(BoringPageView, ...).
     * onDraw reads it without a null check, so it must be set before the first draw.
     */
    private BoringPageView pageView;
    private boolean pendingAnimation = false;
    /**
     * Pan offset in pixels added to every corner in onDraw; replaced on each
     * postInvalidate(BoringPageView, ...).
     */
    private float mTranslateX = 0.0f;
    private float mTranslateY = 0.0f;
    private int screenWidth;
    private int screenHeight;

    // Constructors
    public ProductOverlay(Context context) {
        // Like the AttributeSet constructors, this one leaves type and pageView null. onClick and
        // onDraw dereference them, so both must be assigned before the view is clicked or drawn.
        super(context);
        this.context = context;
    }

    public ProductOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProductOverlay(Context context, BoringPageView pageView, String type) {
        super(context);
        this.context = context;
        this.pageView = pageView;
        this.type = type;
        this.setOnClickListener(this);
        // The screen size must be read here because onDraw centres the page with it and
        // getVideoUrl picks a stream from it.
        this.getScreenSize();
        this.setOverlayIcon();
    }

    public ProductOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // Private methods
    private void getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics screenDimensions = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(screenDimensions);
        this.screenWidth = screenDimensions.widthPixels;
        this.screenHeight = screenDimensions.heightPixels;
    }

    private void animateIcon() {
        // "IMAGE" icons get the scale_oscillator animation, which is kept in mSizeAnimation; other
        // types get fade_in, which is not kept.
        if (type.equalsIgnoreCase("IMAGE")) {
            mSizeAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_oscillator);
            this.startAnimation(mSizeAnimation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            this.startAnimation(animation);
        }
    }

    private void handleProductOverlayClick() {
        if (openDirectlyOnlineShopLink) {
            goToOnlineStore();
        }
    }

    private void handleVideoOverlayClick() {
        // The guard tests only videoUrlSmall; getVideoUrl chooses the URL sent to the player
        // afterwards.
        if (videoUrlSmall == null || videoUrlSmall.length() <= 0) {
            Toast.makeText(this.context, R.string.cannot_open_video, Toast.LENGTH_SHORT).show();
        } else {
            // Off Wi-Fi the user must confirm playback in a dialog. Play starts the video and
            // Cancel only dismisses the dialog.
            boolean wifiConnected = NetworkManager.isWifiConnected(this.getContext());
            if (wifiConnected) {
                showVideo();
            } else {
                new AlertDialog.Builder(this.context)
                        .setTitle(R.string.dialog_play_video_wifi_off_title)
                        .setMessage(R.string.dialog_play_video_wifi_off)
                        .setPositiveButton(R.string.dialog_button_play, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showVideo();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    private boolean hasParentImageLoaded() {
        // The cast assumes any parent is an OverlayLayoutView. Called from the constructor, the
        // view has not yet been added to a parent, so this returns false there.
        OverlayLayoutView parentView = (OverlayLayoutView) getParent();
        if (parentView == null) {
            return false;
        }
        return parentView.isImageLoaded;
    }

    private void setOverlayIcon() {
        if (type.equalsIgnoreCase("IMAGE")) {
            setImageResource(R.drawable.ic_product_selector);
        } else {
            setImageResource(R.drawable.ic_play_selector);
        }

        // If the image has already been loaded
        if (hasParentImageLoaded()) {
            animateIcon();
        } else {
            // Reached from the constructor every time, because the new view has no parent yet, so
            // the animation is recorded as pending.
            pendingAnimation = true;
        }
    }

    private void showVideo() {
        String videoUrl = getVideoUrl();
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra(VIDEO_URL, videoUrl);
        videoIntent.putExtra(OVERLAY_ID, id);
        // NEW_TASK lets startActivity work from a Context that is not an Activity;
        // EXCLUDE_FROM_RECENTS keeps the player out of the recent-tasks list.
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(videoIntent);
        ViewTrackingManager.getInstance().trackEnterVideoOverlay(this.id);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && left == 0 && top == 0) {
            postInvalidate(pageView, mTranslateX, mTranslateY);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float mCurrentScale = pageView.mCurrentScale;
        int mPageWidth = pageView.mPageWidth;
        int mPageHeight = pageView.mPageHeight;

        // Offset that centres the scaled page on screen. The int cast happens before the division
        // by 2, so the halving is integer division. Example: a 1080x1920 screen, a 1000x1400 page
        // and scale 1.0 give left (1080-1000)/2 = 40 and top (1920-1400)/2 = 260.
        int top = (int) (screenHeight - (mPageHeight * mCurrentScale)) / 2;
        int left = (int) (screenWidth - (mPageWidth * mCurrentScale)) / 2;

        // Corners in screen pixels. Continuing the example with ltx 0.1, rbx 0.3 and no pan: x1 =
        // 40 + 100 = 140 and x2 = 40 + 300 = 340.
        float scaledX1 = (float) (left + (ltx * mPageWidth * mCurrentScale)) + mTranslateX;
        float scaledY1 = (float) (top + (lty * mPageHeight * mCurrentScale)) + mTranslateY;

        float scaledX2 = (float) (left + (rbx * mPageWidth * mCurrentScale)) + mTranslateX;
        float scaledY2 = (float) (top + (rby * mPageHeight * mCurrentScale)) + mTranslateY;

        float middleX = (scaledX1 + scaledX2) / 2.0f;
        float middleY = (scaledY1 + scaledY2) / 2.0f;

        // The icon keeps its current size and is centred on the rectangle's middle. With middleX
        // 240 and a 60-pixel-wide icon, l = 210 and r = 270. getWidth() / 2 is integer division,
        // so an odd width loses one pixel.
        int l = (int) (middleX - (getWidth() / 2));
        int t = (int) (middleY - (getHeight() / 2));
        int r = (int) (middleX + (getWidth() / 2));
        int b = (int) (middleY + (getHeight() / 2));

        // The position is set from inside onDraw, so each draw moves the view to follow the page's
        // current scale and pan.
        layout(l, t, r, b);
        super.onDraw(canvas);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the page and pan for the next onDraw, shows the view and schedules a redraw. The
     * inherited postInvalidate it calls may be used off the UI thread.
     */
    public void postInvalidate(BoringPageView brochure, float translateX, float translateY) {
        mTranslateX = translateX;
        mTranslateY = translateY;
        pageView = brochure;

        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    private String getVideoUrl() {
        String videoUrl;
        // The shorter side decides, so orientation does not matter. 1080x1920 gives 1080 and the
        // large URL, 600x1024 gives 600 and the medium one, and anything under 480 gives the small
        // one.
        int screenResolution = Math.min(screenHeight, screenWidth);
        if (screenResolution >= 720)
            videoUrl = videoUrlLarge;
        else if (screenResolution >= 480)
            videoUrl = videoUrlMedium;
        else
            videoUrl = videoUrlSmall;

        return videoUrl;
    }

    public void goToOnlineStore() {
        // The literal text "null" is rejected along with null and empty links.
        if (onlineShopLink == null || onlineShopLink.length() <= 0 || this.onlineShopLink.equals("null")) {
            Toast.makeText(this.context, R.string.cannot_open_online_shop, Toast.LENGTH_SHORT).show();
        } else {
            Intent onlineShopIntent = new Intent(context, OnlineStoreActivity.class);
            onlineShopIntent.putExtra(ONLINE_SHOP_URL, onlineShopLink);
            onlineShopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            onlineShopIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(onlineShopIntent);
            ViewTrackingManager.getInstance().trackEnterOnlineStore(id);
        }
    }

    // Overriden methods
    @Override
    public void onClick(View v) {
        // Any type other than "IMAGE", in any letter case, is handled as a video.
        if (type.equalsIgnoreCase("IMAGE"))
            this.handleProductOverlayClick();
        else
            this.handleVideoOverlayClick();
    }
}
