/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): opens no login
 * screen, reaches no server. logInWith*Permissions records the request and starts the marker
 * activity "com.facebook.standin.LOGIN" for result; when the activity forwards onActivityResult to
 * the CallbackManager given to registerCallback, the registered callback gets:
 *   - onSuccess(LoginResult) if a test handed in a token with setNextResult: the token becomes
 *     AccessToken.getCurrentAccessToken() first, and getRecentlyGrantedPermissions() holds the
 *     requested permissions that the token's getPermissions() contains (in request order);
 *   - onError(e) if a test handed in an error with setNextError;
 *   - onCancel() otherwise.
 * Each handed-in answer is used once. logOut clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;
    private static AccessToken nextToken;
    private static FacebookException nextError;

    private boolean pending;
    private List<String> lastPermissions;
    private boolean lastPublish;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            // resultCode and data are ignored here: the answer comes from the test hooks, whereas
            // the SDK's LoginManager builds the login result from the returned Intent.
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    /**
     * Clears only the current token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        synchronized (LoginManager.class) {
            lastPermissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
            lastPublish = publish;
            pending = true;
        }
        CallbackManager.startForResult(activity, "LOGIN", REQUEST_CODE);
    }

    private boolean deliver(FacebookCallback<LoginResult> callback) {
        AccessToken token;
        FacebookException error;
        List<String> requested;
        synchronized (LoginManager.class) {
            if (!pending) {
                return false;
            }
            pending = false;
            token = nextToken;
            error = nextError;
            nextToken = null;
            nextError = null;
            requested = lastPermissions;
        }
        if (token != null) {
            AccessToken.setCurrentAccessToken(token);
            Set<String> granted = new LinkedHashSet<String>();
            for (String permission : requested) {
                if (token.getPermissions().contains(permission)) {
                    granted.add(permission);
                }
            }
            if (callback != null) {
                callback.onSuccess(new LoginResult(token, granted));
            }
        } else if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }

    /** Test hook: the next login that is answered succeeds with this token. */
    public static synchronized void setNextResult(AccessToken token) {
        nextToken = token;
        nextError = null;
    }

    /** Test hook: the next login that is answered fails with this error. */
    public static synchronized void setNextError(FacebookException error) {
        nextError = error;
        nextToken = null;
    }

    /** Test hook: the permissions of the last logInWith*Permissions call (null if none). */
    public static synchronized List<String> getLastLoginPermissions() {
        if (instance == null || instance.lastPermissions == null) {
            return null;
        }
        return Collections.unmodifiableList(instance.lastPermissions);
    }

    /** Test hook: true if the last login asked for publish permissions. */
    public static synchronized boolean isLastLoginPublish() {
        return instance != null && instance.lastPublish;
    }

    /** Test hook: forgets handed-in answers, the pending login and the recorded request. */
    public static synchronized void reset() {
        nextToken = null;
        nextError = null;
        if (instance != null) {
            instance.pending = false;
            instance.lastPermissions = null;
            instance.lastPublish = false;
        }
    }
}
