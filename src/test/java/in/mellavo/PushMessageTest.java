/*
 * Drives push messages through PSFirebaseMessagingService.onMessageReceived and checks what
 * follows. Images are fetched over https from a local handler keyed by file name. A notification
 * is posted under id 1, with custom views when the images arrived and the text form when they did
 * not. Details are saved in pushNotifPref and Flags. Scheduled pushes are kept in push_data.json
 * behind an alarm, and GIF pushes are redrawn by ImageProcessingService. Every message comes from
 * push(), awaitNotification waits for the post, and tracking is confirmed by log prefix. setUp and
 * tearDown open and close the server and save and restore Util.initJSComplete.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
import android.os.Looper;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSNotifs;
import in.mellavo.testing.ExampleHosts;
import in.mellavo.word_up.DeleteBroadCastReceiver;
import in.mellavo.word_up.ImageProcessingService;
import in.mellavo.word_up.R;

/**
 * Push messages handed to PSFirebaseMessagingService through the Firebase stand-in, with their
 * images on https, served on loopback for the host the test names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    // Two 1x1 frames, black then white, over a two-colour global table.
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0,
            0x3b};

    /**
     * Maps a file name to its body. The handler answers 404 for any name missing here, which is
     * how a test makes an image unavailable.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Names are kept in request order. The list is synchronized because the server's threads add
     * to it while the test thread reads it.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    private AutoCloseable server;
    private Application app;
    private NotificationManager manager;
    /**
     * Holds the value of Util.initJSComplete from before the test, which tearDown puts back.
     */
    private boolean jsReady;
    // Track drops a message repeated within the same second, so each test tracks its own schedule.
    private final String sched = "s" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmReceiver.setAppLive(true);
        // Tracking is sent at once instead of on a 20 s timer.
        jsReady = Util.initJSComplete;
        Util.initJSComplete = true;
        Util.lastNetworkCheck = 0;
        server = ExampleHosts.serve("/", exchange -> {
            // substring(1) drops the leading slash, so /big.png is looked up as big.png.
            String name = exchange.getRequestURI().getPath().substring(1);
            requested.add(name);
            byte[] body = served.get(name);
            if (body == null) {
                // -1 means no body at all, not an empty chunked one.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    @After
    public void tearDown() throws Exception {
        // Restoring the flag keeps this test's forced value from leaking into later tests in the
        // same JVM.
        Util.initJSComplete = jsReady;
        server.close();
    }

    @Test
    public void pushShownNowPostsTheImageNotificationAndKeepsItsDetails() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/coin.png"));
        served.put("big.png", png);
        served.put("small.png", png);

        receive(push("5", "0", "").addData("image_big", url("big.png")).addData("image_small", url("small.png")).build());
        Notification notif = awaitNotification();

        // Exact list equality shows that each image was fetched once, big before small.
        assertEquals(List.of("big.png", "small.png"), requested);
        assertTrue(new File(app.getFilesDir(), "big.png").exists());
        assertTrue(new File(app.getFilesDir(), "small.png").exists());
        assertEquals(R.layout.push_notif_small, notif.contentView.getLayoutId());
        assertEquals(R.layout.push_notif_format, notif.bigContentView.getLayoutId());
        Intent open = shadowOf(notif.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("push_notif", open.getStringExtra("key_push_notif"));
        Intent delete = shadowOf(notif.deleteIntent).getSavedIntent();
        assertTrue(shadowOf(notif.deleteIntent).isBroadcastIntent());
        assertEquals(DeleteBroadCastReceiver.class.getName(), delete.getComponent().getClassName());
        assertEquals("notification_cancelled", delete.getAction());

        SharedPreferences pref = app.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean("isPushNotif", false));
        assertEquals("5", pref.getString("notif_type", ""));
        assertEquals("Quest ready", pref.getString("title", ""));
        Flags flags = Flags.get();
        // showScreenQuestId joins quest_id, deep_link, quest_name, schedule_name and redirect with
        // colons.
        assertEquals(86, flags.getShowScreen());
        assertEquals("q7:dl:Ocean:" + sched + ":red", flags.getShowScreenQuestId());
        assertTrue(tracked("push:sent:" + sched + ":q7:Ocean:red:image:"));
    }

    @Test
    public void aSecondPushWhileTheFirstsImagesDownloadIsShownToo() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/coin.png"));
        for (String name : new String[]{"big1.png", "small1.png", "big2.png", "small2.png"}) {
            served.put(name, png);
        }
        // One service instance gets both messages back to back, so the second arrives while the
        // first's downloads are still running.
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("5", "0", "").addData("image_big", url("big1.png")).addData("image_small", url("small1.png")).build());
        service.onMessageReceived(push("5", "0", "").addData("image_big", url("big2.png")).addData("image_small", url("small2.png")).build());

        // Logged notify calls are counted rather than posted notifications, since
        // getNotification(1) would show only one. The loop runs up to 1000 rounds of 10 ms, idling
        // each time so finished downloads can deliver.
        for (int i = 0; i < 1000 && notifies() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, notifies());
        assertTrue(requested.containsAll(List.of("big1.png", "small1.png", "big2.png", "small2.png")));
    }

    private static long notifies() {
        // Counts exact matches of the message, trailing space included.
        return ShadowLog.getLogsForTag("WordTrek").stream().filter(l -> l.msg.equals("Notify is called ")).count();
    }

    @Test
    public void coinGrantPushWithoutItsImagesSetsTheNotifStringAndShowsTheTextForm() throws Exception {
        receive(push("2", "0", "").addData("image_big", url("gone.png")).addData("image_small", url("gone_small.png")).build());
        Notification notif = awaitNotification();

        // 2 and 50 come from notif_type and coin_value, and dl and red from deep_link and
        // redirect.
        assertEquals("2:50:dl:true:red", Util.getNotifString());
        // Only gone.png is requested: once the big image fails, the small one is never fetched.
        assertEquals(List.of("gone.png"), requested);
        assertEquals("Quest ready", notif.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", notif.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("2", app.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE).getString("notif_type", ""));
        assertTrue(tracked("push:sent:" + sched + ":no_image:0:"));
    }

    @Test
    public void questPushOfTypeZeroShowsTheQuestScreen() throws Exception {
        // notif_category is overridden to 1, since the later addData on the same key replaces the
        // builder's default 0.
        receive(push("0", "0", "").addData("notif_category", "1").build());
        awaitNotification();

        assertEquals(70, Flags.get().getShowScreen());
        assertTrue(tracked("push:sent:" + sched + ":float:"));
    }

    @Test
    public void scheduledPushIsKeptAndShownWhenItsAlarmFires() throws Exception {
        served.put("big.gif", GIF);
        served.put("small.gif", GIF);
        // The time is one day (86,400,000 ms) ahead, in the format the push carries, so the alarm
        // is still in the future.
        String at = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));

        receive(push("5", "1", at).addData("image_big", url("big.gif")).addData("image_small", url("small.gif")).build());

        // Read as the game reads it when it starts.
        GameSpecific.initLocalStorage(app);
        JSONObject saved = new JSONArray(GameSpecific.loadFromLocalStorage("push_data.json")).getJSONObject(0);
        assertEquals("Quest ready", saved.getString("title"));
        assertEquals(url("big.gif"), saved.getString("bigImage"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm removes the alarm it returns, which is why the list is empty right
        // after, and why setupPushNotifsAlarm must rebuild the alarm from push_data.json.
        Intent first = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(2000, new JSONObject(first.getStringExtra("info")).getInt("type"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Set again from local storage, as after a reboot.
        Util.setupPushNotifsAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals("Play now", shadowOf(alarm.operation).getSavedIntent().getStringExtra("body"));
        // Nothing is posted until the alarm fires.
        assertEquals(0, shadowOf(manager).size());

        // send delivers the alarm's broadcast, and idling runs the receiver it reaches.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification notif = awaitNotification();
        assertEquals(R.layout.push_notif_format, notif.bigContentView.getLayoutId());
        // Each image is fetched exactly once over the whole test.
        assertEquals(List.of("big.gif", "small.gif"), requested);
        assertEquals(ImageProcessingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scheduledPushWithoutItsImagesShowsTheTextFormWhenItsAlarmFires() throws Exception {
        String at = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        // Only the big image is given, and it is answered with 404.
        receive(push("5", "1", at).addData("image_big", url("gone.png")).build());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification notif = awaitNotification();

        assertEquals("Quest ready", notif.extras.getString(Notification.EXTRA_TITLE));
        // quest_id from the push is saved in pushNotifPref even when the text form is shown.
        assertEquals("q7", app.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE).getString("quest_id", ""));
    }

    @Test
    public void gifPushIsRedrawnUntilTheNotificationIsDismissed() throws Exception {
        served.put("big.gif", GIF);
        served.put("small.gif", GIF);
        receive(push("5", "0", "").addData("image_big", url("big.gif")).addData("image_small", url("small.gif")).build());
        // The builder hands back the same Notification each time; each redraw gives it new views.
        RemoteViews first = awaitNotification().bigContentView;

        // Robolectric records started services without running them, so the test builds and starts
        // ImageProcessingService itself with the recorded intent.
        Intent loop = shadowOf(app).getNextStartedService();
        assertEquals(ImageProcessingService.class.getName(), loop.getComponent().getClassName());
        assertEquals(30000, loop.getIntExtra("loop_period", 0));
        assertEquals(100, loop.getIntExtra("loop_interval", 0));
        Robolectric.buildService(ImageProcessingService.class, loop).create().startCommand(0, 1);
        // 100 ms of looper time covers one loop_interval, enough for one redraw to put new views
        // on the notification.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Notification notif = shadowOf(manager).getNotification(1);
        assertNotSame(first, notif.bigContentView);

        // The delete intent fires as when the user dismisses the notification. After it, a further
        // IMAGE_PROC_ACTION broadcast must leave the views untouched.
        notif.deleteIntent.send();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        RemoteViews last = notif.bigContentView;
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(PSFirebaseMessagingService.IMAGE_PROC_ACTION).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertSame(last, notif.bigContentView);
    }

    @Test
    public void userPropertyPushSetsEachPropertyOnFirebaseAnalytics() throws Exception {
        // The cached analytics instance and the GameSpecific context are cleared so the push path
        // has to obtain analytics again. FirebaseAnalytics.clear empties the properties recorded
        // so far.
        Field analytics = Analytics.class.getDeclaredField("mFirebaseAnalytics");
        analytics.setAccessible(true);
        analytics.set(null, null);
        GameSpecific.setContext(null);
        FirebaseAnalytics.clear();

        receive(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("notif_type", "notif_user_property")
                .addData("user_properties", "{\"level\":12,\"vip\":true}").build());

        // JSON values arrive as strings: the number 12 becomes "12" and the boolean true becomes
        // "true".
        assertEquals("12", FirebaseAnalytics.USER_PROPERTIES.get("level"));
        assertEquals("true", FirebaseAnalytics.USER_PROPERTIES.get("vip"));
    }

    @Test
    public void launchFromACoinGrantPushIsReportedOnceWithItsType() throws Exception {
        receive(push("2", "0", "").build());
        Notification notif = awaitNotification();

        // Building AppActivity with the notification's saved tap intent is what a tap does.
        Robolectric.buildActivity(AppActivity.class, shadowOf(notif.contentIntent).getSavedIntent()).create();
        ShadowLooper.idleMainLooper();

        assertEquals("2", PSNotifs.getPushNotifType());
        assertTrue(Util.isTriggerdFromPushCoinGrant());
        // The first call answers true and the next false, so the launch is reported only once.
        assertTrue(Util.isTriggeredFromPushNotif());
        assertFalse(Util.isTriggeredFromPushNotif());
        // PSNotifs.init's token fetch
        boolean token = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordTrek")) {
            // Scans all lines so that a match anywhere in the log counts.
            token |= item.msg.equals("PSNotifs: Firebase token received");
        }
        assertTrue(token);
    }

    private void receive(RemoteMessage message) {
        // Each message gets a fresh service, and onMessageReceived runs on the test thread.
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
    }

    private RemoteMessage.Builder push(String notifType, String isScheduled, String timestamp) {
        // Every field a push carries is filled in. sched makes schedule_name unique per test, so
        // Track does not drop a repeat within the same second.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Quest ready").addData("body", "Play now").addData("deep_link", "dl")
                .addData("notif_type", notifType).addData("package_id", "pkg").addData("quest_name", "Ocean")
                .addData("quest_id", "q7").addData("schedule_name", sched).addData("redirect", "red")
                .addData("notif_category", "0").addData("timestamp", timestamp)
                .addData("isScheduled", isScheduled).addData("coin_value", "50");
    }

    private String url(String name) {
        // All image URLs point at the one https host served in setUp, with the file name as the
        // path.
        return "https://cdn.studio-games.example/" + name;
    }

    /** The downloads run on AsyncTask threads; their results come back on the main looper. */
    private Notification awaitNotification() throws InterruptedException {
        // Polls id 1 for up to about ten seconds, idling the main looper between sleeps so that
        // results posted by finished downloads run.
        for (int i = 0; i < 1000 && shadowOf(manager).getNotification(1) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notif = shadowOf(manager).getNotification(1);
        assertNotNull(notif);
        return notif;
    }

    private static boolean tracked(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordTrek")) {
            // Matching by prefix leaves any fields after the given prefix unchecked.
            if (item.msg.startsWith("Sending back:" + prefix)) {
                return true;
            }
        }
        return false;
    }
}
