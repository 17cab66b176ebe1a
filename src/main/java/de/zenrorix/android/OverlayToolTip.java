/*
 * A TextView tooltip that pins itself to the top-left corner of a ProductOverlay whenever it
 * draws, and plays a fade-in followed by a fade-out. The two-argument constructor starts the
 * fade-in. Its listener starts fadeOut, and fadeOut's listener hides the view.
 * postInvalidate(ProductOverlay) swaps the anchor overlay and schedules a redraw. onDraw reads
 * overlay, which only the two-argument constructor and postInvalidate(ProductOverlay) set.
 */
package de.zenrorix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.ProductOverlay;

public class OverlayToolTip extends TextView {
    private Animation fadeOut;
    private OverlayToolTip toolTip;
    private ProductOverlay overlay;

    public OverlayToolTip(Context context) {
        super(context);
    }

    public OverlayToolTip(Context context, ProductOverlay overlay) {
        super(context);
        setVisibility(View.GONE);
        // The two anonymous listeners below reach the view through this field.
        toolTip = this;

        this.overlay = overlay;

        setText(getResources().getText(R.string.product_overlay_tooltip_image));
        setBackgroundResource(R.drawable.bg_product_tool_tip);
        setTextColor(Color.WHITE);
        // setPadding takes pixels and setTextSize(float) takes scaled pixels (sp), so the padding
        // does not scale with density but the text does.
        setPadding(10, 0, 0, 10);
        setTextSize(13);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.BOTTOM);

        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeIn.setAnimationListener(fadeInListener);

        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOut.setAnimationListener(fadeOutListener);

        startAnimation(fadeIn);
    }

    public void postInvalidate(ProductOverlay overlay) {
        // The new overlay is stored before the redraw request so the next onDraw lays out against
        // it.
        this.overlay = overlay;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before drawing, moves the view to the overlay's left and top and keeps its current size.
        // With overlay left 40 and top 100 and a 120x30 view, the bounds become
        // (40,100)-(160,130).
        layout(overlay.getLeft(), overlay.getTop(), overlay.getLeft() + getWidth(), overlay.getTop() + getHeight());
        super.onDraw(canvas);
    }

    public ProductOverlay getProductOverlay() {
        return overlay;
    }

    private Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {}

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation) {
            // When the fade-in ends, fadeOut is started on the view.
            toolTip.startAnimation(fadeOut);
        }
    };

    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {}

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation) {
            // INVISIBLE hides the tooltip but keeps its layout space, unlike the GONE set in the
            // constructor.
            toolTip.setVisibility(View.INVISIBLE);

        }
    };
}
