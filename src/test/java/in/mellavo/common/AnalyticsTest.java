/*
 * Checks that Analytics hands events, the user id, user properties, log lines and exceptions to
 * the Firebase Analytics and Crashlytics classes, sends the app instance id to JS, and fires
 * Adjust events guarded by GamePrefs flags. A flag is written when an event fires, so a repeated
 * call with the same key fires nothing. freshProcess runs both before and after each test, so no
 * test sees events or flags another one left.
 */
package in.mellavo.common;

import static in.mellavo.common.TrackingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.mellavo.Util;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    /**
     * Keeps only the events with this token, in the order they were tracked.
     */
    private static List<AdjustEvent> adjustEvents(String token) {
        List<AdjustEvent> found = new ArrayList<>();
        for (AdjustEvent event : Adjust.TRACKED_EVENTS) {
            if (event.getEventToken().equals(token)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void eventsUserIdPropertiesAndCrashReportsAreRecorded() throws Exception {
        store("user.json", userJson("PS1", "S1", "TR1"));
        startGame();
        // The stored user is read during the start, which sets the Crashlytics user id from PS1
        // and the tracking_id key from TR1.
        assertEquals("PS1", FirebaseCrashlytics.getUserIdForTest());
        assertEquals("TR1", FirebaseCrashlytics.CUSTOM_KEYS.get("tracking_id"));

        Analytics.levelEnd("12", "b", "p", 300, true);
        // Takes the last logged event, so events logged during the start do not count.
        FirebaseAnalytics.LoggedEvent last = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals(FirebaseAnalytics.Event.LEVEL_END, last.name);
        assertEquals("12", last.params.getString("level"));
        assertEquals(300, last.params.getInt("score"));
        assertTrue(last.params.getBoolean("success"));
        // levelEnd also records the level in Crashlytics under the level_end key.
        assertEquals("12", FirebaseCrashlytics.CUSTOM_KEYS.get("level_end"));

        Analytics.setFirebaseAnalyticsUserId("PS1");
        Analytics.setUserProperty("payer", "1");
        assertEquals("PS1", FirebaseAnalytics.getUserIdForTest());
        assertEquals("1", FirebaseAnalytics.USER_PROPERTIES.get("payer"));

        Analytics.customEvent("r", "k", "p", "c", "o", "f", "l", "g", 3, "v");
        // customEvent's ten arguments become one Crashlytics log line, joined by semicolons.
        assertTrue(FirebaseCrashlytics.LOGS.contains("r;k;p;c;o;f;l;g;3;v"));
        IllegalStateException failure = new IllegalStateException("x");
        Analytics.logException(failure);
        assertTrue(FirebaseCrashlytics.RECORDED_EXCEPTIONS.contains(failure));
    }

    @Test
    public void appInstanceIdIsSentToJs() throws Exception {
        startGame();
        // JS is marked ready before the id is asked for, so exactly one script carrying the id
        // reaches the engine.
        Util.initJSComplete();

        Analytics.getFirebaseAppInstanceId();
        List<String> sent = scripts("userObj.setFirebaseAppInstanceId(");
        assertFalse(Analytics.firebaseAppInstanceId.isEmpty());
        assertEquals(1, sent.size());
        assertEquals("userObj.setFirebaseAppInstanceId(\"" + Analytics.firebaseAppInstanceId + "\")", sent.get(0));
    }

    @Test
    public void adjustInstallEventFiresOncePerSyncIdAndTellsALogout() throws Exception {
        store("user.json", userJson("PS1", "S1", "TR1"));
        startGame();

        Util.triggerCustomInstallAdjustEvent("PS1");
        // The second call fires nothing, because the first one set install_S1, a flag keyed by the
        // stored sync id S1 and not by the id passed in.
        Util.triggerCustomInstallAdjustEvent("PS1");
        List<AdjustEvent> installs = adjustEvents("trmu5c");
        assertEquals(1, installs.size());
        Map<String, String> params = installs.get(0).getPartnerParameters();
        assertEquals("PS1", params.get("refid"));
        assertEquals("4", params.get("gid"));
        assertEquals("0", params.get("cli"));
        // The b parameter carries the app's version code as a string.
        assertEquals("" + Util.getVersionCode(), params.get("b"));
        assertEquals("install", params.get("evty"));
        assertEquals("S1", params.get("syncid"));
        assertEquals("false", params.get("dtflag"));
        SharedPreferences prefs = app().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("install_S1", false));

        // A key holding the install token marks a user who was here before under another id.
        Analytics.triggerAdjustCustomEvent("PS1", "trmu5c", "0");
        // By now three events carry the install token: the first install, the custom trigger
        // above, and this third one, which is sent as a logout with the new sync id S2.
        Analytics.installEvent("PS2", "S2");
        installs = adjustEvents("trmu5c");
        assertEquals(3, installs.size());
        assertEquals("logout", installs.get(2).getPartnerParameters().get("evty"));
        assertEquals("S2", installs.get(2).getPartnerParameters().get("syncid"));
    }

    @Test
    public void customAdjustEventFiresOncePerRefId() throws Exception {
        startGame();

        Analytics.incentLevelComplete("PS1", "42");
        // The flag qrcjl6_PS1 is already set, so this call fires nothing and the event keeps ts 42
        // from the first call.
        Analytics.incentLevelComplete("PS1", "43");
        List<AdjustEvent> events = adjustEvents("qrcjl6");
        assertEquals(1, events.size());
        assertEquals("PS1", events.get(0).getPartnerParameters().get("refid"));
        assertEquals("4", events.get(0).getPartnerParameters().get("gid"));
        assertEquals("42", events.get(0).getPartnerParameters().get("ts"));
        assertEquals("42", events.get(0).getCallbackParameters().get("ts"));
        assertTrue(app().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE).getBoolean("qrcjl6_PS1", false));

        // A new ref id has no flag yet, so the event fires again and the count rises to 2.
        Analytics.incentLevelComplete("PS2", "7");
        assertEquals(2, adjustEvents("qrcjl6").size());
    }
}
