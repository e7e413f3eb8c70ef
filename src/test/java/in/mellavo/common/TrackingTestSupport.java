/*
 * Holds the shared helpers of the tracking tests. freshProcess resets static state. store and
 * userJson put data into local storage before startGame builds the activity. scripts and
 * awaitScript read the JS scripts the bridge logged through ShadowLog. collector runs a local HTTP
 * endpoint that fills a synchronized posts list, and awaitPost polls that list. Most readers idle
 * the main looper first, because scripts and Volley replies are delivered there.
 */
package in.mellavo.common;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpExchange;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import in.mellavo.AlarmReceiver;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.testing.ExampleHosts;

/** Shared steps of the tracking and analytics tests: process state, storage, JS scripts, the collector. */
final class TrackingTestSupport {
    /**
     * The collector serves this path.
     */
    static final String COLLECTOR_PATH = "/tracking/rest";

    private TrackingTestSupport() {
    }

    /** Static state that lives on between tests, put back as a fresh process has it. */
    static void freshProcess() throws Exception {
        AlarmReceiver.setAppLive(true);
        Util.initJSComplete = false;
        User.isFirstLaunch = false;
        // The user field is private, so it is cleared by reflection. Setting it to null makes the
        // next start load the user from storage again.
        Field user = User.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
        // Clearing track and uniformError stops one test's loaded tracking and logged uniform
        // warnings from affecting the next test.
        Track.track = null;
        Track.uniformError = 0;
        InstallReferrerClient.setReferrerForTest(null);
        FirebaseAnalytics.clear();
        FirebaseCrashlytics.clear();
        Adjust.clear();
    }

    /** Writes a key of the engine's local storage before the game starts. */
    static void store(String key, String value) {
        // Local storage is initialised first so the write succeeds before any activity has run.
        GameSpecific.initLocalStorage(RuntimeEnvironment.getApplication());
        GameSpecific.saveToLocalStorage(key, value);
    }

    static String userJson(String refId, String syncId, String trackingRefId) throws Exception {
        JSONObject o = new JSONObject().put("refId", refId).put("name", "Ann").put("email", "ann@mail.example")
                .put("gender", "f").put("fbid", "fb9").put("curDevice", "dev1").put("deviceHash", "dh")
                .put("infoHash", "ih").put("created", "1700000000");
        // A null syncId or trackingRefId leaves the key out entirely, rather than storing an empty
        // value.
        if (syncId != null) o.put("syncId", syncId);
        if (trackingRefId != null) o.put("trackingRefId", trackingRefId);
        return o.toString();
    }

    static AppActivity startGame() {
        // setup drives the activity through create, start and resume. Idling afterwards runs the
        // work those steps posted to the main looper.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The scripts sent to the engine so far that start with prefix. */
    static List<String> scripts(String prefix) {
        // Idling first lets queued evaluations reach the log, which holds one entry per script
        // under the bridge's tag.
        ShadowLooper.idleMainLooper();
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Waits in real time (java.util.Timer) until the script is sent to the engine. */
    static boolean awaitScript(String script, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // A match requires the whole script, not just a prefix, to be equal.
            if (scripts(script).contains(script)) {
                return true;
            }
            // Polling every 100 ms gives the real-time Timer a chance to fire between checks.
            Thread.sleep(100);
        }
        return false;
    }

    static String tracking(String msg) {
        return "trackObj.processNativeTracking(\"" + msg + "\")";
    }

    /** Sleeps to the start of the next wall-clock second, so the calls that follow share one second. */
    static void startOfSecond() throws InterruptedException {
        // Example: at 12 345 ms the sleep is 1000 − 345 + 20 = 675 ms, so it ends at 13 020 ms.
        // The extra 20 ms keeps the wake-up safely past the second boundary.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 20);
    }

    /** Serves the collector; each POST's form field "data" is added to posts as JSON. */
    static AutoCloseable collector(List<JSONObject> posts) throws Exception {
        return ExampleHosts.serve(COLLECTOR_PATH, (HttpExchange exchange) -> {
            String body;
            // The whole body is read before it is checked.
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only form-encoded POSTs starting with "data=" are recorded. substring(5) drops that
            // prefix. Any exception while checking or parsing is swallowed, so such a request is
            // simply not recorded.
            try {
                if ("POST".equals(exchange.getRequestMethod())
                        && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")
                        && body.startsWith("data=")) {
                    posts.add(new JSONObject(URLDecoder.decode(body.substring(5), "UTF-8")));
                }
            } catch (Exception ignored) {
            }
            // Every request gets a 200 reply with "{}", whether or not it was recorded.
            byte[] ok = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
    }

    static List<JSONObject> posts() {
        // The list is synchronized because the server thread adds to it while the test thread
        // reads it.
        return Collections.synchronizedList(new ArrayList<JSONObject>());
    }

    /**
     * A POST received so far or within the timeout whose tracking record matches, idling the main
     * looper (Volley delivers there) while waiting; null if none came.
     */
    static JSONObject awaitPost(List<JSONObject> posts, Predicate<String> tr, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The do-while checks the posts received so far at least once, even with a timeout of
        // zero.
        do {
            ShadowLooper.idleMainLooper();
            // Iterating a synchronized list needs its lock held, or an add from the server thread
            // could interfere with the loop.
            synchronized (posts) {
                for (JSONObject post : posts) {
                    if (tr.test(post.getJSONObject("d").getString("tr"))) {
                        return post;
                    }
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
