package com.dalbelio.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine stand-in for OFAndroidApp's native methods: each records its call in Engine.
 */
@Implements(className = "com.dalbelio.openframeworks.OFAndroidApp")
public class ShadowOFAndroidApp {
	@Implementation
	protected static void surfaceCreated(boolean error) {
		Engine.record("surfaceCreated", error);
	}

	@Implementation
	protected static void init(Object activity, String docPath) {
		Engine.record("init", activity, docPath);
	}

	@Implementation
	protected static void resume(boolean toServices) {
		Engine.record("resume", toServices);
	}

	@Implementation
	protected static void pause() {
		Engine.record("pause");
	}

	@Implementation
	protected static void surfaceChanged(int w, int h) {
		Engine.record("surfaceChanged", w, h);
	}

	@Implementation
	protected static void render() {
		Engine.record("render");
	}

	@Implementation
	protected static void destroy() {
		Engine.record("destroy");
	}

	@Implementation
	protected static void touchDown(int id, float x, float y) {
		Engine.record("touchDown", id, x, y);
	}

	@Implementation
	protected static void touchUp(int id, float x, float y) {
		Engine.record("touchUp", id, x, y);
	}

	@Implementation
	protected static void touchMoved(int id, float x, float y) {
		Engine.record("touchMoved", id, x, y);
	}

	@Implementation
	protected static boolean backPressed() {
		Engine.record("backPressed");
		return false;
	}

	@Implementation
	protected static void playerCompleted(long player) {
		Engine.record("playerCompleted", player);
	}
}
