/*
 * setCallback must come before checkLicense, which sends its answer to that callback.
 */
package com.dalbelio.licensing;

import android.app.Activity;

import java.util.HashMap;

public interface ILicensing {
	void setCallback(ILicensingCallback callback);

	void checkLicense(Activity activity, HashMap<String, Object> parameters);
}
