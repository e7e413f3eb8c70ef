/*
 * Tests downloads that go through Volley. They cover game files saved in the files folder and
 * announced to JS by name, themed quest assets, files saved plain or unpacked from gzip with an
 * optional JS callback, and the connection-check request. A handler serves only during the call,
 * and the test waits for a script, a file or a recorded exception. An error answer must leave
 * neither a file nor a callback. contextOnly() drops the activity so that these downloads are
 * shown to work from the application context alone.
 */
package in.mellavo;

import static in.mellavo.DownloadTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.android.volley.NetworkDispatcher;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import in.mellavo.testing.ExampleHosts;

/**
 * The downloads through VolleyFileRequest (downloadFile(String), downloadThemedQuestAssets,
 * downloadFile(saveAs, url, postProcessing, callback, callbackMsg)) and sendHttpConnRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilVolleyDownloadTest {
    /**
     * echo() answers with the request path, so a saved file's content equals BASE plus its name
     * and shows which URL was fetched.
     */
    private static final String BASE = "/misc_web_server/wordtrek/staging/";

    /** A process that a receiver or service started has the context only, no activity. */
    private static Context contextOnly() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // Util's activity is nulled before the context is set, so the downloads can only use the
        // application context.
        setStatic(Util.class, "activity", null);
        Util.setContext(app);
        return app;
    }

    @Test
    public void themedQuestAssetsAndQuestFilesAreSavedAndHandedToJsByName() throws Exception {
        Context app = contextOnly();
        try (AutoCloseable s = ExampleHosts.serve(BASE, echo())) {
            Util.downloadThemedQuestAssets("staging/", "forest");
            Util.downloadFile("staging/themed_quest.json");
            Util.downloadFile("staging/quest.json");
            // All three results are awaited together because their order of completion is not
            // fixed.
            await(() -> scripts().contains("dqLayerObj.loadDownloadedContent(\"quest.json\")")
                    && scripts().contains("themedQuestObj.loadDownloadedContent(\"themed_quest.json\")")
                    && new File(app.getFilesDir(), "forest_sound.mp3").exists());
        }
        assertEquals(BASE + "forest_effect.plist", read(new File(app.getFilesDir(), "forest_effect.plist")));
        assertEquals(BASE + "themed_quest.json", read(new File(app.getFilesDir(), "themed_quest.json")));
    }

    @Test
    public void questFileErrorAnswerLeavesNoFileAndNoCallback() throws Exception {
        Context app = start();
        // Old exceptions are cleared so that only this download's VolleyError ends the wait. The
        // list is locked while it is streamed because it is filled from another thread.
        FirebaseCrashlytics.RECORDED_EXCEPTIONS.clear();
        try (AutoCloseable s = ExampleHosts.serve(BASE, answer(404, "gone".getBytes()))) {
            Util.downloadFile("staging/tq.json");
            await(() -> {
                synchronized (FirebaseCrashlytics.RECORDED_EXCEPTIONS) {
                    return FirebaseCrashlytics.RECORDED_EXCEPTIONS.stream().anyMatch(e -> e instanceof VolleyError);
                }
            });
        }
        assertFalse(new File(app.getFilesDir(), "tq.json").exists());
        assertFalse(scripts().stream().anyMatch(js -> js.startsWith("themedQuestObj.")));
    }

    @Test
    public void fileIsSavedPlainOrUnpackedFromGzAndJsIsCalledBack() throws Exception {
        Context app = contextOnly();
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("unpacked".getBytes());
        }
        // Only paths ending in .gz get the gzip body. With postProcessing ".gz", the words.json
        // download must therefore request /f/words.json.gz, and its saved text is the unpacked
        // content.
        HttpServer server = local("/f/", exchange -> (exchange.getRequestURI().getPath().endsWith(".gz")
                ? answer(200, gz.toByteArray()) : echo()).handle(exchange));
        try {
            GameSpecific.downloadFile("friends.json", url(server, "/f/friends.json"), "", "friendsObj.loaded", "ok");
            // Empty callback and message mean no script is expected for words.json, so the wait
            // checks its file length instead.
            GameSpecific.downloadFile("words.json", url(server, "/f/words.json"), ".gz", "", "");
            await(() -> scripts().contains("friendsObj.loaded(\"ok\")")
                    && new File(app.getFilesDir(), "words.json").length() > 0);
        } finally {
            server.stop(0);
        }
        assertEquals("/f/friends.json", read(new File(app.getFilesDir(), "friends.json")));
        assertEquals("unpacked", read(new File(app.getFilesDir(), "words.json")));
    }

    @Test
    public void fileErrorAnswerLeavesNoFileAndNoCallback() throws Exception {
        Context app = start();
        HttpServer server = local("/f/", answer(500, "oops".getBytes()));
        try {
            GameSpecific.downloadFile("friends.json", url(server, "/f/friends.json"), "", "friendsObj.loaded", "ok");
            // An error produces nothing to wait for, so the test settles for a fixed time before
            // checking.
            settle(1);
        } finally {
            server.stop(0);
        }
        assertFalse(new File(app.getFilesDir(), "friends.json").exists());
        assertFalse(scripts().stream().anyMatch(js -> js.startsWith("friendsObj.loaded")));
    }

    /** A Volley queue keeps its network threads running until it is stopped. */
    @Test
    public void downloadsAndRequestsShareOneQueue() throws Exception {
        start();
        Util.downloadFile("staging/a.json");
        // Dispatcher threads are counted after the first download. Further downloads and a conn
        // request, even to an unreachable port, must not add any, which shows they share one
        // queue.
        long dispatchers = dispatchers();
        Util.downloadFile("staging/b.json");
        GameSpecific.downloadFile("c.json", "http://127.0.0.1:1/c.json", "", "", "");
        Util.sendHttpConnRequest("http://127.0.0.1:1/conn");
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void connRequestAnsweredIsHandedToJs() throws Exception {
        start();
        HttpServer server = local("/conn", answer(200, "pong".getBytes()));
        try {
            Util.sendHttpConnRequest(url(server, "/conn"));
            // The body pong is not passed on; JS receives the fixed JSON shown, so the test only
            // checks that a 200 answer triggers the call.
            await(() -> scripts().contains("utilObj.handleConnHttpRequest(\"{\\\"test\\\":\\\"123\\\"}\")"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void connRequestErrorAnswerCallsNothing() throws Exception {
        start();
        HttpServer server = local("/conn", answer(500, new byte[0]));
        try {
            Util.sendHttpConnRequest(url(server, "/conn"));
            settle(1);
        } finally {
            server.stop(0);
        }
        // A 500 answer must not reach JS at all.
        assertFalse(scripts().stream().anyMatch(js -> js.startsWith("utilObj.handleConnHttpRequest")));
    }
}
