/*
 * Drives the local-notification path from scheduling to tap. Util and GameSpecific set alarms
 * whose intents carry an info JSON with a type. AlarmReceiver combines that type with the stored
 * wf.json and flags to post a notification. A tap reopens AppActivity, which tracks the click.
 * Each test starts the game, schedules, stores the state the receiver will read, fires an alarm's
 * saved intent, and then checks the notification, its tap extras, the saved flags and the tracking
 * message that reached JS.
 */
package in.mellavo;

import static in.mellavo.LocalNotifHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.mellavo.common.Experiment;
import in.mellavo.word_up.R;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalNotifHarness.CopyingPendingIntent.class)
public class LocalNotifTest {

    @Test
    public void setupDailyAlarmSetsThreeDailyAlarmsAtOneRandomMinute() {
        startGame();
        // now is read before scheduling, so every trigger time must lie strictly after it.
        long now = System.currentTimeMillis();
        GameSpecific.setupDailyAlarm();

        assertEquals(3, alarms().size());
        int[] types = {1, 2, 8}; // each alarm's request code is its type
        int[] hours = {14, 19, 20};
        // Starting at -1 makes the first alarm's minute the reference that the other two must
        // equal.
        int minute = -1;
        for (int i = 0; i < 3; i++) {
            ScheduledAlarm a = alarm(types[i]);
            // RTC is wall-clock time that does not wake a sleeping device, and each alarm repeats
            // once a day.
            assertEquals(AlarmManager.RTC, a.type);
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
            Intent intent = alarmIntent(types[i]);
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals("{\"type\":" + types[i] + "}", intent.getStringExtra("info"));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            assertEquals(hours[i], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.SECOND));
            if (minute < 0) minute = at.get(Calendar.MINUTE);
            assertEquals(minute, at.get(Calendar.MINUTE));
            // The next such time to come: today's if it is still ahead, else tomorrow's.
            assertTrue(a.triggerAtTime > now);
            // Stepping the trigger back one day must land at or before now. For example, at 15:00
            // the 14:xx alarm is set for tomorrow, and its day-earlier time has already passed.
            at.add(Calendar.DATE, -1);
            assertTrue(at.getTimeInMillis() <= now);
        }
        // Scheduling is tracked with every field after schedule_notif left empty.
        assertTrue(tracked("local:schedule_notif:::::::"));
    }

    @Test
    public void dailyAlarmPostsTheDailyNotification() throws Exception {
        startGame();
        GameSpecific.setupDailyAlarm();
        // Second day of a streak, not yet played today: the daily bonus, with its downloaded art.
        store("wf.json", game("lastLogin", Util.getDayOfYear() - 1, "consecutiveLogins", 2));
        flags(0, 0);
        image("daily_bonus.jpg");
        // before uses the same clock and unit as the saved lastDailyNotif, so the two compare
        // directly.
        long before = Util.getCurrentTimestamp();

        // Type 2 is the 19:00 alarm in the order the first test checks, and it posts under id 123.
        fire(alarmIntent(2));

        Notification n = posted(123);
        assertEquals(Constants.NOTIFICATION_CHANNEL, n.getChannelId());
        // The importance is read back from the channel registered with the NotificationManager,
        // not from the notification itself.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications().getNotificationChannel(Constants.NOTIFICATION_CHANNEL).getImportance());
        assertEquals(R.layout.notif_daily_bonus, n.bigContentView.getLayoutId());
        assertEquals(app().getString(R.string.notif_daily_bonus), shown(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory("launchType"));
        Bundle extras = open.getExtras();
        // The tap extras repeat, in order, the day, notifName, alarmNo and textOrImage fields that
        // the tracking message at the end also carries.
        assertEquals("local", extras.getString("from"));
        assertEquals("launchLocalNotif", extras.getString("launchType"));
        assertEquals("C2", extras.getString("day"));
        assertEquals("bonus", extras.getString("notifName"));
        assertEquals("2", extras.getString("alarmNo"));
        assertEquals("image", extras.getString("textOrImage"));
        JSONObject saved = stored("wf_native_flags.json");
        // At or after before shows that the time of this very firing was saved.
        assertTrue(saved.getLong("lastDailyNotif") >= before);
        assertEquals("alarm", saved.getString("wInfo"));
        assertTrue(tracked("local:sent:C2:bonus:2:image::0:"));
    }

    @Test
    public void dayZeroAlarmsPostTheWordRevealThenCancel() throws Exception {
        startGame();
        long before = System.currentTimeMillis();
        // The string "false" sets the two alarms. Passing "true" at the end cancels them, which
        // the final count of 0 checks.
        Util.setUpDailyZeroAlarm("false");
        long after = System.currentTimeMillis();

        assertEquals(2, alarms().size());
        ScheduledAlarm quarter = alarm(6);
        ScheduledAlarm twoHours = alarm(7);
        // Each trigger must fall 15 or 120 minutes after a moment between before and after, which
        // allows for time passing during the call.
        assertTrue(quarter.triggerAtTime >= before + 15 * 60000 && quarter.triggerAtTime <= after + 15 * 60000);
        assertTrue(twoHours.triggerAtTime >= before + 120 * 60000 && twoHours.triggerAtTime <= after + 120 * 60000);
        assertEquals("{\"type\":6}", alarmIntent(6).getStringExtra("info"));
        assertEquals("{\"type\":7}", alarmIntent(7).getStringExtra("info"));

        // For these alarms puzCompleted becomes the alarmNo field: 3 here, and 9 in the tap test's
        // click message.
        store("wf.json", game("puzCompleted", 3));
        flags(0, 0);
        image("puzzle_preview.jpg");
        fire(alarmIntent(6));
        Notification n = posted(123);
        assertEquals(R.layout.notif_puzzle_preview, n.bigContentView.getLayoutId());
        assertEquals(app().getString(R.string.notif_reveal_word), shown(n));
        assertEquals("d01", tapExtras(n).getString("day"));
        assertEquals("word", tapExtras(n).getString("notifName"));
        assertEquals("3", tapExtras(n).getString("alarmNo"));
        JSONObject saved = stored("wf_native_flags.json");
        // The reveal alarm leaves showScreen at 4 and freeExposeWord true, where flags(0, 0) had
        // both cleared.
        assertEquals(4, saved.getInt("showScreen"));
        assertTrue(saved.getBoolean("freeExposeWord"));
        assertTrue(tracked("local:sent:d01:word::image:5,12:0:"));

        fire(alarmIntent(7));
        // The two-hour alarm posts under the same id 123, so posted(123) now returns the
        // notification that replaced the first.
        n = posted(123);
        assertEquals(R.layout.notif_spinner_large, n.bigContentView.getLayoutId());
        assertEquals("d02", tapExtras(n).getString("day"));
        assertTrue(tracked("local:sent:d02:word::image:5,12:0:"));

        Util.setUpDailyZeroAlarm("true");
        assertEquals(0, alarms().size());
    }

    @Test
    public void themedQuestAlarmPostsTheNextPuzzleAsAGrid() throws Exception {
        startGame();
        GameSpecific.setupDailyAlarm();
        // The lenient JSON puts the tq_notif experiment in variant var1 for the receiver to read.
        store("wf_experiments.json", "{arr:[{expName:'tq_notif',chosenVariant:'var1'}]}");
        // Played today with puzzles 0 and 1 done: puzzle 2 is next.
        store("wf.json", game("lastLogin", Util.getDayOfYear(), "themedPuzzleState", 3, "tqIsActive", true));
        JSONArray puzzles = new JSONArray();
        for (int i = 0; i < 4; i++) {
            // Every puzzle gets nine-letter lp and lnp strings, and only puzzle 2's lnp has
            // sixteen letters. A 4x4 grid showing A and P can therefore come only from puzzle 2.
            puzzles.put(new JSONObject().put("lp", "x,x,x,x,x,x,x,x,x").put("lnp", "x,x,x,x,x,x,x,x,x"));
        }
        puzzles.getJSONObject(2).put("lnp", "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p");
        // The entry is keyed by Util.getCurDayRepres, the same value the tap extras carry as
        // themed_notif.
        store("themed_quest.json", new JSONObject().put(Util.getCurDayRepres(), new JSONObject().put("p", puzzles)));
        // The alarm wakes the app's process after the game has gone: only the receiver sets things up.
        Experiment.setContext(null);
        Experiment.getExpMap().clear();

        fire(alarmIntent(8));

        // Posted under id 1234, apart from the 123 the daily alarms use, so neither replaces the
        // other.
        Notification n = posted(1234);
        assertEquals(R.layout.large_themed_quest_notifx4, n.bigContentView.getLayoutId());
        assertEquals(R.layout.small_themed_quest_notif, n.contentView.getLayoutId());
        // apply inflates the RemoteViews into a real View so the text set on its TextViews can be
        // read. The letters come out upper-cased from the stored a to p.
        View grid = n.bigContentView.apply(app(), null);
        assertEquals("A", ((TextView) grid.findViewById(R.id.tqx4_1)).getText().toString());
        assertEquals("P", ((TextView) grid.findViewById(R.id.tqx4_16)).getText().toString());
        Bundle extras = tapExtras(n);
        assertEquals("tq", extras.getString("day"));
        assertEquals("puzzle", extras.getString("notifName"));
        assertEquals("2", extras.getString("alarmNo"));
        assertEquals(Util.getCurDayRepres(), extras.getString("themed_notif"));
        assertTrue(tracked("local:sent:tq:puzzle:2:image:5,12:0:"));
    }

    @Test
    public void tappingALocalNotificationTracksTheClick() throws Exception {
        startGame();
        Util.setUpDailyZeroAlarm("false");
        store("wf.json", game("puzCompleted", 9));
        flags(0, 0);
        fire(alarmIntent(6));
        Intent open = shadowOf(posted(123).contentIntent).getSavedIntent();

        // Building the activity with the saved tap intent is exactly what a tap on the
        // notification does.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, open).create();
        // Ten seconds of looper time lets delayed tasks queued during create run too.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The click message carries puzCompleted 9 in the alarmNo position and ends in 1, where
        // the sent messages ended in 0.
        assertTrue(tracked("local:click:d01:word:9:image::1:"));

        // A social request notification writes what its tap rewards under coinSpin
        // (AlarmReceiver.showSocialRequestNotif); the click reports it.
        Intent social = new Intent(app(), AppActivity.class);
        social.putExtra("from", "social");
        social.putExtra("day", "social");
        social.putExtra("notifName", "request");
        social.putExtra("alarmNo", "2");
        social.putExtra("textOrImage", "text");
        social.putExtra("coinSpin", "coins");
        // newIntent hands a second launch to the same running activity, as a tap does while the
        // game is open.
        controller.newIntent(social);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(tracked("social:click:social:request:2:text:coins:1:"));
    }
}
