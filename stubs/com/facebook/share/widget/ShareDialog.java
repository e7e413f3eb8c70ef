/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): opens no
 * dialog, posts nothing. canShow is true for any content. show records the content (getLastShown)
 * and starts the marker activity "com.facebook.standin.SHARE" for result; when the activity
 * forwards onActivityResult to the CallbackManager given to registerCallback, the registered
 * callback gets onSuccess with the Sharer.Result a test handed in with setNextResult, onError with
 * the error handed in with setNextError, or else onCancel. Each handed-in answer is used once.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 2;

    private static Sharer.Result nextResult;
    private static FacebookException nextError;
    private static ShareContent lastShown;

    private final Activity activity;
    private boolean pending;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * contentType is ignored; the SDK's canShow answers by content type and by whether a way to
     * show that content is available on the device.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            // resultCode and data are ignored here: the answer comes from the test hooks, whereas
            // the SDK's dialog reads the share result from the returned Intent.
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(callback);
            }
        });
    }

    public void show(ShareContent content) {
        synchronized (ShareDialog.class) {
            lastShown = content;
            pending = true;
        }
        CallbackManager.startForResult(activity, "SHARE", REQUEST_CODE);
    }

    private boolean deliver(FacebookCallback<Sharer.Result> callback) {
        Sharer.Result result;
        FacebookException error;
        synchronized (ShareDialog.class) {
            if (!pending) {
                return false;
            }
            pending = false;
            result = nextResult;
            error = nextError;
            nextResult = null;
            nextError = null;
        }
        if (callback == null) {
            return true;
        }
        if (result != null) {
            callback.onSuccess(result);
        } else if (error != null) {
            callback.onError(error);
        } else {
            callback.onCancel();
        }
        return true;
    }

    /** Test hook: the next answered share succeeds with this result. */
    public static synchronized void setNextResult(Sharer.Result result) {
        nextResult = result;
        nextError = null;
    }

    /** Test hook: the next answered share fails with this error. */
    public static synchronized void setNextError(FacebookException error) {
        nextError = error;
        nextResult = null;
    }

    /** Test hook: the content of the last show call on any instance (null if none). */
    public static synchronized ShareContent getLastShown() {
        return lastShown;
    }

    public static synchronized void reset() {
        nextResult = null;
        nextError = null;
        lastShown = null;
    }
}
