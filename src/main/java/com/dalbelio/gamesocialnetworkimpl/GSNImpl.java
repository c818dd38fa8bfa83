/*
 * createImpl must succeed before the other calls, because it builds the client they use from the
 * activity, the app id and optional name-to-id maps. The engine's achievement and leaderboard
 * names are looked up in those maps, and a name missing from its map makes a report do nothing.
 * Reports and screens check the connection first. A screen request made while not connected starts
 * a connect instead of opening.
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Intent;

import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.google.android.gms.games.GamesClient;

import java.util.HashMap;

/**
 * Google Play game services: sign-in, achievements and leaderboards, by the names the engine uses
 * (mapped to the service's ids from the google_<name> resources). Google's network has no reward
 * view, so the reward members do nothing.
 */
public class GSNImpl implements GSNEverything {
	/**
	 * onActivityResult matches these request codes to pick out results from this class's own
	 * screens.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 5001;
	private static final int REQUEST_LEADERBOARD = 5002;

	private Activity mActivity = null;
	private GamesClient mClient = null;
	private HashMap<String, String> mAchievements = new HashMap<String, String>();
	private HashMap<String, String> mLeaderboard = new HashMap<String, String>();
	private boolean mLogOut = false;

	@Override
	@SuppressWarnings("unchecked")
	public boolean createImpl(HashMap<String, Object> parameters) {
		mActivity = (Activity) parameters.get("mMainActivity");
		String appId = (String) parameters.get("mAppId");
		if (mActivity == null || appId == null)
			return false;
		// A missing map keeps the empty one set above, so every lookup gives null and every report
		// is skipped.
		if (parameters.get("mAchievements") != null)
			mAchievements = (HashMap<String, String>) parameters.get("mAchievements");
		if (parameters.get("mLeaderboard") != null)
			mLeaderboard = (HashMap<String, String>) parameters.get("mLeaderboard");
		mClient = new GamesClient(mActivity, appId);
		// Only an explicit Boolean true connects at once. A missing or other value waits for the
		// first connect call, and this connect has no callback to notify.
		if (Boolean.TRUE.equals(parameters.get("mAutoConnect")))
			connectToGameCenter(null);
		return true;
	}

	@Override
	public void connectToGameCenter(final IGSNCallback callback) {
		mClient.connect(new GamesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(boolean connected) {
				// A failed attempt leaves mLogOut as it was, so a signed-out player stays logged
				// out until a connection succeeds.
				if (connected)
					mLogOut = false;
				if (callback != null)
					callback.callback(connected);
			}
		});
	}

	@Override
	public boolean isConnect() {
		// The connection state is read from the client on each call, not cached.
		return mClient.isConnected();
	}

	@Override
	public boolean isLogOut() {
		return mLogOut;
	}

	/**
	 * Not connected: connects first, and the callback opens the screen.
	 */
	@Override
	public void showAchievements(IGSNCallback callback) {
		// The callback is used only on the connect path. It is never called when the screen opens
		// at once.
		if (isConnect())
			mActivity.startActivityForResult(mClient.getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
		else
			connectToGameCenter(callback);
	}

	@Override
	public void showLeaderboard(String id, IGSNCallback callback) {
		if (isConnect())
			mActivity.startActivityForResult(mClient.getLeaderboardIntent(mLeaderboard.get(id)), REQUEST_LEADERBOARD);
		else
			connectToGameCenter(callback);
	}

	@Override
	public void reportScore(long score, String id) {
		String leaderboardId = mLeaderboard.get(id);
		if (isConnect() && leaderboardId != null)
			mClient.submitScore(leaderboardId, score);
	}

	/**
	 * 100 percent unlocks the achievement; less records the progress.
	 */
	@Override
	public void reportAchievement(String id, float percentComplete) {
		String achievementId = mAchievements.get(id);
		if (!isConnect() || achievementId == null)
			return;
		// For example, 42.7 percent records progress 42, because the cast drops the fraction.
		if (percentComplete >= 100)
			mClient.unlockAchievement(achievementId);
		else
			mClient.setAchievementProgress(achievementId, (int) percentComplete);
	}

	@Override
	public void showReward() {
	}

	@Override
	public void setVisibleReward(boolean visible, String text) {
	}

	@Override
	public String getAchivement() {
		return "";
	}

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public void onStart(Activity activity) {
		// The activity is replaced on every start and resume so that screens launch from the
		// current one.
		mActivity = activity;
	}

	@Override
	public void onResume(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// Disconnecting here does not set mLogOut, so closing the game does not count as a
		// sign-out.
		mClient.disconnect();
	}

	/**
	 * A sign-out on the achievements or leaderboard screen leaves the player logged out.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD)
				&& resultCode == GamesClient.RESULT_RECONNECT_REQUIRED) {
			mLogOut = true;
			mClient.disconnect();
		}
	}
}
