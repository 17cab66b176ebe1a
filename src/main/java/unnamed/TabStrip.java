package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/** The row of tab views inside a SlidingTabLayout. */
public class TabStrip extends LinearLayout {
    public TabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
