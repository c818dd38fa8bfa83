package com.appodeal.ads;

/** Plain stand-in for the Appodeal SDK's non-skippable video callbacks. */
public interface NonSkippableVideoCallbacks {
	void onNonSkippableVideoLoaded();

	void onNonSkippableVideoFailedToLoad();

	void onNonSkippableVideoShown();

	void onNonSkippableVideoFinished();

	void onNonSkippableVideoClosed();
}
