/*
 * Stand-in for Fabric-era Crashlytics (com.crashlytics.android.Crashlytics): sends no reports.
 * logException keeps each throwable in memory for tests to read (LOGGED_EXCEPTIONS), whether or
 * not Fabric.with ran; core.log lines are kept by CrashlyticsCore. getInstance gives one shared
 * kit.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics extends Kit {
    public static final List<Throwable> LOGGED_EXCEPTIONS = Collections.synchronizedList(new ArrayList<Throwable>());

    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
    }

    /**
     * getInstance builds the shared kit on first call even if Fabric.with never ran, and that kit
     * is not the one handed to Fabric.with; the real getInstance returns the Crashlytics kit that
     * Fabric.with registered.
     */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void logException(Throwable throwable) {
        LOGGED_EXCEPTIONS.add(throwable);
    }
}
