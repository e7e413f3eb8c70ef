/*
 * Hosts the Flutter screen on the engine that FlutterBridge prepared, hands it the string given to
 * startActivity, and answers Dart method calls. startActivity stores the string in a static field
 * before launching, and configureFlutterEngine later sends it over a string message channel to the
 * cached engine. Calls for battery level, user profile updates and tracking are answered here, and
 * every other method name goes to a common handler. Each handled profile or tracking call replies
 * success(1), or an error carrying the exception message.
 */
package in.mellavo.flutter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import in.mellavo.common.Track;
import in.mellavo.common.User;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterViewActivity extends FlutterActivity {


    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";

    /**
     * Set by startActivity and read when the engine is configured. Because it is static, a later
     * startActivity call overwrites the value that a pending launch will send.
     */
    private static String params = null;

    @Override
    public io.flutter.embedding.engine.FlutterEngine provideFlutterEngine(Context context) {
        Log.i(FlutterBridge.TAG, "About to send to flutter provideFlutterEngine - " + params);

        // Returns the engine built in FlutterBridge.setActivity instead of creating one, so that
        // method must have run or the static field is still null.
        return FlutterBridge.flutterEngine;

    }


    @Override
    public void configureFlutterEngine(io.flutter.embedding.engine.FlutterEngine flutterEngine) {

        Log.i(FlutterBridge.TAG, "About to send to flutter 1 - " + params);
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // Fetched again from the cache by its key, so the message goes to the engine that
        // FlutterBridge stored, which is the one this screen shows.
        io.flutter.embedding.engine.FlutterEngine defaultInstance = io.flutter.embedding.engine.FlutterEngineCache
                .getInstance()
                .get("ps_flutter_engine");

        io.flutter.embedding.engine.dart.DartExecutor dartExecutor = defaultInstance.getDartExecutor();

        // Sends the launch string once per engine configuration; the channel object is not kept,
        // and nothing here waits for a reply.
        new io.flutter.plugin.common.BasicMessageChannel<String>(dartExecutor,
                FLUTTER_MESSAGE_CHANNEL,
                StringCodec.INSTANCE)
                .send(params);

        // Calls from Dart on this channel are served by the handler below; each branch listed here
        // replies through its Result exactly once.
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), FLUTTER_METHOD_CHANNEL);

        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.i(FlutterBridge.TAG, "On method call triggered");

                // Method names are matched exactly, and any name not listed falls to the default
                // branch, which hands it to the router of the game's routes.
                switch (call.method) {

                    case "getBatteryLevel": {

                        // A result of -1 means the level could not be read, and it is reported as
                        // an UNAVAILABLE error instead of a value.
                        int batteryLevel = getBatteryLevel();

                        if (batteryLevel != -1) {
                            result.success(batteryLevel);
                        } else {
                            result.error("UNAVAILABLE", "Battery level not available.", null);
                        }
                        break;
                    }


                    case "updateNameEmail": {

                        String name = call.argument("name");
                        String email = call.argument("email");

                        try {
                            User.get().updateNameEmail(name, email);
                            // The integer 1 only signals success to Dart and carries no data.
                            result.success(1);

                        } catch (Exception e) {
                            result.error("Exception", e.getMessage(), null);
                        }
                        break;
                    }


                    case "updateChosenCountry": {

                        String cc = call.argument("cc");

                        try {
                            User.get().updateChosenCountry(cc);
                            result.success(1);

                        } catch (Exception e) {
                            result.error("Exception", e.getMessage(), null);
                        }
                        break;
                    }

                    case "updateAgeRange": {

                        String cmin = call.argument("cmin");
                        String cmax = call.argument("cmax");

                        try {
                            User.get().updateAgeRange(cmin, cmax);
                            result.success(1);

                        } catch (Exception e) {
                            result.error("Exception", e.getMessage(), null);
                        }
                        break;
                    }

                    case "acceptPrivacyPolicy": {

                        try {
                            User.get().acceptPrivacyPolicy();
                            result.success(1);

                        } catch (Exception e) {
                            result.error("Exception", e.getMessage(), null);
                        }
                        break;
                    }

                    case "sendTrackingFlutter": {

                        // The six Dart arguments fill the first six tracking fields, and the last
                        // three are fixed here as an empty string, "1" and an empty string.
                        String k = call.argument("k");
                        String p = call.argument("p");
                        String c = call.argument("c");
                        String o = call.argument("o");
                        String f = call.argument("f");
                        String g = call.argument("g");

                        try {
                            Track.trackCounter(k, p, c, o, f, g, "", "1", "");
                            result.success(1);

                        } catch (Exception e) {
                            result.error("Exception", e.getMessage(), null);
                        }
                        break;
                    }

                    default:
                        // Fully qualified because this package has its own FlutterBridge class;
                        // unlisted method names, unknown ones included, are left to that handler
                        // to answer.
                        in.mellavo.common.flutter.FlutterBridge.handleDartCall(call, result);
                        break;
                }
            }
        });
    }

    public static void startActivity(Context context, String initialInput) {
        // Stored before the launch because the new activity reads it later, when its engine is
        // configured.
        params = initialInput;
        context.startActivity(
                new Intent(context, FlutterViewActivity.class));

        Log.i(FlutterBridge.TAG, "About to send to flutter - " + params);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(FlutterBridge.TAG, "About to send to flutter start - " + params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(FlutterBridge.TAG, "About to send to flutter resume - " + params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On API 21 and later the level comes straight from BatteryManager. Older versions read the
     * battery-changed broadcast and scale it, so level 45 on scale 50 gives 45 * 100 / 50 = 90.
     */
    private int getBatteryLevel() {
        int batteryLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Registering a null receiver just returns the current sticky broadcast, without
            // subscribing to later ones.
            Intent intent = new ContextWrapper(getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) /
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        return batteryLevel;
    }
}
