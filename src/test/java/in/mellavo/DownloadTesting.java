/*
 * Provides the shared setup and waiting steps for the download tests. start brings AppActivity up
 * under Robolectric and then clears the static download state, so each test begins alike. await,
 * awaitTasks and settle pump the main looper while background work finishes. answer and echo build
 * HTTP handlers that log each requested path into the shared requests list. Call start first,
 * since it empties that list. The server's handler threads add to the list while the test thread
 * reads its size, which is why it is synchronized.
 */
package in.mellavo;

import static org.junit.Assert.fail;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import in.mellavo.word_up.JavaLocalStorage;

/** Shared steps of the download tests: the start, waiting for background work, answers. */
final class DownloadTesting {
    /** Paths the test servers were asked for. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private DownloadTesting() {
    }

    /** Starts the game through AppActivity and resets the static state the downloads read. */
    static AppActivity start() throws Exception {
        AlarmReceiver.setAppLive(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // These are set after setup() so that anything the activity's creation wrote to these
        // statics is replaced before the test runs.
        Util.initJSComplete = true;
        Util.lastNetworkCheck = 0;
        Util.downloadImageInProgress = false;
        // Nulling these static instances and queues through reflection keeps a value left by an
        // earlier test in the same JVM from being reused by this one.
        setStatic(JavaLocalStorage.class, "instance", null);
        // The nested class is looked up by its binary name with a dollar sign, since it is reached
        // here only by reflection.
        setStatic(Class.forName("in.mellavo.Util$BulkDownloadImage"), "rq", null);
        setStatic(Util.class, "requestQueue", null);
        // Clearing here means that request counts in settle and in the tests cover only this test.
        requests.clear();
        return activity;
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on c itself, not inherited ones. setAccessible
        // lifts the private check, and the null target passed to set works only for a static
        // field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Idles the main looper until cond holds (10 s at most). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // The deadline is wall-clock time, so a condition that never holds ends the test through
        // fail() after ten seconds instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check so that results delivered to the main looper are
            // visible to cond.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the AsyncTasks started so far have run (they run one after another), then idles. */
    static void awaitTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this countdown runs only
        // after every task queued before it. The final idle then delivers their results posted to
        // the main looper.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        await(() -> done.getCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** After the server has answered n requests, gives the client's delivery a moment on the main looper. */
    static void settle(int n) throws InterruptedException {
        // n counts requests since start cleared the list. After it is reached, 300 ms more of
        // idling gives the client's response, still in flight on another thread, time to land.
        await(() -> requests.size() >= n);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Answers with code and body, recording the path asked for. */
    static HttpHandler answer(int code, byte[] body) {
        return exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // For sendResponseHeaders, -1 means no body while 0 would mean a chunked body of
            // unknown length, so an empty body is sent as -1 and nothing is written.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        };
    }

    /** Answers 200 with the path asked for as the body. */
    static HttpHandler echo() {
        return exchange -> {
            // The body is the path itself, so a test can read a saved file to learn which URL it
            // was downloaded from.
            byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    /** A plain-HTTP server on a free loopback port, for URLs the code is handed. */
    static HttpServer local(String path, HttpHandler handler) throws Exception {
        // Port 0 lets the OS pick a free port, and url reads it back. A backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static byte[] png() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        return Files.readAllBytes(new File("src/main/res/drawable/coin.png").toPath());
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static List<String> scripts() {
        List<String> out = new ArrayList<String>();
        // Returns, in logged order, the messages ShadowLog kept under the bridge's tag, which is
        // where the tests look for scripts sent to JS.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            out.add(item.msg);
        }
        return out;
    }
}
