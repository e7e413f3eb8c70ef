/*
 * Keeps the experiment variants read from the local file "wf_experiments.json" in a static map of
 * experiment name to chosen variant. setContext must be called before get(). get() creates the one
 * instance and reloads the map on every call. The static lookups only read the map, so until a
 * load succeeds they see it empty.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment {
    private static Experiment experiment = null;
    private String chosenExp = null;
    private String chosenVariant = null;
    private static Context context = null;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static HashMap<String, String> map = new HashMap<String, String>();

    private Experiment() {

    }

    /**
     * Throws until setContext has stored a non-null context; after that each call returns the same
     * instance.
     */
    public static Experiment get() throws Exception {
        if (context == null) {
            throw new Exception("Experiment context must be initialized before asking for Experiment object.");
        }
        if (experiment == null) {
            experiment = new Experiment();
        }
        // load() runs on every get() and re-reads the file into the static map. Once the file's
        // "arr" is read the map holds only its names; a file that fails before that leaves the
        // map as it was.
        experiment.load();
        return experiment;
    }

    private boolean load() {
        try {
            String expData = GameSpecific.loadFromLocalStorage("wf_experiments.json");
            JSONObject tempJobj = new JSONObject(expData);
            JSONArray arr = tempJobj.getJSONArray("arr");
            map.clear();
            for (int itr = 0; itr < arr.length(); itr++) {
                JSONObject obj = arr.getJSONObject(itr);
                // If a name is listed twice, it keeps the later variant, because put overwrites
                // the earlier one.
                map.put(obj.getString("expName"), obj.getString("chosenVariant"));
            }
            return true;
        } catch (Exception e) {
        }
        Log.i("WordTrek", "No data for Experiment yet.");
        return false;
    }

    public static String getChosenVariant(String ex_name) {
        if (map.containsKey(ex_name)) {
            return map.get(ex_name);
        }
        // An unknown name, including any name asked for before a load succeeds, gets "0" rather
        // than null.
        return "0";
    }

    public static boolean doesExpExist(String exp) {
        return map.containsKey(exp);
    }

    /**
     * Returns the static map itself, so a later get() that reloads it changes what earlier callers
     * hold.
     */
    public static HashMap getExpMap() {
        return map;
    }
}
