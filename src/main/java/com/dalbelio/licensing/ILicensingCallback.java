/*
 * Receives the licence answer. A licensing error also arrives as false.
 */
package com.dalbelio.licensing;

public interface ILicensingCallback {
	void callback(boolean isLicensed);
}
