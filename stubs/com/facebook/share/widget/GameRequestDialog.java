/*
 * Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget.GameRequestDialog):
 * opens no dialog, sends no request. show records the content (getLastShown) and starts the marker
 * activity "com.facebook.standin.GAME_REQUEST" for result; when the activity forwards
 * onActivityResult to the CallbackManager given to registerCallback, the registered callback gets
 * onSuccess with the Result a test handed in with setNextResult, onError with the error handed in
 * with setNextError, or else onCancel. Each handed-in answer is used once.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 0xface + 1;

    private static Result nextResult;
    private static FacebookException nextError;
    private static GameRequestContent lastShown;

    private final Activity activity;
    private boolean pending;

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients == null
                    ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<String>(requestRecipients));
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            // resultCode and data are ignored here: the answer comes from the test hooks, whereas
            // the SDK's dialog reads the request result from the returned Intent.
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(callback);
            }
        });
    }

    public void show(GameRequestContent content) {
        synchronized (GameRequestDialog.class) {
            lastShown = content;
            pending = true;
        }
        CallbackManager.startForResult(activity, "GAME_REQUEST", REQUEST_CODE);
    }

    private boolean deliver(FacebookCallback<Result> callback) {
        Result result;
        FacebookException error;
        synchronized (GameRequestDialog.class) {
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

    /** Test hook: the next answered request succeeds with this result. */
    public static synchronized void setNextResult(Result result) {
        nextResult = result;
        nextError = null;
    }

    /** Test hook: the next answered request fails with this error. */
    public static synchronized void setNextError(FacebookException error) {
        nextError = error;
        nextResult = null;
    }

    /** Test hook: the content of the last show call on any instance (null if none). */
    public static synchronized GameRequestContent getLastShown() {
        return lastShown;
    }

    public static synchronized void reset() {
        nextResult = null;
        nextError = null;
        lastShown = null;
    }
}
