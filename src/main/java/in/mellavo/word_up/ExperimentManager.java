package in.mellavo.word_up;

import android.content.Context;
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

    private static Context context = null;
    private static ExperimentManager manager = null;
    private final HashMap<String, Experiment> experiments = new HashMap<String, Experiment>();

    private ExperimentManager() {
    }

    /**
     * Opens the engine's local storage with this context on the next get(); without it get()
     * reads the storage as whoever opened it left it.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Reloads the stored experiments on every call; when nothing is stored the manager is empty.
     */
    public static ExperimentManager get() throws Exception {
        if (manager == null) {
            manager = new ExperimentManager();
        }
        manager.load();
        return manager;
    }

    private void load() {
        experiments.clear();
        try {
            if (context != null) {
                Cocos2dxLocalStorage.setContext(context);
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            }
            JSONArray arr = new JSONObject(Cocos2dxLocalStorage.getItem("wf_experiments.json"))
                    .getJSONArray("arr");
            for (int i = 0; i < arr.length(); i++) {
                Experiment experiment = new Experiment(arr.getJSONObject(i));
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
