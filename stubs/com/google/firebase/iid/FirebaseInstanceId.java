/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): gives this app
 * install its push token without any server. The token is a random id made on first use and kept
 * in the app's SharedPreferences, so it stays the same for the install and differs between
 * installs, as the real service's token does. The app's context comes from the running
 * application (the real SDK takes it from the default FirebaseApp, started by its content
 * provider); with no application, getInstance throws IllegalStateException.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("No running application to give Firebase a context");
        }
        // A new instance replaces the held one when the running application changes; the real one
        // is tied to its FirebaseApp.
        if (instance == null || instance.context != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /**
     * Always returns a token at once, where the real getToken returns null until one has been
     * fetched.
     */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.class) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
