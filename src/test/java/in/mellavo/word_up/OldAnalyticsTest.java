/*
 * Drives the older Analytics class under Robolectric. Adjust, Answers and CrashlyticsCore keep
 * what is sent in static lists. Before each test those lists are cleared, the game is started
 * through OldSdkHarness, and Analytics.init gets the activity. Each test then calls Analytics and
 * checks the recorded events, their tokens and partner parameters, and the shared preference that
 * marks an install as sent.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.core.CrashlyticsCore;

import in.mellavo.Util;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The older Analytics: its Adjust events and install guard, and its Answers events. Nothing in the
 * program calls Analytics.init, so each test hands it the started game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OldAnalyticsTest {
    private AppActivity activity;

    @Before
    public void startGame() {
        // The recorders are static and outlive a test, so they are cleared first and list indices
        // count only this test's events.
        Adjust.clear();
        Answers.LOGGED_EVENTS.clear();
        CrashlyticsCore.LOGS.clear();
        activity = OldSdkHarness.startGame();
        Analytics.init(activity);
    }

    /**
     * Partner parameters of the i-th tracked event, in the order tracked.
     */
    private static Map<String, String> params(int i) {
        return Adjust.TRACKED_EVENTS.get(i).getPartnerParameters();
    }

    @Test
    public void installEventGoesOncePerRefidUnderTheGuardTheCurrentUtilReads() throws Exception {
        // Trace: the stored refid is r1. The first call sends an install event and sets
        // adjust_install_r1. The second call, and Util's call for r1, see that flag and send
        // nothing. The r2 call is tagged logout, and sendDAUTracking adds a dau event for the
        // stored r1. That makes three events.
        OldSdkHarness.storeUser("r1");

        Analytics.triggerCustomInstallAdjustEvent();
        Analytics.triggerCustomInstallAdjustEvent();
        Util.triggerCustomInstallAdjustEvent("r1");
        Analytics.triggerCustomInstallAdjustEvent("r2");
        Analytics.sendDAUTracking();

        assertTrue(activity.getSharedPreferences(Util.PREFS_NAME, 0).getBoolean("adjust_install_r1", false));
        assertEquals(3, Adjust.TRACKED_EVENTS.size());
        assertEquals("trmu5c", Adjust.TRACKED_EVENTS.get(0).getEventToken());
        assertEquals("r1", params(0).get("refid"));
        assertEquals("install", params(0).get("evty"));
        assertEquals("r2", params(1).get("refid"));
        assertEquals("logout", params(1).get("evty"));
        assertEquals("xw6ehg", Adjust.TRACKED_EVENTS.get(2).getEventToken());
        assertEquals("r1", params(2).get("refid"));
        assertEquals("dau", params(2).get("evty"));
    }

    @Test
    public void installEventWaitsForARefid() throws Exception {
        // The guard key is adjust_install_ plus the refid, so an empty refid would leave the bare
        // prefix as a key; the test checks nothing is sent and no such key is written.
        OldSdkHarness.storeUser("");

        Analytics.triggerCustomInstallAdjustEvent();

        assertTrue(Adjust.TRACKED_EVENTS.isEmpty());
        assertFalse(activity.getSharedPreferences(Util.PREFS_NAME, 0).contains("adjust_install_"));
    }

    @Test
    public void answersEventsCarryWhatTheGameGave() {
        // The rating keeps its int value. The seven-part message split on _SEP_ gives one Track
        // event with k from the first part and s from the last, without the trailing newline, plus
        // one Crashlytics log line. The two-part message adds no event, so only two events are
        // logged.
        Analytics.rating(2, "puzzle");
        Analytics.customEvent("a_SEP_b_SEP_c_SEP_d_SEP_e_SEP_f_SEP_g\n");
        Analytics.customEvent("a_SEP_b");

        assertEquals(2, Answers.LOGGED_EVENTS.size());
        assertEquals(2, ((RatingEvent) Answers.LOGGED_EVENTS.get(0)).getPredefinedAttributes().get("rating"));
        CustomEvent track = (CustomEvent) Answers.LOGGED_EVENTS.get(1);
        assertEquals("Track", track.getEventName());
        assertEquals("a", track.getCustomAttributes().get("k"));
        assertEquals("g", track.getCustomAttributes().get("s"));
        assertEquals("[1/WordTrek: a;b;c;d;e;f;g]", CrashlyticsCore.LOGS.toString());
    }
}
