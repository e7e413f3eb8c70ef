/*
 * Drives the app's install-referrer receiver under Robolectric and checks what the broadcast leads
 * to. setUp opens the Cocos2dx local storage and resets the native flags file, and user writes a
 * user record whose refId decides the path. install sends the broadcast and idles the main looper.
 * The results are read from three places: the referrer lists of the Adjust and Tapjoy stub
 * receivers, the word_up tracking queue (through counted) and the flags file. A known refId gets
 * its code tried within milliseconds, while an empty one waits a minute and keeps the broadcast
 * open until then.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.tapjoy.InstallReferrerReceiver;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The install-referrer broadcast delivered to the manifest's ReferrerReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WordUpReferrerTest {
    /**
     * URL-encoded referrer whose utm values (fb, ad, ref, ABC, spring) come back as the Phylum
     * through Genus fields that the tests pass to counted.
     */
    private static final String REFERRER =
            "utm_source%3Dfb%26utm_medium%3Dad%26utm_term%3Dref%26utm_content%3DABC%26utm_campaign%3Dspring";
    private Application app;

    @Before
    public void setUp() {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        app = RuntimeEnvironment.getApplication();
        Cocos2dxLocalStorage.setContext(app);
        // Storage needs a context and an open database before setItem. Writing "{}" to the flags
        // file stops a tryReferrer or wInfo left by an earlier test from being read here.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("wf_native_flags.json", "{}");
        // These lists are static and outlive each test, so they are emptied here; otherwise get(0)
        // could return an earlier test's referrer.
        AdjustReferrerReceiver.RECEIVED_REFERRERS.clear();
        InstallReferrerReceiver.RECEIVED_REFERRERS.clear();
    }

    private void install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // sendBroadcast only queues the delivery; idling the main looper runs onReceive before the
        // caller's asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void user(String refId) throws Exception {
        // Every field is present and only refId varies: "u1" takes the known-user path, and ""
        // takes the delayed path of the second test.
        Cocos2dxLocalStorage.setItem("user.json", new JSONObject().put("refId", refId).put("name", "")
                .put("email", "").put("gender", "").put("fbid", "").put("curDevice", "").put("deviceHash", "")
                .put("infoHash", "").put("created", "").toString());
    }

    /** Whether word_up's tracking queue holds an event with these leading fields. */
    private static boolean counted(String... fields) throws Exception {
        // Positional keys: fields[i] is compared with data's keys[i], so fewer than six fields
        // match on a prefix. For example, counted("install", "code", "missing", "refid", "ABC")
        // ignores Genus. Passing more than six fields would index past this array, and an entry
        // missing one of the keys makes getString throw.
        String[] keys = {"Kingdom", "Phylum", "Class", "Order", "Family", "Genus"};
        for (JSONObject entry : Track.get().getTrackingData()) {
            JSONObject d = entry.getJSONObject("data");
            boolean all = true;
            for (int i = 0; i < fields.length; i++) {
                all &= fields[i].equals(d.getString(keys[i]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void referrerIsHandedOnCountedAndAKnownUsersCodeIsTried() throws Exception {
        user("u1");

        install(REFERRER);

        assertEquals(REFERRER, AdjustReferrerReceiver.RECEIVED_REFERRERS.get(0));
        assertEquals(REFERRER, InstallReferrerReceiver.RECEIVED_REFERRERS.get(0));
        assertTrue(counted("react", "fb", "ad", "ref", "ABC", "spring"));

        // The code is tried after a short delay, so only after this idle does the validating event
        // and the tryReferrer flag appear.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(counted("install", "code", "validating", "server", "ABC", "auto"));
        JSONObject flags = new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_flags.json"));
        assertEquals("ABC", flags.getString("tryReferrer"));
        assertEquals("ref", flags.getString("wInfo"));
    }

    @Test
    public void newUsersCodeWaitsAMinuteAndAnEmptyReferrerCountsAsUnknown() throws Exception {
        user("");

        install(REFERRER);
        assertTrue(counted("install", "fb", "ad", "ref", "ABC", "spring"));
        // 59 s and then 1 s put the check on both sides of the one-minute delay.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(counted("install", "code", "missing", "refid", "ABC"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(counted("install", "code", "missing", "refid", "ABC"));
        // optString gives "" for a missing key, so this passes whether tryReferrer was never
        // written or was written empty.
        assertEquals("", new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_flags.json")).optString("tryReferrer"));

        install("");
        assertTrue(counted("install", "unknown", "", "", "", ""));
    }

    @Test
    public void theBroadcastIsKeptOpenUntilTheWaitingCodeIsHandled() throws Exception {
        user("");

        // a code of its own, as the tracking queue outlives each test
        install(REFERRER.replace("ABC", "KEPT"));
        // Adjust's and Tapjoy's stub receivers also match this intent, so the loop keeps only the
        // app's own ReferrerReceiver.
        BroadcastReceiver receiver = null;
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(
                new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()))) {
            if (r instanceof ReferrerReceiver) {
                receiver = r;
            }
        }
        // wentAsync means onReceive called goAsync, so the broadcast stays pending after onReceive
        // returns.
        assertTrue(shadowOf(receiver).wentAsync());
        // This future completes when finish is called on the pending result that goAsync handed
        // out.
        Future<?> finished = shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture();
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(finished.isDone());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(finished.isDone());
    }
}
