/*
 * Static hooks that let the Android host activity, push notifications, payments and a Flutter
 * channel talk to the game's JavaScript layer and Cocos2d-x local storage. setContext and
 * setActivity must run first: they hand the context and activity to the helper classes and fill
 * the static fields that later calls such as handleFirebasePropertyNotif and
 * setFlutterBannerBackgroundColor read. Lifecycle methods (onResume, onStop) toggle the alarm
 * receiver's paused state and schedule work. Most game events are passed on by naming a JavaScript
 * function and a string payload through Util.sendJSCallBack. Many hooks are empty or return fixed
 * defaults.
 */
package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.common.Analytics;
import in.mellavo.word_up.GameApplication;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.payments.Payments;
import in.mellavo.pspn.XPromoUtil;
import in.mellavo.word_up.R;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class GameSpecific {
	/**
	 * Each entry packs six colon-separated fields into one string, so any new product must keep
	 * the same field order and count.
	 */
	public static final String[] pkgInfo = {                "no_ads:0:3:200:1.99:$", "spins_60:0:2:60:1.99:$",
            "st_1:0:3:50001:1.99:$",      "st_2:0:3:50002:3.99:$",
            "bs_1:0:3:60001:2.99:$",      "bs_2:0:3:60002:4.99:$",
            "coins_200:0:1:200:0.99:$",    "coins_300:0:1:300:0.99:$",    "coins_400:0:1:400:0.99:$",    "coins_450:0:1:450:1.99:$",
            "coins_500:0:1:500:1.99:$",    "coins_630:0:1:630:1.99:$",    "coins_700:0:1:700:1.99:$",    "coins_800:0:1:800:2.99:$",
            "coins_1000:0:1:1000:2.99:$",   "coins_1300:0:1:1300:4.99:$",   "coins_1600:0:1:1600:4.99:$",   "coins_1625:0:1:1625:4.99:$",
            "coins_2000:0:1:2000:4.99:$",   "coins_3000:0:1:3000:9.99:$",   "coins_3600:0:1:3600:9.99:$",   "coins_4100:0:1:4100:9.99:$",
            "coins_4900:0:1:4900:9.99:$",   "coins_5000:0:1:5000:14.99:$",  "coins_7000:0:1:7000:19.99:$",  "coins_8000:0:1:8000:9.99:$",
            "coins_9100:0:1:9100:19.99:$",  "coins_10000:0:1:10000:19.99:$", "coins_11000:0:1:11000:9.99:$", "coins_12000:0:1:12000:29.99:$",
            "coins_13000:0:1:13000:19.99:$", "coins_30000:0:1:30000:49.99:$",
	};
    public static final String[] subscriptionsInfo = {
    };
    private static final String GOOGLE_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    private static final String CALLBACK_FUNCTION = "gameObj.processNativePurchase";

    /**
     * Set by setContext; handleFirebasePropertyNotif passes it to Analytics.init, so it stays null
     * until setContext runs.
     */
    private static Context context = null;
    /**
     * Set by setActivity and read by getActivity and setFlutterBannerBackgroundColor; it is null
     * before setActivity is called.
     */
    private static AppActivity activity;
    private static Payments payments = null;
    public static final String SUPPORT_BOT_VERSION = "";

    public static void setContext(Context ctx){
        Game.setContext(ctx);
        Util.setContext(ctx);
        context = ctx;
    }

    public static void processResponse(String responseData){
    }

    /**
     * Returns the small or the large notification layout; getPushNotifImage must be called with
     * the same flag so the image id matches the chosen layout.
     */
    public static int getPushNotifLayout(boolean isSmall) {
        if(isSmall) return R.layout.push_notif_small;
        else return R.layout.push_notif_format;
    }

    public static int getPushNotifImage(boolean isSmall){
        if(isSmall) return R.id.push_img_small;
        else return R.id.push_img;
    }

    public static int getPushNotifIcon(){
        return R.mipmap.icon_notif;
    }

    public static String getPushNotifChannelName(){
        return "Word Trek";
    }
    public static void saveUpdatedFirebaseToken(String token) {
    }
    public static String getGoogleSignInClient() {
        String client_id = GOOGLE_OAUTH_CLIENT_ID;
        return client_id; // server client id for google signin
    }

    /**
     * Points Cocos2d-x local storage at the context, then opens it with the database file name and
     * table name; the boolean is the result of that init and should be checked before the load and
     * save calls below.
     */
    public static boolean initLocalStorage(Context ctx){
        Cocos2dxLocalStorage.setContext(ctx);
        return Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    }

    public static String loadFromLocalStorage(String fileName){
        String fileData = Cocos2dxLocalStorage.getItem(fileName);
        return fileData;
    }
    /**
     * Always returns true, whether or not setItem stored the data.
     */
    public static boolean saveToLocalStorage(String fileName, String data){
        Cocos2dxLocalStorage.setItem(fileName, data);
        return true;
    }

    public static boolean sendCallBack(String functionName, String msg){
        return Util.sendJSCallBack(functionName, msg);
    }
    public static boolean platformInitCompleted(){
        return Util.initJSComplete;
    }
    public static void setupDailyAlarm(){
        Util.setupDailyAlarm();
    }
    public static void downloadFile(String saveAs, String url, String postProcessing, String callback, String callbackMsg){
        Util.downloadFile(saveAs, url, postProcessing, callback, callbackMsg);
    }

    /**
     * Hands the activity to every helper before any of their get() calls, since those singletons
     * may need a context when they are built.
     */
    public static void setActivity(AppActivity appActivity) {
        activity = appActivity;
        XPromoUtil.setActivity(activity);
        Flags.setContext(activity);
        Game.setContext(activity);
        Payments.setActivity(activity);
        Util.setActivity(activity);
        Util.isPingWorking();
        AlarmReceiver.setAppLive(true);
        // A failure while building the singletons or listing files is only printed, so Game.init
        // and the start-time record below still run.
        try {
            Game.get();
            payments = Payments.get();
            Flags.get();
            Util.getFileList();
        }catch (Exception e){
            e.printStackTrace();
        }

        Game.init();
        Util.setAppStartTime();
    }
    public static AppActivity getActivity() {
        return activity;
    }
    public static void onCreate(){}
    public static void onStart(){}
    public static void onRestart(Context context){}

    /**
     * Marks the app unpaused, tells the JavaScript layer it resumed, then starts a 10 second timer
     * whose interval equals its length, so in effect only onFinish does work: a consume attempt
     * about 10 seconds after each resume. Each resume starts its own timer.
     */
    public static void onResume(){
        AlarmReceiver.setAppPaused(false);
        callJSGameSpecificOnResume();
        new CountDownTimer(10*1000, 10*1000){
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Payments.tryToConsume();
            }
        }.start();
    }
    public static void onPause(){
    }

    /**
     * Only takes effect when PSUtil reports that none of the app's activities is showing, so
     * moving between in-app activities does not mark the game paused.
     */
    public static void onStop(){
        if(!PSUtil.isOnAnyAppActivity()) {
            setActivityBackgroundTime(Util.getCurrentTimestamp());
            Game.onPause();
            AlarmReceiver.setAppPaused(true);
        }
    }
    public static void onDestroy(){}
    public static void onBackPressed(){}
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
    /**
     * Reads the notification extras and, when a "from" value is present, tracks the click once the
     * JavaScript layer is ready; a null bundle or missing "from" does nothing.
     */
    public static void handleNotifClick(final Bundle bundle){
        if (bundle == null) {
            return;
        }

        final String from = bundle.getString("from");
        final String day = bundle.getString("day");
        final String notifName = bundle.getString("notifName");
        final String alarmNo = bundle.getString("alarmNo");
        final String textOrImage = bundle.getString("textOrImage");
        final String rewardDay = bundle.getString("coinSpin");

        if (from != null) {
            // retry tracking until JS init is complete
            new CountDownTimer(3000 * 10, 10 * 1000) {
                // Keeps the click from being counted twice if several ticks find init complete.
                boolean trackingDone = false;
                @Override
                public void onTick(long millisUntilFinished) {
                    tryToTrack();
                }

                @Override
                public void onFinish() {
                    tryToTrack();
                }

                private void tryToTrack() {
                    if (!trackingDone && Util.initJSComplete) {
                        Log.i("WordTrek", "Tracking notif click:"+notifName);
                        Track.trackCounter(from, "click", day, notifName, alarmNo, textOrImage, rewardDay, "1", "");
                        trackingDone = true;
                        Util.setIsNotifClicked(true);
                    }
                }
            }.start();
            // The clicked flag is set at once, before tracking succeeds; if init never completes
            // within the timer, the flag stays set but no click is tracked.
            Util.setIsNotifClicked(true);
        }
    }
    /**
     * Acts only on data messages whose notif_type is notif_user_property and that carry a
     * user_properties JSON object string.
     */
    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("notif_type") && remoteMessage.getData().get("notif_type").equals("notif_user_property")) {
            if (remoteMessage.getData().containsKey("user_properties")) {
                // Each key in the JSON becomes an analytics user property and an immediate
                // tracking event; for {"tier":"gold"} the property tier is set to "gold". Parse or
                // loop errors are dropped silently, so keys after a failing one are skipped.
                try {
                    Analytics.init(context);
                    String properties = remoteMessage.getData().get("user_properties");
                    JSONObject propertiesObj = new JSONObject(properties);
                    Iterator <String> iterator = propertiesObj.keys();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        Object value = propertiesObj.get(key);
                        Analytics.setUserProperty(key, value.toString());
                        Track.trackCounterImmediate("push", "notif_user_property", key, "user_properties", value.toString(), "", "", "", "");
                    }
                }catch (Exception e){
                }
            }
        }
    }

    public static boolean shouldGameRestart(){
        return false;
    }
    public static void restartGame(Context context){
    }

    public static void updateUserPrivacyDataFromDart(String privacyData) {
        Util.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", privacyData);
    }

    public static void callJSGameSpecificOnResume(){
        Util.sendJSCallBack("gameSpecificObj.onResume","");
    }

    public static void updateUserChosenConsentStatusToGame(boolean isUserOptedOut, String consentStatus){
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game "+isUserOptedOut+":"+consentStatus);
        // Packs the opt-out flag and status into one string, for example true with "denied" gives
        // "1:denied" and false gives "0:denied".
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", isUserOptedOut?1+":"+consentStatus:0+":"+consentStatus);
    }

    public static void updateCurrentConsentStatusToGame(boolean currentConsentStatus){
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game"+ currentConsentStatus);
        // The game receives "1" or "0" rather than a boolean.
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", currentConsentStatus?"1":"0");
    }

    public static void setActivityBackgroundTime(long timeStamp) {
        //do nothing
    }

    //Firebase stuff
    public static Map<String, Object> getRemoteConfigsMapDefaults(){
        return new HashMap<>();
    }

    public static int getRemoteConfigsXMLDefaults(){
        return -1;
    }

    public static void remoteConfigFetchOnSuccess(){}
    public static void remoteConfigFetchOnFailure(){}

    public static boolean isAdjustPurchaseVerificationEnabled(){
        return false;
    }

    public static int shouldShowJSErrorAlert(){
        return 0;
    }

    public static void initializePubnativeSDK(GameApplication gameApplication){

    }

    public static void showVideo(){

    }

    public static void storeInitDone() {
        Util.sendJSCallBack("psUtilObj.storeViewInitDone", "1");
    }

    public static void handlePurchaseFailCallback(String splitData) {
        Log.d("WordTrek", "purchase failed -- "+ splitData);
    }

    /**
     * All purchase results go to the single JavaScript handler named in CALLBACK_FUNCTION.
     */
    public static void sendPurchaseCallback(String callbackData) {
        Util.sendJSCallBack(CALLBACK_FUNCTION, callbackData);
    }

    public static void sendPurchaseSubscriptionCallback(String callbackMsg) {}

    public static void sendSubscriptionMissingCallback(String callbackMsg) {}

    public static void sendPurchaseVerificationTracking(String sig) {}

    public static JSONObject sanitizeForCashPackages(String allPackages) {
        return new JSONObject();
    }

    public static void setCurrentActivity(Activity activity) {
    }

    public static JSONObject getForceUpdateString() {
        return new JSONObject();
    }

    /**
     * Only type "2" resumes the main scene, and it uses the callback path meant for use before
     * JavaScript init; other types do nothing here.
     */
    public static void checkAndResumeGameFlow(String updateFlowType){
        if(updateFlowType.equals("2"))
            Util.sendJSCallbackBeforeJSInit("psUpdateInfraObj.resumeMainSceneFlow", "");
    }

    /**
     * Copies each optional argument that is present from the Flutter call into one JSON object,
     * then sends it to the arcade JavaScript function picked by the "a" action.
     */
    public static boolean handleDartCall(MethodCall methodCall) {
        boolean isCallAHandled = true;
        // The action is read before the try block; the switch below is on its value.
        String action = methodCall.argument("a");
        JSONObject jObj = new JSONObject();
        try {
            if (methodCall.hasArgument("puzzles")) {
                jObj.put("puzzles", methodCall.argument("puzzles"));
            }
            if (methodCall.hasArgument("spellBinderStatus")) {
                jObj.put("spellBinderStatus", methodCall.argument("spellBinderStatus"));
            }
            if (methodCall.hasArgument("triviaStatus")) {
                jObj.put("triviaStatus", methodCall.argument("triviaStatus"));
            }
            if (methodCall.hasArgument("reward")) {
                jObj.put("reward", methodCall.argument("reward"));
            }
			if (methodCall.hasArgument("updateRuntimes")) {
                jObj.put("updateRuntimes", methodCall.argument("updateRuntimes"));
            }
            if (methodCall.hasArgument("isActive")) {
                jObj.put("isActive", methodCall.argument("isActive"));
            }

            if (methodCall.hasArgument("miniGameType")) {
                jObj.put("miniGameType", methodCall.argument("miniGameType"));
            }
        } catch (Exception e){}
        Log.d("WordTrek", "minigames Arcade log: data coming from flutter"+action);
        switch (action){
            case "initComplete":
                sendCallBack("minigamesArcadeObj.minigamesArcadeInitCompleted", jObj.toString());
                break;
            case "arcade_play_video":
                sendCallBack("minigamesArcadeObj.startRewardedVideo", jObj.toString() );
                break;
            case "assetsDownloaded":
                sendCallBack("minigamesArcadeObj.minigamesArcadeAssetsDownloaded", jObj.toString() );
                break;
            case "minigame_data_update":
                sendCallBack("minigamesArcadeObj.minigamesArcadeDataFromFlutter", jObj.toString() );
                break;
            case "minigame_active":
                sendCallBack("minigamesArcadeObj.markMinigameActive", jObj.toString() );
                break;
            // Unknown actions send nothing, yet the flag stays true, so this method returns true
            // for every action.
            default:
                isCallAHandled = true;
        }

        return isCallAHandled;
    }

    /**
     * Reads the colour through the stored activity, so setActivity must have run first.
     */
    public static void setFlutterBannerBackgroundColor(MaxAdView flutterBannerView) {
        flutterBannerView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
    }
}
