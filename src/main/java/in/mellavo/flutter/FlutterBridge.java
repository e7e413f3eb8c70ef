/*
 * Builds one Flutter engine for the host activity, starts its default Dart entrypoint early and
 * caches it under FLUTTER_ENGINE_ID. sendDataToFlutterModule then opens FlutterViewActivity with a
 * parameter string, so setActivity must be called first.
 */
package in.mellavo.flutter;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterBridge {
    public static final String TAG = "flutter";
    public static Activity activity;
    public static FlutterEngine flutterEngine;
    /**
     * FlutterViewActivity looks the engine up by this same literal, so the two must change
     * together.
     */
    static final String FLUTTER_ENGINE_ID = "ps_flutter_engine";

    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;

        flutterEngine = new FlutterEngine(activity);

        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.getDartExecutor()
                .executeDartEntrypoint(io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint.createDefault());


        FlutterEngineCache
                .getInstance()
                .put(FLUTTER_ENGINE_ID, flutterEngine);
    }

    public static void sendDataToFlutterModule(String params) {
        Log.i(TAG, "Params passed to flutter activity start - " + params);
        FlutterViewActivity.startActivity(activity, params);

    }
}
