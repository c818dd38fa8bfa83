package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for Google Play game services (only the members GSNImpl calls). Sign-in always
 * succeeds; unlocked achievements, achievement progress and leaderboard scores are kept in
 * memory; the achievements and leaderboard screens are intents that the game starts for a
 * result, and a sign-out there comes back as RESULT_RECONNECT_REQUIRED.
 */
public class GamesClient {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public interface ConnectionCallbacks {
		void onConnected(boolean connected);
	}

	private static final Set<String> sUnlocked = new HashSet<String>();
	private static final Map<String, Integer> sProgress = new HashMap<String, Integer>();
	private static final Map<String, Long> sScores = new HashMap<String, Long>();

	private boolean mConnected = false;

	public GamesClient(Context context, String appId) {
	}

	public void connect(ConnectionCallbacks callbacks) {
		mConnected = true;
		callbacks.onConnected(true);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mConnected = false;
	}

	public void unlockAchievement(String id) {
		sUnlocked.add(id);
	}

	public void setAchievementProgress(String id, int percent) {
		sProgress.put(id, percent);
	}

	public void submitScore(String leaderboardId, long score) {
		sScores.put(leaderboardId, score);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public static Set<String> getUnlockedAchievements() {
		return sUnlocked;
	}

	public static Map<String, Integer> getAchievementProgress() {
		return sProgress;
	}

	public static Map<String, Long> getScores() {
		return sScores;
	}
}
