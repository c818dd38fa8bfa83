package com.appodeal.ads;

/** Plain stand-in for the Appodeal SDK's skippable video callbacks. */
public interface SkippableVideoCallbacks {
	void onSkippableVideoLoaded();

	void onSkippableVideoFailedToLoad();

	void onSkippableVideoShown();

	void onSkippableVideoFinished();

	void onSkippableVideoClosed();
}
