/*
 * Robolectric tests of Util's static bridge between the Cocos2d-x activity and its JS layer. They
 * cover the JS-ready handshake, escaped callbacks, toasts and alerts, the video cooldown, push and
 * launch flags, and the tracking calls into Crashlytics, Adjust and JS. They also cover
 * storage-permission answers, the Tapjoy request gate and the day-zero alarms. Each test starts
 * the activity through UtilTestKit.start and reads what reached JS through UtilTestKit.scripts or
 * the log. Any test that expects a script to run calls Util.initJSComplete first. Static state
 * such as lastVideoStartedAt, lastNetworkCheck and VIDEO_INFO is set or cleared inside the test
 * that uses it, because it outlives the test.
 */
package in.mellavo;

import static in.mellavo.UtilTestKit.scripts;
import static in.mellavo.UtilTestKit.start;
import static in.mellavo.UtilTestKit.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tapjoy.Tapjoy;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** JS ready, callbacks to JS, toasts and dialogs, push and launch state, tracking bridges. */
@RunWith(RobolectricTestRunner.class)
public class UtilBridgeTest {

    @Test
    public void jsReadyRecordsTheGmtDayAndTellsTheActivity() {
        AppActivity activity = start();
        SharedPreferences pref = activity.getSharedPreferences(Util.PREFS_NAME, 0);
        // An old day is seeded so the test proves initJSComplete overwrites the stored value
        // rather than merely creating it.
        pref.edit().putString("time_dau", "20000101").commit();

        Util.initJSComplete();

        // The expected value is today's date as eight digits, year then month then day, taken in
        // GMT and not in the device zone.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMdd");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.format(new Date()), pref.getString("time_dau", ""));
        boolean told = false;
        // The activity logs under the tag WordTrek when it is told JS is ready.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordTrek")) {
            told |= item.msg.equals("JS init complete");
        }
        assertTrue(told);
    }

    @Test
    public void callbacksAreEscapedAndDroppedUntilJsIsReady() {
        start();
        // Before JS is ready, sendJSCallBack answers false and its script is never run. The
        // BeforeJSInit variants answer true and their scripts do run.
        assertFalse(Util.sendJSCallBack("early.fn", "x"));
        assertTrue(Util.sendJSCallbackBeforeJSInit("boot.fn", "y"));
        assertTrue(Util.sendJSCallbackBeforeJSInit("boot.raw()"));

        Util.initJSComplete();
        // The argument is wrapped in double quotes after escaping: say "hi" becomes say \"hi\",
        // and the existing backslash is doubled before any quote is escaped.
        assertTrue(Util.sendJSCallBack("gameObj.f", "say \"hi\" a\\\"b"));
        // The one-argument form runs the string as a complete script, with nothing added.
        assertTrue(Util.sendJSCallBack("gameObj.raw(1)"));

        List<String> scripts = scripts();
        assertFalse(scripts.contains("early.fn(\"x\")"));
        assertTrue(scripts.contains("boot.fn(\"y\")"));
        assertTrue(scripts.contains("boot.raw()"));
        // backslash first, then quote: a\"b arrives as a\\\"b
        assertTrue(scripts.contains("gameObj.f(\"say \\\"hi\\\" a\\\\\\\"b\")"));
        assertTrue(scripts.contains("gameObj.raw(1)"));
    }

    @Test
    public void toastsAndAlertShowOnTheActivity() {
        start();
        Util.showMessage("Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // showMessage centers the toast.
        assertEquals(Gravity.CENTER, toast.getGravity());

        // offsets in tenths of half the screen
        Util.showMessageAt("Here", "3", "-2");
        toast = ShadowToast.getLatestToast();
        assertEquals("Here", ShadowToast.getTextOfLatestToast());
        // On the default 320x470 screen, x is 3*160/10 = 48 and y is -2*235/10 = -47, using
        // integer division.
        assertEquals(3 * (Util.getDeviceWidth() / 2) / 10, toast.getXOffset());
        assertEquals(-2 * (Util.getDeviceHeight() / 2) / 10, toast.getYOffset());

        Util.showAlert("JS Error", "boom");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("JS Error", shadowOf(alert).getTitle().toString());
        assertEquals("boom", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void videoCooldownRefusesWithinAMinute() {
        start();
        // A start time of 0 lies far in the past, so the first call passes, and the second call,
        // made at once, is refused with a toast.
        Util.lastVideoStartedAt = 0;
        assertTrue(Util.minuteCooldownFinished());
        assertFalse(Util.minuteCooldownFinished());
        assertEquals("Please wait while we fetch your video.", ShadowToast.getTextOfLatestToast());
        // A start exactly 60 seconds back already counts as finished, so the cooldown is under a
        // full minute only.
        Util.lastVideoStartedAt = Util.getCurrentTimestamp() - 60;
        assertTrue(Util.minuteCooldownFinished());
    }

    @Test
    public void pushAndLaunchStateComesFromPrefsAndTheActivity() {
        AppActivity activity = start();
        // The themed-puzzle flag is read from the pushNotifPref preferences, not from
        // Util.PREFS_NAME.
        activity.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE).edit().putBoolean("showthemed", true).commit();
        assertTrue(Util.shouldShowThemedPuzzle());
        // The reset clears the flag, so the next read answers false.
        Util.resetShowThemedPuzzle();
        assertFalse(Util.shouldShowThemedPuzzle());

        // The string "1" turns the soft-keys button on, while "true" does not.
        Util.setNativeSoftKeysButton("1");
        assertTrue(Util.showNativeSoftKeysButton(activity));
        Util.setNativeSoftKeysButton("true");
        assertFalse(Util.showNativeSoftKeysButton(activity));

        AppActivity.showMsgCenterFromNotif = true;
        AppActivity.wotdWordDate = "20261225";
        // Activity statics come back to JS as "1"/"0" and as the raw date string.
        assertEquals("1", Util.getShowMsgCenterFromNotif());
        assertEquals("20261225", Util.getWotdDate());
        // These are restored because they are activity statics that later tests would inherit.
        AppActivity.showMsgCenterFromNotif = false;
        AppActivity.wotdWordDate = "";
        assertEquals("0", Util.getShowMsgCenterFromNotif());
    }

    @Test
    public void trackingBridgesReachAnalyticsAndJs() {
        start();
        Util.initJSComplete();
        // These classes keep static records of the calls they receive. Clearing them first keeps
        // earlier tests' entries out of index 0.
        FirebaseCrashlytics.clear();
        Adjust.clear();

        Util.sendCrashlyticsTracking("k", "p", "c", "o", "f", "g");
        Util.sendCrashlyticsError("js broke");
        // The six tracking fields reach Crashlytics as one comma-joined log line, in argument
        // order.
        assertTrue(FirebaseCrashlytics.LOGS.contains("k,p,c,o,f,g"));
        assertEquals("js broke", FirebaseCrashlytics.RECORDED_EXCEPTIONS.get(0).getMessage());

        Util.trackWebSocketError("lobby");
        Util.trackWebSocketError("lobby", 1006, "/ws");
        // The short form leaves every slot after the socket name empty. The long form fills the
        // next two slots with the close code and the path.
        assertTrue(tracked("debug:web_socket:fail:lobby:::::"));
        assertTrue(tracked("debug:web_socket:fail:lobby:1006:/ws:::"));

        // The syncid asserted below is the one saved here with the user record.
        UtilTestKit.saveUser("sync7", "0");
        Util.triggerCustomInstallAdjustEvent("ref9");
        AdjustEvent install = Adjust.TRACKED_EVENTS.get(0);
        assertEquals("ref9", install.getPartnerParameters().get("refid"));
        assertEquals("sync7", install.getPartnerParameters().get("syncid"));

        Util.rewriteNativeFlags();
        // Rewriting the native flags leaves its own name in wInfo inside the stored JSON.
        assertTrue(Cocos2dxLocalStorage.getItem("wf_native_flags.json").contains("\"wInfo\":\"rewriteNativeFlags\""));

        // Both calls set the same preview-directory version, and the later call wins.
        Util.initPreviewDownloadDir("v3");
        assertEquals("v3", Constants.PREVIEW_DIR_VERSION);
        Util.setContentVersion("v4");
        assertEquals("v4", Constants.PREVIEW_DIR_VERSION);
    }

    @Test
    public void storagePermissionAnswerReachesJsForCodeZeroOnly() {
        start();
        Util.initJSComplete();
        // VIDEO_INFO is static, so the entry is cleared right after the two grants to keep it out
        // of other tests.
        Util.VIDEO_INFO.put("p", "12");
        Util.storagePermissionGrant(1, 0);
        // Two grants are made, and only the one with code 0 is answered in JS.
        Util.storagePermissionGrant(1, 5);
        Util.VIDEO_INFO.clear();

        int answers = 0;
        for (String s : scripts()) {
            if (s.startsWith("utilObj.jsbStoragePermissionGrant(")) {
                answers++;
                // The JSON of VIDEO_INFO, with type video added, is escaped once more to sit
                // inside the JS string argument.
                assertEquals("utilObj.jsbStoragePermissionGrant(\"{\\\"type\\\":\\\"video\\\",\\\"p\\\":\\\"12\\\"}\")", s);
            }
        }
        assertEquals(1, answers);
    }

    @Test
    public void tapjoyVideoIsRequestedOnlyWhenOnline() {
        start();
        Tapjoy.clear();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network means offline. Resetting lastNetworkCheck makes Util look again
        // instead of reusing a cached answer.
        cm.setActiveNetworkInfo(null);
        Util.lastNetworkCheck = 0;
        Util.requestTapjoyVideo();
        scripts();
        assertFalse(logged("no content available - failure"));

        Util.lastNetworkCheck = 0;
        // With Wi-Fi up, the request goes ahead and reaches Tapjoy.
        cm.setActiveNetworkInfo(UtilTestKit.network(ConnectivityManager.TYPE_WIFI, true));
        Util.requestTapjoyVideo();
        scripts();
        // Tapjoy is not connected here, so the placement answers with its failure
        assertTrue(logged("no content available - failure"));
    }

    @Test
    public void bothDayZeroAlarmIntentsCarryTheirFlags() {
        AppActivity activity = start();
        // The test expects two alarms, under request codes 6 and 7.
        Util.setUpDailyZeroAlarm("false");
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        int checked = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            int code = shadowOf(alarm.operation).getRequestCode();
            if (code == 6 || code == 7) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // The flag is masked out, so other flags on the intent do not affect the check.
                assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
                checked++;
            }
        }
        // Exactly two such alarms must be scheduled, so a missing or doubled intent fails.
        assertEquals(2, checked);
    }

    /**
     * Exact message match under the WordTrek tag, true on the first hit.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordTrek")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
