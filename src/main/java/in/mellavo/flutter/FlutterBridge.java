package in.mellavo.flutter;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.a_2;
import io.flutter.embedding.engine.b_2;

public class FlutterBridge {
    public static final String TAG = "flutter";
    public static Activity activity;
    public static a_2 flutterEngine;
    static final String FLUTTER_ENGINE_ID = "ps_flutter_engine";

    /**
     * Must run before sendDataToFlutterModule, because that launch uses the activity stored here,
     * and FlutterViewActivity hands the engine created here to Flutter.
     */
    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;

        flutterEngine = new a_2(activity);

        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.b()
                .a(io.flutter.embedding.engine.a.a_2.a_3.a());


        // FlutterViewActivity repeats this ID as a string literal, so the two must stay equal.
        b_2
                .a()
                .a(FLUTTER_ENGINE_ID, flutterEngine);
    }

    public static void sendDataToFlutterModule(String params) {
        Log.i(TAG, "Params passed to flutter activity start - " + params);
        FlutterViewActivity.startActivity(activity, params);

    }
}
