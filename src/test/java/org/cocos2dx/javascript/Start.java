/*
 * Runs the app once as a launcher start: it builds AppActivity from the package's launch intent,
 * takes it through resume, prints what the run left behind and then pauses and stops it. What is
 * printed comes from three places: log lines under the Cocos2dx bridge's tag, the notification
 * channels created and log lines tagged "WordTrek". Nothing is asserted, so the test fails only
 * when an exception is thrown.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example (README): Robolectric plays the Android host. It launches AppActivity with the
 * launcher intent, takes it through resume, prints what the program did, then pauses and stops it.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher activity; it is null when the
        // manifest has none.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<AppActivity> controller =
                Robolectric.buildActivity(AppActivity.class, launcher).create().start().resume();
        // Runs work that was posted during create through resume, so the output below includes it.
        ShadowLooper.idleMainLooper();

        System.out.println("== started " + controller.get().getClass().getName());
        // Each log line under the bridge's TAG is printed as a script handed to the engine.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("script to the engine: " + item.msg);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannels needs API 26 or later, as the channels do.
        for (NotificationChannel channel : nm.getNotificationChannels()) {
            System.out.println("notification channel: " + channel.getId());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordTrek")) {
            System.out.println("log: " + item.msg);
        }

        // pause and stop take the activity out of the foreground.
        controller.pause().stop();
        System.out.println("== paused and stopped");
    }
}
