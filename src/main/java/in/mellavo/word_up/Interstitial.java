/*
 * Loads and shows interstitial ads through Google Mobile Ads, with one ad object per ad unit id
 * held in static maps shared by every instance. initAdMobInterstitial creates an ad and starts
 * loading it on the UI thread. Its listener marks the id available once loaded; on close it marks
 * the id unavailable, requests the next ad and notifies the JavaScript side. Load failures are
 * counted, and after three in a row requestNewAdMobInterstitial stops asking for two minutes.
 */
package in.mellavo.word_up;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.mellavo.Util;

import java.util.HashMap;

public class Interstitial {

    private static Interstitial interstitialObj;
    private static HashMap<String, InterstitialAd> adMobInterstitialsMap = new HashMap<>();
    private static HashMap<String, Boolean> adMobInterstitialAvail = new HashMap<>();
    private static HashMap<String, Boolean> mopubInterstitialAvail = new HashMap<>();
    /**
     * Counts consecutive load failures and is reset by any successful load; paired with the time
     * of the latest failure in whole seconds.
     */
    private static int interstitialLoadFail = 0;
    private static int interstitialLastFailTime = 0;
    private static int MAX_INTERSTITIAL_FAIL = 3;
    private Activity activity = null;

    /**
     * Keeps the first instance that has an activity; the activity passed on later calls is
     * ignored.
     */
    public static Interstitial get(Activity activity){
        if(interstitialObj == null || interstitialObj.activity == null){
            interstitialObj = new Interstitial();
            interstitialObj.activity = activity;
        }
        return interstitialObj;
    }

    public void initAdMobInterstitial(final String adId){
        // Only the first call for an id creates an ad; the map entry itself is added inside the
        // UI-thread task.
        if(adMobInterstitialsMap.containsKey(adId)){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InterstitialAd mInterstitialAd = new InterstitialAd(activity);
                    mInterstitialAd.setAdUnitId(adId);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);

                    Track.trackCounter("ad_tracking", "interstitial", "requested", "", "", "admob", Util.isOnline() + "", "", "");

                    // Set an AdListener.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Track.trackCounter("ad_tracking", "interstitial", "closed", "", "", "admob", Util.isOnline() + "", "", "");
                            // Marks the shown ad as used before asking for a replacement.
                            adMobInterstitialAvail.put(adId, false);
                            requestNewAdMobInterstitial(adId);

                            Util.sendJSCallBack("spinnerObj.spinWheelFromAdClose", "");
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i("WordTrek", "interstitial ad:: ad loaded ready to be displayed");
                            //reset interstitial load fail counter
                            interstitialLoadFail = 0;

                            Track.trackCounter("ad_tracking", "interstitial", "pulled", "", "", "admob", Util.isOnline() + "", "", "");
                            adMobInterstitialAvail.put(adId, true);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            ++interstitialLoadFail;
                            interstitialLastFailTime = (int)Util.getCurrentTimestamp();
                        }
                    });


                    adMobInterstitialsMap.put(adId, mInterstitialAd);
                    adMobInterstitialAvail.put(adId, false);
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }
        });
    }

    public void requestNewAdMobInterstitial(final String adId){
        final Interstitial interstitialObj = this;
        // After three failures, the last at t=1000, a call at t=1100 is skipped (100 < 120) and a
        // call at t=1130 goes ahead.
        if(interstitialLoadFail >= MAX_INTERSTITIAL_FAIL && ((int)Util.getCurrentTimestamp() - interstitialLastFailTime) < 120){
            return; //as this cant load interstitial ad so not trying for another 2 min
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A known ad that is not loaded is reloaded in place. An unknown id goes to
                // initAdMobInterstitial; for an already loaded ad that call returns at once, so
                // nothing is requested.
                if(adMobInterstitialsMap.containsKey(adId) && !adMobInterstitialsMap.get(adId).isLoaded()) {
                    AdRequest request = new AdRequest.Builder().build();
                    adMobInterstitialsMap.get(adId).loadAd(request);
                    Track.trackCounter("ad_tracking", "interstitial", "requested", "", "", "admob", Util.isOnline() + "", "", "");
                }else{
                    interstitialObj.initAdMobInterstitial(adId);
                }
            }
        });
    }

    /**
     * Returns false unless the id has both an ad object and an availability entry.
     */
    public boolean isAdMobInterstitialAvail(String adId){
        if(adMobInterstitialsMap.containsKey(adId) && adMobInterstitialAvail.containsKey(adId))
            return adMobInterstitialAvail.get(adId);
        return false;
    }

    public void displayAdMobInterstitial(final String adId){
        final Interstitial interstitialObj = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("WordTrek", "Showing admob ad");
                    Util.sendCrashlyticsTracking("interstitial", "admob", "", "", "", "");
                    Track.trackCounter("ad_tracking", "interstitial", "shown_from", "", "", "admob", Util.isOnline() + "", "", "");
                    // An id that was never initialised gives null here; the exception is logged
                    // and the ad is created so that a later display can work.
                    adMobInterstitialsMap.get(adId).show();
                }catch (Exception e){
                    Crashlytics.logException(e);
                    interstitialObj.initAdMobInterstitial(adId);
                }
            }
        });
    }

}
