package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

/**
 * A store's in-app purchase system. Results reach the callbacks as maps with the keys GameService
 * reads: "prices"/"opaque"; "opaque"/"receiptString"/"success"/"errorMsg" ("inAppId" for the
 * default buy callback); "items"/"opaque".
 */
public interface IInApp {
	void onCreate();

	void setDefaultBuyInAppCallback(InAppCallback callback);

	void setSplashCallback(InAppCallbackBool callback);

	boolean isInAppEnabled();

	boolean hasNonConsumableInApps();

	String getBonusForInApp(String inAppId);

	void retrievePriceList(List<String> productIDs, long opaque, InAppCallback callback);

	void buyInApp(String productID, long opaque, InAppCallback callback);

	void consumeInApp(String productID, long opaque, InAppCallback callback);

	void retrievePurchases(long opaque, InAppCallback callback);

	boolean hasExternalExitDialog();

	void showExternalExitDialog(Runnable onExit, Runnable onCancel);

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();

	void onNewIntent(Intent intent);

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
