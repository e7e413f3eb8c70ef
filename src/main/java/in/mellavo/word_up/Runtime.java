/*
 * A single cached `Runtime` whose `rawRuntime` object is re-read from the engine's local storage
 * on every `get`. `setContext` must be called before `get`. Any read or parse failure leaves the
 * values empty rather than throwing.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * The runtime values (remote configuration) the game keeps in local storage under
 * "wf_runtime.json", in its "rawRuntime" object, as common.PSRuntime reads them.
 * getSpinWheelInterval is "spinWheelInterval" there, in minutes.
 */
public class Runtime {

    public static final String SPIN_WHEEL_INTERVAL = "spinWheelInterval";
    /**
     * Static and shared: each `load` hands it to `Cocos2dxLocalStorage`.
     */
    private static Context context = null;
    private static Runtime runtime = null;
    private JSONObject rawRuntime = new JSONObject();

    private Runtime() {
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Requires setContext first. Reloads the stored values on every call; when nothing is stored
     * yet the values are empty.
     */
    public static Runtime get() throws Exception {
        if (context == null) {
            throw new Exception("Runtime context must be initialized before asking for it.");
        }
        if (runtime == null) {
            runtime = new Runtime();
        }
        // Reloading on every call means values stored since the last call are seen, at the cost of
        // reopening storage each time.
        runtime.load();
        return runtime;
    }

    private void load() {
        try {
            Cocos2dxLocalStorage.setContext(context);
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            JSONObject stored = new JSONObject(Cocos2dxLocalStorage.getItem("wf_runtime.json"));
            // A missing or non-object "rawRuntime" yields an empty object. A missing item or
            // invalid JSON is caught below with the same result.
            rawRuntime = stored.optJSONObject("rawRuntime");
            if (rawRuntime == null) {
                rawRuntime = new JSONObject();
            }
        } catch (Exception e) {
            Log.i("WordTrek", "No data for Runtime yet.");
            rawRuntime = new JSONObject();
        }
    }

    /**
     * Minutes between two spins of the wheel; 0 when the value is not stored (Game then grants
     * no spin).
     */
    public int getSpinWheelInterval() {
        // `optInt` also converts a numeric string, so "15" gives 15; anything unconvertible gives
        // 0.
        return rawRuntime.optInt(SPIN_WHEEL_INTERVAL, 0);
    }
}
