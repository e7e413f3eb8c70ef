/*
 * Stand-in for Fabric-era Crashlytics NDK (com.crashlytics.android.ndk.CrashlyticsNdk): the kit
 * handed to Fabric.with; it watches no native crashes.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    public CrashlyticsNdk() {
    }
}
