/*
 * A ViewGroup that places each visible child at the largest size keeping the child's measured
 * aspect ratio inside its own padded bounds, centered on the slack axis. Children are measured
 * first with the parent's size only as a hint, and then each is laid out independently, so
 * children overlap in the same area.
 */
package es.galrobex.android.views;

import android.view.View;

public class FitCenterFrameLayout extends android.view.ViewGroup {
    public FitCenterFrameLayout(android.content.Context context) {
        super(context);
    }

    public FitCenterFrameLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // UNSPECIFIED passes the size as a hint only. Children may report any size, and only the
        // ratio of that size is used in onLayout.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = r - l - getPaddingRight();
        int parentBottom = b - t - getPaddingBottom();
        int parentWidth = parentRight - parentLeft;
        int parentHeight = parentBottom - parentTop;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The child's own padding is removed before comparing ratios and added back
                // outside the fitted content.
                int horPadding = child.getPaddingLeft() + child.getPaddingRight();
                int verPadding = child.getPaddingTop() + child.getPaddingBottom();
                int childWidth = child.getMeasuredWidth() - horPadding;
                int childHeight = child.getMeasuredHeight() - verPadding;
                int availableWidth = parentWidth - horPadding;
                int availableHeight = parentHeight - verPadding;
                // Cross-multiplying compares the two width-to-height ratios without dividing.
                if (availableWidth * childHeight > availableHeight * childWidth) {
                    //parent has wider width to height ratio than child. We will fit parentheight and center horizontally.
                    int shrinkedChildWidth = childWidth * availableHeight / childHeight;
                    int shrinkedChildWidthWithPadding = shrinkedChildWidth + horPadding;
                    child.layout(parentLeft + (parentWidth - shrinkedChildWidthWithPadding) / 2, parentTop, parentRight - (parentWidth - shrinkedChildWidthWithPadding) / 2, parentBottom);
                } else {
                    // A zero-width child is skipped, avoiding a division by zero, and is not laid
                    // out.
                    if (childWidth > 0) {
                        int shrinkedChildHeight = childHeight * availableWidth / childWidth;
                        int shrinkedChildHeightWithPadding = shrinkedChildHeight + verPadding;
                        child.layout(parentLeft, parentTop + (parentHeight - shrinkedChildHeightWithPadding) / 2, parentRight, parentTop + (parentHeight + shrinkedChildHeightWithPadding) / 2);
                    }
                }
            }
        }
    }
}
