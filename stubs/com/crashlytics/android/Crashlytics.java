// Stand-in for Crashlytics (not served here): the Fabric kit the app starts; it reports nothing, as
// no crash-report service runs here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, unlike the library's Crashlytics, which has static log and logException methods.
 */
public class Crashlytics extends Kit {
}
