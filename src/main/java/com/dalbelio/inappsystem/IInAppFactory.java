/*
 * Builds the store's IInApp from a parameter map. InAppFactory returns GoogleInApp.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public interface IInAppFactory {
	IInApp createImpl(HashMap<String, Object> parameters);
}
