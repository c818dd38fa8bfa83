package com.google.android.vending.licensing;

/** Plain stand-in for Google Play licensing's answer callback. */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
