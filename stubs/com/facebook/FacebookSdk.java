/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): no network, no app id.
 * sdkInitialize only keeps the application context; isInitialized lets a test check it ran.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
