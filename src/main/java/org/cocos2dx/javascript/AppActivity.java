/*
 * `onCreate` hands this activity to the game's static helpers, loads tracking, prepares
 * text-to-speech and a Facebook interstitial, then reads the launch intent. `onNewIntent` runs the
 * same intent handling for later intents. Each lifecycle callback forwards to `GameSpecific` and
 * then `PSAds`. Static methods give the game access to the single instance, the speech engine and
 * the ad objects. MAX ad events are passed straight to `PSMaxAds`.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.HashMap;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Ads;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.Friends;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSNotifs;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.max.PSMaxAds;
import in.mellavo.word_up.AdmobCustomEvent;
import in.mellavo.word_up.FacebookCustomEvent;
import in.mellavo.word_up.JavaLocalStorage;

/**
 * The launcher: starts the engine, then sets the Java side of the game going and forwards the
 * lifecycle to it.
 */
public class AppActivity extends Cocos2dxActivity
        implements MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener {
    public static final String FB_INTERSTITIAL_PLACEMENT_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    /**
     * Sent with every permission request made here and passed on unchanged to
     * `Util.storagePermissionGrant`.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Set in `onCreate` and never cleared; the static methods that use it require `onCreate` to
     * have run.
     */
    private static AppActivity instance = null;
    private static TextToSpeech textToSpeech = null;
    private static InterstitialAd fbInterstitial = null;
    private static final HashMap<String, NativeAd> nativeAds = new HashMap<>();
    /**
     * Recomputed from each launch intent.
     */
    private static boolean triggerFromPushCoinGrant = false;

    /** Set when Messenger opened the game to pick content for a reply. */
    public static boolean mPicking = false;
    /**
     * Empty until an intent carries a wotd link.
     */
    public static String wotdWordDate = "";
    public static boolean showMsgCenterFromNotif = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's own setup runs before any helper receives this activity.
        super.onCreate(savedInstanceState);
        instance = this;

        GameSpecific.initLocalStorage(this);
        GameSpecific.setContext(this);
        GameSpecific.setActivity(this);
        Experiment.setContext(this);
        PSRuntime.init(this);
        User.setContext(this);
        Track.setContext(this);
        Friends.setContext(this);
        Analytics.init(this);
        PSNotifs.init(this);
        FacebookWrapper.setActivity(this);
        FacebookWrapper.get();
        new InstallReferrer().startConnection(this);
        Ads.setActivity(this);
        AdmobCustomEvent.init(this);
        FacebookCustomEvent.init(this);
        FlutterBridge.setActivity(this);
        // The mediation comes from the experiments; ads start once Flutter's engine is there.
        AdsGameSpecific.setAdMediationType();
        PSAds.init(this);
        PSAds.onCreate(this);
        // A tracking failure is only logged; `gameLoadTracking` still runs.
        try {
            // Loads the user (which tells a first launch) and the stored native tracking.
            Track.get();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Track.gameLoadTracking();

        // No init listener is passed, so `speak` calls the engine without waiting for it to be
        // ready.
        textToSpeech = new TextToSpeech(this, null);
        fbInterstitial = new InterstitialAd(this, FB_INTERSTITIAL_PLACEMENT_ID);
        // The first ad loads at start; `showFacebookInterstitial` loads the next one after each
        // show.
        fbInterstitial.loadAd();

        // Only the launching intent is handled here; later ones arrive through `onNewIntent`.
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, `getIntent` returns the new intent rather than the launching one.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    private void handleLaunchIntent(Intent intent) {
        // `PSNotifs` reads the intent first, so the push type checked next belongs to this intent.
        PSNotifs.onNewIntent(intent);
        // The coin grant needs both the "key_push_notif" extra and push type "2"; any other intent
        // resets it to false.
        triggerFromPushCoinGrant = intent != null && intent.hasExtra("key_push_notif")
                && "2".equals(PSNotifs.getPushNotifType());
        // Any other action clears the flag, so it describes only the latest intent.
        mPicking = intent != null && Intent.ACTION_PICK.equals(intent.getAction());
        GameSpecific.handleNotifClick(intent == null ? null : intent.getExtras());
        // For a VIEW link carrying a non-empty "wotd" query parameter, the word is turned into a
        // date with `Util.getWotdDateFromWord` and sent to JS.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String wotd = intent.getData().getQueryParameter("wotd");
            if (wotd != null && !wotd.equals("")) {
                wotdWordDate = Util.getWotdDateFromWord(wotd);
                // dropped until JS is ready; JS then reads the date through Util.getWotdDate
                Util.sendJSCallBack("wotdLayerObj.showWotd", wotdWordDate);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSpecific.onStart();
        PSAds.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSAds.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.activityResumed();
        GameSpecific.onResume();
        PSAds.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.activityPaused();
        GameSpecific.onPause();
        PSAds.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSpecific.onStop();
        PSAds.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The game and ads are torn down, and speech shut down, before the engine's own
        // `onDestroy`.
        GameSpecific.onDestroy();
        PSAds.onDestroy(this);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        GameSpecific.onBackPressed();
        PSAds.onBackPressed(this);
        // The game and ads see the back press first; the default handling always runs after them.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When `GameSpecific` does not handle the result, it goes to Facebook's callback manager,
        // if one exists.
        if (!GameSpecific.onActivityResult(requestCode, resultCode, data) && FacebookWrapper.getCallbackManager() != null) {
            FacebookWrapper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts; an empty result array, as on a cancelled request, counts
        // as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A denial stores true and reports 0 with the request code; a grant stores false and
        // reports 1.
        JavaLocalStorage.get().setUserDeniedStoragePerm(!granted);
        Util.storagePermissionGrant(granted ? 1 : 0, requestCode);
        // A Messenger share that was waiting on the permission resumes once it is granted.
        if (granted && Util.fbShareFBMsgPending) {
            Util.shareViaFbMessenger(Util.fbShareImgName);
        }
    }

    /**
     * Returns true when the permission is missing and a request was started; the caller then waits
     * for onRequestPermissionsResult.
     */
    public static boolean checkAndAskForPermission(String permission, String rationale) {
        // When already granted, no request is made and false is returned.
        if (instance.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The rationale toast goes up together with the request; the request is not held back for
        // it.
        if (instance.shouldShowRequestPermissionRationale(permission)) {
            Toast.makeText(instance, rationale, Toast.LENGTH_LONG).show();
        }
        instance.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        return true;
    }

    public static boolean checkIfTriggerFromPushNotif() {
        return PSNotifs.checkIfTriggerFromPushNotif();
    }

    public static boolean checkHasTriggerFromPushNotifCoinGrant() {
        return triggerFromPushCoinGrant;
    }

    public static void speak(String text) {
        if (textToSpeech != null) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "wotd");
        }
    }

    public static boolean isFacebookInterstitialAvailable() {
        return fbInterstitial != null && fbInterstitial.isAdLoaded();
    }

    public static void showFacebookInterstitial() {
        if (isFacebookInterstitialAvailable()) {
            fbInterstitial.show();
            // Loading again right after showing lets a later call find a fresh ad.
            fbInterstitial.loadAd();
        }
    }

    public static void reinitNativeAd(String key) {
        // Any earlier ad under the same key is replaced; `isNativeAdLoaded` reports its state.
        NativeAd nativeAd = new NativeAd(instance, key);
        nativeAds.put(key, nativeAd);
        nativeAd.loadAd();
    }

    public static boolean isNativeAdLoaded(String key) {
        NativeAd nativeAd = nativeAds.get(key);
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    /**
     * Only logs.
     */
    public void onJsInitComplete() {
        Log.d("WordTrek", "JS init complete");
    }

    // MAX hands its ad events to the activity; PSMaxAds acts on them.
    @Override
    public void onAdLoaded(MaxAd ad) {
        PSMaxAds.onAdLoaded(ad);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        PSMaxAds.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        PSMaxAds.onAdDisplayed(ad);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        PSMaxAds.onAdDisplayFailed(ad, error);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        PSMaxAds.onAdHidden(ad);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        PSMaxAds.onAdClicked(ad);
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        PSMaxAds.onAdExpanded(ad);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        PSMaxAds.onAdCollapsed(ad);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        PSMaxAds.onRewardedVideoStarted(ad);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        PSMaxAds.onRewardedVideoCompleted(ad);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        PSMaxAds.onUserRewarded(ad, reward);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        PSMaxAds.onAdRevenuePaid(ad);
    }
}
