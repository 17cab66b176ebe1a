package unnamed;

import android.view.View;

import com.squareup.picasso.Callback;

import es.galrobex.android.ui.activities.EditStoreActivity;

/** The store logo of the report screen: hidden when it cannot be loaded. */
public class ImageLoadCallback implements Callback {
    private final EditStoreActivity activity;

    public ImageLoadCallback(EditStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Exception e) {
        activity.mLogo.setVisibility(View.GONE);
    }
}
