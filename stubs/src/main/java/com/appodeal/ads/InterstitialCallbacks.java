package com.appodeal.ads;

/** Plain stand-in for the Appodeal SDK's interstitial callbacks. */
public interface InterstitialCallbacks {
	void onInterstitialLoaded(boolean isPrecache);

	void onInterstitialFailedToLoad();

	void onInterstitialShown();

	void onInterstitialClicked();

	void onInterstitialClosed();
}
