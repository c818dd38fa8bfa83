/*
 * Answers with a boolean. GoogleInApp's setSplashCallback ignores it.
 */
package com.dalbelio.inappsystem;

public interface InAppCallbackBool {
	boolean callback();
}
