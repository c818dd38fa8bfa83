/*
 * Takes one string parameter. IAdsManager.init receives these callbacks keyed by integer.
 */
package com.dalbelio.iad;

public interface IAdsManagerCallback {
	void callback(String param);
}
