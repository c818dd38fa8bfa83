/*
 * Checks through Robolectric that GameService's analytics system is a Metrica after launch, that a
 * purchase event followed by a pause and resume runs without throwing, and that Metrica.Event
 * refuses a null event but accepts a purchase event with an empty parameter map.
 */
package com.dalbelio.YandexMetrica;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.Launcher;
import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MetricaTest {
	@Test
	public void theGameActivatesMetricaAndReportsAPurchase() throws Exception {
		ActivityController<GameActivity> controller = Launcher.launch();
		GameService service = Launcher.service();
		// mAnalyticsSystem is a private field, so it is read by reflection on the GameService that
		// init handed to the engine.
		java.lang.reflect.Field analytics = GameService.class.getDeclaredField("mAnalyticsSystem");
		analytics.setAccessible(true);
		assertTrue(analytics.get(service) instanceof Metrica);

		service.eventBuyInApp("Gems", "$0.99", 99);
		// Nothing is asserted here: the step passes as long as the purchase report and the
		// following lifecycle calls throw nothing.
		controller.pause().resume();
	}

	@Test
	public void eventRules() {
		Metrica metrica = new Metrica();
		assertFalse(metrica.Event(null, null));
		assertTrue(metrica.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, new HashMap<String, String>()));
	}
}
