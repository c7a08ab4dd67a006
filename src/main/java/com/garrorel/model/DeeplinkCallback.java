/*
 * Callback interface through which a matched deeplink is handed to its listener.
 */
package com.garrorel.model;

public interface DeeplinkCallback {
	void deeplinkOpened(Deeplink deeplink);
}
