package com.appodeal.ads;

import java.util.List;

/** Plain stand-in for the Appodeal SDK's native ad callbacks. */
public interface NativeCallbacks {
	void onNativeLoaded(List<NativeAd> nativeAds);

	void onNativeFailedToLoad();

	void onNativeShown(NativeAd nativeAd);

	void onNativeClicked(NativeAd nativeAd);
}
