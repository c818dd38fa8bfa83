package com.dalbelio.iAnalytics;

import android.app.Activity;

import java.util.HashMap;

/**
 * An analytics system that GameService loads by class name.
 */
public interface AnalyticsEverething {
	enum Events {
		EVENT_BUY_INAPP
	}

	void init(Activity activity, HashMap<String, String> data);

	boolean Event(Events event, Object data);

	void onResume(Activity activity);

	void onPause(Activity activity);
}
