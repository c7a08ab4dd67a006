package com.garrorel;

import android.app.Application;
import android.content.Context;

import com.garrorel.deeplinking.Deeplinking;
import com.garrorel.utils.log.HokoLog;

/**
 * Entry point of the deep-link part: setup keeps the token and hands the links that open the
 * application to the one Deeplinking object, which maps routes to callbacks.
 */
public class Hoko {

	private static Hoko sInstance;

	private String mToken;
	private Deeplinking mDeeplinking;

	private Hoko(String token) {
		mToken = token;
		mDeeplinking = new Deeplinking();
	}

	public static void setup(Context context, String token) {
		// Each call builds a new instance and registers a new Deeplinking with the Application.
		sInstance = new Hoko(token);
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance.mDeeplinking);
		HokoLog.d("Hoko set up");
	}

	/**
	 * setup must have run first; before that sInstance is null and this call throws
	 * NullPointerException.
	 */
	public static Deeplinking deeplinking() {
		return sInstance.mDeeplinking;
	}
}
