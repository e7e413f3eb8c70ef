/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): no network, no app id.
 * sdkInitialize does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
    }
}
