/*
 * Manages MoPub rewarded video ads for a set of named placements, keeping all state in static
 * fields. Callers register AdUnits with setActivity and initAdUnit, then call init. init installs
 * one listener for all rewarded video events, builds the id-to-placement index and tells the
 * Flutter side that setup is done. Per-placement loads go through loadAdForPlacement and
 * checkAndLoad, which raise a global and a per-placement in-progress counter that the load
 * callbacks lower again. showPlacement shows an ad; the start, complete and close callbacks then
 * decide on the reward, and closing starts a new round of loading.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PSMopubRewardedVideos {
    /**
     * Used only to post SDK load and show calls onto the UI thread; while it is null, checkAndLoad
     * and showPlacement end in their catch blocks.
     */
    private static Activity activity;
    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static boolean isInitDone = false;
    /**
     * Number of requests sent and not yet answered by a load callback, across all placements;
     * while it is above zero, load and getBids do nothing.
     */
    private static int loadInProgressCount = 0;
    /**
     * Set by the completed callback and read by the closed callback to decide on the reward;
     * cleared on each start.
     */
    public static boolean videoSeenCompletely = false;
    /**
     * PSUtil timestamp taken when playback starts; the closed callback subtracts it to get how
     * long the ad was open.
     */
    public static long videoStartedTime = 0;
    /**
     * True from the started callback to the closed callback; checkAndLoad refuses to load while it
     * is set.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Per-placement in-progress counters indexed by AdsGameSpecific.getIndexForPlacementName;
     * there are four slots, so indexes must stay within 0 to 3.
     */
    private static int[] loadInProgressArr = new int[4];

    /**
     * Maps an SDK ad unit id to a placement name; entries for replaced ids are kept, so an old id
     * still resolves to the placement's current AdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Keyed by placement name (AdUnit.getName()), holding the current AdUnit for each placement.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * When non-null, loads send these keywords together with mediationSettings; when null, the
     * plain load call is used.
     */
    private static String keywords = null;
    private static MediationSettings mediationSettings;
    
    public static void setActivity(Activity act){
        activity = act;
    }

    /**
     * Only fills adUnitsMap; the id index is built by init, so a unit added here after init has no
     * id entry, whereas updateAdUnit fills both maps.
     */
    public static void initAdUnit(AdUnit adUnit){
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Must run after setActivity and every initAdUnit call, since the id index is built once here
     * from adUnitsMap.
     */
    public static void init() {
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {

                // Lowered for every answer, stale or not, so it always matches the increment made
                // in checkAndLoad.
                loadInProgressCount--;

                // A replaced id still maps to its placement, whose slot its request took.
                if(!isAdUnitInUse(adUnitId)){
                    Log.d("WordTrek", "mopub log: video: load success - of invalid adUnit - "+adUnitId);
                    int placementIndex = AdsGameSpecific.getIndexForPlacementName(getAdUnitForAdUnitId(adUnitId));
                    if(placementIndex != -1) {
                        loadInProgressArr[placementIndex]--;
                    }
                    return;
                }

                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

                int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if(placementIndex != -1) {
                    loadInProgressArr[placementIndex]--;
                }

                // The SDK can report success while no video is ready; re-checking turns that case
                // into a "load_s_fail" event and a false load status.
                boolean isVideoLoaded = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
                String videoLoaded = "success";
                if(!isVideoLoaded){
                    videoLoaded = "load_s_fail";
                    Log.d("WordTrek", "mopub log: video: load success - resetting to default - "+adUnitId);
                }
                
                Log.d("WordTrek", "mopub log: video: load success - "+adUnitId+" is available "+isVideoLoaded);

                PSMopubAds.updatePlacementLoadStatus(isVideoLoaded, adUnit);

                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, videoLoaded);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {

                // Same bookkeeping as load success: the global count first, then the placement
                // slot, including for an id that is no longer in use.
                loadInProgressCount--;

                if(!isAdUnitInUse(adUnitId)){
                    Log.d("WordTrek", "mopub log: video: load failure - of invalid adUnit - "+adUnitId);
                    int placementIndex = AdsGameSpecific.getIndexForPlacementName(getAdUnitForAdUnitId(adUnitId));
                    if(placementIndex != -1) {
                        loadInProgressArr[placementIndex]--;
                    }
                    return;
                }

                Log.d("WordTrek", "mopub log: video: load failure - "+adUnitId+" - "+errorCode.toString());

                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

                int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if(placementIndex != -1) {
                    loadInProgressArr[placementIndex]--;
                }

                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail");
                
                PSMopubAds.updatePlacementLoadStatus(false, adUnit);

            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                // Each start clears the completion flag and records the time, so a completion from
                // an earlier ad cannot count toward this one.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;

                Log.d("WordTrek", "mopub log: video: started, video seen completely: "+videoSeenCompletely);
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
                
                PSMopubAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.d("WordTrek", "mopub log: video: playback error,"+adUnitId + errorCode.toString());
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail");
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                // Elapsed time in PSUtil timestamp units.
                long durationSinceStart = PSUtil.getCurrentTimestamp() - videoStartedTime;
                Log.d("WordTrek", "mopub log: video: video closed, "+durationSinceStart);
                // A completed video must have been open at least 5 units, and any video open more
                // than 15 is rewarded. E.g. completed after 7 gives a reward, completed after 3
                // does not, not completed after 16 gives a reward, and not completed after 12
                // calls rewardedVideoClosed.
                if((videoSeenCompletely && durationSinceStart >= 5) || durationSinceStart > 15) {
                    Log.d("WordTrek", "mopub log: video: video seen completely, so granting reward");
                    videoSeenCompletely = false;
                    // Resetting both values means a further close before the next start measures
                    // near zero with the flag cleared, so it grants no second reward.
                    videoStartedTime = PSUtil.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                }else{
                    AdsGameSpecific.rewardedVideoClosed();
                }

                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

                // Number of registered units with no ready video, passed on as the count still to
                // load.
                int count = checkVideosToLoadCount();

                PSMopubAds.updatePlacementStatus(true,count,adUnit);

                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");

                // Cleared before getBids, because checkAndLoad refuses to load while it is set.
                isPlacementPlaying = false;

                getBids(adUnit.getPsAdType());
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                // Only sets the flag; the reward decision waits for the closed callback.
                videoSeenCompletely = true;
                Log.d("WordTrek", "mopub log: updateAdUnitAfterImpression: video completed, video seen completely: "+videoSeenCompletely);
                Iterator<String> itr = adUnitIds.iterator();
                while (itr.hasNext()) {
                    AdUnit adUnit = getAdUnitForAdUnitId(itr.next());
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "video_completed");
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.d("WordTrek", "mopub log: video: clicked");
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

                PSMopubAds.updateForAdClick(adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);

        // map ad unit id to placement
        Iterator<Map.Entry<String, AdUnit>> hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        // From here on, updateAdUnit and loadAdForPlacement do their work.
        isInitDone = true;
        JSONObject msgInfo = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        // Fields are put in order, so if parsing the adExpiry variant throws, the earlier fields
        // stay and the message is still sent without adExpiryVariant.
        try {
            msgInfo.put("mType", PSMopubAds.MOPUB_AD_TYPE_REWARDED);
            msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
            msgInfo.put("variant", 0);
            msgInfo.put("adExpiryVariant",  Integer.parseInt(Experiment.getChosenVariant("adExpiry")));
        }catch (Exception e){}
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);

    }

    /**
     * Linear scan against the current ids in adUnitsMap; a replaced id returns false even though
     * adUnitToPlacement still maps it.
     */
    public static boolean isAdUnitInUse(String adUnitId){
        Iterator<Map.Entry<String, AdUnit>> hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            if(adUnitId.equals(adUnit.getAdUnitId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Two lookups: id to placement name, then name to AdUnit. An unknown id gives a null name, and
     * the second lookup then yields null unless an entry was stored under a null name.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try{
            String placement = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placement);
            return adUnit;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once a request is posted to the UI thread, not when it succeeds; the outcome
     * arrives through the listener callbacks.
     */
    public static boolean checkAndLoad(final AdUnit adUnit){
        try {
            // Skips while any ad is playing, or when this unit already holds a ready video, unless
            // adLoadForced marks the placement for reloading anyway.
            if(getIsPlacementPlaying() || (MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId()) && !AdsGameSpecific.adLoadForced.get(adUnit.getName()))){
                Log.d("WordTrek", "mopub log: video: rewarded video not loading - playing or present:"+adUnit.getAdUnitId()+" - "+getIsPlacementPlaying());
                return false;
            }

            // Counters are raised before the request is posted, so calls made before the UI thread
            // runs it already see a load in progress.
            loadInProgressCount++;
            int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
            if(placementIndex != -1) {
                loadInProgressArr[placementIndex]++;
            }

            PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, ""+loadInProgressCount);

            activity.runOnUiThread(() -> {         
                if(keywords != null){
                    MoPubRewardedVideos.loadRewardedVideo(adUnit.getAdUnitId(), new MoPubRewardedVideoManager.RequestParameters(keywords), mediationSettings);
                }else {
                    MoPubRewardedVideos.loadRewardedVideo(adUnit.getAdUnitId());
                }

                Log.d("WordTrek", "mopub log: video: loading rewarded video for "+adUnit.getAdUnitId());
                
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
            });

            return true;

        }catch (Exception e){
            Log.d("WordTrek", "mopub log: video: exception when loading video "+adUnit.getAdUnitId());
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hands off to AdsGameSpecific.checkRewardedPlacementsToLoadAd only when no request is
     * outstanding anywhere; psAdType is not used here.
     */
    public static void load(int psAdType){
        
        if(loadInProgressCount >  0){
            Log.d("WordTrek", "mopub log: video: in load fn - load already in progress:"+loadInProgressCount);
            return;
        }

        Log.d("WordTrek", "mopub log: call checkRewardedPlacementsToLoadAd from load");
        AdsGameSpecific.checkRewardedPlacementsToLoadAd();
    }

    /**
     * Example: three registered units with one ready video give 2.
     */
    public static int checkVideosToLoadCount(){
        int count = 0;

        Iterator<Map.Entry<String, AdUnit>> hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            if(!MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId())){
                count ++;
            }
        }
        Log.d("WordTrek", "mopub log: video: checkVideosToLoadCount: "+count);
        return count;
    }

    /**
     * An unknown placement name gives a null adUnit; the resulting exception is logged and
     * reported with a null unit, and the method returns false.
     */
    public static boolean isPlacementAvailable(String placementType) {
        AdUnit adUnit =  adUnitsMap.get(placementType);
        try {
            return MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId());
        }catch (Exception e){
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            Log.d("WordTrek", "mopub log: video: is video available exception "+e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Screen and puzzle info are stored on PSMopubAds before the availability check, so they are
     * set even when nothing is shown. A true result means only that the show was posted; an
     * exception thrown on the UI thread is just logged.
     */
    public static boolean showPlacement(String placementType, final String screen, final String puzzleInfo) {
        
        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = puzzleInfo;

        final AdUnit adUnit =  adUnitsMap.get(placementType);
        try {
            if(isPlacementAvailable(placementType)) {
                Log.d("WordTrek", "mopub log: video: showing rewarded video for "+placementType);

                activity.runOnUiThread(() -> {
                    try {
                        MoPubRewardedVideos.showRewardedVideo(adUnit.getAdUnitId());
                    } catch (Exception e) {
                        Log.d("WordTrek", "mopub log: exception when showing video, "+e.getMessage());
                        e.printStackTrace();
                    }
                });
                return true;
            }else {
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_error");
            }
        }catch (Exception e){
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            Log.d("WordTrek", "mopub log: video: exception when showing rewarded video -> "+e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Ignored before init, which builds the id index itself. Afterwards it adds the new id and
     * replaces the placement's unit, while the old id stays mapped so its pending callbacks still
     * find the slot.
     */
    public static void updateAdUnit(AdUnit adUnit){
        if(!isInitDone){
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName()); 
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes affect every lookup here.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns false while any request is outstanding; true means the call was handed to load.
     */
    public static boolean getBids(int psAdType) {
        if(loadInProgressCount >  0){
            Log.i("WordTrek", "mopub log: video: load already in progress:"+loadInProgressCount);
            return false;
        }
        load(psAdType);
        return true;
    }

    /**
     * A request goes out only when the placement has a slot, init is done and that slot has no
     * pending request. Only the per-placement counter is checked, so different placements can load
     * at the same time.
     */
    public static void loadAdForPlacement(AdUnit adUnit){
        int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("WordTrek", "mopub log: video load call java side:"+placementIndex+" - "+adUnit.getName()+" - "+adUnit.getAdUnitId());
        if(placementIndex == -1){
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

    public static void setKeywords(String k) {
        keywords = k;
    }
    
    public static void setMediationSettings(MediationSettings m) {
        mediationSettings = m;
    }

}
