/*
 * Keeps one shared ExperimentManager whose map of Experiment objects, keyed by expName, is rebuilt
 * from local storage on each call to get.
 */
package in.mellavo.word_up;

import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The experiments the game stores in local storage under "wf_experiments.json"
 * ({"arr":[{"expName","version","variant":[{"name","prob"}],"chosenVariant","gaDim",...}]}, the
 * file common.Experiment reads), one word_up.Experiment per name.
 */
public class ExperimentManager {

    /**
     * The shared instance, created on the first call to get.
     */
    private static ExperimentManager manager = null;
    private final HashMap<String, Experiment> experiments = new HashMap<String, Experiment>();

    private ExperimentManager() {
    }

    /**
     * Reloads the stored experiments on every call; when nothing is stored the manager is empty.
     */
    public static ExperimentManager get() throws Exception {
        if (manager == null) {
            manager = new ExperimentManager();
        }
        // Reloading on every get means changes written to storage since the last call are seen, at
        // the cost of parsing the file again.
        manager.load();
        return manager;
    }

    private void load() {
        experiments.clear();
        try {
            // A missing item, bad JSON or a missing "arr" throws into the catch and leaves the map
            // empty. An entry that fails partway leaves the entries before it loaded.
            JSONArray arr = new JSONObject(Cocos2dxLocalStorage.getItem("wf_experiments.json"))
                    .getJSONArray("arr");
            for (int i = 0; i < arr.length(); i++) {
                Experiment experiment = new Experiment(arr.getJSONObject(i));
                // Entries with an empty expName are skipped; when a name repeats, the later entry
                // wins.
                if (!experiment.getExpName().equals("")) {
                    experiments.put(experiment.getExpName(), experiment);
                }
            }
        } catch (Exception e) {
            Log.i("WordTrek", "No data for ExperimentManager yet.");
        }
    }

    /**
     * null when no experiment of that name is stored.
     */
    public Experiment getExperiment(String name) {
        return experiments.get(name);
    }
}
