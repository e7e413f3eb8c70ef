/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): sends
 * no reports. Recorded exceptions, log lines, custom keys and the user id are kept in memory for
 * tests to read (RECORDED_EXCEPTIONS, LOGS, CUSTOM_KEYS, getUserIdForTest; clear() empties them).
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    public static final List<Throwable> RECORDED_EXCEPTIONS = Collections.synchronizedList(new ArrayList<Throwable>());
    public static final List<String> LOGS = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, String> CUSTOM_KEYS = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * A null throwable is added to the list; the real recordException ignores null.
     */
    public void recordException(Throwable throwable) {
        RECORDED_EXCEPTIONS.add(throwable);
    }

    public void log(String message) {
        LOGS.add(message);
    }

    /**
     * Keys are kept without limit; the real SDK stops taking new keys past 64.
     */
    public void setCustomKey(String key, String value) {
        CUSTOM_KEYS.put(key, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Test helper: the last id given to setUserId. */
    public static String getUserIdForTest() {
        return userId;
    }

    /** Test helper: forgets everything recorded. */
    public static void clear() {
        RECORDED_EXCEPTIONS.clear();
        LOGS.clear();
        CUSTOM_KEYS.clear();
        userId = null;
    }
}
