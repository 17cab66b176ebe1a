package de.zenrorix.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.ViewTrackingManager;

/**
 * Activity that plays a video in full screen (using a VideoView)
 * 
 */

public class VideoPlayerActivity extends BaseFragmentActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Bundle keys for restoring playback after recreation.
	 */
	private final static String ELAPSED_TIME = "elapsedTime";
	private final static String IS_PLAYING = "isPlaying";

	private VideoView videoView;
	private TextView loadingMessage;

	private int elapsedTime;
	private int totalTime;
	/**
	 * Restored from saved state. Only when true does play() seek to elapsedTime.
	 */
	private boolean isPlaying;
	private boolean isPlaybackComplete;
	private int overlayId;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enable "pseudo fullscreen"
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		//enable video layout
		setContentView(R.layout.fragment_video_player);
		setProgressBarIndeterminateVisibility(true);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//restore state
		if (savedInstanceState != null) {
			isPlaying = savedInstanceState.getBoolean(IS_PLAYING);
			elapsedTime = savedInstanceState.getInt(ELAPSED_TIME);
		}
		//get video url from bundle and set up  video player
		String videoUrl = (String) getIntent().getCharSequenceExtra("videoUrl");
		// 0 when the intent has no overlay id.
		overlayId = getIntent().getIntExtra("overlayId", 0);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		
		//make the player clickable to toggle action bar, if hidden
		RelativeLayout videoRoot = (RelativeLayout)findViewById(R.id.videoRoot);
		
		videoRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleActionBar();
			}
		});
		
		
		//get loading info
		loadingMessage = (TextView) findViewById(R.id.videoLoadingMessage);
	}
	
	private void toggleActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar.isShowing()) {
			actionBar.hide();
		} else {
			actionBar.show();
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			finish();
		}
		return true;
	}

	/**
	 * if there is a place to continue playback, set it here!
	 */
	private void play() {
		// if a video is being viewed a second time, playback is resumed
		if (isPlaying) {
			// Resumes at the saved position in ms instead of restarting.
			videoView.seekTo(elapsedTime);
		}

		videoView.start();
	}

	/**
	 * when video completes playback, leave the player
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) { 
		// Set before onBackPressed so tracking reports the full duration.
		isPlaybackComplete = true;
		onBackPressed();
	}

	/**
	 * On video data loaded event, SET loading message invisible and retrieve
	 * data
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		setProgressBarIndeterminateVisibility(false);
		loadingMessage.setVisibility(View.INVISIBLE);
		// Duration in ms, reported when playback completed.
		totalTime = mediaPlayer.getDuration();
		play();
		getSupportActionBar().hide(); //hide the action bar initially
	}

	/**
	 * shows some help message to user when something is wrong with the video
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		onBackPressed();
		Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_SHORT).show();
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Keeps the latest position for onSaveInstanceState.
		elapsedTime = videoView.getCurrentPosition();
	}

	/**
	 * tracks how much of the video was watched when leaving the player
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		elapsedTime = videoView.getCurrentPosition();
		// Completed playback reports totalTime. Otherwise it reports the position reached.
		if (isPlaybackComplete) {
			ViewTrackingManager.getInstance().trackExitVideoOverlayComplete(overlayId, totalTime);
		} else {
			ViewTrackingManager.getInstance().trackExitVideoOverlayIncomplete(overlayId, elapsedTime);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_PLAYING, videoView.isPlaying());
		outState.putInt(ELAPSED_TIME, elapsedTime);
	}

}
