/*
 * Declares the calls made on a game network: setup from a parameter map, connection, achievement
 * and leaderboard screens, score and progress reports, rewards, and lifecycle forwarding. The
 * current activity is passed in again on start and resume.
 */
package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * A game network (achievements, leaderboards, rewards) that GameService loads by class name.
 */
public interface GSNEverything {
	/**
	 * Returns whether setup worked. GSNImpl returns false when mMainActivity or mAppId is missing,
	 * and its other calls rely on the client that setup builds.
	 */
	boolean createImpl(HashMap<String, Object> parameters);

	void connectToGameCenter(IGSNCallback callback);

	boolean isConnect();

	boolean isLogOut();

	void showAchievements(IGSNCallback callback);

	void showLeaderboard(String id, IGSNCallback callback);

	void reportScore(long score, String id);

	void reportAchievement(String id, float percentComplete);

	void showReward();

	void setVisibleReward(boolean visible, String text);

	String getAchivement();

	String getUserId();

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
