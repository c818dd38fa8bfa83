package com.dalbelio.gamesocialnetworkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.Launcher;
import com.dalbelio.engine.Engine;
import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GSNImplTest {
	@Test
	public void connectReportShowAndSignOut() throws Exception {
		ActivityController<GameActivity> controller = Launcher.launch();
		GameService service = Launcher.service();
		service.connectToGameCenter(3);
		assertEquals("connectToSocialNetworkCallback(3, true)", Engine.await("connectToSocialNetworkCallback").line);

		service.reportAchievement("first_doodle", 100);
		service.reportAchievement("master.artist", 40);
		service.reportScore("best_score", 1200);
		assertTrue(GamesClient.getUnlockedAchievements().contains("PLACEHOLDER_ACHIEVEMENT_FIRST_DOODLE"));
		assertEquals(Integer.valueOf(40), GamesClient.getAchievementProgress().get("PLACEHOLDER_ACHIEVEMENT_MASTER_ARTIST"));
		assertEquals(Long.valueOf(1200), GamesClient.getScores().get("PLACEHOLDER_LEADERBOARD_BEST_SCORE"));

		service.showAchievements();
		ShadowActivity shadow = Shadows.shadowOf(controller.get());
		ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
		shadow.receiveResult(screen.intent, GamesClient.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(service.isConnectToGSN());
		assertFalse(Game.getGameResource().getSetting("supportGSN", true));
		controller.pause().resume();
		assertFalse(service.isConnectToGSN());
		Game.getGameResource().setSetting("supportGSN", true);
	}

	@Test
	public void theScreensConnectFirstWhenNotConnected() throws Exception {
		ActivityController<GameActivity> controller = Launcher.launch();
		GameService service = Launcher.service();
		service.showLeaderboard("best_score");
		ShadowActivity.IntentForResult screen = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARD, screen.intent.getAction());
		assertEquals("PLACEHOLDER_LEADERBOARD_BEST_SCORE", screen.intent.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		Shadows.shadowOf(controller.get()).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertTrue(service.isConnectToGSN());
	}
}
