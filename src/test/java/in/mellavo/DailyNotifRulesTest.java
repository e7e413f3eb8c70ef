/*
 * Robolectric tests built on the statically imported `LocalNotifHarness` helpers. Before each test
 * the game starts, the daily alarms are scheduled and their intents captured, and invitable
 * friends are emptied. Each case goes through `send`, which stores game state and notification
 * flags, clears posted notifications, fires an alarm and returns what was posted under id 123. The
 * results are checked through the shown text, tap extras, the stored native flags and the tracked
 * event strings.
 */
package in.mellavo;

import static in.mellavo.LocalNotifHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import in.mellavo.common.Friends;
import in.mellavo.word_up.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which daily notification the 14:00 (type 1) and 19:00 (type 2) alarms post, from the login
 * streak or the days since the last login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalNotifHarness.CopyingPendingIntent.class)
public class DailyNotifRulesTest {
    private Intent afternoon;
    private Intent evening;
    /**
     * Day of year, the unit that "lastLogin" values in the stored game state use.
     */
    private int today;

    @Before
    public void scheduleDailyAlarms() throws Exception {
        startGame();
        GameSpecific.setupDailyAlarm();
        // The captured intents of the type-1 and type-2 alarms.
        afternoon = alarmIntent(1);
        evening = alarmIntent(2);
        today = Util.getDayOfYear();
        // No invitable friends until a test hands some in, as Facebook would.
        Friends.updateInvitableFriends(new JSONObject("{data:[]}"));
    }

    /** Fires the alarm over this stored state; returns the daily notification posted, or null. */
    private Notification send(Intent alarm, JSONObject game, long lastDailyNotif, long lastSenderNotif) throws Exception {
        // Each call replaces the stored game state and flags. Clearing notifications first means
        // `posted` sees only what this alarm produced.
        store("wf.json", game);
        // Both times are in the seconds of `Util.getCurrentTimestamp`; 0 means never sent.
        flags(lastDailyNotif, lastSenderNotif);
        notifications().cancelAll();
        fire(alarm);
        return posted(123);
    }

    private String text(int id) {
        return app().getString(id);
    }

    @Test
    public void streakDaysChooseTheSenderInviteSpinOrBonus() throws Exception {
        // A last login yesterday keeps the streak counted by "consecutiveLogins".
        int yesterday = today - 1;
        long now = Util.getCurrentTimestamp();

        // Day 1, evening: the invite; with no friend to show, as text.
        Notification n = send(evening, game("lastLogin", yesterday, "consecutiveLogins", 1), 0, 0);
        // With no custom content view, the invite is a plain text notification.
        assertNull(n.contentView);
        assertEquals(text(R.string.notif_invite_big).replace("%COINS%", "100"), shown(n));
        assertEquals("sender", tapExtras(n).getString("notifName"));
        assertEquals("text", tapExtras(n).getString("textOrImage"));
        JSONObject saved = stored("wf_native_flags.json");
        assertEquals(13, saved.getInt("showScreen"));
        // The invite's send time is stored here, and the three-day rule in a later test reads it.
        assertTrue(saved.getLong("lastSenderNotif") >= now);
        // The tracked string begins with the outcome, the day ("C" plus the streak), the
        // notification name and the alarm type.
        assertTrue(tracked("local:sent_text:C1:sender_img:2:no_invitable::0:"));

        // Day 3: the invite, with four friends' pictures.
        JSONArray friends = new JSONArray();
        for (String name : new String[]{"Ann Lee", "Bob Ray", "Cid Moe", "Dee Fox"}) {
            friends.put(new JSONObject().put("name", name));
            // Each friend gets a stored picture under their name, so the invite can be an image.
            image(name + ".jpg");
        }
        Friends.updateInvitableFriends(new JSONObject().put("data", friends));
        n = send(afternoon, game("lastLogin", yesterday, "consecutiveLogins", 3), 0, 0);
        assertEquals(R.layout.notif_invite_friends, n.bigContentView.getLayoutId());
        // Any one of the four friends may be named, so the text is matched with an alternation.
        assertTrue(shown(n).matches(text(R.string.notif_invite).replace("%FRIEND%", "(Ann|Bob|Cid|Dee)")
                .replace("%COINS%", "100")));
        assertEquals("invite", tapExtras(n).getString("notifName"));
        assertEquals("image", tapExtras(n).getString("textOrImage"));

        // Day 4: the spin, only when a spin is due.
        assertNull(send(afternoon, game("lastLogin", yesterday, "consecutiveLogins", 4, "numSpinsLeft", 0), 0, 0));
        assertTrue(tracked("local:not_sent:C4:spin:1:::0:"));
        n = send(afternoon, game("lastLogin", yesterday, "consecutiveLogins", 4, "numSpinsLeft", 2), 0, 0);
        assertEquals(text(R.string.notif_spin_short), shown(n));
        assertEquals("spin", tapExtras(n).getString("notifName"));
        assertEquals(23, stored("wf_native_flags.json").getInt("showScreen"));

        // Day 5: the bonus, unless already played today.
        assertNull(send(evening, game("lastLogin", today, "consecutiveLogins", 5), 0, 0));
        assertTrue(tracked("local:not_sent:C5:bonus:2:::0:"));

        // Under the notifs_optmization experiment's var1, the invite offers the bonus.
        store("wf_experiments.json", "{arr:[{expName:'notifs_optmization',chosenVariant:'var1'}]}");
        n = send(afternoon, game("lastLogin", yesterday, "consecutiveLogins", 6), 0, 0);
        assertEquals(text(R.string.notif_daily_bonus), shown(n));
        assertEquals("invite", tapExtras(n).getString("notifName"));
    }

    @Test
    public void lapsedDaysChooseTheirNotification() throws Exception {
        image("notif_spinner_large.jpg");
        // Each row gives days since last login, the expected tap name and the expected text.
        // "numSpinsLeft" 1 lets the spin rows send, and lapsed texts use 10 coins where the invite
        // uses 100.
        Object[][] table = {
                {1, "hint", R.string.notif_gift},
                {2, "hint", R.string.notif_reveal},
                {3, "bonus", R.string.notif_db_expire},
                {4, "spin", R.string.notif_spin_short},
                {5, "other", R.string.notif_brain_workout},
                {11, "bonus", R.string.notif_won},
                {14, "other", R.string.notif_new_puzzles},
                {27, "spin", R.string.notif_spin_short},
                {48, "hint", R.string.notif_reveal},
        };
        for (Object[] row : table) {
            int lapsed = (Integer) row[0];
            Notification n = send(afternoon, game("lastLogin", lapsedLogin(lapsed), "numSpinsLeft", 1), 0, 0);
            // The tap's day is "L" plus the lapsed days.
            assertEquals("L" + lapsed, tapExtras(n).getString("day"));
            assertEquals("L" + lapsed, row[1], tapExtras(n).getString("notifName"));
            assertEquals("L" + lapsed, text((Integer) row[2]).replace("%COINS%", "10"), shown(n));
        }
        // This is the event recorded for the day-11 row sent in the loop above.
        assertTrue(tracked("local:sent:L11:bonus:1:image::0:"));

        // The gift opens on the hint screen with a free reveal; the spin shows its downloaded art.
        send(afternoon, game("lastLogin", lapsedLogin(1)), 0, 0);
        JSONObject saved = stored("wf_native_flags.json");
        // The gift stores screen 4 together with the free reveal flag.
        assertEquals(4, saved.getInt("showScreen"));
        assertTrue(saved.getBoolean("freeExposeOne"));
        // With the spinner art stored at the top of this test, day 41 uses the large spinner
        // layout.
        Notification spin = send(afternoon, game("lastLogin", lapsedLogin(41), "numSpinsLeft", 1), 0, 0);
        assertEquals(R.layout.notif_spinner_large, spin.bigContentView.getLayoutId());

        // Other days send nothing, nor does a spin day without a spin due.
        assertNull(send(afternoon, game("lastLogin", lapsedLogin(15)), 0, 0));
        assertNull(send(afternoon, game("lastLogin", lapsedLogin(34)), 0, 0));
        // Day 34 matches no rule and records "no_match".
        assertTrue(tracked("local:not_sent:L34:no_match:1:::0:"));
        // Day 9 is a spin day, but with zero spins it sends nothing.
        assertNull(send(afternoon, game("lastLogin", lapsedLogin(9), "numSpinsLeft", 0), 0, 0));
        assertTrue(tracked("local:not_sent:L9:spin:1:::0:"));
    }

    @Test
    public void nothingWithinTwelveHoursButTheDayOneInviteEveryThreeDays() throws Exception {
        long now = Util.getCurrentTimestamp();
        // An hour ago falls inside the twelve-hour window.
        long hourAgo = now - 3600;
        int yesterday = today - 1;

        assertNull(send(afternoon, game("lastLogin", yesterday, "consecutiveLogins", 2), hourAgo, 0));
        // The tracked string for a recent send includes the time of that last daily notification.
        assertTrue(tracked("local:not_sent:2:sent_recently:1:" + hourAgo + ":0:0:"));
        assertNull(send(afternoon, game("lastLogin", lapsedLogin(1)), hourAgo, 0));
        // An invite sent a day ago holds back the day-1 invite; three days ago lets it through
        // despite the hour-old notification.
        assertNull(send(evening, game("lastLogin", yesterday, "consecutiveLogins", 1), hourAgo, now - 86400));
        assertNotNull(send(evening, game("lastLogin", yesterday, "consecutiveLogins", 1), hourAgo, now - 3 * 86400));

        // A notification sent is recorded, so the next alarm within the window sends nothing.
        assertNotNull(send(evening, game("lastLogin", yesterday, "consecutiveLogins", 2), 0, 0));
        notifications().cancelAll();
        fire(afternoon);
        assertNull(posted(123));
    }

    @Test
    public void levelNinetyNineGetsTheNewContentNotificationOnce() throws Exception {
        // Level 99 is the case under test; the other values would otherwise lead to the evening's
        // daily bonus.
        JSONObject maxLevel = game("lastLogin", today - 1, "consecutiveLogins", 2, "level", 99);

        Notification n = send(evening, maxLevel, 0, 0);
        assertEquals(R.layout.notif_nc_large, n.bigContentView.getLayoutId());
        assertEquals(text(R.string.notif_nc), shown(n));
        // The "nc_99" preference marks the new-content notification as sent, which is what stops a
        // repeat.
        assertTrue(app().getSharedPreferences("WordupPref", 0).getBoolean("nc_99", false));

        // Next time the day's own notification goes out.
        n = send(evening, maxLevel, 0, 0);
        assertEquals(text(R.string.notif_daily_bonus), shown(n));
    }
}
