package unnamed;

import android.view.View;

import es.galrobex.android.ui.activities.VideoPlayerActivity;

/** A tap on the video shows or hides the player's action bar. */
public class ToggleActionBarListener implements View.OnClickListener {
    private final VideoPlayerActivity activity;

    public ToggleActionBarListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoPlayerActivity.toggleActionBar(activity);
    }
}
