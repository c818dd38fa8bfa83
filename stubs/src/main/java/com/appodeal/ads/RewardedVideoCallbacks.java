package com.appodeal.ads;

/** Plain stand-in for the Appodeal SDK's rewarded video callbacks. */
public interface RewardedVideoCallbacks {
	void onRewardedVideoLoaded();

	void onRewardedVideoFailedToLoad();

	void onRewardedVideoShown();

	void onRewardedVideoFinished(int amount, String name);

	void onRewardedVideoClosed();
}
