/*
 * Fires the older AlarmReceiver with explicit broadcasts after storing game state, experiments and
 * flags in the Cocos local storage. Each test then inspects the posted notification, the extras of
 * the intent it launches, and the flags the receiver writes back. setUp makes storage usable with
 * empty flags and clears experiment state, so each alarm reads that state from storage. In each
 * test, game() seeds wf.json, and its lastLogin and consecutiveLogins decide which notification a
 * given alarm type produces.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.mellavo.Util;
import in.mellavo.common.Experiment;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older AlarmReceiver, fired the way an alarm delivers it: an explicit broadcast with the
 * extra info = {"type":N}, reading the stored game state.
 */
@RunWith(RobolectricTestRunner.class)
public class WordUpAlarmReceiverTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        AlarmReceiver.setAppLive(true);
        // Both the package's receiver and the one in in.mellavo are marked live; the broadcasts
        // here target the package's receiver.
        in.mellavo.AlarmReceiver.setAppLive(true);
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Cocos2dxLocalStorage.setContext(app);
        // Storage needs its context and init before any setItem, and flags start as an empty
        // object so each receiver write is seen alone.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("wf_native_flags.json", "{}");
        // as in a process the alarm starts: no experiment loaded yet
        Experiment.setContext(null);
        Experiment.getExpMap().clear();
    }

    /**
     * Builds the stored game JSON; only the login day and the streak vary, while the rest stay
     * fixed, such as 2 spins left, level 3 and 7 puzzles completed.
     */
    private static JSONObject game(int lastLogin, int consecutiveLogins) throws Exception {
        return new JSONObject().put("cash", 0).put("themedPuzzleState", 0).put("lastLogin", lastLogin)
                .put("themedQuestPopupTriggered", false).put("consecutiveLogins", consecutiveLogins)
                .put("referrer", "").put("puzCompleted", 7).put("level", 3).put("numSpinsLeft", 2)
                .put("lastSpinAwarded", 0).put("maxSolvedIndex", 0).put("showAds", true).put("puzzleNum", 8)
                .put("dl", new JSONObject()).put("wotdsub", false).put("isFirstLaunch", false);
    }

    private void fire(int type) {
        // The info extra is a JSON string such as {"type":1}, and idling afterwards runs the
        // receiver's main-thread work before any assertion.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("info", "{\"type\":" + type + "}"));
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject flags() throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_flags.json"));
    }

    private static Bundle extras(Notification n) {
        // Every notification's content intent must open AppActivity; its extras are what the game
        // receives on launch.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        return open.getExtras();
    }

    @Test
    public void dailyAlarmPostsTheStreakNotificationOnceIn12Hours() throws Exception {
        // 4 days in a row, today included: the spin notification (spins are left)
        Cocos2dxLocalStorage.setItem("wf.json", game(Util.getDayOfYear(), 4).toString());

        fire(1);

        // Type 1 with today's login and a streak of 4 gives notification 123 with day C4, alarmNo
        // 1 and showScreen 23, and stamps lastDailyNotif.
        Notification n = shadowOf(nm).getNotification(123);
        assertEquals(in.mellavo.Constants.NOTIFICATION_CHANNEL, n.getChannelId());
        // the image form carries the message in the title slot
        assertEquals(app.getString(R.string.notif_spin_short), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.layout.notif_spinner, n.contentView.getLayoutId());
        Bundle extras = extras(n);
        assertEquals("local", extras.getString("from"));
        assertEquals("launchLocalNotif", extras.getString("launchType"));
        assertEquals("C4", extras.getString("day"));
        assertEquals("spin", extras.getString("notifName"));
        assertEquals("1", extras.getString("alarmNo"));
        assertEquals(23, flags().getInt("showScreen"));
        long stamped = flags().getLong("lastDailyNotif");
        // The stamp is compared against getCurrentTimestamp, so both must use the same unit.
        assertTrue(Util.getCurrentTimestamp() - stamped < 60);

        // the second alarm of the day comes within 12 hours: nothing new is posted
        nm.cancelAll();
        fire(2);
        assertNull(shadowOf(nm).getNotification(123));
        // The unchanged stamp shows that the skipped alarm does not restart its 12-hour window.
        assertEquals(stamped, flags().getLong("lastDailyNotif"));
    }

    @Test
    public void dayZeroAlarmsRevealAWordWithThePuzzleOrTheImageLayout() throws Exception {
        // A streak of 1 with today's login gives the day-zero alarms: type 6 gives d01 with the
        // puzzle preview, and type 7 gives d02 with the spinner image layouts.
        Cocos2dxLocalStorage.setItem("wf.json", game(Util.getDayOfYear(), 1).toString());

        fire(6);
        Notification puzzle = shadowOf(nm).getNotification(123);
        assertEquals("d01", extras(puzzle).getString("day"));
        assertEquals("word", extras(puzzle).getString("notifName"));
        // alarmNo is 7 for alarm type 6, so it is not the type value itself.
        assertEquals("7", extras(puzzle).getString("alarmNo"));
        assertEquals(R.layout.notif_puzzle_preview, puzzle.bigContentView.getLayoutId());
        assertEquals(4, flags().getInt("showScreen"));
        assertTrue(flags().getBoolean("freeExposeWord"));

        fire(7);
        Notification image = shadowOf(nm).getNotification(123);
        assertEquals("d02", extras(image).getString("day"));
        assertEquals(R.layout.notif_spinner, image.contentView.getLayoutId());
        assertEquals(R.layout.notif_spinner_large, image.bigContentView.getLayoutId());
    }

    @Test
    public void themedQuestAlarmShowsTheFirstUnsolvedPuzzleInItsGrid() throws Exception {
        String today = Util.getCurDayRepres();
        // The tq_notif experiment set to var1 is stored where the receiver loads it, since setUp
        // left the experiment map empty.
        Cocos2dxLocalStorage.setItem("wf_experiments.json",
                "{\"arr\":[{\"expName\":\"tq_notif\",\"chosenVariant\":\"var1\"}]}");
        // puzzle 0 solved today; puzzle 1 is next
        Cocos2dxLocalStorage.setItem("wf.json",
                game(Util.getDayOfYear(), 1).put("themedPuzzleState", 1).put("tqIsActive", true).toString());
        // lnp holds the letters a through i, one for each cell of the 3x3 grid, and the same
        // object fills all four puzzle slots.
        JSONObject p = new JSONObject().put("lp", "q,q,q,q,q,q,q,q,q").put("lnp", "a,b,c,d,e,f,g,h,i");
        Cocos2dxLocalStorage.setItem("themed_quest.json", new JSONObject().put(today,
                new JSONObject().put("p", new org.json.JSONArray().put(p).put(p).put(p).put(p))).toString());

        fire(8);

        // The themed quest is posted under id 1234, apart from the 123 used by the daily alarms.
        Notification n = shadowOf(nm).getNotification(1234);
        assertNotNull(n);
        Bundle extras = extras(n);
        assertEquals("tq", extras.getString("day"));
        assertEquals("puzzle", extras.getString("notifName"));
        assertEquals("1", extras.getString("alarmNo"));
        assertEquals(today, extras.getString("themed_notif"));
        FrameLayout parent = new FrameLayout(app);
        // Applying the remote views inflates the grid so cell text can be read; the letters appear
        // in upper case, so a becomes A and i becomes I.
        android.view.View grid = n.bigContentView.apply(app, parent);
        assertEquals(R.layout.large_themed_quest_notifx3, n.bigContentView.getLayoutId());
        assertEquals("A", ((TextView) grid.findViewById(R.id.tqx3_1)).getText().toString());
        assertEquals("I", ((TextView) grid.findViewById(R.id.tqx3_9)).getText().toString());
    }
}
