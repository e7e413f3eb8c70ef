/*
 * Stand-in for the ironSource mediation SDK's static API (com.ironsource.mediationsdk.IronSource):
 * no network, nothing is ever loaded or shown. Test-facing conventions (the same in every ad
 * stand-in here):
 * - Every call other than a question (a method returning a value) or a listener registration
 *   appends one line to CALLS: the method name, then ':' and each String, boolean, number or enum
 *   argument, e.g.
 *   "init:YOUR_IRONSOURCE_APP_KEY:REWARDED_VIDEO", "setConsent:true",
 *   "setMetaData:do_not_sell:false", "loadInterstitial", "showRewardedVideo".
 * - A listener the code registers is kept and read back by the getter of the same name
 *   (setRewardedVideoListener -> getRewardedVideoListener ..., add/removeImpressionDataListener ->
 *   getImpressionDataListeners). Nothing ever calls a listener by itself: a test plays the network
 *   by calling the listener's callbacks.
 * - A question the code asks (isInterstitialReady, isRewardedVideoAvailable) answers what the test
 *   last set with the matching setter (default false); loads and shows never change it.
 *   isOfferwallAvailable answers false.
 * - reset() forgets all of it.
 * init takes no listener, so it answers nothing.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    /** Test helper: every call made, in order (see the header). */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static final List<ImpressionDataListener> impressionDataListeners =
            Collections.synchronizedList(new ArrayList<ImpressionDataListener>());
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        StringBuilder line = new StringBuilder("init:").append(appKey);
        for (AD_UNIT adUnit : adUnits) {
            line.append(':').append(adUnit);
        }
        CALLS.add(line.toString());
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        CALLS.add("shouldTrackNetworkState:" + track);
    }

    public static void setConsent(boolean consent) {
        CALLS.add("setConsent:" + consent);
    }

    public static void setMetaData(String key, String value) {
        CALLS.add("setMetaData:" + key + ":" + value);
    }

    public static void onResume(Activity activity) {
        CALLS.add("onResume");
    }

    public static void onPause(Activity activity) {
        CALLS.add("onPause");
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.remove(listener);
    }

    /** Test helper: the impression listeners added and not removed, in order. */
    public static List<ImpressionDataListener> getImpressionDataListeners() {
        return new ArrayList<ImpressionDataListener>(impressionDataListeners);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        CALLS.add("createBanner");
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        CALLS.add("loadBanner");
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Test helper: the listener last given to setRewardedVideoListener. */
    public static RewardedVideoListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /** Test helper: what isRewardedVideoAvailable answers from now on. */
    public static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
    }

    public static void showRewardedVideo() {
        CALLS.add("showRewardedVideo");
    }

    public static void showRewardedVideo(String placementName) {
        CALLS.add("showRewardedVideo:" + placementName);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Test helper: the listener last given to setInterstitialListener. */
    public static InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    public static void loadInterstitial() {
        CALLS.add("loadInterstitial");
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Test helper: what isInterstitialReady answers from now on. */
    public static void setInterstitialReady(boolean ready) {
        interstitialReady = ready;
    }

    public static void showInterstitial() {
        CALLS.add("showInterstitial");
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /** Test helper: the listener last given to setOfferwallListener. */
    public static OfferwallListener getOfferwallListener() {
        return offerwallListener;
    }

    /**
     * The real SDK answers whether an offerwall can be shown. This stub always answers false, so
     * code that checks it before calling showOfferwall never gets that far.
     */
    public static boolean isOfferwallAvailable() {
        return false;
    }

    public static void showOfferwall() {
        CALLS.add("showOfferwall");
    }

    /** Asks for the credits; the answer comes only when a test calls onOfferwallAdCredited. */
    public static void getOfferwallCredits() {
        CALLS.add("getOfferwallCredits");
    }

    /** Test helper: forgets the calls, the listeners and the answers set. */
    public static void reset() {
        CALLS.clear();
        impressionDataListeners.clear();
        rewardedVideoListener = null;
        interstitialListener = null;
        offerwallListener = null;
        rewardedVideoAvailable = false;
        interstitialReady = false;
    }
}
