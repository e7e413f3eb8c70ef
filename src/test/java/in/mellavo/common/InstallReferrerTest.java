/*
 * Checks what the game does with the Play install referrer: the Firebase event it logs, the
 * tracking lines or collector posts it sends, and the one-time flag that keeps a second start from
 * reporting again. TrackingTestSupport supplies the process reset, the game start, the script and
 * post waits and a local collector. The referrer is handed to
 * InstallReferrerClient.setReferrerForTest before the game starts. Because the reports leave after
 * a timer, the waits poll with generous timeouts.
 */
package in.mellavo.common;

import static in.mellavo.common.TrackingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import in.mellavo.Util;

/** The referrer's counters wait 30 s on a java.util.Timer, so these tests wait in real time. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Before
    public void setUp() throws Exception {
        // freshProcess runs both before and after each test, so statics and stored preferences
        // never pass from one test to the next.
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    /**
     * Collects the params of every logged Firebase event with this name, in the order they were
     * logged.
     */
    private static List<Bundle> firebaseEvents(String name) {
        List<Bundle> found = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.LOGGED_EVENTS) {
            if (event.name.equals(name)) {
                found.add(event.params);
            }
        }
        return found;
    }

    @Test
    public void referrerIsReportedAsAnInstallOncePerInstall() throws Exception {
        // The referrer is URL-encoded as it arrives; the two numbers reappear in the tracking line
        // joined by an underscore.
        InstallReferrerClient.setReferrerForTest(new ReferrerDetails(URLEncoder.encode(
                "utm_source=google-play&utm_medium=organic&utm_term=ref&utm_content=CODE7&utm_campaign=spring", "UTF-8"),
                1700000100L, 1700000200L));
        // With Play as installer, the tracking line's download field reads playstore_dl; in the
        // second test, where no installer is set, it reads unknown_dl.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        startGame();
        Util.initJSComplete();

        List<Bundle> installs = firebaseEvents("install");
        assertEquals(1, installs.size());
        assertEquals("google-play", installs.get(0).getString("source"));
        assertEquals("organic", installs.get(0).getString("medium"));
        assertEquals("ref", installs.get(0).getString("term"));
        assertEquals("CODE7", installs.get(0).getString("content"));
        assertEquals("spring", installs.get(0).getString("campaign"));

        // 40 s covers the 30 s timer; the later lines only need a few seconds more.
        assertTrue(awaitScript(tracking("install:google-play:organic:playstore_dl:CODE7:spring:1700000100_1700000200:0:"), 40000));
        assertTrue(awaitScript(tracking("fb_amm:google-play:spring:::::0:"), 5000));
        assertTrue(awaitScript(tracking("install:code:missing:refid:CODE7:::0:"), 5000));
        // The flag is written after the reports go out, so it is polled as well rather than read
        // once.
        long end = System.currentTimeMillis() + 5000;
        while (!app().getSharedPreferences("prefs_misc", 0).getBoolean("install_referrer", false)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(app().getSharedPreferences("prefs_misc", 0).getBoolean("install_referrer", false));

        // A second start finds install_referrer set and logs no further install.
        startGame();
        assertEquals(1, firebaseEvents("install").size());
    }

    @Test
    public void referrerOfAUserWithARefIdIsAReactPostedToTheCollector() throws Exception {
        // A stored user with a ref id turns the report into a react event, posted to the collector
        // with TR1 as prefix, instead of an install.
        store("user.json", userJson("PS1", "S1", "TR1"));
        // utm_content is JSON here, and its source field is JSON again; data and nonce from the
        // inner object land in the fb_amm post, followed by t and app.
        String content = new JSONObject().put("app", "123").put("t", "1700000000")
                .put("source", new JSONObject().put("data", "D1").put("nonce", "N1").toString()).toString();
        InstallReferrerClient.setReferrerForTest(new ReferrerDetails(URLEncoder.encode(
                "utm_source=facebook_ads&utm_content=" + content + "&utm_campaign=c9", "UTF-8"), 5L, 6L));
        List<JSONObject> posts = posts();
        try (AutoCloseable server = collector(posts)) {
            startGame();
            List<Bundle> reacts = firebaseEvents("react");
            assertEquals(1, reacts.size());
            assertEquals("facebook_ads", reacts.get(0).getString("source"));
            assertEquals(content, reacts.get(0).getString("content"));
            assertTrue(firebaseEvents("install").isEmpty());

            assertNotNull(awaitPost(posts, tr -> tr.startsWith("TR1:react:facebook_ads::unknown_dl:" + content + ":c9:5_6:" + Util.getVersionCode() + ":"), 40000));
            assertNotNull(awaitPost(posts, tr -> tr.startsWith("TR1:fb_amm:facebook_ads:c9:D1:N1:1700000000:123:"), 5000));
        }
    }
}
