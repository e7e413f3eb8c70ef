/*
 * Stand-in for the Play Install Referrer library (com.android.installreferrer.api): Google Play's
 * referrer service is a store service and is not rebuilt here. By default startConnection answers
 * FEATURE_NOT_SUPPORTED, as on a device whose store has no referrer service. A test that wants a
 * referrer hands it in first with InstallReferrerClient.setReferrerForTest(details); then
 * startConnection answers OK and getInstallReferrer returns those details. The answer is posted to
 * the main looper, where the real client delivers it. After endConnection, getInstallReferrer
 * throws IllegalStateException, as a client that is not connected does.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static ReferrerDetails referrerForTest;

    private boolean connected;

    private InstallReferrerClient() {
    }

    /** Test helper: the referrer Play would give this install; null for none. */
    public static void setReferrerForTest(ReferrerDetails details) {
        referrerForTest = details;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        final ReferrerDetails details = referrerForTest;
        // The stub counts as connected at once, so getInstallReferrer works before the setup
        // callback runs, whereas the real client throws until its service is bound.
        // onInstallReferrerServiceDisconnected is never called here, while the real client calls
        // it when the service drops.
        connected = details != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(details != null
                        ? InstallReferrerResponse.OK
                        : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("not connected to the referrer service");
        }
        return referrerForTest;
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }
}
