package com.dalbelio.cppevent;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries events between the engine and the resumed game. GameService sets itself as the proxy
 * in onResume and clears it in onPause. An event that the engine sends (processEvent) goes to
 * the proxy, which hands it back to the engine's listeners; one that arrives while no proxy is
 * set waits and is handed on, in order, as soon as a proxy is set again.
 */
public class CppEventManager {
	private static ICppEventProxy mProxy = null;
	private static final List<String[]> mPending = new ArrayList<String[]>();

	public static synchronized void setProxy(ICppEventProxy proxy) {
		mProxy = proxy;
		if (mProxy != null) {
			for (String[] event : mPending) {
				mProxy.proxyEvent(event[0], event[1]);
			}
			mPending.clear();
		}
	}

	/**
	 * sender is the bridge the event came in through; the event goes to the current proxy.
	 */
	public static synchronized void processEvent(String eventName, String eventArg, ICppEventProxy sender) {
		if (mProxy != null) {
			mProxy.proxyEvent(eventName, eventArg);
		} else {
			mPending.add(new String[] { eventName, eventArg });
		}
	}
}
