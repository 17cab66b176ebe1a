/*
 * Plays the video named by the "videoUrl" extra in a VideoView with media controls, and reports
 * how the viewer left it. Playback starts only once the player is prepared, and after recreation
 * it resumes from the saved position if it was playing. Every exit goes through onBackPressed:
 * back, the up button, completion and errors. onBackPressed tracks the full duration when playback
 * completed, or the elapsed position otherwise, before finishing.
 */
package es.galrobex.android.presentation.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.ViewTrackingManager;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ELAPSED_TIME = "elapsedTime";
    private static final String IS_PLAYING = "isPlaying";
    private TextView loadingMessage;
    private VideoView videoView;
    /**
     * Playback position in milliseconds. onPause and goBack capture it, and it is saved and
     * restored across recreation.
     */
    private int elapsedTime;
    private int totalTime;
    /**
     * Restored only from saved state. play() uses it to decide whether to seek.
     */
    private boolean isPlaying;
    private boolean isPlaybackComplete;
    private String overlayId;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        ButterKnife.bind(this);

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState != null) {
            isPlaying = savedInstanceState.getBoolean(IS_PLAYING);
            elapsedTime = savedInstanceState.getInt(ELAPSED_TIME);
        }

        // The extra is read as a CharSequence and cast to String before being parsed as a Uri.
        String videoUrl = (String) getIntent().getCharSequenceExtra("videoUrl");

        overlayId = getIntent().getStringExtra("overlayId");

        videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        loadingMessage = findViewById(R.id.videoLoadingMessage);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves whether the video was playing at that moment, together with the position last
        // captured by onPause or goBack.
        outState.putBoolean(IS_PLAYING, videoView.isPlaying());
        outState.putInt(ELAPSED_TIME, elapsedTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        elapsedTime = videoView.getCurrentPosition();
    }

    @Override
    public void onBackPressed() {
        // goBack tracks the exit and finishes before the default back handling runs.
        goBack();
        super.onBackPressed();
    }

    private void goBack() {
        elapsedTime = videoView.getCurrentPosition();

        // A completed video reports its total duration, and an unfinished one reports the position
        // reached.
        if (isPlaybackComplete) {
            ViewTrackingManager.getInstance().trackExitVideoOverlayComplete(overlayId, totalTime);
        } else {
            ViewTrackingManager.getInstance().trackExitVideoOverlayIncomplete(overlayId, elapsedTime);
        }

        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An error is tracked as an incomplete exit before the toast appears. Returning true marks
        // the error as handled, so the completion listener is not called for it.
        onBackPressed();
        Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_SHORT).show();

        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // The loading message is hidden and the duration recorded once the media is ready.
        loadingMessage.setVisibility(View.INVISIBLE);
        totalTime = mp.getDuration();

        play();
    }

    private void play() {
        // A fresh launch starts from 0. After a rotation while playing at 30000 ms, the player is
        // prepared, seeks to 30000, then starts.
        if (isPlaying) {
            videoView.seekTo(elapsedTime);
        }

        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // The flag is set before onBackPressed, so goBack reports a complete view with totalTime.
        isPlaybackComplete = true;
        onBackPressed();
    }
}
