/*
 * Stand-in for the Cocos2d-x engine's Java-to-JS bridge (org.cocos2dx.lib). The engine would run
 * the script in its JS VM; here each script is logged (tag "Cocos2dxJSBridge") so that a reader
 * can see what Java sent to JS.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJSBridge";

    /**
     * Always returns 0 here, where the engine runs the script natively.
     */
    public static int evalString(String value) {
        Log.d(TAG, value);
        return 0;
    }
}
