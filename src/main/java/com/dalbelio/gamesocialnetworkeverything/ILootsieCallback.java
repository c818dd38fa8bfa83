/*
 * Receives an updated point result, a connection change, and a request to show a layout.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface ILootsieCallback {
	void updatePoint(int result);

	void connect(boolean isConnected);

	void showLootsieLayout();
}
