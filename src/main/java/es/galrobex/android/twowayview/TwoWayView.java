package es.galrobex.android.twowayview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal list of adapter views (a store's brochures in the store detail panes): the
 * framework's horizontal AdapterView, with item clicks through setOnItemClickListener.
 */
public class TwoWayView extends Gallery {

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
