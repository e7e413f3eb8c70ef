package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.mellavo.Util;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * word_up.Track's counters, sent by Controller over Connection's WebSocket to
 * ws://tracking.example:10000/ws, which the test hosts file maps to a server on loopback here.
 */
@RunWith(RobolectricTestRunner.class)
public class WordUpTrackSocketTest {
    /**
     * Frames are added by the server's thread and polled by the test thread, so a blocking queue
     * passes them between the two.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Holds every server reply until a test counts it down. If no test does, onMessage replies
     * anyway after 20 s.
     */
    private final CountDownLatch reply = new CountDownLatch(1);
    private WebSocketServer server;

    @Before
    public void setUp() throws Exception {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        Application app = RuntimeEnvironment.getApplication();
        Cocos2dxLocalStorage.setContext(app);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("user.json", new JSONObject().put("refId", "u1").put("name", "")
                .put("email", "").put("gender", "").put("fbid", "").put("curDevice", "").put("deviceHash", "")
                .put("infoHash", "").put("created", "").toString());
        Util.setContext(app);
        // a fresh tracker, as in a new process
        Track.track = null;
        Track.trackController = null;
        Track.setContext(app);

        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 10000)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // The frame is queued before the wait so that a test can inspect it while the
                // acknowledgement is still held back.
                received.add(message);
                try {
                    reply.await(20, TimeUnit.SECONDS);
                    JSONObject d = new JSONObject(message).getJSONObject("d");
                    // savedCount is the number of events in the frame's tracking array, sent as a
                    // string: a frame with one event gets "1".
                    int count = new JSONArray(d.getString("tracking")).length();
                    conn.send(new JSONObject().put("s", true).put("c", "track").put("a", "sync")
                            .put("d", new JSONObject().put("trackId", d.getString("trackId"))
                                    .put("savedCount", "" + count)).toString());
                } catch (Exception e) {
                    // The JSON and interrupt exceptions are rethrown unchecked because onMessage
                    // may not throw checked ones.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        // Address reuse lets the next test bind port 10000 again right after this server stops.
        server.setReuseAddr(true);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // stop waits up to 1000 ms for the server to close.
        server.stop(1000);
        Track.track = null;
        Track.trackController = null;
    }

    private static JSONArray stored() throws Exception {
        // The stored file is an object whose "data" array holds the queued events.
        return new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_track.json")).getJSONArray("data");
    }

    @Test
    public void counterIsKeptSentOverTheSocketAndDroppedOnceTheServerSavedIt() throws Exception {
        Track track = Track.get();
        Track.trackCounter("game", "level", "won", "3", "", "", "", "1", "");
        // save writes the queue to storage at once, so the event can be read back before any frame
        // is answered.
        track.save();
        assertEquals("won", stored().getJSONObject(0).getString("Class"));

        // poll returns null after 20 s without a frame, and assertNotNull then fails.
        String frame = received.poll(20, TimeUnit.SECONDS);
        assertNotNull(frame);
        JSONObject request = new JSONObject(frame);
        assertEquals("track", request.getString("c"));
        assertEquals("sync", request.getString("a"));
        JSONObject d = request.getJSONObject("d");
        assertEquals("4", d.getString("gameId"));
        assertEquals("u1", d.getString("refId"));
        JSONObject sent = new JSONArray(d.getString("tracking")).getJSONObject(0);
        assertEquals("game", sent.getString("Kingdom"));
        assertEquals("won", sent.getString("Class"));
        // The refId goes once in the request's d object and never per event.
        assertTrue(!sent.has("RefId"));

        // the reply acknowledges the event: it leaves the queue and the stored file
        reply.countDown();
        // Waits at most 400 × 25 ms = 10 s, idling the main looper each time so that the server's
        // reply gets handled.
        for (int i = 0; i < 400 && stored().length() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, stored().length());
        assertEquals(0, track.getNumEntries());
    }

    @Test
    public void anAcknowledgedBatchOfOneKeepsTheEventQueuedAfterItAndSendsIt() throws Exception {
        Track track = Track.get();
        Track.trackCounter("game", "level", "won", "3", "", "", "", "1", "");
        String frame = received.poll(20, TimeUnit.SECONDS);
        assertNotNull(frame);
        Track.trackCounter("game", "level", "lost", "4", "", "", "", "1", "");

        // an acknowledgement without a saved count, as Controller hands it on
        String trackId = new JSONObject(frame).getJSONObject("d").getString("trackId");
        // The acknowledgement is handed in directly and carries only the trackId. The first batch
        // was sent before "lost" was queued, so "lost" must stay as the single entry.
        Track.respHandler("sync", new JSONObject().put("trackId", trackId), false);

        assertEquals(1, track.getNumEntries());
        reply.countDown();
        // After the held reply is released, the remaining event must go out in a frame of its own.
        String next = received.poll(20, TimeUnit.SECONDS);
        assertNotNull(next);
        assertEquals("lost", new JSONArray(new JSONObject(next).getJSONObject("d").getString("tracking"))
                .getJSONObject(0).getString("Class"));
        // Waits up to 10 s for that frame's acknowledgement to empty the queue.
        for (int i = 0; i < 400 && track.getNumEntries() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}
