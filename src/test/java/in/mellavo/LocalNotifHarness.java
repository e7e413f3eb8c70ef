/*
 * Gives the local-notification tests one path to follow. It starts the game with JS marked ready,
 * writes the JSON state the receiver reads from Cocos2dxLocalStorage, and reads back the alarms
 * Util handed to AlarmManager. It then drives AlarmReceiver with an alarm's saved intent and
 * inspects the posted notification and the scripts logged for the engine. Alarm intents are read
 * correctly only when a test class runs with the CopyingPendingIntent shadow, as LocalNotifTest
 * does.
 */
package in.mellavo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import in.mellavo.common.Experiment;
import in.mellavo.common.Track;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * The local-notification tests' shared steps: the game started, its stored state, the alarms that
 * Util set, the receiver fired as the alarm would, and what reached the engine and the shade.
 */
final class LocalNotifHarness {
    private LocalNotifHarness() {
    }

    /**
     * A device keeps a copy of the Intent a PendingIntent is made from; Robolectric keeps the
     * object itself, which Util.setupDailyAlarm reuses and rewrites for each of its three alarms.
     * This makes the device's copy.
     */
    @Implements(PendingIntent.class)
    public static class CopyingPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            // new Intent(intent) copies the action, component and extras as they are at this
            // moment, so later putExtra calls on the caller's object no longer change what this
            // alarm delivers.
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The game runs and its JS is ready, so tracking reaches the engine. */
    static AppActivity startGame() {
        AlarmReceiver.setAppLive(true);
        // A missing image file decodes to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Clearing the experiment map keeps variants chosen by an earlier test from carrying over
        // into this one.
        Experiment.getExpMap().clear();
        // Track drops a message already sent within the same second, also one an earlier test sent.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Track.class, "trackingMap")).clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        Util.initJSComplete();
        return activity;
    }

    static void store(String key, Object value) {
        // toString lets a JSONObject, whose form is its compact JSON text, and a plain string be
        // stored the same way.
        Cocos2dxLocalStorage.setItem(key, value.toString());
    }

    static JSONObject stored(String key) throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem(key));
    }

    /** wf.json as Game reads it; pairs of key and value override the defaults. */
    static JSONObject game(Object... pairs) throws Exception {
        // The defaults use the lenient syntax org.json accepts, with unquoted keys and single
        // quotes. The tests' expected tracking strings are written against level 5 and puzzleNum
        // 12.
        JSONObject g = new JSONObject("{cash:100,themedPuzzleState:0,lastLogin:0,themedQuestPopupTriggered:false,"
                + "consecutiveLogins:0,referrer:'',puzCompleted:7,level:5,numSpinsLeft:0,lastSpinAwarded:0,"
                + "maxSolvedIndex:0,showAds:true,puzzleNum:12,dl:{},wotdsub:false,isFirstLaunch:false,"
                + "tqIsActive:false,isPayer:false,hasResetOnce:false,lastTqReplayDate:''}");
        // Pairs are read two at a time, and put replaces the default under the same key. An odd
        // count runs past the end of the array, and a non-String key fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            g.put((String) pairs[i], pairs[i + 1]);
        }
        return g;
    }

    /** wf_native_flags.json with the notification times (seconds) and no screen to show. */
    static void flags(long lastDailyNotif, long lastSenderNotif) throws Exception {
        // showScreen 0 and both freeExpose flags false give the starting point that the day-zero
        // test then sees changed.
        store("wf_native_flags.json", new JSONObject().put("lastDailyNotif", lastDailyNotif)
                .put("lastSenderNotif", lastSenderNotif).put("showScreen", 0)
                .put("freeExposeOne", false).put("freeExposeWord", false));
    }

    /** Last login that many lapsed days ago (day of year, wrapping as the receiver does). */
    static int lapsedLogin(int lapsedDays) {
        // Example: on day 10 with 2 lapsed days, 10 - 2 - 1 gives 7. On day 2 with 3 lapsed days,
        // -2 wraps to 363. The wrap always adds 365, so day 366 never comes out.
        int day = Util.getDayOfYear() - lapsedDays - 1;
        return day <= 0 ? day + 365 : day;
    }

    /** A small image in the files folder, where the game downloads its notification art. */
    static void image(String name) throws Exception {
        // A real 8x8 PNG is written because startGame turns off invalid image data, and only a
        // real image decodes to a non-null bitmap.
        try (FileOutputStream out = new FileOutputStream(app().getFilesDir() + "/" + name)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            // The first alarm with a matching PendingIntent request code wins. With no match the
            // method throws an AssertionError instead of returning null.
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        throw new AssertionError("no alarm with request code " + requestCode);
    }

    /** The intent the alarm with this request code delivers. */
    static Intent alarmIntent(int requestCode) {
        // getSavedIntent returns the Intent kept when the PendingIntent was made, which is the
        // copy made by CopyingPendingIntent when that shadow is active.
        return shadowOf(alarm(requestCode).operation).getSavedIntent();
    }

    /** Delivers the intent to the receiver as the alarm does, then runs what it posted. */
    static void fire(Intent intent) {
        // onReceive is called directly rather than broadcast, so it runs synchronously on the test
        // thread with no intent filter involved.
        new AlarmReceiver().onReceive(app(), intent);
        ShadowLooper.idleMainLooper();
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification posted(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /** The extras of the activity intent a tap on the notification opens. */
    static Bundle tapExtras(Notification n) {
        assertNotNull(n);
        // assertNotNull turns a missing notification into an assertion failure instead of a
        // NullPointerException on contentIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getExtras();
    }

    /** The message shown: the custom views' title, or the text of the plain form. */
    static String shown(Notification n) {
        String key = n.contentView != null ? Notification.EXTRA_TITLE : Notification.EXTRA_TEXT;
        // String.valueOf turns a missing extra into the text "null", so a test comparing it fails
        // instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** Whether this tracking message reached the engine's JS. */
    static boolean tracked(String msg) {
        // Idling first lets scripts that were posted to the main looper reach the log before it is
        // searched.
        ShadowLooper.idleMainLooper();
        // The whole script must match exactly, quotes included. A prefix or a different escaping
        // of msg does not count.
        String script = "trackObj.processNativeTracking(\"" + msg + "\")";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.equals(script)) {
                return true;
            }
        }
        return false;
    }
}
