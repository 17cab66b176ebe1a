/*
 * Click handler that sends any tap, whichever view it came from, to the web activity's
 * onBackPressed.
 */
package unnamed;

import android.view.View;

import es.galrobex.android.presentation.ui.activities.WebActivity;

public final class BackClickListener implements View.OnClickListener {

    public final WebActivity activity;

    public BackClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
