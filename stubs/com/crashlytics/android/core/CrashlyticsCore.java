/*
 * Stand-in for Fabric-era CrashlyticsCore (com.crashlytics.android.core): sends nothing. Each
 * log(priority, tag, msg) is kept in memory for tests to read (LOGS, one "priority/tag: msg" line
 * per call).
 */
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashlyticsCore {
    public static final List<String> LOGS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only records the line; the real log also prints it to logcat.
     */
    public void log(int priority, String tag, String msg) {
        LOGS.add(priority + "/" + tag + ": " + msg);
    }
}
