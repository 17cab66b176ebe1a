/*
 * Click handler that forwards any click to the search viewer activity's onNextClick, so what the
 * button does is decided there.
 */
package unnamed;

import android.view.View;

import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity;

public final class NextClickListener implements View.OnClickListener {

    public final ViewerSearchRetailerActivity activity;

    public NextClickListener(ViewerSearchRetailerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onNextClick();
    }
}
