/*
 * Receives an in-app result as a map, with the keys that IInApp lists.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public interface InAppCallback {
	void callback(HashMap<String, Object> hash);
}
