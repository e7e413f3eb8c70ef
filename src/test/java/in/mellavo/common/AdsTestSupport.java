/*
 * Prepares the app for the ad tests and reads what they produce. storeGame writes the storage
 * files the start reads, and resetAds and forgetMediation return the SDK classes' recorded state
 * and the ad classes' static fields to fresh-process values, because statics keep their values
 * from one test to the next. start and startMaxUnits run the launch. js, counters, flutter and
 * callFromDart then read what went to the JS engine and to Dart, or play Dart's side of the method
 * channel. Storage must be written before the start, and the Flutter readers only work once a
 * start has cached the engine.
 */
package in.mellavo.common;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.tapjoy.Tapjoy;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.ironSource.PSIronSourceInterstitials;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;
import in.mellavo.common.max.PSMaxAds;
import in.mellavo.common.max.PSMaxBanners;
import in.mellavo.common.max.PSMaxInterstitials;
import in.mellavo.common.max.PSMaxRewardedVideos;
import in.mellavo.testing.DartPlayer;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Shared set-up for the ad tests: the game's stored data, the ad classes' static state put back
 * to a fresh process, the start through AppActivity, and readers for what went to JS and Dart.
 */
final class AdsTestSupport {
    /**
     * Written into user.json, so tests can compare what the ad code reports against it.
     */
    static final String SYNC_ID = "sync-42";

    private AdsTestSupport() {
    }

    /**
     * Stores what the start reads: the game file with the privacy choice, the experiments (MAX
     * when max), the runtime (a second MAX rewarded unit when rv2) and a user with a sync id.
     */
    static void storeGame(boolean privacyAccepted, boolean max, boolean rv2) throws Exception {
        // Storage is bound to the application first, because the setItem calls below write through
        // it.
        GameSpecific.initLocalStorage(RuntimeEnvironment.getApplication());
        // Only privacyPolicyStatus varies; the other fields are fixed values the start can read
        // without failing.
        Cocos2dxLocalStorage.setItem("wf.json", new JSONObject()
                .put("cash", 0).put("themedPuzzleState", 0).put("lastLogin", 0)
                .put("themedQuestPopupTriggered", false).put("consecutiveLogins", 0).put("referrer", "")
                .put("puzCompleted", 0).put("level", 1).put("numSpinsLeft", 0).put("lastSpinAwarded", 0)
                .put("maxSolvedIndex", 0).put("showAds", true).put("puzzleNum", 1).put("dl", new JSONObject())
                .put("wotdsub", false).put("isFirstLaunch", false)
                .put("privacyPolicyStatus", privacyAccepted).put("showPrivacyPolicy", false)
                .put("userOptedOut", false).toString());
        // For example, max true gives psciMediationIsMax the variant "var1" and false gives
        // "var0"; the render-rate experiment is always "0".
        Cocos2dxLocalStorage.setItem("wf_experiments.json", "{\"arr\":[{\"expName\":\"psciMediationIsMax\",\"chosenVariant\":\""
                + (max ? "var1" : "var0") + "\"},{\"expName\":\"psciRenderRateInterstitials\",\"chosenVariant\":\"0\"}]}");
        // For example, rv2 true writes {"rawRuntime":{"psciMaxRv2":1}}, and false writes 0.
        Cocos2dxLocalStorage.setItem("wf_runtime.json", "{\"rawRuntime\":{\"psciMaxRv2\":" + (rv2 ? 1 : 0) + "}}");
        Cocos2dxLocalStorage.setItem("user.json", new JSONObject()
                .put("refId", "ref-1").put("name", "").put("email", "").put("gender", "").put("fbid", "")
                .put("curDevice", "").put("deviceHash", "").put("infoHash", "").put("created", "")
                .put("syncId", SYNC_ID).put("isPayer", "0").toString());
    }

    /** Puts back the SDK stand-ins and the ad classes' static state as a fresh process has them. */
    static void resetAds() throws Exception {
        // Clears what the SDK classes recorded, including the lists of created ad objects, so
        // counts start from zero in each test.
        IronSource.reset();
        IronSourceBannerLayout.CREATED.clear();
        AppLovinSdk.reset();
        MaxAdView.CREATED.clear();
        MaxInterstitialAd.CREATED.clear();
        MaxRewardedAd.CREATED.clear();
        Adjust.clear();
        FirebaseAnalytics.clear();
        Tapjoy.clear();
        // Set to null, not emptied, so the next use starts with no content map at all.
        TapjoyContent.contentMap = null;
        clearStatic(Ads.class, "offerwall");
        clearStatic(Track.class, "trackingMap");
        // Fields are found by name through reflection, so renaming one of them in these classes
        // makes getDeclaredField throw here.
        clearStatic(PSAds.class, "dartUnitsComputed", "uid", "screen");
        clearStatic(PSIronSourceAds.class, "mopubInitComplete", "dartUnitsComputed", "screen");
        clearStatic(PSIronSourceInterstitials.class, "loadInProgressCount", "isPlacementPlaying", "retryAttempt");
        clearStatic(PSIronSourceRewardedVideos.class, "isPlacementPlaying", "videoSeenCompletely", "videoStartedTime");
        clearStatic(PSIronSourceBanners.class, "isBannerLoaded", "loadInProgress", "shouldShow", "shouldShowFlutterBanner");
        clearStatic(PSMaxAds.class, "maxInitComplete", "consentChecked", "adUnitsInitDone", "screen");
        clearStatic(PSMaxInterstitials.class, "loadInProgressCount", "isPlacementPlaying", "isInitDone");
        clearStatic(PSMaxRewardedVideos.class, "loadInProgressCount", "loadInProgressArr", "isPlacementPlaying",
                "isInitDone", "videoSeenCompletely", "videoStartedTime");
        clearStatic(PSMaxBanners.class, "maxAdView", "isBannerLoaded", "loadInProgress", "shouldShow", "isInitDone",
                "shouldShowFlutterBanner");
        // These fields are public, so they are set directly instead of through clearStatic.
        PSXpromoAds.eligibleForPSXpromoAds = false;
        PSXpromoAds.arePSXpromoAdsCreativesAvailable = false;
        PSXpromoAds.phylumForTracking = "";
    }

    /** Forgets the mediation chosen, so that later starts (other tests) get the default again. */
    static void forgetMediation() {
        // Both steps are needed: the map entry holds the chosen variant, and mediationType holds
        // the mediation already applied.
        Experiment.getExpMap().remove(AdsGameSpecific.EXP_MEDIATION);
        AdsGameSpecific.mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
    }

    /** The start as the launcher runs it, with JS ready so that every callback reaches the engine. */
    static AppActivity start() {
        // Set before the activity is built, so callbacks made during create, start and resume
        // already reach the engine.
        Util.initJSComplete = true;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
        // Runs the tasks the lifecycle posted to the main thread, so the start has finished when
        // this returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The ids Dart computes for the MAX units, by sequence. */
    static final String MAX_UNITS = "[\"RV1-D\",\"IT-D\",\"RVB-D\",\"BN-D\",\"RV2-D\"]";

    /**
     * The MAX start with the game's privacy accepted and both rewarded units: AppActivity, the
     * SDK's answer, Dart's units and JS's consent call, after which the units are built.
     */
    static AppActivity startMaxUnits() throws Exception {
        storeGame(true, true, true);
        AppActivity activity = start();
        // Dart's units are given only after the start, since the handler is reached through the
        // engine the start caches.
        callFromDart("mopub", "a", "unitsComputed", "adUnits", MAX_UNITS);
        // The consent call comes after the units are known, and the looper is then idled so the
        // units get built.
        PSAds.updateConsentStatus();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The scripts sent to the engine so far. */
    static List<String> js() {
        return DartPlayer.scripts();
    }

    static boolean jsHas(String script) {
        // Matches a whole script exactly, not a part of one.
        return js().contains(script);
    }

    /** The JS tracking counters sent so far, each "c:m:l:...". */
    static List<String> counters() {
        List<String> counters = new ArrayList<>();
        for (String script : js()) {
            // For example, trackObj.processNativeTracking("c:m:l") loses its prefix and its last
            // two characters, the quote and the parenthesis, and leaves c:m:l.
            if (script.startsWith("trackObj.processNativeTracking(\"")) {
                counters.add(script.substring("trackObj.processNativeTracking(\"".length(), script.length() - 2));
            }
        }
        return counters;
    }

    static boolean counterStartsWith(String prefix) {
        for (String counter : counters()) {
            if (counter.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static DartExecutor dart() {
        // FlutterEngineCache answers null for an id it has not cached, so this needs a start that
        // cached the engine under this id.
        return FlutterEngineCache.getInstance().get("ps_flutter_engine").getDartExecutor();
    }

    /** The messages sent to Dart so far on the message channel, with the given route and action. */
    static List<JSONObject> flutter(String route, String action) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (DartExecutor.SentMessage sent : dart().getSentMessages()) {
            // Only the message channel counts; messages on other channels are skipped.
            if (!"in.mellavo.flutter.message".equals(sent.channel)) {
                continue;
            }
            // Each message on this channel is taken to be a JSON object sent as a string.
            JSONObject message = new JSONObject((String) sent.message);
            // optString gives "" when a key is missing, so a route or action of "" also matches
            // messages that lack that key.
            if (route.equals(message.optString("route")) && action.equals(message.optString("action"))) {
                messages.add(message);
            }
        }
        return messages;
    }

    static JSONObject lastFlutter(String route, String action) throws Exception {
        List<JSONObject> messages = flutter(route, action);
        // Answers null when no such message was sent, otherwise the most recent one.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Plays Dart: calls the method channel's handler with the route and the arguments; gives the answer. */
    static Object callFromDart(String route, String... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come in key, value pairs, for example ("adUnits", MAX_UNITS); an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array lets the callback write the answer; it stays "no answer" when the
        // handler never calls the result.
        final Object[] answer = new Object[] {"no answer"};
        dart().getMethodCallHandler("in.mellavo.flutter.method").onMethodCall(new MethodCall(route, args),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // An error is turned into a string, so every outcome comes back as one
                        // Object that can be compared.
                        answer[0] = "error: " + errorMessage;
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = "not implemented";
                    }
                });
        // Runs the work the handler posted before the answer is returned.
        ShadowLooper.idleMainLooper();
        return answer[0];
    }

    /** An ad as MAX hands it to the listeners. */
    static MaxAd maxAd(final String adUnitId, final String placement) {
        // Every value is fixed, so tests can look for them in what is reported, for example a
        // revenue of 0.0125.
        return new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getPlacement() {
                return placement;
            }

            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public String getNetworkPlacement() {
                return "np-1";
            }

            @Override
            public String getCreativeId() {
                return "cr-1";
            }

            @Override
            public double getRevenue() {
                return 0.0125;
            }

            @Override
            public String getAdValue(String key, String defaultValue) {
                // Only encrypted_cpm has a value; every other key gets the caller's default.
                return "encrypted_cpm".equals(key) ? "enc-9" : defaultValue;
            }
        };
    }

    /** A MAX error whose text is the message. */
    static MaxError maxError(final String message) {
        return new MaxError() {
            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                // toString also gives the message, so code that joins the error into a string
                // shows the same text.
                return message;
            }
        };
    }

    /**
     * Resets the named static fields to empty values chosen by their type, and rejects any field
     * that is not static.
     */
    private static void clearStatic(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers())) {
                // An instance field cannot be reset without an instance, so the name is reported
                // instead.
                throw new IllegalArgumentException(name);
            }
            // Needed because the fields are read and written even when they are private.
            field.setAccessible(true);
            Class<?> type = field.getType();
            Object value = field.get(null);
            // Maps are emptied in place, keeping the same instance that other code may still hold.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (type == int[].class) {
                // An array is replaced by zeros of the same length, for example a length of 3
                // becomes {0,0,0}.
                field.set(null, new int[((int[]) value).length]);
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(null, false);
            } else if (type == int.class) {
                field.setInt(null, 0);
            } else if (type == long.class) {
                field.setLong(null, 0L);
            } else if (type == String.class) {
                // The screen fields go back to "" and every other String field to null.
                field.set(null, "screen".equals(name) ? "" : null);
            } else {
                field.set(null, null);
            }
        }
    }
}
