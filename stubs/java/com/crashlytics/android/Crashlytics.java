/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, served by no registry here):
 * the crash-reporting kit; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
