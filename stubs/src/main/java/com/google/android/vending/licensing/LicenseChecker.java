package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Plain stand-in for Google Play's licensing service. Play can't be asked here, so every check is
 * refused: checkAccess always answers dontAllow(NOT_LICENSED).
 */
public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
