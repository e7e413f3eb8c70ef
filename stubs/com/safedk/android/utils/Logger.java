/*
 * Stand-in for SafeDK's Logger (com.safedk.android.utils.Logger), called by the startActivity
 * wrappers SafeDK's instrumentation left in Util.java: writes the line to logcat under "SafeDK".
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
