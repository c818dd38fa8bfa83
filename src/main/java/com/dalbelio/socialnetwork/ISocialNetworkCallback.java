/*
 * One method through which a social network's results arrive, as a map of named values.
 */
package com.dalbelio.socialnetwork;

import java.util.HashMap;

public interface ISocialNetworkCallback {
	void callback(HashMap<String, Object> hash);
}
