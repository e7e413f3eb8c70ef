/*
 * Checks that a refreshed Firebase token reaches the game as a gameObj.setParseId call with a
 * token JSON argument, by scanning the bridge's log tag for that exact script after the activity
 * is resumed and JS is marked ready.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;

import in.mellavo.Util;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WordUpInstanceIdTest {

    @After
    public void tearDown() {
        // initJSComplete is a static flag, so it is reset to keep later tests in the same process
        // from starting with JS already ready.
        Util.initJSComplete = false;
    }

    @Test
    public void refreshedTokenIsPassedToTheGame() {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        Util.initJSComplete();

        Robolectric.buildService(PSInstanceIdService.class).create().get().onTokenRefresh();
        ShadowLooper.idleMainLooper();

        // The token JSON is escaped once inside the quoted argument, and a log line equal to this
        // exact string anywhere in the tag counts as sent.
        String expected = "gameObj.setParseId(\"{\\\"token\\\":\\\"" + FirebaseInstanceId.getInstance().getToken() + "\\\"}\")";
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            sent |= item.msg.equals(expected);
        }
        assertTrue(sent);
    }
}
