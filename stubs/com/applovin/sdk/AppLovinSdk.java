/*
 * Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk): no network.
 * getInstance gives one shared instance whatever the context. Calls that are not questions are
 * listed in CALLS ("setMediationProvider:max", "setUserIdentifier:<id>", "initializeSdk").
 * initializeSdk needs no network here, so it answers success at once: the listener's
 * onSdkInitialized is posted to the main looper (idle it to deliver). getUserIdentifier gives the
 * id last set (null before). reset() forgets the instance and the calls.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLovinSdk {
    /** Test helper: every call made, in order (see the header). */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static AppLovinSdk instance;

    private String userIdentifier;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        CALLS.add("initializeSdk");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public void setMediationProvider(String mediationProvider) {
        CALLS.add("setMediationProvider:" + mediationProvider);
    }

    public void setUserIdentifier(String userIdentifier) {
        CALLS.add("setUserIdentifier:" + userIdentifier);
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    /** Test helper: forgets the shared instance (and its user id) and the calls. */
    public static synchronized void reset() {
        instance = null;
        CALLS.clear();
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
