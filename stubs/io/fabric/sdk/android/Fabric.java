// Stand-in for the crash-reporting service (Fabric, Crashlytics), which no registry serves: see README.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-reporting service's start-up, which no registry serves and which
 * is not rebuilt here: it takes the kits and reports nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
