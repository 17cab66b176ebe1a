/*
 * Lays out each visible child as large as fits inside the padded area while keeping the aspect
 * ratio of its measured size, centred on the leftover axis. Children are first measured
 * unconstrained at the parent's size, and their own padding is treated as a margin.
 */
package es.galrobex.android.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FitCenterFrameLayout extends ViewGroup {

    public FitCenterFrameLayout(Context context) {
        super(context);
    }

    public FitCenterFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = r - l - getPaddingRight();
        int parentBottom = b - t - getPaddingBottom();
        int parentWidth = parentRight - parentLeft;
        int parentHeight = parentBottom - parentTop;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childLeftMargin = child.getPaddingLeft();
                int childTopMargin = child.getPaddingTop();
                int childRightMargin = child.getPaddingRight();
                int childBottomMargin = child.getPaddingBottom();

                int childViewWidth = child.getMeasuredWidth() - childLeftMargin - childRightMargin;
                int childViewHeight = child.getMeasuredHeight() - childTopMargin - childBottomMargin;

                // Cross-multiplied so the ratios compare in integers: the first product is larger
                // when the area is wider than the child. A 1000x500 area and a 400x400 child give
                // 400000 against 200000, so the child fits the height, the space is 1000 - 500 =
                // 500 and it spans 250 to 750.
                int childItemWidth = (parentWidth - childLeftMargin - childRightMargin) * childViewHeight;
                int childItemHeight = (parentHeight - childTopMargin - childBottomMargin) * childViewWidth;

                if (childItemWidth > childItemHeight) {
                    int space = parentWidth - (childItemHeight / childViewHeight) - childLeftMargin - childRightMargin;
                    child.layout(parentLeft + space / 2, parentTop, parentRight - space / 2, parentBottom);
                } else {
                    // A child with no width left after its padding is not laid out.
                    if (childViewWidth > 0) {
                        int space = (parentHeight - (childItemWidth / childViewWidth) - childTopMargin - childBottomMargin) / 2;
                        child.layout(parentLeft, parentTop + space, parentRight, parentTop + (parentHeight + (childItemWidth / childViewWidth) + childTopMargin + childBottomMargin) / 2);
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // UNSPECIFIED lets children report their natural size, which sets the ratio used in
        // onLayout.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }
}
