package com.dalbelio.doodleeverything;

import com.dalbelio.engine.Engine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does and reaches GameService the way the engine does: through the
 * object that init handed to the engine.
 */
public final class Launcher {
	public static ActivityController<GameActivity> launch() {
		Engine.clear();
		// As on a device without Google Play services: Yandex Metrica's bind for the advertising
		// id fails, where Robolectric would hand it a null binder.
		Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	public static GameService service() throws InterruptedException {
		return (GameService) Engine.await("init").args[0];
	}
}
