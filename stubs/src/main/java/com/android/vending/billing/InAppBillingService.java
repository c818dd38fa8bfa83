package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for Google Play's in-app billing service (only the members GoogleInApp calls).
 * It holds a catalogue of products with their prices and what was bought until it is consumed.
 * Every purchase is answered unpaid (RESULT_USER_CANCELED); only a test's own call to
 * setPaying(true) makes the store pay.
 */
public class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String> sCatalogue = new LinkedHashMap<String, String>();
	private static final Map<String, String> sOwned = new LinkedHashMap<String, String>();
	private static boolean sPaying = false;
	private static int sOrders = 0;

	public static synchronized void addProduct(String productId, String price) {
		sCatalogue.put(productId, price);
	}

	public static synchronized void setPaying(boolean paying) {
		sPaying = paying;
	}

	public InAppBillingService(Context context) {
	}

	public boolean isBillingSupported() {
		return true;
	}

	/**
	 * Product id to formatted price, for the ids the catalogue has.
	 */
	public Map<String, String> getPrices(List<String> productIds) {
		synchronized (InAppBillingService.class) {
			Map<String, String> prices = new LinkedHashMap<String, String>();
			for (String id : productIds) {
				if (sCatalogue.containsKey(id))
					prices.put(id, sCatalogue.get(id));
			}
			return prices;
		}
	}

	public int purchase(String productId) {
		synchronized (InAppBillingService.class) {
			if (!sCatalogue.containsKey(productId))
				return RESULT_ITEM_UNAVAILABLE;
			if (!sPaying)
				return RESULT_USER_CANCELED;
			++sOrders;
			sOwned.put(productId, "{\"orderId\":\"GPA." + sOrders + "\",\"productId\":\"" + productId
					+ "\",\"purchaseToken\":\"token-" + sOrders + "\"}");
			return RESULT_OK;
		}
	}

	/**
	 * The receipt (purchase data JSON) of an owned product, or null.
	 */
	public String getPurchaseData(String productId) {
		synchronized (InAppBillingService.class) {
			return sOwned.get(productId);
		}
	}

	public List<String> getPurchases() {
		synchronized (InAppBillingService.class) {
			return new ArrayList<String>(sOwned.keySet());
		}
	}

	public int consume(String productId) {
		synchronized (InAppBillingService.class) {
			return sOwned.remove(productId) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}
}
