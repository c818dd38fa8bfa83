/*
 * Checks AdManager both through a launched game and on its own. Through GameService, initAd leads,
 * after AdManager's delay, to an Appodeal adapter whose video and interstitial requests reach the
 * engine as music-off calls and an end notice. An unknown network answers false or zero. On a bare
 * AdManager, the test sets the package fields mMainActivity, mResources, isInit and mCallbacks
 * itself to reach single cases.
 */
package com.dalbelio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.Launcher;
import com.dalbelio.engine.Engine;
import com.dalbelio.iad.IAdsManagerCallback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void initAdShowsAppodealAdsAndTheirNoticesReachTheEngine() throws Exception {
		Launcher.launch();
		GameService service = Launcher.service();
		service.initAd();
		// AdManager waits 30 s before it creates the adapters.
		long end = System.currentTimeMillis() + 45000;
		// The loop sleeps 250 ms per round and idles the main looper so that posted work runs. It
		// stops after 45 s, and the assertion below then fails.
		while (!service.hasInterstitial("appodeal") && System.currentTimeMillis() < end) {
			Thread.sleep(250);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(service.hasInterstitial("appodeal"));
		// The test expects "all" and "ALL" to stand for any network, next to the network's own
		// name.
		assertTrue(service.hasInterstitial("all"));
		assertTrue(service.hasVideo("appodeal"));
		assertTrue(service.hasVideo("ALL"));
		assertFalse(service.hasOffer("appodeal"));
		assertEquals(0, service.getAdPoints("appodeal", "coins"));

		// The record is emptied so that the three lines below come only from the three show calls.
		Engine.clear();
		service.showVideo("all", "bonus1");
		service.showInterstitial("appodeal", "bonus2");
		service.showVideo("tapjoy", "bonus3");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = Engine.lines();
		// Exactly three lines come from the three shows, with music off first and last. The end
		// notice between them is awaited by name and carries the video type and the first show's
		// bonus id.
		assertEquals(3, lines.size());
		assertEquals("turnMusicOffCallback()", lines.get(0));
		JSONObject notice = new JSONObject((String) Engine.await("endShowAdCallback").args[0]);
		assertEquals("appodeal", notice.getString("network"));
		assertEquals("video", notice.getString("type"));
		assertEquals("bonus1", notice.getString("bonusId"));
		assertEquals("turnMusicOffCallback()", lines.get(2));

		// tapjoy has no adapter here, so its queries answer false or zero, as its show call above
		// left no line.
		assertFalse(service.hasVideo("tapjoy"));
		assertFalse(service.hasInterstitial("tapjoy"));
		assertEquals(0, service.getAdPoints("tapjoy", "coins"));
	}

	@Test
	public void untilTheAdaptersExistEveryCallAnswersFalseOrZero() {
		// This manager is never given an activity or resources, so it has created no adapters.
		// Every query is expected to answer false or zero.
		AdManager manager = new AdManager();
		assertFalse(manager.hasVideo("all"));
		assertFalse(manager.hasInterstitial("appodeal"));
		assertFalse(manager.onBackPressed());
		assertEquals(0, manager.getPoints("appodeal", "coins"));
	}

	@Test
	public void anEmptyAppodealIdMakesNoAdapter() throws Exception {
		GameActivity activity = Launcher.launch().get();
		AdManager manager = new AdManager();
		Map<String, String> resources = new HashMap<String, String>();
		resources.put("appodeal_id", "");
		// The fields are set by hand, and findAndInitAds is private and reached by reflection, so
		// that only the Appodeal branch runs, without the launch delay.
		manager.mMainActivity = activity;
		manager.mResources = resources;
		Method findAndInitAds = AdManager.class.getDeclaredMethod("findAndInitAds", String.class, String.class);
		findAndInitAds.setAccessible(true);
		findAndInitAds.invoke(manager, "AppodealImpl", AdManager.APPODEAL);
		// isInit is set so that the queries below come from a manager that counts as initialised
		// but holds an empty m_ads.
		manager.isInit = true;

		assertTrue(manager.m_ads.isEmpty());
		assertFalse(manager.hasVideo("all"));
		assertFalse(manager.hasInterstitial(AdManager.APPODEAL));
		assertEquals(0, manager.getPoints(AdManager.APPODEAL, "coins"));
	}

	@Test
	public void noticesGoToTheCallbackOfTheirType() {
		AdManager manager = new AdManager();
		final StringBuilder got = new StringBuilder();
		Map<Integer, IAdsManagerCallback> callbacks = new HashMap<Integer, IAdsManagerCallback>();
		callbacks.put(3, new IAdsManagerCallback() {
			public void callback(String param) {
				got.append(param);
			}
		});
		manager.mCallbacks = callbacks;
		// No callback is registered for type 4, so "dropped" goes nowhere. Only type 3's text
		// reaches got.
		manager.notify(4, "dropped");
		manager.notify(3, "ended");
		assertEquals("ended", got.toString());
	}
}
