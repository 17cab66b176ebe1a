/*
 * Plays the video given in the "videoUrl" extra and reports the exit to ViewTrackingManager,
 * tagged with the "overlayId" extra. Home, back, completion and error all end in reportAndFinish.
 * That method reports the full duration when the completion callback has run and the current
 * position otherwise. Playback position and playing state survive recreation through the
 * saved-instance bundle, and onPrepared resumes from them.
 */
package es.galrobex.android.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import android.support.v7.app.ActionBar;
import unnamed.BaseFilterActivity;
import unnamed.ToggleActionBarListener;
import es.galrobex.android.presentation.utils.ViewTrackingManager;

public class VideoPlayerActivity extends BaseFilterActivity
    implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    @Bind(R.id.toolbar) Toolbar mToolbar;

    private VideoView videoView;
    /**
     * Playback position in milliseconds, refreshed in onPause and reportAndFinish and restored
     * from saved state.
     */
    private int elapsedTime;
    /**
     * Stays 0 until onPrepared runs.
     */
    private int duration;
    private TextView loadingText;
    private boolean wasPlaying;
    private String overlayId;
    /**
     * Set only by onCompletion; it decides which tracking call reportAndFinish makes.
     */
    private boolean completed;

    /**
     * Flips the support action bar between shown and hidden, and does nothing when there is none.
     */
    public static void toggleActionBar(VideoPlayerActivity activity) {
        ActionBar actionBar = activity.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        ButterKnife.bind(this);

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.common_cancel_dark);
            setSupportActionBar(mToolbar);
        }

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The keys "isPlaying" and "elapsedTime" must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            wasPlaying = savedInstanceState.getBoolean("isPlaying");
            elapsedTime = savedInstanceState.getInt("elapsedTime");
        }

        // The extra is read as a CharSequence and cast to String.
        String videoUri = (String) getIntent().getCharSequenceExtra("videoUrl");
        overlayId = getIntent().getStringExtra("overlayId");

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.setMediaController(new MediaController(this));

        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        RelativeLayout video = (RelativeLayout) findViewById(R.id.video_player_bg);
        video.setOnClickListener(new ToggleActionBarListener(this));

        loadingText = (TextView) findViewById(R.id.messageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                reportAndFinish();
                break;
        }
        // Returns true for every item, so no menu item reaches the superclass.
        return true;
    }

    // This gets called when the video is over...
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // completed must be set before onBackPressed, so the exit is reported as complete with the
        // full duration.
        completed = true;
        onBackPressed();
    }

    //This gets called when the video is ready...
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        loadingText.setVisibility(View.INVISIBLE);
        duration = mediaPlayer.getDuration();
        // Seeks only when playback was active at save time. A video saved at 42000 ms while
        // playing resumes at 42000 ms; a paused one starts from the beginning.
        if (wasPlaying) videoView.seekTo(elapsedTime);
        videoView.start();
    }

    //Error Handling
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Reaches reportAndFinish with completed still false, so an error exit is reported as
        // incomplete at the current position.
        onBackPressed();
        Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_SHORT)

                .show();
        // Returning true keeps the player from also calling onCompletion.
        return true;
    }

    //Gets called when we are navigating away from this screen
    @Override
    public void onPause() {
        super.onPause();
        // Records the position so onSaveInstanceState can store it.
        elapsedTime = videoView.getCurrentPosition();
    }

    @Override
    public void onBackPressed() {
        reportAndFinish();
    }

    private void reportAndFinish(){
        elapsedTime = videoView.getCurrentPosition();
        if (completed) {
            // A complete exit reports the duration; any other reports elapsedTime, so leaving at
            // 42000 ms of a 120000 ms video reports 42000.
            ViewTrackingManager.getInstance().trackExitVideoOverlayComplete(overlayId, duration);
        } else {
            ViewTrackingManager.getInstance().trackExitVideoOverlayIncomplete(overlayId, elapsedTime);

        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPlaying", videoView.isPlaying());
        outState.putInt("elapsedTime", elapsedTime);
    }
}
