package com.dalbelio.iad;

import android.app.Activity;

import java.util.Map;

/**
 * The ad manager that GameService loads by class name. notify types: 1 force bonus check, 2 music
 * settings update, 3 ad show ended, 4 music off.
 */
public interface IAdsManager {
	void init(Activity activity, Map<String, String> resources, Map<Integer, IAdsManagerCallback> callbacks);

	void showDebug();

	boolean onBackPressed();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void showOffer(String ad, String bonusId);

	void showInterstitial(String ad, String bonusId);

	void showVideo(String ad, String bonusId);

	boolean hasOffer(String ad);

	boolean hasInterstitial(String ad);

	boolean hasVideo(String ad);

	int getPoints(String ad, String currency);

	void spendPoints(String ad, String currency);

	void notify(int type, String msg);
}
