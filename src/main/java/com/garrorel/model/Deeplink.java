package com.garrorel.model;

import java.util.Map;

/**
 * A link that opened the application, matched to one mapped route.
 */
public class Deeplink {
	/**
	 * Held as given; the constructor does not copy the map, so callers share it.
	 */
	private Map<String, String> mRouteParameters;

	public Deeplink(Map<String, String> routeParameters) {
		mRouteParameters = routeParameters;
	}

	public Map<String, String> getRouteParameters() {
		return mRouteParameters;
	}
}
