package es.galrobex.android.presentation.utils;

import android.content.Context;

/**
 * Draws the theme's list divider (android:listDivider) between the rows of a RecyclerView.
 * The orientation is 0 (horizontal) or 1 (vertical), as in RecyclerView.HORIZONTAL/VERTICAL.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
