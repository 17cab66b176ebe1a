package de.zenrorix.android.utils;

import android.content.Context;

/**
 * Draws the theme's list divider between the rows of a support-library RecyclerView; orientation
 * 0 horizontal, 1 vertical.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
