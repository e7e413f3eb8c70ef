/*
 * Stand-in for the Facebook Messenger SDK's helpers (com.facebook.messenger.MessengerUtils): opens
 * no app, sends nothing. hasMessengerInstalled asks the PackageManager for the Messenger package
 * "com.facebook.orca" (a Robolectric test installs it with ShadowPackageManager). shareToMessenger
 * and finishShareToMessenger only record their params for tests.
 * Test hooks: getLastShared(), getLastShareRequestCode(), getLastFinished(), reset().
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class MessengerUtils {
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private static ShareToMessengerParams lastShared;
    private static int lastShareRequestCode;
    private static ShareToMessengerParams lastFinished;

    private MessengerUtils() {
    }

    public static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static synchronized void shareToMessenger(Activity activity, int requestCode,
            ShareToMessengerParams shareToMessengerParams) {
        lastShared = shareToMessengerParams;
        lastShareRequestCode = requestCode;
    }

    /**
     * Only records the params; the SDK's finishShareToMessenger also sets the activity's result
     * and finishes the activity, which this one never touches.
     */
    public static synchronized void finishShareToMessenger(Activity activity,
            ShareToMessengerParams shareToMessengerParams) {
        lastFinished = shareToMessengerParams;
    }

    /** Test hook: params of the last shareToMessenger call (null if none). */
    public static synchronized ShareToMessengerParams getLastShared() {
        return lastShared;
    }

    public static synchronized int getLastShareRequestCode() {
        return lastShareRequestCode;
    }

    /** Test hook: params of the last finishShareToMessenger call (null if none). */
    public static synchronized ShareToMessengerParams getLastFinished() {
        return lastFinished;
    }

    public static synchronized void reset() {
        lastShared = null;
        lastShareRequestCode = 0;
        lastFinished = null;
    }
}
