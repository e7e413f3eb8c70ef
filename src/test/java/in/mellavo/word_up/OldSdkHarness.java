/*
 * Static steps shared by the older-version tests: starting the game activity with JS marked ready,
 * giving the older models a context, seeding the stored user, and reading back the stored flags,
 * Track's queue and the engine scripts. Tests call startGame first and oldModels right after,
 * because oldModels sets Track's context and empties its queue before tracked reads it.
 */
package in.mellavo.word_up;

import android.content.Context;

import in.mellavo.Util;
import in.mellavo.testing.DartPlayer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the older version's tests: the game started from its launcher with the JS ready,
 * the stored user, and the scripts Java sent to the engine.
 */
final class OldSdkHarness {
    private OldSdkHarness() {
    }

    static AppActivity startGame() {
        // The app is marked live before the activity is created, and initJSComplete runs only once
        // the activity exists.
        in.mellavo.AlarmReceiver.setAppLive(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        Util.initJSComplete();
        return activity;
    }

    /**
     * The older models (Flags, Track) get the context their older callers gave them; the current
     * start sets only User's and Game's (GameApplication).
     */
    static void oldModels(Context context) throws Exception {
        Flags.setContext(context);
        Track.setContext(context);
        // The tracking queue is emptied so tracked sees only events raised by the test that
        // follows.
        Track.get().getTrackingData().clear();
    }

    static JSONObject storedFlags() throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem("wf_native_flags.json"));
    }

    /** Whether the older Track queued an event that starts with these fields. */
    static boolean tracked(String... fields) throws Exception {
        // fields are compared in order against these keys, so tracked("tapjoy","w2e") checks only
        // Kingdom and Phylum; at most seven fields can be given.
        String[] names = {"Kingdom", "Phylum", "Class", "Order", "Family", "Genus", "Species"};
        for (JSONObject entry : Track.get().getTrackingData()) {
            JSONObject data = entry.getJSONObject("data");
            boolean same = true;
            for (int i = 0; i < fields.length; i++) {
                // getString throws if an entry lacks one of the compared keys, so every queued
                // event must carry each key being matched.
                same &= fields[i].equals(data.getString(names[i]));
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    /** The user the game stored, as the older User reads it. */
    static void storeUser(String refId) throws Exception {
        JSONObject user = new JSONObject();
        // Every other field is present as an empty string, so only refId varies between tests.
        for (String key : new String[]{"name", "email", "gender", "fbid", "curDevice", "deviceHash", "infoHash", "created"}) {
            user.put(key, "");
        }
        user.put("refId", refId);
        Cocos2dxLocalStorage.setItem("user.json", user.toString());
    }

    /** Runs what was posted to the main thread, then lists every script sent to the engine. */
    static List<String> scripts() {
        return DartPlayer.scripts();
    }

    /** The arguments of every call of fn that reached the engine, as JSON. */
    static List<JSONObject> calls(String fn) throws Exception {
        List<JSONObject> calls = new ArrayList<JSONObject>();
        for (String script : scripts()) {
            if (script.startsWith(fn + "(\"")) {
                // For fn "f" and the script f("{\"a\":1}"), the argument is cut after f(" and
                // before "), and the unescaping then restores {"a":1}.
                String arg = script.substring(fn.length() + 2, script.length() - 2);
                calls.add(new JSONObject(arg.replace("\\\"", "\"").replace("\\\\", "\\")));
            }
        }
        return calls;
    }
}
