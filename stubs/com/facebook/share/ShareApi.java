/*
 * Stand-in for the Facebook SDK's ShareApi (com.facebook.share.ShareApi): posts nothing, reaches no
 * server. share records the content and answers on the main looper: onSuccess with the result a
 * test handed in with setNextResult (used once), else onError (no network).
 * Test hooks: setNextResult(Sharer.Result), getLastShared(), reset().
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private static Sharer.Result nextResult;
    private static ShareContent lastShared;

    private ShareApi() {
    }

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        final Sharer.Result result;
        synchronized (ShareApi.class) {
            lastShared = shareContent;
            result = nextResult;
            nextResult = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new FacebookException("ShareApi stand-in: no network"));
                }
            }
        });
    }

    /** Test hook: the next share succeeds with this result. */
    public static synchronized void setNextResult(Sharer.Result result) {
        nextResult = result;
    }

    /** Test hook: the content of the last share call (null if none). */
    public static synchronized ShareContent getLastShared() {
        return lastShared;
    }

    public static synchronized void reset() {
        nextResult = null;
        lastShared = null;
    }
}
