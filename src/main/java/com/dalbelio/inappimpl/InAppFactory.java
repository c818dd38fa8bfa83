package com.dalbelio.inappimpl;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;

import java.util.HashMap;

/**
 * Makes the in-app system of this build's store, Google Play, from GameService's map
 * (mMainActivity, mActivityCode, mPublicKey).
 */
public class InAppFactory implements IInAppFactory {
	@Override
	public IInApp createImpl(HashMap<String, Object> parameters) {
		return new GoogleInApp(parameters);
	}
}
