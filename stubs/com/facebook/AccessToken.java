/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.AccessToken): no network. A test builds
 * a token with the constructor and either makes it current (setCurrentAccessToken) or hands it to
 * LoginManager.setNextResult, which makes it current on a successful login. LoginManager.logOut
 * clears it. refreshCurrentAccessTokenAsync answers on the main looper: OnTokenRefreshed with the
 * current token, or OnTokenRefreshFailed when there is none.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expirationTime;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /** expirationTime null means the token never expires; permissions may be null. */
    public AccessToken(String token, String userId, Collection<String> permissions, Date expirationTime) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
        this.expirationTime = expirationTime;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only holds the token for this process; the real setter also caches it and broadcasts the
     * change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken current = getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback == null) {
                    return;
                }
                if (current != null) {
                    callback.OnTokenRefreshed(current);
                } else {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                }
            }
        });
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return expirationTime != null && !new Date().before(expirationTime);
    }

    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
