// Stand-in for Fabric (not served), the crash-reporting service's starter: there is no service to
// report to here, so it only logs which kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Only logs, whereas the real Fabric.with initializes each kit.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Not served here: " + kit.getClass().getSimpleName());
        }
    }
}
