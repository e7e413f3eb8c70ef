/*
 * Hands FCM data messages to the older messaging service and checks the results. These are images
 * fetched from a local HTTP server into the game directory, a quest notification with custom
 * layouts, the preferences and flags it writes, an alarm for scheduled messages, and a GIF redrawn
 * by ImageProcessingService. setUp starts the server on a free port and tearDown stops it; paths
 * ending in .gif get the GIF bytes and every other path gets a small PNG. Downloads finish on
 * background threads and then on the main looper, so tests poll both until notification 1 appears.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import in.mellavo.Util;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older FCM service, handed messages the way Firebase hands them (onMessageReceived), with the
 * images on a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class WordUpPushServiceTest {
    // a 1x1 GIF of two frames: red, then blue
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0xF0, 0, 0,
            (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0,
            0x3B};

    private Application app;
    private NotificationManager nm;
    private HttpServer server;
    /**
     * The root URL with the port the server was given; every image URL in the tests is built from
     * it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Cocos2dxLocalStorage.setContext(app);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("wf_native_flags.json", "{}");
        // Port 0 lets the system choose a free port, and the handler answers every path with
        // status 200 and the full body length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".gif") ? GIF : png();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Each non-GIF request gets a new 2x2 bitmap encoded as PNG.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private RemoteMessage message(String isScheduled, String timestamp, String big, String small) {
        // Fills every data field of the message; only the scheduling flag, the timestamp and the
        // two image URLs vary between tests.
        return new RemoteMessage.Builder("sender").addData("title", "New quest").addData("body", "Play it")
                .addData("deep_link", "d1").addData("notif_type", "1").addData("package_id", "p")
                .addData("quest_name", "Quest").addData("quest_id", "q7").addData("schedule_name", "sched")
                .addData("redirect", "home").addData("notif_category", "0").addData("image_big", big)
                .addData("image_small", small).addData("timestamp", timestamp)
                .addData("isScheduled", isScheduled).addData("coin_value", "0").build();
    }

    private PSFirebaseMessagingService service() {
        return Robolectric.buildService(PSFirebaseMessagingService.class).create().get();
    }

    /** Runs the download tasks (background threads, then the main looper) until id 1 is posted. */
    private Notification awaitPush() throws Exception {
        // Polls up to 400 rounds of 25 ms, about ten seconds, before the null check fails.
        for (int i = 0; i < 400 && shadowOf(nm).getNotification(1) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        return n;
    }

    private int bigImagePixel(Notification n) {
        ImageView img = n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.push_img);
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void messageForNowDownloadsItsImagesAndShowsTheQuestPush() throws Exception {
        service().onMessageReceived(message("0", "", base + "img/big.png", base + "img/small.png"));

        Notification n = awaitPush();
        assertEquals(R.layout.push_notif_small, n.contentView.getLayoutId());
        assertEquals(R.layout.push_notif_format, n.bigContentView.getLayoutId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("push_notif", open.getStringExtra("key_push_notif"));
        Intent delete = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(DeleteBroadCastReceiver.class.getName(), delete.getComponent().getClassName());
        assertEquals("notification_cancelled", delete.getAction());
        // Downloaded files are named after the last path segment, so img/big.png is saved as
        // big.png.
        assertTrue(new File(Util.getGameDirPath(), "big.png").length() > 0);
        assertTrue(new File(Util.getGameDirPath(), "small.png").length() > 0);

        SharedPreferences prefs = app.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isPushNotif", false));
        assertEquals("q7", prefs.getString("quest_id", null));
        assertEquals("New quest", prefs.getString("title", null));
        JSONObject flags = new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_flags.json"));
        assertEquals(86, flags.getInt("showScreen"));
        // The quest id is built from quest_id, deep_link, quest_name, schedule_name and redirect
        // joined by colons, giving q7:d1:Quest:sched:home.
        assertEquals("q7:d1:Quest:sched:home", flags.getString("showScreenQuestId"));
    }

    @Test
    public void aSecondMessageWhileTheFirstsImagesDownloadIsShownToo() throws Exception {
        PSFirebaseMessagingService service = service();
        service.onMessageReceived(message("0", "", base + "big1.png", base + "small1.png"));
        // The second message arrives while the first one's downloads may still be running, and
        // both must still be notified.
        service.onMessageReceived(message("0", "", base + "big2.png", base + "small2.png"));

        for (int i = 0; i < 400 && notifies() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(2, notifies());
        assertTrue(new File(Util.getGameDirPath(), "small1.png").length() > 0);
        assertTrue(new File(Util.getGameDirPath(), "small2.png").length() > 0);
    }

    private static long notifies() {
        // Counts how many times the service logged its notify call under the WordTrek tag.
        return ShadowLog.getLogsForTag("WordTrek").stream().filter(l -> l.msg.equals("Notify is called ")).count();
    }

    @Test
    public void scheduledMessageSetsAnAlarmCarryingIt() throws Exception {
        // With isScheduled set to 1 and a future timestamp in yyyy/MM/dd HH:mm:ss form, the
        // service sets an alarm instead of posting.
        service().onMessageReceived(message("1", "2099/01/02 10:30:00", base + "big.png", base + "small.png"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger parses the same timestamp with the default time zone, matching how
        // the service computes it.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2099/01/02 10:30:00").getTime(),
                alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(in.mellavo.AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm targets the in.mellavo receiver with type 2000 and carries the push fields as
        // extras, and nothing is posted as notification 1 yet.
        assertEquals(2000, new JSONObject(fired.getStringExtra("info")).getInt("type"));
        assertEquals("New quest", fired.getStringExtra("title"));
        assertEquals("q7", fired.getStringExtra("quest_id"));
        assertEquals(null, shadowOf(nm).getNotification(1));
    }

    @Test
    public void gifPushIsRedrawnFrameByFrameUntilTheLoopFinishes() throws Exception {
        service().onMessageReceived(message("0", "", base + "big.gif", base + "small.gif"));

        Notification first = awaitPush();
        assertEquals(Color.RED, bigImagePixel(first));
        // Posting the first frame starts ImageProcessingService with a 30000 loop period and a 100
        // interval; the test then builds the service from that intent by hand.
        Intent loop = shadowOf(app).getNextStartedService();
        assertEquals(ImageProcessingService.class.getName(), loop.getComponent().getClassName());
        assertEquals(30000, loop.getIntExtra("loop_period", 0));
        assertEquals(100, loop.getIntExtra("loop_interval", 0));

        Robolectric.buildService(ImageProcessingService.class, loop).create().startCommand(0, 1);
        // Advancing the looper by 100 ms, one loop interval, gives a single tick that redraws with
        // the second frame.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Notification second = shadowOf(nm).getNotification(1);
        assertEquals(Color.BLUE, bigImagePixel(second));

        // after the loop's period the service unregisters: a later tick draws nothing
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Notification last = shadowOf(nm).getNotification(1);
        // A manual IMAGE_PROC_ACTION broadcast after the 30 seconds must not repost, and
        // assertSame shows notification 1 is still the same object.
        app.sendBroadcast(new Intent(PSFirebaseMessagingService.IMAGE_PROC_ACTION).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertSame(last, shadowOf(nm).getNotification(1));
    }

    @Test
    public void aPushWhoseImageCannotBeFetchedIsShownAsText() throws Exception {
        // The small image URL is empty, so that fetch fails and the push falls back to plain title
        // and body text.
        service().onMessageReceived(message("0", "", base + "big.gif", ""));

        Notification n = awaitPush();
        assertEquals("New quest", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
