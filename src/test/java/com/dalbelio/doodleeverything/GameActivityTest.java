/*
 * Drives GameActivity through Robolectric's lifecycle and checks, by the engine's recorded calls,
 * that init, resume, pause and destroy arrive in that order. It also checks that touches and the
 * back key are passed on, and that GameService's splash, waiting and exit calls change the screen.
 * Launcher.launch empties the record, so each test sees only calls made since its own launch.
 * engineCallsOf filters that record by prefix and keeps the order.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbelio.engine.Engine;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/** The README's start: launch, resume, pause and destroy, with the engine printing each call. */
	@Test
	public void launchInitsTheEngineWithTheFilesDirAndRunsTheLicenceCheck() throws Exception {
		ActivityController<GameActivity> controller = Launcher.launch();
		GameActivity activity = controller.get();
		// The engine's files path is the app's data directory plus "files", the second argument of
		// init.
		String filesDir = new File(activity.getApplicationInfo().dataDir, "files").getAbsolutePath();

		assertEquals(filesDir, Engine.await("init").args[1]);
		// A plain launch resumes with false. A launch from a local notification resumes with true,
		// as LocalNotificationTest shows.
		assertEquals(false, Engine.await("resume").args[0]);
		assertEquals(false, Engine.await("checkLicensingCallback").args[0]);
		assertTrue(Launcher.service().isInAppEnabled());
		assertTrue(Launcher.service().isConnectToGSN());

		controller.pause();
		Engine.await("pause");
		controller.stop().destroy();
		Engine.await("destroy");
		assertEquals(Arrays.asList("init", "resume", "pause", "destroy"), engineCallsOf("init", "resume", "pause", "destroy"));
	}

	@Test
	public void lifecycleReachesGameServiceAndTheEngine() throws Exception {
		ActivityController<GameActivity> controller = Launcher.launch();
		GameService service = Launcher.service();
		controller.pause().stop();
		Engine.await("pause");
		assertEquals(Arrays.asList("init", "resume", "pause"), engineCallsOf("init", "resume", "pause"));

		// The flag is cleared first, so the assertion after restart proves that onRestart set it.
		GameUnlockReceiver.IS_NEED_RELOAD = false;
		controller.restart();
		assertTrue(GameUnlockReceiver.IS_NEED_RELOAD);
		controller.start().resume().newIntent(new Intent(Intent.ACTION_VIEW));
		// After a RUNNING_LOW trim, GameService reports a memory flush on the next isFlushMemory
		// call.
		controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertTrue(service.isFlushMemory(0));
		// Emptying the record leaves only the pause and destroy of this second shutdown to be
		// matched below.
		Engine.clear();
		controller.pause();
		Engine.await("pause");
		controller.stop().destroy();
		assertEquals(Arrays.asList("pause", "destroy"), engineCallsOf("pause", "destroy"));
	}

	@Test
	public void touchesAndTheBackKeyReachTheEngine() throws Exception {
		GameActivity activity = Launcher.launch().get();
		Launcher.service();
		// Each touch reaches the engine twice, once with pointer 0 and once with -1, at the same
		// coordinates, as the expected list below shows.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 11f, 21f, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 12f, 22f, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Engine.await("backPressed");

		assertEquals(Arrays.asList("touchDown(0, 10.0, 20.0)", "touchDown(-1, 10.0, 20.0)",
				"touchMoved(0, 11.0, 21.0)", "touchMoved(-1, 11.0, 21.0)",
				"touchUp(0, 12.0, 22.0)", "touchUp(-1, 12.0, 22.0)", "backPressed"),
				engineCallsOf("touch", "backPressed"));
	}

	@Test
	public void splashWaitingAndExitActOnTheScreen() throws Exception {
		GameActivity activity = Launcher.launch().get();
		GameService service = Launcher.service();
		// The activity's root view holds the screen. Child 1 of the screen is the splash image and
		// child 2 is the waiting view.
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageView splash = (ImageView) screen.getChildAt(1);
		View waiting = screen.getChildAt(2);

		service.setSplashType("loading");
		service.showSplash(true);
		service.enableWaiting(true);
		// The splash type "loading" picks the drawable splash_loading, read back through its
		// resource id.
		assertEquals(R.drawable.splash_loading, Shadows.shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.VISIBLE, waiting.getVisibility());
		service.showSplash(false);
		service.enableWaiting(false);
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.GONE, waiting.getVisibility());

		// exitGame finishes the activity.
		service.exitGame();
		assertTrue(activity.isFinishing());
	}

	/**
	 * The engine's calls so far that match a prefix, in order: a call named exactly by a prefix
	 * gives its name, any other call starting with one gives its whole line.
	 */
	private static java.util.List<String> engineCallsOf(String... prefixes) {
		java.util.List<String> result = new java.util.ArrayList<String>();
		for (String line : Engine.lines()) {
			for (String prefix : prefixes) {
				// For example, with prefix "touch", the line "touchDown(0, 10.0, 20.0)" matches
				// the second branch and is kept whole. With prefix "init", "init(...)" is cut to
				// "init". A line that matches several prefixes is added once for each of them.
				if (line.startsWith(prefix + "(")) {
					result.add(prefix);
				} else if (line.startsWith(prefix)) {
					result.add(line);
				}
			}
		}
		return result;
	}
}
