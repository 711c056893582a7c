// Stand-in for the crash-reporting service (Fabric, Crashlytics), which no registry serves: see README.
package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit of the crash-reporting service, which no registry serves and
 * which is not rebuilt here.
 */
public class Crashlytics {
}
