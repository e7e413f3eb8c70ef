/*
 * Launches AppActivity with the extras of a local-notification tap and checks that it registers
 * itself with GameSpecific and counts as visible after resume.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchFromLocalNotificationSetsTheGameGoingAndMarksTheActivityVisible() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        // These extras give the launch the shape of a tap on the daily_bonus local notification.
        intent.putExtra("from", "local");
        intent.putExtra("day", "3");
        intent.putExtra("notifName", "daily_bonus");
        intent.putExtra("alarmNo", "1");
        intent.putExtra("textOrImage", "image");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).create().start().resume().get();

        // create through resume must hand the activity to GameSpecific as the very same instance.
        assertSame(activity, GameSpecific.getActivity());
        assertTrue(Util.isActivityVisible());
    }
}
