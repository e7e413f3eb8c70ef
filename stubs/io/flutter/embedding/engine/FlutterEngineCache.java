/*
 * Stand-in for Flutter's FlutterEngineCache (io.flutter.embedding.engine): engines kept by id.
 */
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static FlutterEngineCache instance;
    private final Map<String, FlutterEngine> cachedEngines = new HashMap<String, FlutterEngine>();

    public static FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    public void put(String engineId, FlutterEngine engine) {
        if (engine == null) {
            cachedEngines.remove(engineId);
        } else {
            cachedEngines.put(engineId, engine);
        }
    }

    public FlutterEngine get(String engineId) {
        return cachedEngines.get(engineId);
    }
}
