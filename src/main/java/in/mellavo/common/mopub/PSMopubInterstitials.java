/*
 * Keeps one MoPub interstitial per registered ad unit and runs its load, show and callback cycle,
 * reporting status to PSMopubAds and to the Flutter side. Units are registered with initAdUnit,
 * then init builds their interstitials on the stored activity and tells Flutter it is done, so
 * setActivity must come first. Loads start through getBids, load, loadAdForPlacement or
 * checkAndLoad, which count requests per ad type. onLoaded and onFailed find the unit from the
 * interstitial object and lower those counts again. onShown and onDismissed toggle a playing flag
 * that blocks new loads while an ad is on screen.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PSMopubInterstitials {

    private static Activity activity;

    private static boolean isInitDone = false;
    /**
     * Loads in flight per ad type, indexed by AdUnit.getPsAdType(). It is raised in checkAndLoad
     * and lowered in onLoaded and onFailed, so a nonzero slot blocks further loads of that type.
     * Only types 0 to 3 fit.
     */
    private static int[] loadInProgressCount = new int[4];

    /**
     * True from onShown until onDismissed; while set, checkAndLoad starts no load.
     */
    private static boolean isPlacementPlaying = false;

    /**
     * Keyed by ad unit id.
     */
    private static HashMap<String, MoPubInterstitial> mopubInterstitials = new HashMap<String, MoPubInterstitial>();
    /**
     * Keyed by placement name; true means the interstitial must be rebuilt before its next load.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<String, Boolean>();
    /**
     * Ad unit id to placement name, the reverse route the callbacks use to find their unit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Placement name to AdUnit; the set of units that init and load walk.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    /**
     * Applied to the interstitial just before each load, when not null.
     */
    private static String keywords = null ;
    private static Map<String,Object> localExtras = null ;



    public static void setActivity(Activity act) { activity = act; }

    /**
     * Only records the unit by name; its interstitial is built by init, and after init
     * updateAdUnit is the method that builds one.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Builds every registered interstitial and fills the id-to-name map before marking init done,
     * so updateAdUnit and loadAdForPlacement act only after this.
     */
    public static void init() {
        for (Map.Entry<String, AdUnit> mapElement : adUnitsMap.entrySet()) {
            AdUnit adUnit = mapElement.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        JSONObject msgInfo = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        // The puts run in order, so if a variant is not numeric the parse throws, the remaining
        // fields are skipped and the message still goes out without them.
        try {
            msgInfo.put("mType", PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL);
            msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
            msgInfo.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
            msgInfo.put("adExpiryVariant", Integer.parseInt(Experiment.getChosenVariant("adExpiry")));
        } catch (Exception ex) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Makes a new interstitial on the stored activity, attaches the game's listener and clears the
     * rebuild flag for the unit's name.
     */
    private static void initAdUnitHelper(AdUnit adUnit) {
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnit.getAdUnitId());
        AdsGameSpecific.setInterstitialAdListener(interstitial);
        // An interstitial already held for this id is released before it is replaced.
        MoPubInterstitial oldInterstitial = mopubInterstitials.put(adUnit.getAdUnitId(), interstitial);
        if(oldInterstitial != null) {
            oldInterstitial.destroy();
        }
        updateInterstitials.put(adUnit.getName(), false);
    }

    /**
     * Starts a load only when no ad is playing and the interstitial is not ready or the unit's
     * load is forced. The count is raised at once on the calling thread and true is returned,
     * while the load itself runs later on the UI thread. That is where a flagged unit is rebuilt,
     * so the object loaded is fetched again after the rebuild rather than reused from the check.
     */
    public static boolean checkAndLoad(AdUnit adUnit) {
        Log.d("WordTrek", "mopub log: interstitial: is loading " + adUnit.getAdUnitId());
        MoPubInterstitial interstitial = mopubInterstitials.get(adUnit.getAdUnitId());
        if(!getIsPlacementPlaying() && (!interstitial.isReady() || AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
            loadInProgressCount[adUnit.getPsAdType()]++;
            PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount[adUnit.getPsAdType()] + "");
            activity.runOnUiThread(() -> {
                String placementName = adUnit.getName();
                if (updateInterstitials.containsKey(placementName) && updateInterstitials.get(placementName)) {
                    initAdUnitHelper(adUnit);
                }
                MoPubInterstitial m = mopubInterstitials.get(adUnit.getAdUnitId());
                if(PSMopubInterstitials.keywords != null){
                    m.setKeywords(PSMopubInterstitials.keywords);
                }
                if(PSMopubInterstitials.localExtras != null){
                    m.setLocalExtras(PSMopubInterstitials.localExtras);
                }
                m.load();
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
            });
            return true;
        }else{
            Log.d("WordTrek", "mopub log: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying());
            return false;
        }
    }

    /**
     * Guards only on the slot for the given type; for type 0 that is slot 0, which is why getBids
     * checks the total across all types before calling here with 0.
     */
    public static void load(int psAdType)
    {
        if(loadInProgressCount[psAdType]>0)
        {
            Log.i("WordTrek", "mopub log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }
        for (Map.Entry<String, AdUnit> mapElement : adUnitsMap.entrySet()) {
            AdUnit adUnit = mapElement.getValue();
            // psAdType 0 loads every ad unit
            if(psAdType != 0 && adUnit.getPsAdType() != psAdType) continue;
            checkAndLoad(adUnit);
        }
    }

    /**
     * Two lookups, id to name and then name to unit; an unknown id yields null at either step.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try{
            String placementName = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placementName);
            return adUnit;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear scan for the entry holding this exact object. An interstitial that was replaced and
     * destroyed is no longer in the map, so callbacks from it get null.
     */
    private static AdUnit getAdUnitForInterstitial(MoPubInterstitial interstitial) {
        try{
            for (Map.Entry<String, MoPubInterstitial> mapElement : mopubInterstitials.entrySet()) {
                MoPubInterstitial interstitialObj = mapElement.getValue();
                if(interstitialObj.equals(interstitial))
                {
                    return getAdUnitForAdUnitId(mapElement.getKey());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An unknown name leaves adUnit null, the call on it throws, and the catch returns null.
     */
    private static MoPubInterstitial getObjectForPlacementName(String placementName) {
        try{
            AdUnit adUnit = adUnitsMap.get(placementName);
            MoPubInterstitial interstitial = mopubInterstitials.get(adUnit.getAdUnitId());
            return interstitial;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isPlacementAvailable(String placementName) {
        MoPubInterstitial interstitial = getObjectForPlacementName(placementName);
        if (interstitial != null) {
            return interstitial.isReady();
        }
        return false;
    }

    /**
     * Screen and puzzle info are stored on PSMopubAds even when nothing is shown. The show is
     * posted to the UI thread and looks the interstitial up again there.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        PSMopubAds.screen  =  screen;
        PSMopubAds.puzzleInfo = puzzleInfo;
        if(isPlacementAvailable(placementName)){
            Log.d("WordTrek", "mopub log: interstitial is ready and is shown");
            activity.runOnUiThread(() -> getObjectForPlacementName(placementName).show());
            return true;
        }else{
            Log.d("WordTrek", "mopub log: interstitial is not ready and not shown");
            return false;
        }
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Ignored before init. Afterwards a new id gets a fresh interstitial, while an id that
        // already has one is flagged for checkAndLoad to rebuild at its next load, so a load still
        // in flight keeps its object and reports back. Both lookup maps then point at the new unit.
        if(!isInitDone) return;
        if(mopubInterstitials.containsKey(adUnit.getAdUnitId())) {
            updateInterstitials.put(adUnit.getName(), true);
        } else {
            initAdUnitHelper(adUnit);
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    private static int getTotalLoadInProgress() {
        int totalLoading = 0;
        for(int i=0; i< loadInProgressCount.length; i++){
            totalLoading += loadInProgressCount[i];
        }
        return totalLoading;
    }

    /**
     * Type 0 means all types, so it is refused while any type is loading; other types are refused
     * only while their own slot is nonzero. Example: counts {0,1,0,0} refuse getBids(0) and
     * getBids(1) but let getBids(2) go on to load(2).
     */
    public static boolean getBids(int psAdType) {
        int loadingCount = getTotalLoadInProgress();
        if (psAdType == 0 && loadingCount>0) {
            Log.i("WordTrek", "mopub log: interstitial: load already in progress:" + loadingCount);
            return false;
        }
        else if(loadInProgressCount[psAdType]>0) {
            Log.i("WordTrek", "mopub log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType]);
            return false;
        }
        load(psAdType);
        return true;
    }

    /**
     * An interstitial with no known unit leaves the counts untouched and only logs a debug
     * counter. Otherwise the slot is lowered, and the outcome is reported as success only if the
     * interstitial is ready at this point, else as load_s_fail.
     */
    public static void onLoaded(MoPubInterstitial interstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(interstitial);
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordTrek", "mopub log: interstitial is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId());
        String loaded = "load_s_fail";
        Boolean isInterstitialReady= interstitial.isReady();
        if (isInterstitialReady) loaded = "success";
        PSMopubAds.updatePlacementLoadStatus(isInterstitialReady, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, loaded);
    }

    /**
     * Same path as onLoaded, but the status is always a failed load.
     */
    public static void onFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdUnit adUnit = getAdUnitForInterstitial(interstitial);
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordTrek", "mopub log: interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + errorCode);
        PSMopubAds.updatePlacementLoadStatus(false, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail");
    }

    public static void onShown(MoPubInterstitial interstitial) {
        // Set before anything else, so checkAndLoad stays blocked for the whole display.
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial(interstitial);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
        PSMopubAds.updateForAdView(adUnit);
    }

    public static void onClicked(MoPubInterstitial interstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(interstitial);
        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
    }

    public static void onDismissed(MoPubInterstitial interstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(interstitial);
        // The status update and the flag reset run before the null check, so they happen even for
        // an interstitial with no known unit; that case grants the reward and stops.
        PSMopubAds.updatePlacementStatus(true, 1, adUnit);
        isPlacementPlaying = false;
        if (adUnit == null){
            AdsGameSpecific.grantVideoReward();
            return;
        }
        // Rewarded units grant the reward, interstitial units notify the game, and other types get
        // neither before the close is tracked.
        if (adUnit.getPsAdType() == PSMopubAds.PS_AD_TYPE_REWARDED) {
            AdsGameSpecific.grantVideoReward();
        } else if (adUnit.getPsAdType() == PSMopubAds.PS_AD_TYPE_INTERSTITIAL) {
            AdsGameSpecific.interstitialAdDismiss();
        }
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");
        // Only variant 0 starts a new load right after dismissal. A non-numeric variant, which init
        // leaves out of its message, counts as the default 0.
        int variant = 0;
        try {
            variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
        } catch (NumberFormatException e) {
        }
        if(variant == 0){
            getBids(adUnit.getPsAdType());
        }
    }

    /**
     * Accepts only types 1 to 3, so the all-types value 0 and out-of-range indexes never reach the
     * count array. It then waits for init and for no load of that type in flight.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        int placementIndex = adUnit.getPsAdType();
        if (placementIndex <= 0 || placementIndex >= loadInProgressCount.length) return;
        if (!isInitDone) return;
        if (loadInProgressCount[placementIndex] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * checkAndLoad reads these fields when its UI-thread task runs, so a change made before that
     * task runs also reaches a load already queued.
     */
    public static void setKeywords(String k){
        keywords = k;
    }
    public static void setLocalExtras(Map<String,Object> e){
        localExtras = e;
    }

    //send message to flutter to reset its retry count
    public static void resetRetryCount() {
        // Uses the same base params and mType as the init message, differing only in the call
        // name.
        JSONObject msgInfo = PSMopubAds.getBaseParamsForDartCall("resetRetryCount", null);
        try {
            msgInfo.put("mType", PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL);
        } catch (Exception ex) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }


}
