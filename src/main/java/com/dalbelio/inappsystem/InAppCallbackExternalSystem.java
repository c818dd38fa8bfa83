package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Handed to the external in-app activity inside an Intent, so it is Serializable.
 */
public interface InAppCallbackExternalSystem extends Serializable {
	void callback(HashMap<String, Object> hash);
}
