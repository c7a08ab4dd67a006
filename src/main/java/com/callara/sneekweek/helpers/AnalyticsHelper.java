package com.callara.sneekweek.helpers;

import android.util.Log;

/**
 * Screen hits. No analytics service is served here, so each hit is written to the log.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    /**
     * Any argument may be null; string concatenation then writes it as "null".
     */
    public static void sendScreen(String screen, String category, String label) {
        Log.i(TAG, "screen: " + screen + ", category: " + category + ", label: " + label);
    }

}
