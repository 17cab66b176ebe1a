/*
 * A relative layout that does not show a pressed state just because its parent is pressed, while
 * still releasing normally.
 */
package de.zenrorix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout {

    public UnpressableRelativeLayout(Context context) {
        super(context);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent must be a View for the cast; a release (false) always goes through, so the layout
     * never stays stuck pressed.
     */
    @Override
    public void setPressed(boolean pressed) {
        // If the parent is pressed, do not set to pressed.
        if (pressed && ((View) getParent()).isPressed()) {
            return;
        }

        super.setPressed(pressed);
    }
}
