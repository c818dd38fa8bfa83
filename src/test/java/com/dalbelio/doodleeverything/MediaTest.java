/*
 * Checks GameService's media paths under Robolectric. Audio focus is abandoned on pause and
 * requested again on resume through the same sound object. A player made from an asset or a file
 * starts at once and reports completion to the engine with its id. playVideo starts
 * VideoPlayerActivity, whose start, end and close reach the engine. The media info provider and
 * the create listener are set before launch, so every player made during a test is known and gets
 * a duration.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dalbelio.engine.Engine;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Every player created during a test is added here by the create listener, so the newest is
	 * the last entry.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<GameActivity> controller;
	private GameService service;

	@Before
	public void launch() throws Exception {
		// Robolectric decodes no media: each source plays as 100 ms of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Launcher.launch();
		service = Launcher.service();
	}

	@Test
	public void soundPlayerAndVideoReachTheEngine() throws Exception {
		// The sound object handed out by getAndroidSound is the listener given up on pause and
		// registered again on resume.
		ShadowAudioManager audio = Shadows.shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
		controller.pause();
		assertSame(service.getAndroidSound(), audio.getLastAbandonedAudioFocusListener());
		controller.resume();
		assertSame(service.getAndroidSound(), audio.getLastAudioFocusRequest().listener);

		// The player starts playing on creation. Its id, 42, comes back in playerCompleted when
		// playback ends.
		assertNotNull(service.createPlayer("sounds/click.wav", 42));
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		player.invokeCompletionListener();
		assertEquals("playerCompleted(42)", Engine.await("playerCompleted").line);

		service.playVideo("/sdcard/intro.mp4", false);
		Intent intent = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is only recorded, so the video activity is built from it by hand and
		// set up.
		ActivityController<VideoPlayerActivity> video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		ShadowVideoView view = Shadows.shadowOf((VideoView) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("/sdcard/intro.mp4", view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		// The listeners are called directly, with null since they are not given the view's player.
		// Started and ended go to the engine, and destroying the activity adds the closed call.
		view.getOnPreparedListener().onPrepared(null);
		view.getOnCompletionListener().onCompletion(null);
		video.pause().stop().destroy();
		assertEquals(Arrays.asList("videoPlaybackStartedCallback()", "videoPlaybackEndedCallback()", "videoPlaybackClosedCallback()"),
				Engine.lines().subList(Engine.lines().size() - 3, Engine.lines().size()));
	}

	@Test
	public void aPlayerPlaysAFileOnDiskAndAMissingFileGivesNoPlayer() throws Exception {
		// The asset is copied into the files folder so the player is given a real path on disk.
		File onDisk = new File(service.getFilesDir(), "click.wav");
		try (InputStream in = service.getAssets().open("sounds/click.wav")) {
			Files.copy(in, onDisk.toPath());
		}
		assertNotNull(service.createPlayer(onDisk.getPath(), 7));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		// A missing asset or a missing file gives null instead of a player.
		assertNull(service.createPlayer("sounds/missing.wav", 8));
		assertNull(service.createPlayer(new File(service.getFilesDir(), "missing.wav").getPath(), 9));
	}
}
