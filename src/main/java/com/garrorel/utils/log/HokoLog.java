/*
 * Static logging gate for the tag HOKO: each d and e overload writes to Android's Log only while
 * the verbose flag is on, and otherwise does nothing.
 */
package com.garrorel.utils.log;

import android.util.Log;

public class HokoLog {
	/**
	 * Starts off, so nothing is logged until setVerbose(true) is called.
	 */
	private static boolean sVerbose = false;

	public static final String TAG = "HOKO";

	public static boolean isVerbose() {
		return sVerbose;
	}

	public static void setVerbose(boolean sVerbose) {
		HokoLog.sVerbose = sVerbose;
	}

	public static void d(String msg) {
		if (sVerbose) {
			Log.d(TAG, msg);
		}
	}

	public static void d(Exception e) {
		if (sVerbose) {
			Log.d(TAG, e.getMessage(), e);
		}
	}
	
	public static void e(String msg) {
		if (sVerbose) {
			Log.e(TAG, msg);
		}
	}

	public static void e(Exception e) {
		if (sVerbose) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void e(Error e) {
		if (sVerbose) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
