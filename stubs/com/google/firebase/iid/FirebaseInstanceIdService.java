/*
 * Stand-in for Firebase Instance ID's old FirebaseInstanceIdService (com.google.firebase.iid): a
 * plain android.app.Service with the onTokenRefresh hook an app overrides. No server refreshes
 * the token; a test starts the service and calls onTokenRefresh itself.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
