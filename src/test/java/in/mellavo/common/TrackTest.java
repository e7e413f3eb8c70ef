/*
 * Checks Track's path from counter calls to output. Counters go to JS as processNativeTracking
 * scripts once JS is ready, or by timer after it becomes ready. Before JS is ready, native
 * counters are posted to a local collector over one shared Volley queue. Engine log lines are
 * filtered and reported to Firebase, and native tracking state round-trips through local storage.
 * freshProcess resets static state before and after each test, because the counter state and user
 * state are static.
 */
package in.mellavo.common;

import static in.mellavo.common.TrackingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Before
    public void setUp() throws Exception {
        // The reset also runs after each test so that later test classes start from a fresh
        // process state.
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    @Test
    public void counterReachesJsOnceAndRepeatsWithinASecondAreDropped() throws Exception {
        startGame();
        Util.initJSComplete();

        // Both identical calls must fall within one wall-clock second so that the second one is
        // dropped.
        startOfSecond();
        Track.trackCounter("store", "open", "a:b\nc", null, "", "", "", null, "s1");
        Track.trackCounter("store", "open", "a:b\nc", null, "", "", "", null, "s1");
        // The expected script shows how fields are cleaned: the colon in "a:b\nc" becomes "-" and
        // the newline is dropped, giving "a-bc". Null fields become empty and a null count becomes
        // "0".
        String script = tracking("store:open:a-bc:::::0:s1");
        assertEquals(1, scripts(script).size());

        // In the next second the same counter is sent again.
        startOfSecond();
        Track.trackCounter("store", "open", "a:b\nc", null, "", "", "", null, "s1");
        assertEquals(2, scripts(script).size());

        // The native entry point also sends straight to JS once JS is ready.
        Track.trackCounterNative("ads", "show", "rv", "", "", "", "", "0", "");
        assertEquals(1, scripts(tracking("ads:show:rv:::::0:")).size());
    }

    @Test
    public void counterBeforeJsIsReadyReachesJsAfterItsTimer() throws Exception {
        startGame();
        Track.trackCounter("level", "start", "12", "", "", "", "", "5", "");
        // Before initJSComplete nothing is sent. The counter waits for a java.util.Timer after JS
        // is ready, hence the real-time wait of up to 25 s.
        assertTrue(scripts("trackObj.processNativeTracking(\"level:start:12").isEmpty());

        Util.initJSComplete();
        assertTrue(awaitScript(tracking("level:start:12:::::5:"), 25000));
    }

    @Test
    public void nativeCounterBeforeJsIsReadyIsPostedToTheCollector() throws Exception {
        // A stored user with a trackingRefId lets native counters be posted before JS is ready.
        store("user.json", userJson("PS1", "S1", "TR1"));
        List<JSONObject> posts = posts();
        try (AutoCloseable server = collector(posts)) {
            startGame();
            Track.trackCounterNative("ads", "show", "rv", "p", "c1", "c2", "es", "7", "sid");

            JSONObject post = awaitPost(posts, tr -> tr.contains(":ads:show:"), 15000);
            assertNotNull(post);
            assertEquals("track", post.getString("c"));
            assertEquals("sync", post.getString("a"));
            JSONObject d = post.getJSONObject("d");
            assertEquals("1", d.getString("tid"));
            assertEquals("4", d.getString("gid"));
            assertEquals("0", d.getString("cli"));
            assertEquals("1", d.getString("or"));
            assertEquals("TR1", d.getString("rid"));
            assertEquals("PS1", d.getString("gps"));
            // The tr record joins the trackingRefId, the counter fields, the version code, a run
            // of digits, the sid, the count 7 and a closing "^", all separated by colons.
            assertTrue(d.getString("tr"), d.getString("tr").matches(
                    "TR1:ads:show:rv:p:c1:c2:es:" + Util.getVersionCode() + ":\\d+:sid:7:\\^"));
        }
    }

    @Test
    public void postsShareOneRequestQueue() throws Exception {
        store("user.json", userJson("PS1", "S1", "TR1"));
        List<JSONObject> posts = posts();
        try (AutoCloseable server = collector(posts)) {
            startGame();
            Track.trackCounterImmediate("ads", "show", "a", "", "", "", "", "0", "");
            // The number of NetworkDispatcher threads after the first post must stay the same
            // after the second. A second queue would start more dispatcher threads.
            long dispatchers = volleyDispatchers();
            Track.trackCounterImmediate("ads", "show", "b", "", "", "", "", "0", "");
            assertEquals(dispatchers, volleyDispatchers());
            assertNotNull(awaitPost(posts, tr -> tr.contains(":ads:show:b:"), 15000));
        }
    }

    private static long volleyDispatchers() {
        // Volley's dispatcher threads are found by type among all live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void withoutTrackingRefIdOnlyFirstLaunchIsPosted() throws Exception {
        List<JSONObject> posts = posts();
        try (AutoCloseable server = collector(posts)) {
            startGame();
            // With no stored user, only the first-launch record is posted, and it uses
            // "dummy_refid" as rid.
            JSONObject first = awaitPost(posts, tr -> tr.contains(":first_launch:"), 15000);
            assertNotNull(first);
            assertEquals("dummy_refid", first.getJSONObject("d").getString("rid"));
            assertTrue(first.getJSONObject("d").getString("tr").startsWith("dummy_refid:first_launch:screen_loaded:"));

            Track.trackCounterImmediate("ads", "show", "rv", "", "", "", "", "0", "");
            // The ads counter must produce no post within 2 s when there is no trackingRefId.
            assertNull(awaitPost(posts, tr -> tr.contains(":ads:"), 2000));
        }
    }

    @Test
    public void engineLogLinesAreFilteredTrimmedAndReported() throws Exception {
        startGame();
        Util.initJSComplete();

        // Of these five lines, the DEBUG line and the "Response failed" line produce no tracking
        // script. The repeated uniform warning, which has count "1", is neither tracked nor
        // reported a second time.
        Track.trackCounterCpp("js", "err", "DEBUG:: noise", "", "", "", "", "0", "");
        Track.trackCounterCpp("js", "err", "Response failed, error buffer: x", "", "", "", "", "0", "");
        Track.trackCounterCpp("js", "err", "/data/app/assets/src/game.js:10 TypeError", "", "", "", "", "0", "");
        Track.trackCounterCpp("js", "err", "cocos2d: warning: Uniform not found: depth", "", "", "", "", "0", "");
        Track.trackCounterCpp("js", "err", "cocos2d: warning: Uniform not found: depth", "", "", "", "", "1", "");

        // The five lines together must produce exactly one stopSyncs script.
        assertEquals(1, scripts("utilObj.stopSyncs(\"\")").size());
        assertEquals(2, scripts("trackObj.processNativeTracking(\"js:").size());
        // In the path, everything up to "assets/" is cut, and the colon becomes "-" in the tracked
        // label. The uniform warning has its colons replaced the same way.
        assertEquals(1, scripts(tracking("js:err:src/game.js-10 TypeError:::::0:")).size());
        assertEquals(1, scripts(tracking("js:err:cocos2d- warning- Uniform not found- depth:::::0:")).size());

        // An even version code selects the event name "jsError" and an odd one "jsErrorStaging".
        String name = Util.getVersionCode() % 2 == 0 ? "jsError" : "jsErrorStaging";
        List<String> reported = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.LOGGED_EVENTS) {
            if (event.name.equals(name)) {
                reported.add(event.params.getString("status"));
            }
        }
        // Firebase gets the trimmed line with its colons kept, prefixed by the build version and a
        // space.
        assertEquals(Arrays.asList(Util.getBuildVersion() + " src/game.js:10 TypeError",
                Util.getBuildVersion() + " cocos2d: warning: Uniform not found: depth"), reported);
    }

    @Test
    public void nativeTrackingIsLoadedAtStartAndSavedBackAndJsTrackingIsRead() throws Exception {
        // The stored native tracking must be loaded when the game starts: two entries and lastSync
        // 123.
        JSONArray data = new JSONArray().put(new JSONObject().put("k", "a")).put(new JSONObject().put("k", "b"));
        store("wf_native_track.json", new JSONObject().put("data", data).put("lastSync", 123)
                .put("origin", 77).put("trackingIndex", 5).toString());
        store("wf_track.json", new JSONObject().put("lastNTracking", "x:y;z:w").put("lastNTrackingCount", 2).toString());
        startGame();

        Track track = Track.get();
        assertEquals(2, track.getNumEntries());
        assertEquals(123, track.getLastSync());
        // save writes the loaded data back unchanged, including origin and trackingIndex, which
        // nothing asserted earlier.
        assertTrue(track.save());
        JSONObject saved = new JSONObject(GameSpecific.loadFromLocalStorage("wf_native_track.json"));
        assertEquals(data.toString(), saved.getJSONArray("data").toString());
        assertEquals(123, saved.getLong("lastSync"));
        assertEquals(77, saved.getInt("origin"));
        assertEquals(5, saved.getInt("trackingIndex"));

        // The last-N JS tracking string is read from a different key, wf_track.json.
        assertEquals("x:y;z:w", Track.getLastNJsTracking());
    }
}
