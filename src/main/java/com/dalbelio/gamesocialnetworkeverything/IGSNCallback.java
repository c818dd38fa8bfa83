/*
 * Receives whether a connect attempt ended connected. GSNImpl calls it from connect.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface IGSNCallback {
	void callback(boolean isConnect);
}
