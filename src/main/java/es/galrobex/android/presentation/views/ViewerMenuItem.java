/*
 * A LinearLayout menu entry whose first child is an icon and whose second is a label. setSelected
 * restyles it as a white tile with a primary-tinted icon and text, or a transparent tile with a
 * white icon and text, and stores the flag that isSelected returns.
 */
package es.galrobex.android.presentation.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.galrobex.android.R;

public class ViewerMenuItem extends LinearLayout {

    private boolean initialState = true;
    private boolean selected;

    public ViewerMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewerMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does not call the superclass, so isSelected reads only this class's field, and no selected
     * state is passed down to the children.
     */
    @Override
    public void setSelected(boolean selected) {
        initialState = false;
        this.selected = selected;
        if (selected) {
            // Restyling needs at least two children, with child 0 an ImageView and child 1 a
            // TextView. With fewer, only the flag is stored. SRC_IN tints the icon's pixels but
            // keeps their transparency.
            if (getChildCount() > 1) {
                setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getChildAt(0)).getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN));
                ((TextView) getChildAt(1)).setTextColor(getResources().getColor(R.color.primary));
            }
        } else {
            if (getChildCount() > 1) {
                setBackgroundColor(Color.TRANSPARENT);
                ((ImageView) getChildAt(0)).getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
                ((TextView) getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
