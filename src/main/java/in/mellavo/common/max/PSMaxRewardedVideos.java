/*
 * Manages rewarded video ads through the AppLovin MAX SDK, with each ad unit looked up by
 * placement name and by ad unit id, and all state held in static fields shared by every caller.
 * Units are registered with initAdUnit, and init then builds one MaxRewardedAd per unit and sends
 * an initComplete message to the Flutter module. Loads start from load, getBids or
 * loadAdForPlacement and all end in checkAndLoad, which counts pending requests globally and per
 * placement. The static on... methods take the SDK's load and display events, release those
 * counts, retry failed loads with backoff and decide on the reward when a video closes.
 * setActivity must run before init, because instances are built with that activity and all load
 * and show calls are posted onto its UI thread.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PSMaxRewardedVideos  {
    /**
     * Used to create ad instances and to run load and show calls on the UI thread; checkAndLoad
     * and showPlacement need it to be non-null.
     */
    private static Activity activity = null;
    /**
     * Set at the end of init; updateAdUnit and loadAdForPlacement do nothing while it is false.
     */
    private static boolean isInitDone = false;
    /**
     * Load requests issued by checkAndLoad that have not yet reached onAdLoaded or onAdLoadFailed;
     * while it is above zero, load and getBids start nothing.
     */
    private static int loadInProgressCount = 0;
    /**
     * Set by onUserRewarded and cleared by onRewardedVideoStarted and onAdHidden; onAdHidden reads
     * it together with videoStartedTime to decide the reward.
     */
    public static boolean videoSeenCompletely = false;
    public static long videoStartedTime = 0;
    /**
     * True from onRewardedVideoStarted until onAdHidden.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Pending loads per placement, indexed by AdsGameSpecific.getIndexForPlacementName; units
     * whose index is -1 are not counted here.
     */
    private static int[] loadInProgressArr = new int[4];

    /**
     * Ad instances keyed by ad unit id; entries for ids replaced through updateAdUnit are kept.
     */
    private static HashMap<String, MaxRewardedAd> maxRewardedVideo = new HashMap<String, MaxRewardedAd>();
    /**
     * Keyed by placement name; initAdUnitHelper stores false, and checkAndLoad rebuilds the
     * instance before loading whenever the value is true.
     */
    private static HashMap<String, Boolean> updateRewardedVideo = new HashMap<String, Boolean>();

    /**
     * Ad unit id to placement name; entries are only added, so ids replaced through updateAdUnit
     * still resolve to their placement name.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Current units keyed by placement name; isAdUnitInUse treats an id as current only if a unit
     * here carries it.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    public static void setActivity(Activity act){
        activity = act;
    }

    public static void initAdUnit(AdUnit adUnit){
        // Registration only; no SDK instance exists for the unit until init or updateAdUnit.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Each registered unit gets its instance and its id-to-name entry before the flag is set, so
     * loadAdForPlacement cannot reach a unit without an instance.
     */
    public static void init() {
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry)hmIterator.next();
            AdUnit adUnit = (AdUnit) mapElement.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;

        JSONObject msgInfo = PSAds.getBaseParamsForDartCall("initComplete", null);
        // A failure while adding fields is swallowed, so the message is still sent with whatever
        // fields were put before it.
        try {
            msgInfo.put("mType", PSAds.MEDIATION_AD_TYPE_REWARDED);
            msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
            msgInfo.put("variant", 0);
            msgInfo.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        }
        catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    private static void initAdUnitHelper(AdUnit adUnit){
        // Gets the SDK instance for the unit's id, attaches the revenue and ad listeners returned
        // by GameSpecific.getActivity(), stores it by id and clears the rebuild flag for the
        // unit's name.
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnit.getAdUnitId(), activity);
        rewardedAd.setRevenueListener(GameSpecific.getActivity());
        rewardedAd.setListener(GameSpecific.getActivity());
        maxRewardedVideo.put(adUnit.getAdUnitId(), rewardedAd);
        updateRewardedVideo.put(adUnit.getName(), false);
    }


    public static boolean isAdUnitInUse(String adUnitId) {
        // Linear scan over current units; it returns false for ids that remain only in
        // adUnitToPlacement after a replacement.
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry)hmIterator.next();
            AdUnit adUnit = (AdUnit) mapElement.getValue();
            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }



    public static boolean isRewardedVideoAdUnit(String adUnitId) {
        // Unlike isAdUnitInUse, this is also true for replaced ids, since adUnitToPlacement keeps
        // them.
        return adUnitToPlacement.containsKey(adUnitId);
    }

    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            // Two-step lookup: id to name, then name to the current unit, so a replaced id yields
            // the unit now registered under the same name, and an unknown id yields null.
            String placement=adUnitToPlacement.get(adUnitId);
            AdUnit adUnit=adUnitsMap.get(placement);
            return adUnit;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once the request is posted to the UI thread, not when the ad loads; returns
     * false when the ad is already ready and no forced reload is set for its name, or when an
     * exception occurs.
     */
    public static boolean checkAndLoad(AdUnit adUnit) {
        // loads an ad into cache

        try {
            // NoSuchMethodError is caught so the load continues when that method is not present at
            // run time.
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        }
        catch (NoSuchMethodError e) {

        }

        try {
            Log.d("WordTrek", "max log: video: "+adUnit.getName()+": is loading " + adUnit.getAdUnitId());
            MaxRewardedAd rewardedAd =  maxRewardedVideo.get(adUnit.getAdUnitId());
            if (rewardedAd.isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
                Log.d("WordTrek", "max log: video: "+adUnit.getName()+": rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + PSMaxRewardedVideos.getIsPlacementPlaying());
                return false;
            }


            // Counted on the calling thread before the request is posted, so a load or getBids
            // call made right after already sees it; the load callbacks decrement both counters.
            loadInProgressCount++;
            int placementIndex=AdsGameSpecific.getIndexForPlacementName(adUnit);
            if(placementIndex!=-1){
                loadInProgressArr[placementIndex]++;
            }

            PSAds.sendDebugAdTrackingWithAdUnitId(adUnit, ""+loadInProgressCount);

            activity.runOnUiThread(() -> {
                String placementName = adUnit.getName();
                // The instance is rebuilt first when the rebuild flag is set, so the request below
                // goes to the fresh instance.
                if(updateRewardedVideo.containsKey(placementName) && updateRewardedVideo.get(placementName)){
                    initAdUnitHelper(adUnit);
                }


                MaxRewardedAd m =  maxRewardedVideo.get(adUnit.getAdUnitId());
                // The request time is stored just before loadAd, and the load callbacks report
                // time-to-load measured from it.
                adUnit.setAdRequestTime();
                m.loadAd();

                Log.d("WordTrek", "max log: video: " + adUnit.getName() + ": " + "request video");
                PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + adUnit.getRetryAttempt());
            });

            return true;
        }
        catch (Exception e){
            Log.d("WordTrek", "max log: video: "+adUnit.getName()+": exception when loading video "+ adUnit.getAdUnitId());
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            e.printStackTrace();
            return false;
        }
    }

    public static void load(int psAdType) {
        // check is rewarded video is not already loading
        // if is not loading, then let the game pick the placements to load


        if(loadInProgressCount > 0){
            Log.d("WordTrek", "max log: video: in load fn - load already in progress:" + loadInProgressCount);
            return;
        }

        Log.d("WordTrek", "max log: call checkRewardedPlacementsToLoadAd from load");
        AdsGameSpecific.checkRewardedPlacementsToLoadAd(psAdType);
    }

    public static int checkVideosToLoadCount() {
        // Counts current units whose instance is not ready; for example, with three units of which
        // one is ready, it returns 2.
        int count = 0;
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry)hmIterator.next();
            AdUnit adUnit = (AdUnit) mapElement.getValue();
            MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            if(!rewardedAd.isReady()){
                count++;
            }
        }
        Log.d("WordTrek", "max log: video: checkVideosToLoadCount: "+count);
        return count;
    }

    public static boolean isPlacementAvailable(String placementType) {
        // checks with java sdk if ad is ready to be shown and returns true-false

        AdUnit adUnit =adUnitsMap.get(placementType);
        try {
            MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            return rewardedAd.isReady();
        }
        catch (Exception e) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordTrek", "max log: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    public static boolean showPlacement(String placementType, String screen, String puzzleInfo) {
        // shows the requested ad if loaded

        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleInfo;

        AdUnit adUnit =adUnitsMap.get(placementType);

        try {
            if (isPlacementAvailable(placementType)) {
                Log.d("WordTrek", "max log: video: showing rewarded video for " + placementType);
                // The show runs later on the UI thread with the unit's name as the SDK placement
                // string; the method has already returned true by then, so a failure in showAd is
                // only logged.
                activity.runOnUiThread(() -> {
                    try {
                        MaxRewardedAd rewardedAd =  maxRewardedVideo.get(adUnit.getAdUnitId());
                        rewardedAd.showAd(adUnit.getName());
                    }
                    catch (Exception e) {
                        Log.d("WordTrek", "max log: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });

                return true;
            }
            else {
                PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "");
            }
        } catch (Exception e) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordTrek", "max log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }



    /**
     * Before init this is ignored. It builds the ad instance for the unit's id and updates the
     * lookup maps.
     */
    public static void updateAdUnit(AdUnit adUnit){
        if(!isInitDone){
            return;
        }
        // The old id stays in adUnitToPlacement and maxRewardedVideo, and putting the new unit
        // under the same name makes the old id fail isAdUnitInUse.
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap(){
        return adUnitsMap;
    }

    /**
     * Same gate as load, but it reports the outcome: false while requests are pending, and true
     * otherwise, even if the game code starts no load.
     */
    public static boolean getBids(int psAdType) {
        if(loadInProgressCount > 0){
            Log.i("WordTrek", "max log: video: load already in progress:" + loadInProgressCount);
            return false;
        }

        load(psAdType);
        return true;
    }

    public static void loadAdForPlacement(AdUnit adUnit) {
        int placementIndex=AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("WordTrek","max log: video load call java side:"  + placementIndex + " - " +adUnit.getName() + " - " + adUnit.getAdUnitId());

        // Guards run in this order: untracked placement, init not done, and a load already pending
        // for this placement. The global count is not checked, so different placements can load at
        // the same time.
        if(placementIndex == -1){
            // is not intended for rewarded
            return;
        }

        if(!isInitDone){
            return;
        }

        if(loadInProgressArr[placementIndex] > 0){
            return;
        }

        checkAndLoad(adUnit);
    }

    public static boolean getIsPlacementPlaying(){
        return isPlacementPlaying;
    }

    static private String keywords = null;

    public static void setKeywords(String k){
        keywords = k;
    }

    static public void                  onAdLoaded(MaxAd maxAd) {
        // The global count is released first for every result, including results for replaced ids,
        // which would otherwise hold load and getBids shut.
        loadInProgressCount--;
        String adUnitId = maxAd.getAdUnitId();
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        // Results for ad unit ids replaced through updateAdUnit are ignored here, but still free
        // the placement's slot that their request took.
        if(!isAdUnitInUse(adUnitId)) {
            Log.d("WordTrek", "max log: video: "+adUnit.getName()+": " + adUnit.getName() + ": load success - of invalid adUnit - " + adUnitId);
            int placementIndex=AdsGameSpecific.getIndexForPlacementName(adUnit);
            if(placementIndex != -1) {
                loadInProgressArr[placementIndex]--;
            }
            return;
        }

        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "w2e", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        // The load time is set before tracking below, so getAdTimeToLoad covers the interval from
        // request to this callback.
        adUnit.setAdLoadTime();

        int placementIndex=AdsGameSpecific.getIndexForPlacementName(adUnit);
        if(placementIndex != -1) {
            loadInProgressArr[placementIndex]--;
        }
        // A success resets the retry counter, so the next failure starts its backoff at the
        // smallest delay again.
        adUnit.resetRetryAttempt();
        MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnitId);
        // Readiness is checked again; a success callback whose instance is not ready is reported
        // as load_s_fail and marks the placement as not loaded.
        boolean isVideoLoaded = maxRewardedAd.isReady();


        String videoLoaded = "load";
        if(!isVideoLoaded){
            videoLoaded = "load_s_fail";
            Log.d("WordTrek", "max log: video: "+adUnit.getName()+": load success - resetting to default - " + adUnitId);
        }

        Log.d("WordTrek", "max log: video: "+adUnit.getName()+": load success - " + adUnitId + " is available " + isVideoLoaded);

        PSAds.updatePlacementLoadStatus(isVideoLoaded, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, videoLoaded, maxAd.getNetworkName(),""+ adUnit.getAdTimeToLoad());
    }

    static public void                  onAdLoadFailed(String adUnitId, MaxError maxError) {
        loadInProgressCount--;
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        // adUnitToPlacement keeps old ids after updateAdUnit, but adUnitsMap holds only current
        // ones. Results for an id no longer in use are dropped here without a retry, once they
        // free the placement's slot that their request took.
        if(!isAdUnitInUse(adUnitId)) {
            Log.d("WordTrek", "max log: video: "+adUnit.getName()+": load failure - of invalid adUnit - " + adUnitId);
            int placementIndex=AdsGameSpecific.getIndexForPlacementName(adUnit);
            if(placementIndex != -1) {
                loadInProgressArr[placementIndex]--;
            }
            return;
        }

        Log.d("WordTrek", "max log: video: "+adUnit.getName()+": load failure - " + adUnitId + " - " + maxError.toString());
        int placementIndex=AdsGameSpecific.getIndexForPlacementName(adUnit);
        if(placementIndex != -1) {
            loadInProgressArr[placementIndex]--;
        }
        // The error text is cut to at most 50 characters, so an 80-character message sends only
        // its first 50.
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", maxError.toString().substring(0, Math.min(50, maxError.toString().length())), "" + adUnit.getAdTimeToLoad());
        PSAds.updatePlacementLoadStatus(false, adUnit);
        adUnit.incRetryAttempt();


        // exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        Log.d("WordTrek", "max log: video: "+adUnit.getName()+": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());
        // The no-argument Handler binds to the looper of the thread running this callback; the
        // retry goes through checkAndLoad, which skips the request if the ad became ready
        // meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndLoad(adUnit);
            }
        }, delayMillis);
    }


    static public void                  onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d("WordTrek", "max log: video: "+maxAd.getPlacement()+": playback error," + maxAd.getAdUnitId() + maxError.toString());



        // A failed display starts a new load of the same unit right away, and the view_fail event
        // is tracked after it.
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        checkAndLoad(adUnit);

        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(maxAd.getAdUnitId()), "view_fail", ""+(maxError.toString().substring(0, Math.min(50, maxError.toString().length()))),""+ adUnit.getAdTimeToShow());
    }

    static public void                  onAdDisplayed(MaxAd maxAd) {
        Log.d("WordTrek", "max log: video: "+maxAd.getPlacement()+": onAdDisplayed, network " + maxAd.getNetworkName());

        // Records a view event with the online state and the unit's time to show.
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(maxAd.getAdUnitId()), "view", ""+PSUtil.isOnline(), ""+ adUnit.getAdTimeToShow());
    }



    static public void                  onAdClicked(MaxAd maxAd) {
        Log.d("WordTrek", "max log: video: "+maxAd.getPlacement()+": clicked");
        // The click is passed to PSAds before it is tracked.
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        PSAds.updateForAdClick(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getCreativeId(), maxAd.getNetworkName());
    }

    static public void                  onAdHidden(MaxAd maxAd) {
        // Elapsed time since onRewardedVideoStarted, in the units of PSUtil.getCurrentTimestamp.
        long durationSinceStart = (PSUtil.getCurrentTimestamp() - videoStartedTime);
        Log.d("WordTrek", "max log: video: "+maxAd.getPlacement()+": video closed, " + durationSinceStart);


        // Reward is granted when the reward callback arrived and at least 5 units passed, or when
        // more than 15 passed in any case: completed at 7 grants, not completed at 12 closes
        // without reward, and not completed at 16 grants.
        if ((videoSeenCompletely && durationSinceStart >= 5) || durationSinceStart > 15) {
            //reward
            Log.d("WordTrek", "max log: video: "+maxAd.getPlacement()+": video seen completely, so granting reward");
            // Both values are reset so a second close without a new start measures close to zero
            // elapsed with no completion flag and grants nothing.
            videoSeenCompletely = false;
            videoStartedTime = PSUtil.getCurrentTimestamp();
            AdsGameSpecific.grantVideoReward();
        }
        else {
            AdsGameSpecific.rewardedVideoClosed();
        }

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        // Readiness is counted after the close and passed to PSAds with the closed unit.
        int count = PSMaxRewardedVideos.checkVideosToLoadCount();
        PSAds.updatePlacementStatus(true, count, adUnit);


        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "close", maxAd.getCreativeId(), maxAd.getNetworkName());

        // The playing flag is cleared before the loads below start.
        isPlacementPlaying = false;

        // getBids lets the game choose placements when no loads are pending, and checkAndLoad then
        // reloads the closed unit directly, unless it is still ready and not forced.
        getBids(adUnit.getPsAdType());
        checkAndLoad(adUnit);
    }

    static public void                  onRewardedVideoStarted(MaxAd maxAd) {
        // A new start clears the completion flag and starts the clock that onAdHidden measures
        // against.
        videoSeenCompletely = false;
        videoStartedTime = PSUtil.getCurrentTimestamp();
        isPlacementPlaying = true;
        Log.d("WordTrek", "max log: video: "+maxAd.getPlacement()+": started, video seen completely: " + videoSeenCompletely );

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view", ""+PSUtil.isOnline(),""+ adUnit.getAdTimeToShow());
        // The view is also passed to PSAds after it is tracked.
        PSAds.updateForAdView(adUnit);


    }

    static public void                  onRewardedVideoCompleted(MaxAd maxAd) {
        // Only tracks the event; the reward decision is made in onAdHidden.
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(maxAd.getAdUnitId()), "grant_approved", maxAd.getCreativeId(), maxAd.getNetworkName());
    }

    static public void                  onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        // Sets the flag that onAdHidden reads; no reward is granted here.
        videoSeenCompletely = true;
        Log.d("WordTrek", "max log: onUserRewarded: "+maxAd.getPlacement()+": video completed, video seen completely: " + videoSeenCompletely );
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(maxAd.getAdUnitId()), "video_completed", maxAd.getCreativeId(), maxAd.getNetworkName());
    }

    /**
     * Expand and collapse events take no action.
     */
    static public void                   onAdExpanded(MaxAd ad){ }
    static public void                   onAdCollapsed(MaxAd ad){ }
}
