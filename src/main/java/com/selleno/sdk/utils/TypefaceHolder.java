/*
 * Holds four app fonts in one eagerly created shared instance. init must run before the getters,
 * which return null until then.
 */
package com.selleno.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceHolder {

	private static TypefaceHolder ourInstance = new TypefaceHolder();

	public static TypefaceHolder getInstance() {
		return ourInstance;
	}

	private Typeface bitterRegular;

	private Typeface latoLight;
	private Typeface latoRegular;
	private Typeface latoBold;

	private TypefaceHolder() {
	}

	/**
	 * Each call reloads all four fonts from the app's assets folder and replaces any loaded
	 * earlier; a missing asset makes Typeface.createFromAsset throw.
	 */
	public void init(final Context appContext) {
		bitterRegular = Typeface.createFromAsset(appContext.getResources().getAssets(), "fonts/Bitter-Regular.ttf");
		latoLight = Typeface.createFromAsset(appContext.getResources().getAssets(), "fonts/Lato-Light.ttf");
		latoRegular = Typeface.createFromAsset(appContext.getResources().getAssets(), "fonts/Lato-Regular.ttf");
		latoBold = Typeface.createFromAsset(appContext.getResources().getAssets(), "fonts/Lato-Bold.ttf");
	}

	public Typeface getBitterRegular() {
		return bitterRegular;
	}

	public Typeface getLatoLight() {
		return latoLight;
	}

	public Typeface getLatoRegular() {
		return latoRegular;
	}

	public Typeface getLatoBold() {
		return latoBold;
	}
}
