package com.dalbelio.inappimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.Launcher;
import com.dalbelio.engine.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
	@After
	public void stopPaying() {
		InAppBillingService.setPaying(false);
	}

	@Test
	public void purchasesGoThroughTheGoogleStore() throws Exception {
		InAppBillingService.addProduct("a", "$0.99");
		InAppBillingService.addProduct("b", "$1.99");
		Launcher.launch();
		GameService service = Launcher.service();
		assertTrue(service.isInAppEnabled());

		service.retrievePriceList("a,b,unknown", 7);
		Engine.Call prices = Engine.await("retrievePriceListCallback");
		assertEquals("{\"a\":\"$0.99\",\"b\":\"$1.99\"}", new JSONObject((String) prices.args[0]).toString());
		assertEquals(7L, prices.args[1]);

		service.buyInApp("a", 8);
		Engine.Call unpaid = Engine.await("buyInAppCallback");
		assertEquals(8L, unpaid.args[0]);
		assertEquals(false, unpaid.args[2]);
		assertTrue(((String) unpaid.args[3]).length() > 0);

		InAppBillingService.setPaying(true);
		Engine.clear();
		service.buyInApp("a", 9);
		Engine.Call paid = Engine.await("buyInAppCallback");
		assertEquals(9L, paid.args[0]);
		assertEquals("a", new JSONObject((String) paid.args[1]).getString("productId"));
		assertEquals(true, paid.args[2]);

		service.retrievePurchases(11);
		assertEquals("[\"a\"]", Engine.await("retrievePurchasesCallback").args[0]);
		service.consumeInApp("a", 10);
		assertEquals("consumeInAppCallback(10, true, )", Engine.await("consumeInAppCallback").line);
		Engine.clear();
		service.consumeInApp("a", 12);
		assertEquals(false, Engine.await("consumeInAppCallback").args[1]);
		service.retrievePurchases(13);
		assertEquals(new JSONArray().toString(), Engine.await("retrievePurchasesCallback").args[0]);
	}

	@Test
	public void theGoogleStoreHasNoBonusNonConsumablesOrExitDialog() throws Exception {
		Launcher.launch();
		GameService service = Launcher.service();
		assertFalse(service.hasNonConsumableInApps());
		assertEquals("", service.getBonusForInApp("a"));
		assertFalse(service.hasExternalExitDialog());
		service.showExternalExitDialog();
		assertTrue(com.dalbelio.doodleeverything.GameActivity.getInstance().isFinishing());
	}

	@Test
	public void aPurchaseWithoutItsOwnCallbackReachesTheDefaultOneWithItsId() throws Exception {
		InAppBillingService.addProduct("c", "$2.99");
		InAppBillingService.setPaying(true);
		Launcher.launch();
		GameService service = Launcher.service();
		java.lang.reflect.Field inApp = GameService.class.getDeclaredField("mInternalInAppSystem");
		inApp.setAccessible(true);
		((GoogleInApp) inApp.get(service)).buyInApp("c", 14, null);
		Engine.Call paid = Engine.await("buyInAppCallback");
		assertEquals(0L, paid.args[0]);
		assertEquals(true, paid.args[2]);
		assertEquals("c", paid.args[4]);
		service.consumeInApp("c", 15);
	}
}
