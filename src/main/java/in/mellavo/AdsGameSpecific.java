/*
 * Registers rewarded, interstitial and banner ad units with whichever mediation PSAds reports,
 * chooses that mediation from an experiment, and passes ad events to the JavaScript layer through
 * Util.sendJSCallBack. setAdMediationType writes the public mediationType. initAdUnitMaps branches
 * on PSAds.isIronsourceMediation or isMaxMediation, caches the Game in the game field, and fills
 * VIDEO_MAP and adLoadForced. The Amazon getters read that cached game, so they rely on
 * initAdUnitMaps or getGamePrivacyPolicyStatus having set it first. currentBannerPos and
 * isRewardedVideoAdRunning hold banner and rewarded-video state that callers set and read through
 * the static accessors.
 */
package in.mellavo;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.FrameLayout;

import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.ironSource.PSIronSourceInterstitials;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;
import in.mellavo.common.max.PSMaxBanners;
import in.mellavo.common.max.PSMaxInterstitials;
import in.mellavo.common.max.PSMaxRewardedVideos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdsGameSpecific {

    public final static String BANNER="BANNER";
    public final static String BANNER_FLUTTER="BANNER_FLUTTER";
    private final static String INTERSTITIAL="INTERSTITIAL";
    private final static String RV_BACKFILL="RV_BACKFILL";
    public final static String VIDEO_1="VIDEO_1";
    public final static String VIDEO_2="VIDEO_2";
    public final static String VIDEO_3="VIDEO_3";
    public final static String POSITION_BOTTOM="BOTTOM";
    /**
     * Fixed answer for getIsBannerAtTop, kept apart from currentBannerPos, which
     * setNewBannerPosition changes at run time.
     */
    private final static boolean BANNER_IS_AT_TOP = false;
    public final static String POSITION_TOP="TOP";
    /**
     * Set by initAdUnitMaps and again by each getGamePrivacyPolicyStatus call, and stays null
     * while Game.get has only thrown.
     */
    private static Game game = null;
    /**
     * Maps a rewarded unit name to its index, VIDEO_1 to 0, VIDEO_2 to 1 and VIDEO_3 to 2, once
     * initRewardedVideoMap has run.
     */
    private static HashMap<String, Integer> VIDEO_MAP = new HashMap<String, Integer>();

    /**
     * Runtime key whose raw int must equal 1 for the second MAX rewarded unit, VIDEO_2, to be
     * registered.
     */
    public final static String RUNTIME_MAX_RV2 = "psciMaxRv2";
    public final static String EXP_RENDER_RATE_INTERSTITIAL = "psciRenderRateInterstitials";

    /**
     * Experiment whose chosen variant "var1" switches mediationType to MAX; any other variant
     * keeps ironSource.
     */
    public final static String EXP_MEDIATION = "psciMediationIsMax";

    public static String mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;

    private static String INSTALL_TIMESTAMP_SEND_CALLBACK = "utilObj.disableGoogleInstallTimestampTracking";

    /**
     * One forced-load flag per unit name, all reset to false by initAdLoadedForced.
     */
    public static HashMap<String, Boolean> adLoadForced = new HashMap<String, Boolean>();

    public static String previousBannerPos = POSITION_TOP;
    public static String currentBannerPos = POSITION_BOTTOM;

    /**
     * With neither mediation branch matching, no unit is registered, yet the game cache and both
     * maps are still filled. Between tablet and phone only the sixth AdUnit argument differs.
     * Under MAX the backfill unit goes through the interstitial loader, and VIDEO_2 is added only
     * when the runtime flag is 1.
     */
    public static void initAdUnitMaps(){
        if(PSAds.isIronsourceMediation()) {
            if(Util.isTablet()){
                PSIronSourceRewardedVideos.initAdUnit(new AdUnit(0, "VIDEO_1", 3, "WT1RVcontZ_", "w2e", "ironsource_1_tablet", 3));
                PSIronSourceInterstitials.initAdUnit(new AdUnit(1, "INTERSTITIAL", 1, "WT1ITcontZ_", "interstitial", "ironsource_vi_tablet", 1));
                PSIronSourceBanners.initAdUnit(new AdUnit(2, "BANNER", 2, "WT1BNcontZ_", "banner", "ironsource", 2));
            } else{
                PSIronSourceRewardedVideos.initAdUnit(new AdUnit(0, "VIDEO_1", 3, "WT1RVcontZ_", "w2e", "ironsource_1_phone", 3));
                PSIronSourceInterstitials.initAdUnit(new AdUnit(1, "INTERSTITIAL", 1, "WT1ITcontZ_", "interstitial", "ironsource_vi_phone", 1));
                PSIronSourceBanners.initAdUnit(new AdUnit(2, "BANNER", 2, "WT1BNcontZ_", "banner", "ironsource_phone", 2));
            }
        } else if(PSAds.isMaxMediation()){
            PSMaxRewardedVideos.initAdUnit(new AdUnit(0, VIDEO_1, 3, "YOUR_MAX_RV1_AD_UNIT_ID", "w2e", "max_1", 3));
            PSMaxInterstitials.initAdUnit(new AdUnit(1, INTERSTITIAL, 1, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", "interstitial", "max_vi", 1));
            // RV_BACKFILL is registered as an interstitial but with the same "w2e" string and
            // trailing 3 as the rewarded units.
            PSMaxInterstitials.initAdUnit(new AdUnit(2, RV_BACKFILL, 1, "YOUR_MAX_RV_BACKFILL_AD_UNIT_ID", "w2e", "max_rv_backfill", 3));
            PSMaxBanners.initAdUnit(new AdUnit(3, BANNER, 2, "YOUR_MAX_BANNER_AD_UNIT_ID", "banner", "max_banner", 2));

            Log.d("WordTrek", "max log: VIDEO_2 runtime: "+ RUNTIME_MAX_RV2 + " " + PSRuntime.getRawRuntimeInt(RUNTIME_MAX_RV2));
            // Any other value leaves VIDEO_2 unregistered, while its adLoadForced entry and
            // VIDEO_MAP index still exist.
            if(PSRuntime.getRawRuntimeInt(RUNTIME_MAX_RV2) == 1) {
                PSMaxRewardedVideos.initAdUnit(new AdUnit(4, VIDEO_2, 3, "YOUR_MAX_RV2_AD_UNIT_ID", "w2e", "max_2", 3));
            }
        }
        // A failing Game.get is only logged; game keeps its previous value, and the maps below are
        // filled regardless.
        try {
            game = Game.get();
        } catch (Exception e) {
            Log.i("WordTrek","Exception when getting game");
        }
        initRewardedVideoMap();
        initAdLoadedForced();
    }

    /**
     * Starts from the ironSource default on every call, so a missing experiment or any exception,
     * such as a null variant reaching equals, leaves ironSource. Only "var1" yields MAX. The
     * revenue-tracking switch is then set to false whichever branch was taken.
     */
    public static void setAdMediationType(){
        mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
        try {
            Experiment.get();
            if(Experiment.doesExpExist(EXP_MEDIATION)){
                if (Experiment.getChosenVariant(EXP_MEDIATION).equals("var1")) {
                    mediationType = PSAds.AD_MEDIATION_MAX;
                } else {
                    mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
                }
            }
        } catch (Exception e){
            Log.d("WordTrek", "Mediation log: setting mediation exception " + e.getMessage());
            mediationType = PSAds.AD_MEDIATION_IRON_SOURCE;
        }

        Log.d("WordTrek", "Mediation log: setting mediation type to " + mediationType);

        PSAds.setShouldAdjustTrackRevenue(false);

    }

    public static boolean getIsBannerAtTop(){
        return BANNER_IS_AT_TOP;
    }

    public static void grantVideoReward() {
        Util.sendJSCallBack("adsObj.grantVideoReward", "");
    }

    public static void rewardedVideoClosed(){
        Util.sendJSCallBack("adsObj.rewardedVideoClosed", "");
    }

    /**
     * Sends JSON such as {"success":true,"adUnitName":"VIDEO_1"}. For a null adUnit, getName
     * throws inside the try, the exception is swallowed, and {"success":true} alone is sent.
     */
    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit){

        JSONObject jObj = new JSONObject();
        try{
            jObj.put("success", success);
            jObj.put("adUnitName", adUnit.getName());
        } catch(Exception e){}

        Util.sendJSCallBack("adsObj.updatePlacementLoadStatus", jObj.toString());
    }

    public static void afterImpression(AdUnit adUnit){
        return;
    }

    public static void afterView(AdUnit adUnit){
        return;
    }

    public static void mopubDartConfigLoaded(){

        // Ticks once per second for ten seconds. Each tick retries the callback until
        // sendJSCallBack returns true; after that, taskDone makes later ticks return at once.
        // onFinish does nothing, so if every tick fails the signal is simply not delivered.
        new CountDownTimer(10000, 1000) {

            boolean taskDone = false;
            public void onTick(long millisUntilFinished) {
                if(taskDone)
                    return;

                taskDone = Util.sendJSCallBack("psMopubAdsObj.dartConfigLoaded", "");
            }

            public void onFinish() {
            }
        }.start();
    }

    public static void disableGoogleInstallTimestampTracking(){
        Util.sendJSCallBack(INSTALL_TIMESTAMP_SEND_CALLBACK, "");
    }

    public static boolean isAmazonAdsEnabled(){
        return game.getIsAmazonBannersEnabled() || game.getIsAmazonInterstitialEnabled();
    }

    public static String getBidMachineRounding(){
        return null;
    }

    public static FrameLayout getFrameLayout(){
        return GameSpecific.getActivity().getmFrameLayout();
    }


    /**
     * psAdType 0 acts as a wildcard that checks every registered rewarded unit; any other value
     * passes only units whose getPsAdType matches to checkAndLoad.
     */
    public static void checkRewardedPlacementsToLoadAd(int psAdType) {
        if(PSAds.isIronsourceMediation()) {
            HashMap<String, AdUnit> adUnitsMap = PSIronSourceRewardedVideos.getAdUnitsMap();
            Iterator hmIterator = adUnitsMap.entrySet().iterator();

            while (hmIterator.hasNext()) {
                Map.Entry<String, AdUnit> mapElement = (Map.Entry) hmIterator.next();
                AdUnit adUnit = mapElement.getValue();

                if (!(psAdType == 0 || adUnit.getPsAdType() == psAdType))
                    continue;

                PSIronSourceRewardedVideos.checkAndLoad(adUnit);
            }
        } else if(PSAds.isMaxMediation()){
            HashMap<String, AdUnit> adUnitsMap = PSMaxRewardedVideos.getAdUnitsMap();
            Iterator hmIterator = adUnitsMap.entrySet().iterator();

            while (hmIterator.hasNext()) {
                Map.Entry<String, AdUnit> mapElement = (Map.Entry) hmIterator.next();
                AdUnit adUnit = mapElement.getValue();

                if (!(psAdType == 0 || adUnit.getPsAdType() == psAdType))
                    continue;

                PSMaxRewardedVideos.checkAndLoad(adUnit);
            }
        }
    }

    /**
     * Returns the VIDEO_MAP index for the unit's name, or -1 for a null unit or an unmapped name.
     * For example, VIDEO_2 gives 1 and INTERSTITIAL gives -1. Before initRewardedVideoMap runs,
     * every name yields -1.
     */
    public static int getIndexForPlacementName(AdUnit adUnit){

        Log.d("WordTrek", "mopub log: getIndexForPlacementName: " + adUnit);

        if(adUnit == null)
            return -1;

        String adName = adUnit.getName();
        if(VIDEO_MAP.containsKey(adName)){
            Log.i("WordTrek", "mopub log: getIndexForPlacementName: - 1 - " + adName + " - " + String.valueOf(VIDEO_MAP.get(adName)));
            return VIDEO_MAP.get(adName);
        }

        return -1;
    }

    /**
     * Reloads game on each call, which also refreshes the cache the Amazon getters read; any
     * exception gives false.
     */
    public static boolean getGamePrivacyPolicyStatus(){
        try {
            game = Game.get();
            return game.getPrivacyPolicyStatus();
        } catch (Exception e) {
            return false;
        }
    }

    public static void initRewardedVideoMap(){
        VIDEO_MAP.put(VIDEO_1, 0);
        VIDEO_MAP.put(VIDEO_2, 1);
        VIDEO_MAP.put(VIDEO_3, 2);
    }

    /**
     * Falls back to "0" when User.get or getIsPayer throws.
     */
    public static String getIsPayer(){
        String isPayer = "0";
        try{
            isPayer = User.get().getIsPayer();
        } catch(Exception e){}

        return isPayer;
    }

    public static void interstitialAdDismiss(){
        return;
    }

    /**
     * Called at the end of initAdUnitMaps, so repeating the init clears every flag back to false.
     */
    public static void initAdLoadedForced(){
        adLoadForced.put(VIDEO_1, false);
        adLoadForced.put(VIDEO_2, false);
        adLoadForced.put(INTERSTITIAL, false);
        adLoadForced.put(RV_BACKFILL, false);
        adLoadForced.put(BANNER, false);
    }

    public static boolean isAPSBannerEnabled(){
        return game.getIsAmazonBannersEnabled();
    }

    public static boolean isAPSInterstitialEnabled(){
        return game.getIsAmazonInterstitialEnabled();
    }

    public static int getAdExpiryVariant(){
        return 1;
    }

    public static void cleanGarbageBeforeAdLoad(){
        Runtime.getRuntime().gc();
    }

    /**
     * true selects bottom and false selects top; shouldDisplayBannerAtBottom reads the result.
     */
    public static void setNewBannerPosition(boolean val){
        if(val){
            currentBannerPos = POSITION_BOTTOM;
        } else{
            currentBannerPos = POSITION_TOP;
        }
    }

    public static boolean shouldDisplayBannerAtBottom(){
        if(currentBannerPos.equals(POSITION_BOTTOM)){
            return true;
        }

        return false;
    }

    public static Boolean shouldChangeBannerPosition(){
        return false;
    }

    /**
     * Set true by onRewardedAdStarted; only setIsRewardedVideoAdRunning clears it.
     */
    private static boolean isRewardedVideoAdRunning = false;

    public static void onRewardedAdStarted(){
        setIsRewardedVideoAdRunning(true);
        Util.setRewardedVideoNotif();
    }

    public static void setIsRewardedVideoAdRunning(boolean adRunning){
        isRewardedVideoAdRunning = adRunning;
    }

    public static boolean getIsRewardedVideoAdRunning(){
        return isRewardedVideoAdRunning;
    }

    /**
     * Bundles the four identifiers as JSON for the JS revenue calculation. If a put fails, the
     * exception is logged and a debug counter records the raw inputs, but the callback still fires
     * with the fields added so far. A "fired_end" debug counter follows on every call.
     */
    public static void calculateAndStoreAdRevenueOnClient(String adGroupId, String adGroupName, String adUnitId, String networkName){
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("adGroupId", adGroupId);
            jObj.put("adGroupName", adGroupName);
            jObj.put("adUnitId", adUnitId);
            jObj.put("networkName", networkName);
        } catch (Exception e){
            Analytics.logException(e);
            Track.trackCounterNative("debug","ad_rev","jobj_expc",adGroupId,adGroupName,adUnitId,networkName,"1","");
        }

        Util.sendJSCallBack("adjustRevenueObj.calculateAndUpdateAdRevenueFromImpression", jObj.toString());
        Track.trackCounterNative("debug","ad_rev","fired_end","","","","","1","");
    }
}
