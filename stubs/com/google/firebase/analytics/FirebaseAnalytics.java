/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): sends
 * nothing. Logged events, the user id and user properties are kept in memory for tests to read
 * (LOGGED_EVENTS, USER_PROPERTIES, getUserIdForTest; clear() empties them). The app instance id is
 * a random id made once per install and kept in the app's SharedPreferences, as the real SDK keeps
 * one id per install.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String PREFS = "com.google.firebase.analytics.standin";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    /** Every logEvent call, in order. */
    public static final List<LoggedEvent> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<LoggedEvent>());
    /** The user properties set so far (a null value removes the property, as in the real SDK). */
    public static final Map<String, String> USER_PROPERTIES = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private static FirebaseAnalytics instance;
    private static String userId;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new instance replaces the held one whenever the application context differs, where the
        // real SDK keeps one instance for the process.
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is recorded, even null or one the real SDK would drop as too long or reserved.
        // The params are copied, so later changes to the caller's Bundle do not show in
        // LOGGED_EVENTS.
        LOGGED_EVENTS.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    /**
     * Names and values are stored whatever their length, where the real SDK drops ones past its
     * limits.
     */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            USER_PROPERTIES.remove(name);
        } else {
            USER_PROPERTIES.put(name, value);
        }
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseAnalytics.class) {
            String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_INSTANCE_ID, id).commit();
            }
            return Tasks.forResult(id);
        }
    }

    /** Test helper: the last id given to setUserId. */
    public static String getUserIdForTest() {
        return userId;
    }

    /** Test helper: forgets the logged events, user id and user properties. */
    public static void clear() {
        LOGGED_EVENTS.clear();
        USER_PROPERTIES.clear();
        userId = null;
    }

    /** One logEvent call: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String LEVEL_END = "level_end";
        public static final String LEVEL_START = "level_start";
        public static final String LOGIN = "login";
        public static final String SHARE = "share";
        public static final String SIGN_UP = "sign_up";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String METHOD = "method";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
