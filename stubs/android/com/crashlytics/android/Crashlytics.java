// Stand-in for Crashlytics (a crash-report service, not served): a kit that reports nothing.
package com.crashlytics.android;

/**
 * Empty, unlike the real Crashlytics kit, which has static logging methods.
 */
public class Crashlytics {
}
