package com.dalbelio.inappimpl;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Google Play in-app purchases over the billing service. All products are consumable, the store
 * gives no bonus and has no exit dialog of its own.
 */
public class GoogleInApp implements IInApp {
	private final Activity mActivity;
	private final int mActivityCode;
	private InAppBillingService mService = null;
	private InAppCallback mDefaultBuyCallback = null;

	public GoogleInApp(HashMap<String, Object> parameters) {
		mActivity = (Activity) parameters.get("mMainActivity");
		mActivityCode = (Integer) parameters.get("mActivityCode");
	}

	@Override
	public void onCreate() {
		mService = new InAppBillingService(mActivity);
	}

	@Override
	public void setDefaultBuyInAppCallback(InAppCallback callback) {
		mDefaultBuyCallback = callback;
	}

	@Override
	public void setSplashCallback(InAppCallbackBool callback) {
		// Google Play shows no dialog of its own that the splash could cover.
	}

	@Override
	public boolean isInAppEnabled() {
		return mService != null && mService.isBillingSupported();
	}

	@Override
	public boolean hasNonConsumableInApps() {
		return false;
	}

	@Override
	public String getBonusForInApp(String inAppId) {
		return "";
	}

	@Override
	public void retrievePriceList(List<String> productIDs, long opaque, InAppCallback callback) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("prices", new JSONObject(mService.getPrices(productIDs)).toString());
		result.put("opaque", opaque);
		callback.callback(result);
	}

	/**
	 * Without a callback of its own, the purchase is reported to the default buy callback, with
	 * "inAppId".
	 */
	@Override
	public void buyInApp(String productID, long opaque, InAppCallback callback) {
		int response = mService.purchase(productID);
		HashMap<String, Object> result = response(response, opaque);
		result.put("receiptString", response == InAppBillingService.RESULT_OK ? mService.getPurchaseData(productID) : "");
		if (callback == null) {
			callback = mDefaultBuyCallback;
			result.put("inAppId", productID);
		}
		callback.callback(result);
	}

	@Override
	public void consumeInApp(String productID, long opaque, InAppCallback callback) {
		callback.callback(response(mService.consume(productID), opaque));
	}

	@Override
	public void retrievePurchases(long opaque, InAppCallback callback) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("items", new JSONArray(mService.getPurchases()).toString());
		result.put("opaque", opaque);
		callback.callback(result);
	}

	private static HashMap<String, Object> response(int response, long opaque) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("opaque", opaque);
		result.put("success", response == InAppBillingService.RESULT_OK);
		result.put("errorMsg", response == InAppBillingService.RESULT_OK ? "" : "Google Play billing response " + response);
		return result;
	}

	@Override
	public boolean hasExternalExitDialog() {
		return false;
	}

	/**
	 * Google Play has no exit dialog, so the game exits at once.
	 */
	@Override
	public void showExternalExitDialog(Runnable onExit, Runnable onCancel) {
		onExit.run();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
		mService = null;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	/**
	 * The billing service answers at once, so no purchase waits for a result here.
	 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mActivityCode;
	}
}
