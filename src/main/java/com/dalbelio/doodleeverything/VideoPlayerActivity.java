package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file named by the VIDEO_PATH_STRING extra full screen and tells the engine when
 * it starts, ends and closes.
 */
public class VideoPlayerActivity extends Activity
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setVideoPath(getIntent().getStringExtra("VIDEO_PATH_STRING"));
		videoView.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		GameService.videoPlaybackStartedCallback();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		GameService.videoPlaybackEndedCallback();
		finish();
	}

	@Override
	protected void onDestroy() {
		GameService.videoPlaybackClosedCallback();
		super.onDestroy();
	}
}
