/*
 * Connects Java code and the Flutter module in both directions. Outgoing text either goes to
 * in.mellavo.flutter.FlutterBridge, which opens the Flutter screen, or is posted on a string
 * message channel of the engine cached under FLUTTER_ENGINE_ID. Incoming calls arrive on a method
 * channel that setActivity installs. They are dispatched through the DART_ROUTES table, filled
 * once in the static block, to the module that owns each name, and that module's answer becomes
 * the call's result. setActivity must run first, since both the engine and the call handler come
 * from it.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSContacts;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSXpromoAds;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge between the game and the Flutter module. Messages to Dart go either to the Flutter screen
 * (in.mellavo.flutter.FlutterViewActivity) or, without a screen, to the pre-warmed engine; Dart's
 * calls into Java arrive on one method channel and are routed by method name.
 */
public class FlutterBridge {

    private static final String TAG = "flutter";
    // The same id and channel names as in.mellavo.flutter.FlutterBridge and FlutterViewActivity.
    private static final String FLUTTER_ENGINE_ID = "ps_flutter_engine";
    /**
     * Outgoing JSON travels as plain strings on this channel; incoming calls use the method
     * channel.
     */
    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";

    // PSPrivacy's route, whose own constant is private.
    private static final String DATA_PRIVACY = "data_privacy";
    // No Java code names the arcade's route (its messages to Dart are built by JS and sent through
    // PSMiniGames.passMinigamesDataToFlutter): this name follows its JS object, minigamesArcadeObj.
    private static final String MINIGAMES_ARCADE = "minigamesArcade";
    // The ad routes: PSAds sends on "mopub", PSXpromoAds on "PSXpromoAds".
    private static final String ADS = "mopub";
    private static final String XPROMO_ADS = "PSXpromoAds";

    /**
     * Set by setFlutterBannerPositionTop; it only ever appears in the log line of
     * sendDataToFlutterModule.
     */
    private static boolean flutterBannerPositionTop = false;

    /** The handler of one route: it runs the call and answers result. */
    private interface DartRoute {
        /**
         * Declared to throw so that a handler's failure reaches handleDartCall, which turns it
         * into an error result.
         */
        void handle(MethodCall call, MethodChannel.Result result) throws Exception;
    }

    // Dart's method name -> the handler it belongs to; a route is one line here.
    private static final Map<String, DartRoute> DART_ROUTES = new HashMap<String, DartRoute>();

    static {
        // Modules that return a value are answered with it through success. The void ones
        // (data_privacy, PSXpromoAds) are answered success(null) after they run.
        DART_ROUTES.put(PSContacts.CONTACTS, (call, result) -> result.success(PSContacts.handleDartCall(call)));
        DART_ROUTES.put(DATA_PRIVACY, (call, result) -> {
            // Dart may send the states as a String or as a Map; argumentsToString turns either
            // into one String for PSPrivacy.
            PSPrivacy.sendDataPrivacyStatesToGame(argumentsToString(call.arguments));
            result.success(null);
        });
        // All mini-game routes share PSMiniGames.handleDartCall, which tells them apart by
        // call.method. A later put under a name already in the map replaces the earlier handler.
        for (String game : new String[]{PSMiniGames.LETTER_RUSH, PSMiniGames.WORD_HUNT, PSMiniGames.TRIVIA,
                PSMiniGames.LETTER_HUNT, PSMiniGames.SPELLBINDER, PSMiniGames.WORD_SEARCH, PSMiniGames.BOGGLE,
                PSMiniGames.PSCONTENT}) {
            DART_ROUTES.put(game, (call, result) -> result.success(PSMiniGames.handleDartCall(call)));
        }
        DART_ROUTES.put(MINIGAMES_ARCADE, (call, result) -> result.success(GameSpecific.handleDartCall(call)));
        DART_ROUTES.put(ADS, (call, result) -> result.success(PSAds.handleDartCall(call)));
        DART_ROUTES.put(XPROMO_ADS, (call, result) -> {
            PSXpromoAds.handleDartCall(call);
            result.success(null);
        });
        // PSPNFlutterBridge answers the result itself for the names it knows.
        for (String method : new String[]{"onPspnModuleInteracted", "gettingSharedData", "shareDataBetweenGames",
                "getInstalledApps", "updateQuestNotifs", "launchAnotherApp"}) {
            // The method reference fits DartRoute because it takes the same (call, result) pair.
            DART_ROUTES.put(method, PSPNFlutterBridge::handleDartCall);
        }
    }

    /**
     * Creates, pre-warms and caches the engine (in.mellavo.flutter.FlutterBridge.setActivity), then
     * installs the handler of Dart's calls on its method channel. Must run before any message is
     * sent to Flutter.
     */
    public static void setActivity(Activity activity) {
        // This call creates and caches the engine, and the cache lookup below depends on it having
        // done so.
        in.mellavo.flutter.FlutterBridge.setActivity(activity);

        FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID);
        // One method channel carries every Dart call and handleDartCall is its only handler, so
        // new routes are added in DART_ROUTES, not here.
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), FLUTTER_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                handleDartCall(call, result);
            }
        });
    }

    /**
     * The short form: createNewRoot and showBanner default to false, and both are only logged.
     */
    public static void sendDataToFlutterModule(String json, boolean isActivity) {
        sendDataToFlutterModule(json, isActivity, false, false);
    }

    public static void sendDataToFlutterModule(String json, boolean isActivity, boolean createNewRoot) {
        sendDataToFlutterModule(json, isActivity, createNewRoot, false);
    }

    /**
     * With isActivity the Flutter screen opens and sends json once its engine is configured.
     * Without it, json goes straight to the cached engine's message channel. createNewRoot,
     * showBanner and the banner position are only logged: nothing on this side reads them.
     */
    public static void sendDataToFlutterModule(String json, boolean isActivity, boolean createNewRoot, boolean showBanner) {
        Log.i(TAG, "sendDataToFlutterModule isActivity:" + isActivity + " createNewRoot:" + createNewRoot
                + " showBanner:" + showBanner + " bannerTop:" + flutterBannerPositionTop + " - " + json);
        // The screen path does not touch the cached engine; the screen sends json itself once its
        // engine is configured.
        if (isActivity) {
            in.mellavo.flutter.FlutterBridge.sendDataToFlutterModule(json);
            return;
        }

        FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID);
        if (flutterEngine == null) {
            // setActivity has not run, so there is no engine to send to: the message is dropped.
            Log.w(TAG, "No cached Flutter engine, message dropped - " + json);
            return;
        }
        // send is called without a reply callback, so any answer from Dart is not awaited.
        new BasicMessageChannel<String>(flutterEngine.getDartExecutor(),
                FLUTTER_MESSAGE_CHANNEL,
                StringCodec.INSTANCE)
                .send(json);
    }

    public static void setFlutterBannerPositionTop(boolean top) {
        flutterBannerPositionTop = top;
    }

    /**
     * Routes a call from Dart by its method name: the route names the Java side sends on
     * ("contacts", "data_privacy", the mini-game routes and "PSContent", the ad routes "mopub" and
     * "PSXpromoAds"), the arcade, and the pspn methods that PSPNFlutterBridge knows. Any other name
     * is answered notImplemented. A handler's exception is answered as an error.
     * FlutterViewActivity hands on the calls that its own handler does not know.
     */
    public static void handleDartCall(MethodCall call, MethodChannel.Result result) {
        Log.i(TAG, "Dart call: " + call.method);
        // Lookup is by exact method name: "mopub" goes to PSAds.handleDartCall, while a name
        // missing from DART_ROUTES, such as "Mopub", is answered notImplemented.
        DartRoute route = DART_ROUTES.get(call.method);
        if (route == null) {
            result.notImplemented();
            return;
        }
        // Catching here keeps a failing handler from leaving Dart without a reply. The exception
        // is logged, reported through Analytics.logException and answered as an error with code
        // "Exception".
        try {
            route.handle(call, result);
        } catch (Exception e) {
            Log.e(TAG, "Dart call " + call.method + " failed: " + e.toString());
            Analytics.logException(e);
            result.error("Exception", e.getMessage(), null);
        }
    }

    /**
     * A String argument is passed as it is, a Map as its JSON text.
     */
    private static String argumentsToString(Object arguments) {
        // e.g. {"a":1} arrives from Dart as a Map and becomes the text {"a":1}; a null argument
        // becomes "null" through String.valueOf.
        if (arguments instanceof Map) {
            return new JSONObject((Map<?, ?>) arguments).toString();
        }
        return String.valueOf(arguments);
    }
}
