/*
 * Keeps one process-wide copy of the rawRuntime object read from wf_runtime.json in local storage,
 * and answers string and integer lookups against it by top-level key. init stores the Context and
 * runs one load; load can be called again to replace the cached object. Until a load succeeds,
 * lookups run against an empty object and return null or 0.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * PSRuntime handles remote configuration.
 * The saved configuration is loaded from local storage and its "rawRuntime"
 * object is kept for lookups by key.
 */
public class PSRuntime {

    /**
     * GLOBAL VARIABLES
     */
    private static Context context = null;

    /**
     * STATE VARIABLES
     */
    private static JSONObject rawRuntime = new JSONObject();

    /**
     * called at first load once
     */
    public static void init(Context c) {
        setContext(c);
        PSRuntime.load();
    }

    public static void setContext(Context c) {
        PSRuntime.context = c;
    }

    public static boolean load() {
        try {
            String runtimeData = GameSpecific.loadFromLocalStorage("wf_runtime.json");
            // A missing or malformed file makes this constructor throw, so control goes to the
            // catch and load returns false.
            JSONObject jsonObject = new JSONObject(runtimeData);
            // If the file parses but has no rawRuntime key, the earlier object is kept and load
            // still returns true.
            if (jsonObject.has("rawRuntime")) {
                PSRuntime.rawRuntime = jsonObject.getJSONObject("rawRuntime");
                Log.d("WordTrek", "PSRuntime: " + PSRuntime.rawRuntime.toString());
            }
            return true;
        } catch (Exception e) {
            // no saved data available
            Log.i("WordTrek", "No data for PSRuntime yet.");
        }

        return false;
    }

    public static String getRawRuntimeString(String path) {
        Log.d("WordTrek", "calling getRawRuntime PSRuntime" + path);
        String val = null;

        if (rawRuntime == null)
            return val;

        try {
            // getString coerces values that are not strings, so a stored number 5 comes back as
            // "5". A missing key leaves the result null.
            if (rawRuntime.has(path))
                val = PSRuntime.rawRuntime.getString(path);
            Log.d("WordTrek", "value getRawRuntime PSRuntime" + val);

        }catch (Exception ex){
            Analytics.logException(ex);
        }

        return val;
    }

    public static int getRawRuntimeInt(String path) {
        Log.d("WordTrek", "calling getRawRuntime PSRuntime" + path);
        int val = 0;

        if (rawRuntime == null)
            return val;

        try {
            if (rawRuntime.has(path))
                val = PSRuntime.rawRuntime.getInt(path);
            Log.d("WordTrek", "value getRawRuntime PSRuntime" + val);
        }catch (Exception ex){
            Analytics.logException(ex);
        }

        return val;
    }
}
