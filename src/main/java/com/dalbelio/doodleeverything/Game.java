/*
 * Holds the application in a static field set in onCreate, so getGameResource returns null until
 * the application is created. Resources are found by type and name, and settings are read from and
 * written to one private preferences file.
 */
package com.dalbelio.doodleeverything;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: the game's resources by name (src/main/res) and its settings
 * (SharedPreferences), reached through getGameResource().
 */
public class Game extends Application {
	private static final String SETTINGS = "GameSettings";
	private static Game mGame = null;

	public static Game getGameResource() {
		return mGame;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mGame = this;
	}

	public int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	public String getString(String name, String defaultValue) {
		// getIdentifier gives 0 when no resource of that type and name exists, and then the
		// default is returned. For example, getString("title", "x") returns "x" when there is no
		// string named title.
		int id = getResourceId("string", name);
		return id != 0 ? getString(id) : defaultValue;
	}

	public boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		int id = getResourceId("bool", name);
		return id != 0 ? getResources().getBoolean(id) : defaultValue;
	}

	private SharedPreferences settings() {
		return getSharedPreferences(SETTINGS, MODE_PRIVATE);
	}

	public String getSetting(String key, String defaultValue) {
		return settings().getString(key, defaultValue);
	}

	public boolean getSetting(String key, boolean defaultValue) {
		return settings().getBoolean(key, defaultValue);
	}

	/**
	 * A null value removes the setting.
	 */
	public void setSetting(String key, String value) {
		SharedPreferences.Editor editor = settings().edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		// commit writes synchronously, so the change is stored by the time this method returns.
		editor.commit();
	}

	public void setSetting(String key, boolean value) {
		settings().edit().putBoolean(key, value).commit();
	}
}
