/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager): no network, no
 * dialog. The stand-in LoginManager and dialogs register one handler per request code here and
 * start a marker activity for result (an Intent with action ACTION_PREFIX + kind, e.g.
 * "com.facebook.standin.LOGIN"). Their answer reaches the project's FacebookCallback only when
 * the activity forwards onActivityResult(requestCode, resultCode, data) to this manager, as with
 * the real SDK. resultCode and data are not read: the answer is what a test handed in to the
 * LoginManager / dialog stand-in (setNextResult / setNextError), else onCancel.
 * A test can forward either with Robolectric
 *     IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
 *     shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, null);
 * (which calls the activity's onActivityResult) or by calling
 *     callbackManager.onActivityResult(r.requestCode, Activity.RESULT_OK, null) itself.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class here, whereas the SDK's CallbackManager is an interface whose Factory.create
 * returns an implementation; code that only calls create and onActivityResult works with either.
 */
public class CallbackManager {
    public static final String ACTION_PREFIX = "com.facebook.standin.";

    /** Handler one stand-in (login, share dialog, game request dialog) registers for its code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns true when the request code belongs to a stand-in that had an answer pending. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        return callback.onActivityResult(resultCode, data);
    }

    /** Used by the stand-ins: starts the marker activity so the test sees a started-for-result intent. */
    public static void startForResult(Activity activity, String kind, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(ACTION_PREFIX + kind), requestCode);
        } catch (RuntimeException e) {
            Log.w("FacebookStandIn", "could not start marker activity for " + kind, e);
        }
    }
}
