/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
 * there is no server, so the values are the in-app defaults. setDefaultsAsync stores each default
 * as a string (byte[] read as UTF-8, anything else through String.valueOf), as Firebase stores
 * them. fetchAndActivate completes successfully with false (nothing new activated). The getters
 * convert like Firebase's:
 *   getString: the value, or "" when the key has no value;
 *   getBoolean: true for 1/true/t/yes/y/on in any case; false for 0/false/f/no/n/off/"" and, as
 *     the static default, for anything else or no value;
 *   getLong / getDouble: the parsed number, or 0 when absent or not a number.
 * Tasks complete at once; their listeners run on the main looper.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    /**
     * Held in memory only, so the defaults go with the process; the real SDK also writes them to
     * disk.
     */
    private final Map<String, String> defaults = new ConcurrentHashMap<String, String>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    /**
     * Always returns the one instance; the real getInstance throws IllegalStateException when the
     * default FirebaseApp is not initialized.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the given map. */
    public Task<Void> setDefaultsAsync(Map<String, Object> newDefaults) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            if (value instanceof byte[]) {
                defaults.put(entry.getKey(), new String((byte[]) value, StandardCharsets.UTF_8));
            } else {
                defaults.put(entry.getKey(), String.valueOf(value));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return false;
        }
        return value.toLowerCase(Locale.ROOT).matches("1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
