/*
 * A ViewPager whose swiping can be turned off. When swipeEnabled is false, the && short-circuit
 * skips both pager handlers, so the pager neither intercepts touches from its pages nor handles
 * them itself.
 */
package es.galrobex.android.views;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class ProductSearchViewPager extends ViewPager {

    // Flag para activar o no el intercepteo
    public boolean swipeEnabled = true;

    public ProductSearchViewPager(android.content.Context context) {
        super(context);

    }

    public ProductSearchViewPager(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
            return swipeEnabled && super.onTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }
}
