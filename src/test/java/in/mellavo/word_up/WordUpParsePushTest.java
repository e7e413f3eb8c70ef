/*
 * Sends Parse's receive action as a package-scoped broadcast carrying the push JSON in
 * com.parse.Data, then checks the notification it posts and the activity intent a tap opens. setUp
 * clears Crashlytics' recorded exceptions so a test can see the one raised by a push without a
 * referral.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Parse pushes delivered to the manifest's PushNotifReceiver through Parse's broadcast actions.
 */
@RunWith(RobolectricTestRunner.class)
public class WordUpParsePushTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Crashlytics.LOGGED_EXCEPTIONS.clear();
    }

    private void push(String action, String data) {
        // setPackage limits the action broadcast to this app's receivers, and idling runs the
        // receiver's work before the test reads the manager.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void receivedPushWithAReferralIsShownWithItsTitleAndAlert() {
        push("com.parse.push.intent.RECEIVE", "{\"title\":\"Word Up\",\"alert\":\"Come back\",\"referral\":\"r42\"}");

        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Word Up", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.icon_notif, n.getSmallIcon().getResId());

        // without a referral the push is only logged
        push("com.parse.push.intent.RECEIVE", "{\"title\":\"Word Up\",\"alert\":\"Again\"}");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The missing referral shows up as a JSONException recorded by Crashlytics, while the
        // notification count stays at 1.
        assertTrue(Crashlytics.LOGGED_EXCEPTIONS.get(0) instanceof JSONException);
    }

    @Test
    public void openedPushBringsTheGameForwardWithItsReferral() throws Exception {
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Come back\",\"referral\":\"r42\"}");

        // Sending the content intent stands for the tap, and the intent it starts is then read
        // from the application shadow.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertTrue(open.hasCategory("fromParse"));
        // The fromParse category and the refid extra carry the push's referral, r42, into the
        // game.
        assertEquals("r42", open.getStringExtra("refid"));
    }
}
