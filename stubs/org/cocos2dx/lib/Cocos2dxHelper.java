/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): the writable path is the app's
 * files folder, as the engine sets it.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static String sFileDirectory;

    public static void init(Context context) {
        sFileDirectory = context.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}
