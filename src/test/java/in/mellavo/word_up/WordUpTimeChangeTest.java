/*
 * Sends clock, time-zone and boot broadcasts to the app's receiver and checks their effects. These
 * are the changedSystemTime, phoneRestarted and wInfo flags, a reboot counter in the tracking
 * queue, the alarms set for in.mellavo.AlarmReceiver and the saved push list. setUp resets the
 * receiver's static clock baseline by reflection so that each test starts without one. Every
 * broadcast is followed by an idle of the main looper. flags() opens local storage before reading
 * it, and clearFlags relies on that having happened first.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Clock and boot broadcasts delivered to the manifest's TimeChangeReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WordUpTimeChangeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        app = RuntimeEnvironment.getApplication();
        // the clock baseline lives as long as the process: start this test as a fresh process
        for (String name : new String[] {"systemTime", "systemUpTime"}) {
            Field f = TimeChangeReceiver.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setLong(null, -1);
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    private JSONObject flags() throws Exception {
        // setUp never opens storage, so each read opens it here. clearFlags writes without opening
        // and therefore must follow a call to flags().
        Cocos2dxLocalStorage.setContext(app);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        return new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_flags.json"));
    }

    private static void clearFlags() {
        Cocos2dxLocalStorage.setItem("wf_native_flags.json", "{}");
    }

    @Test
    public void clockSetByHandIsFlaggedForTheGame() throws Exception {
        // the first change the process sees has no baseline: flagged
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertTrue(flags().getBoolean("changedSystemTime"));
        assertEquals("game", flags().getString("wInfo"));

        // wall clock and uptime moved together: not flagged
        clearFlags();
        // Five seconds pass with no change to the clock setting, so the time-zone broadcast must
        // not set the flag.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        broadcast(Intent.ACTION_TIMEZONE_CHANGED);
        assertFalse(flags().has("changedSystemTime"));

        // ten minutes of uptime against an unchanged wall clock: the clock was set back
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertTrue(flags().getBoolean("changedSystemTime"));
    }

    /** The alarms set for the current AlarmReceiver, by request code (Util's 1, 2, 8; 2000 on for pushes). */
    private Map<Integer, Intent> alarms() {
        // A TreeMap keeps request codes in ascending order, so keySet can be compared directly
        // with List.of(1, 2, 8).
        Map<Integer, Intent> byCode = new TreeMap<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Every scheduled alarm must target in.mellavo.AlarmReceiver and not word_up's
            // receiver of the same name.
            assertEquals(in.mellavo.AlarmReceiver.class.getName(), i.getComponent().getClassName());
            // If two alarms share a request code, the later one in the list replaces the earlier
            // one in the map.
            byCode.put(shadowOf(a.operation).getRequestCode(), i);
        }
        return byCode;
    }

    private static JSONObject savedPush(String timestamp, String title) throws Exception {
        // A saved push in the shape read back at boot. Every value is a string, and the timestamp
        // has the form yyyy/MM/dd HH:mm:ss, which decides whether the push is re-armed.
        return new JSONObject().put("timestamp", timestamp).put("title", title).put("message", "m")
                .put("deepLink", "d").put("notifType", "1").put("packageId", "p").put("questName", "q")
                .put("questId", "7").put("schedule_name", "s").put("redirect", "r").put("notifCategory", "0")
                .put("smallImage", "").put("bigImage", "").put("isScheduled", "1").put("coins", "0");
    }

    @Test
    public void afterBootTheDailyAlarmsAndSavedPushesAreSetAgain() throws Exception {
        // nothing saved: the daily alarms only
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With push_data.json not yet written, the boot sets only the three daily alarms.
        assertEquals(List.of(1, 2, 8), new ArrayList<>(alarms().keySet()));
        assertTrue(flags().getBoolean("phoneRestarted"));
        boolean counted = false;
        for (JSONObject e : Track.get().getTrackingData()) {
            // |= keeps counted true once any queued event has Phylum "reboot".
            counted |= e.getJSONObject("data").getString("Phylum").equals("reboot");
        }
        assertTrue(counted);

        // a push still to come is re-armed; one whose time has passed is dropped
        Cocos2dxLocalStorage.setItem("push_data.json", new JSONArray()
                .put(savedPush("2001/01/01 10:00:00", "old")).put(savedPush("2099/01/01 10:00:00", "new")).toString());
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // The kept push is armed under request code 2000, after the daily alarms 1, 2 and 8.
        assertEquals(List.of(1, 2, 8, 2000), new ArrayList<>(alarms().keySet()));
        assertEquals("new", alarms().get(2000).getStringExtra("title"));
        // The past push is also removed from storage, so the saved list shrinks from 2 to 1.
        JSONArray kept = new JSONArray(Cocos2dxLocalStorage.getItem("push_data.json"));
        assertEquals(1, kept.length());
        assertEquals("new", kept.getJSONObject(0).getString("title"));
    }
}
