package com.garrorel.deeplinking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrorel.model.Deeplink;
import com.garrorel.model.DeeplinkCallback;
import com.garrorel.utils.log.HokoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps routes such as "spot/:spot_id" to callbacks. A link that opens an activity is matched
 * when the activity resumes, after its onCreate has mapped the routes; each link is handled once.
 */
public class Deeplinking implements Application.ActivityLifecycleCallbacks {

	/**
	 * Insertion-ordered, so earlier routes win; mapping a route again replaces its callback but
	 * keeps its first position.
	 */
	private final Map<String, DeeplinkCallback> mRoutes = new LinkedHashMap<String, DeeplinkCallback>();
	/**
	 * Compared by identity: resuming the same activity with the same intent does not call the
	 * callback again, but a new intent object is handled even when it carries the same link.
	 */
	private Intent mHandledIntent;

	public void mapRoute(String route, DeeplinkCallback callback) {
		mRoutes.put(route, callback);
		HokoLog.d("Mapped route " + route);
	}

	private boolean handleOpenUrl(Uri uri) {
		List<String> segments = new ArrayList<String>();
		// The host counts as the first segment, so a link with host spot and path /12 gives
		// segments spot and 12, which match spot/:spot_id as {spot_id=12}.
		if (uri.getHost() != null) {
			segments.add(uri.getHost());
		}
		segments.addAll(uri.getPathSegments());
		for (Map.Entry<String, DeeplinkCallback> entry : mRoutes.entrySet()) {
			Map<String, String> parameters = match(entry.getKey(), segments);
			if (parameters != null) {
				entry.getValue().deeplinkOpened(new Deeplink(parameters));
				return true;
			}
		}
		HokoLog.e("No route matches " + uri);
		return false;
	}

	private static Map<String, String> match(String route, List<String> segments) {
		String[] parts = route.split("/");
		// The counts must be equal, so a link with an extra trailing segment matches no route.
		if (parts.length != segments.size()) {
			return null;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith(":")) {
				parameters.put(parts[i].substring(1), segments.get(i));
			} else if (!parts[i].equals(segments.get(i))) {
				return null;
			}
		}
		return parameters;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Intent intent = activity.getIntent();
		// Intents without data, such as a normal launch, are ignored and leave mHandledIntent
		// unchanged.
		if (intent != null && intent != mHandledIntent && intent.getData() != null) {
			mHandledIntent = intent;
			handleOpenUrl(intent.getData());
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
