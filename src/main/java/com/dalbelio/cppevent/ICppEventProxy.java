package com.dalbelio.cppevent;

/**
 * Receives the events that CppEventManager hands on; GameService passes them to the engine.
 */
public interface ICppEventProxy {
	void proxyEvent(String eventName, Object eventArg);
}
