package com.dalbelio.licensing;

import android.app.Activity;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.HashMap;

/**
 * Asks Google Play's licensing service whether this copy is licensed (with the store's public key,
 * "mPublicKey") and hands the answer to the callback; an error counts as not licensed.
 */
public class Licensing implements ILicensing {
	private ILicensingCallback mCallback = null;

	@Override
	public void setCallback(ILicensingCallback callback) {
		mCallback = callback;
	}

	@Override
	public void checkLicense(Activity activity, HashMap<String, Object> parameters) {
		LicenseChecker checker = new LicenseChecker(activity, (String) parameters.get("mPublicKey"));
		checker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
				mCallback.callback(true);
			}

			@Override
			public void dontAllow(int reason) {
				mCallback.callback(false);
			}

			@Override
			public void applicationError(int errorCode) {
				mCallback.callback(false);
			}
		});
	}
}
