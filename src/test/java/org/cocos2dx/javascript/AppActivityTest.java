package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchFromLocalNotificationSetsTheGameGoingAndTracksTheClick() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        intent.putExtra("from", "local");
        intent.putExtra("day", "3");
        intent.putExtra("notifName", "daily_bonus");
        intent.putExtra("alarmNo", "1");
        intent.putExtra("textOrImage", "image");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).create().start().resume().get();

        assertSame(activity, GameSpecific.getActivity());
        assertTrue(Util.isActivityVisible());

        Util.initJSComplete();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            tracked |= item.msg.startsWith("trackObj.processNativeTracking(") && item.msg.contains("local:click:3:daily_bonus:1:image");
        }
        assertTrue(tracked);
    }
}
