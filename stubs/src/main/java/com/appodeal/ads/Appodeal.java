package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the Appodeal ad SDK (only the members AppodealImpl calls). initialize keeps
 * the app key and the ad types; a type that was initialized counts as loaded; show plays the
 * registered callbacks in the SDK's order: shown, then finished (video) and closed.
 * No ad network is contacted and nothing is drawn.
 */
public class Appodeal {
	public static final int INTERSTITIAL = 1;
	public static final int SKIPPABLE_VIDEO = 2;
	public static final int REWARDED_VIDEO = 128;

	private static String sAppKey = null;
	private static int sAdTypes = 0;
	private static InterstitialCallbacks sInterstitialCallbacks = null;
	private static RewardedVideoCallbacks sRewardedVideoCallbacks = null;
	private static SkippableVideoCallbacks sSkippableVideoCallbacks = null;

	public static void setTesting(boolean testing) {
	}

	public static void setLogging(boolean logging) {
	}

	public static void disableNetwork(Context context, String network) {
	}

	public static void disableLocationPermissionCheck() {
	}

	public static void initialize(Activity activity, String appKey, int adTypes) {
		sAppKey = appKey;
		sAdTypes = adTypes;
	}

	public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
		sInterstitialCallbacks = callbacks;
	}

	public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
		sRewardedVideoCallbacks = callbacks;
	}

	public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
		sSkippableVideoCallbacks = callbacks;
	}

	public static boolean isLoaded(int adTypes) {
		return sAppKey != null && (sAdTypes & adTypes) == adTypes;
	}

	public static boolean show(Activity activity, int adTypes) {
		if (!isLoaded(adTypes))
			return false;
		if (adTypes == INTERSTITIAL && sInterstitialCallbacks != null) {
			sInterstitialCallbacks.onInterstitialShown();
			sInterstitialCallbacks.onInterstitialClosed();
		} else if (adTypes == REWARDED_VIDEO && sRewardedVideoCallbacks != null) {
			sRewardedVideoCallbacks.onRewardedVideoShown();
			sRewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
			sRewardedVideoCallbacks.onRewardedVideoClosed();
		} else if (adTypes == SKIPPABLE_VIDEO && sSkippableVideoCallbacks != null) {
			sSkippableVideoCallbacks.onSkippableVideoShown();
			sSkippableVideoCallbacks.onSkippableVideoFinished();
			sSkippableVideoCallbacks.onSkippableVideoClosed();
		}
		return true;
	}
}
