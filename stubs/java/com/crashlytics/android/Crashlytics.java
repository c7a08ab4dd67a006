// Stand-in for Crashlytics (not served), the crash-reporting kit that MainActivity hands to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
