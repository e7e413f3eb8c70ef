/*
 * Stand-in for the Parse SDK's push receiver (com.parse.ParsePushBroadcastReceiver): the broadcast
 * receiver an app declares for Parse's push actions. As in the SDK, onReceive hands each action to
 * its hook (RECEIVE -> onPushReceive, OPEN -> onPushOpen), with the push's
 * JSON in the extra KEY_PUSH_DATA. No Parse server sends anything: a test delivers the broadcast.
 * The hooks do nothing here; an app overrides the ones it uses.
 */
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_RECEIVE.equals(action)) {
            onPushReceive(context, intent);
        } else if (ACTION_PUSH_OPEN.equals(action)) {
            onPushOpen(context, intent);
        }
    }

    /**
     * Empty here. Parse's own version shows a notification for the push.
     */
    protected void onPushReceive(Context context, Intent intent) {
    }

    /**
     * Empty here. Parse's own version opens the app's launch activity.
     */
    protected void onPushOpen(Context context, Intent intent) {
    }
}
