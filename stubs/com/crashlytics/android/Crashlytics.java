// Stand-in for the Crashlytics kit (crash reporting), which no registry serves.
package com.crashlytics.android;

/**
 * Empty, unlike the real kit, which has static methods such as logException.
 */
public class Crashlytics {
}
