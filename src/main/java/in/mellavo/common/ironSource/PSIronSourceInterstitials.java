/*
 * Drives one IronSource interstitial for the named ad units registered here. Units are registered
 * first, then init maps their ids and attaches a listener, and getBids, load and checkAndLoad ask
 * the SDK for an ad on the activity's UI thread. The listener's callbacks lead into onLoaded,
 * onFailed, onShown, onClicked and onDismissed, which report through PSIronSourceAds using the
 * fixed AdUnit from getAdUnitForInterstitial rather than the unit that asked. All state is static
 * and shared: per-type in-flight counters gate new loads, isPlacementPlaying blocks loads while an
 * ad is open, and retryAttempt sets the backoff after failures. setActivity must run before any
 * load, show or failure retry, since those post to the activity.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Loads and shows IronSource interstitial ads.
 */
public class PSIronSourceInterstitials {

    /**
     * Sent to Flutter as mType, and also used as the psAdType for retries after show and load
     * failures, so those retries check counter slot 1.
     */
    public static final int IRONSOURCE_AD_TYPE_INTERSTITIAL = 1;

    private static Activity activity;
    /**
     * Built by initializeInterstitialListener and handed to the SDK in init; null until then.
     */
    private static InterstitialListener interstitialListener;
    // Has ironsource init been completed
    private static boolean isInitDone = false;

    /**
     * Indexed by AdUnit psAdType, so valid types are 0 to 3. checkAndLoad raises one slot, and
     * onLoaded and onFailed zero every slot. getBids with type 0 refuses while any slot is
     * non-zero.
     */
    private static int loadInProgressCount[] = new int[4]; // loads in progress per psAdType; 0 is all

    // Is some interstitial ad playing
    private static boolean isPlacementPlaying = false;
    /**
     * adRequestTime is stamped when loadInterstitial is called. Load latency is reported as
     * adLoadtime minus adRequestTime, and view and show-fail delays are measured from adLoadtime.
     */
    private static long adRequestTime = 0;
    private static long adLoadtime = 0;
    // number of times the load has been retried.
    private static int retryAttempt = 0;

    /**
     * Per unit name, a flag that checkAndLoad resets to false through initAdUnitHelper whenever it
     * finds it true.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    /**
     * Maps the SDK ad unit id to the unit name, which is the key of adUnitsMap;
     * getAdUnitForAdUnitId resolves through both maps.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;

    /**
     * Sets the activity to show ads on
     */
    public static void setActivity(Activity act) {
        activity = act;
    }

    /**
     * Registers an ad unit by its name
     *
     * @param adUnit - the ad unit to register
     */
    public static void initAdUnit(AdUnit adUnit) {
        // Only adUnitsMap is filled here; the id mapping and the flag reset are added by init, so
        // a unit registered after init has no id mapping unless it is also passed to updateAdUnit.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Walks every registered unit to reset its flag and map its id, then marks init done so that
     * updateAdUnit and loadAdForPlacement start acting.
     */
    public static void init() {
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = (Map.Entry<String, AdUnit>) hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        JSONObject msgInfo = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        try {
            msgInfo.put("mType", IRONSOURCE_AD_TYPE_INTERSTITIAL);
            msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
            // If the variant is not numeric, parseInt throws and the catch swallows it, so
            // adExpiryVariant is also left out while mType and isPayer stay in the message.
            msgInfo.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
            msgInfo.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {
        }

        // The listener is attached before Flutter hears initComplete, so a load started in
        // reaction to that message already has callbacks to report to.
        initializeInterstitialListener();
        // Passing the listener to the Interstitials API
        IronSource.setInterstitialListener(interstitialListener);
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Each callback only logs and forwards to the static handlers below; calling this again only
     * replaces the field, and init is what hands the listener to the SDK.
     */
    public static void initializeInterstitialListener() {

        interstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                /* Invoked when the parameters for the interstitial had loaded successfully
                    and the ad is now ready for show
                 */
                Log.d("WordTrek", "IronSource: GOT the interstitial ready" +
                        " going to call show interstitial");
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad ready");
                onLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad load failed");
                onFailed(ironSourceError);
                Log.d("WordTrek", "IronSource: Failed to get the interstitial ready");
            }

            @Override
            public void onInterstitialAdOpened() {
                /* Invoked when the interstitial ad action starts (such as opening a new activity),
                  but not the interstitial's load.
                 */
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad opened");
                onShown();
            }

            @Override
            public void onInterstitialAdClosed() {
                // Invoked when the interstitial ad closed and the user goes back to the application screen
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad closed");
                onDismissed();
            }

            // Only logs; the view itself is counted when the opened callback calls onShown.
            @Override
            public void onInterstitialAdShowSucceeded() {
                // Invoked when  ShowInterstitial is called successfully
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad show success");
                Log.d("WordTrek", "IronSource: Interstitial show succeeded");
            }

            // isPlacementPlaying is left unchanged here. The failure is tracked with the time
            // since the last load, and a new load for type 1 is requested through getBids, which
            // declines while slot 1 is raised.
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // Invoked when the interstitial ad failed to show
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad show failed");
                Log.d("WordTrek", "IronSource: Interstitial show failed");
                // reloading to get some interstitial
                AdUnit adUnit = getAdUnitForInterstitial();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail", PSIronSourceAds.getErrorStringForTracking(ironSourceError), "" + (PSUtil.getCurrentTimestamp() - adLoadtime) );
                getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
            }

            @Override
            public void onInterstitialAdClicked() {
                // Invoked when the interstitial ad is clicked
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad clicked");
                onClicked();
            }
        };
    }

    /**
     * Resets the unit's flag to false and touches nothing else.
     */
    private static void initAdUnitHelper(AdUnit adUnit) {
        //reset loaded flag.
        updateInterstitials.put(adUnit.getName(), false);

    }

    /**
     * Checks if the interstitial is available and loads it
     */
    public static boolean checkAndLoad(AdUnit adUnit) {
        Log.d("WordTrek", "ironsource log: interstitial: is loading " + adUnit.getAdUnitId());
        // Loads only while no ad is open and either no interstitial is ready or the unit's forced
        // flag is set; the flag is read only when one is ready. Example: nothing playing, ad
        // ready, flag false gives false and no load.
        if (!getIsPlacementPlaying() && (!IronSource.isInterstitialReady() || AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
            // The counter rises before the UI-thread post, so a getBids arriving in between
            // already sees a load in flight.
            loadInProgressCount[adUnit.getPsAdType()]++;
            PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[adUnit.getPsAdType()]);
            // The request timestamp and SDK call run on the activity's UI thread; true is returned
            // once the post is queued, not when the load finishes.
            activity.runOnUiThread(() -> {
                String placementName = adUnit.getName();
                if (updateInterstitials.containsKey(placementName) && updateInterstitials.get(placementName)) {
                    initAdUnitHelper(adUnit);
                }
                adRequestTime = PSUtil.getCurrentTimestamp();
                IronSource.loadInterstitial();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + retryAttempt);
            });
            return true;
        } else {
            Log.d("WordTrek", "ironsource log: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying());
            return false;
        }
    }

    /**
     * Only this type's counter is checked here; getBids also blocks type 0 while any counter is
     * raised. With psAdType 0 every registered unit is tried, otherwise only units of that type.
     */
    public static void load(int psAdType) {
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordTrek", "ironsource log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = (Map.Entry<String, AdUnit>) hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            if (psAdType == 0 || adUnit.getPsAdType() == psAdType) {
                checkAndLoad(adUnit);
            }
        }
    }

    /**
     * An unknown id gives a null name, and HashMap.get(null) then returns null, so the result is
     * null rather than an exception.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placementName);
            return adUnit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new AdUnit with fixed arguments on each call, independent of the registered units,
     * so every listener event is tracked under this same unit.
     */
    private static AdUnit getAdUnitForInterstitial() {
        return new AdUnit(IRONSOURCE_AD_TYPE_INTERSTITIAL, "INTERSTITIAL", IRONSOURCE_AD_TYPE_INTERSTITIAL, "WT1ITcontZ_", "interstitial", "ironsource_vi_tablet", 1);
    }

    public static boolean isPlacementAvailable(String placementName) {
        // The placement name is ignored; only checks whether an interstitial is ready.
        return IronSource.isInterstitialReady();
    }

    /**
     * screen and puzzleInfo are stored before the ready check, so they change even when nothing is
     * shown. A true result means the show was posted to the UI thread; success or failure comes
     * back through the listener.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        if (isPlacementAvailable(placementName)) {
            Log.d("WordTrek", "ironsource log: interstitial is ready and is shown");
            activity.runOnUiThread(() -> {
                // Showing the loaded interstitial ad.
                IronSource.showInterstitial();
            });
            return true;
        }
        Log.d("WordTrek", "ironsource log: interstitial is not ready and not shown");
        return false;
    }

    /**
     * Before init the update is dropped, not queued. Afterwards the flag resets and both maps are
     * overwritten; a changed ad unit id adds a new entry while the old id still maps to the same
     * name.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        // ignored until init is done
        if (!isInitDone) {
            return;
        }
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns the live map, so changes made by callers affect loading and lookups here.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Sums every slot, slot 0 included, for the type-0 check in getBids.
     */
    private static int getTotalLoadInProgress() {
        int totalLoading = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            totalLoading += loadInProgressCount[i];
        }
        return totalLoading;
    }

    /**
     * Returns false when a load is already in flight, and true once load was called even if
     * checkAndLoad declined every unit. Example: with counts {0,1,0,0}, getBids(0) sees a total of
     * 1 and returns false, while getBids(2) sees slot 2 at 0 and loads the type-2 units.
     */
    public static boolean getBids(int psAdType) {
        int loadingCount = getTotalLoadInProgress();

        if (psAdType == 0 && loadingCount > 0) {
            Log.i("WordTrek", "ironsource log: interstitial: load already in progress:" + loadingCount);
            return false;
        }

        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordTrek", "ironsource log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType]);
            return false;
        }

        load(psAdType);
        return true;
    }

    // Adview trigger functions
    public static void onLoaded() {
        // Stamped first so the load latency below and the later view timings measure from the
        // ready callback.
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit adUnit = getAdUnitForInterstitial();
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        // The SDK holds one interstitial and answers once for every load in flight, whichever
        // units' checkAndLoad raised the counts, so the answer ends them all.
        Arrays.fill(loadInProgressCount, 0);
        Log.i("WordTrek", "ironsource log: interstitial is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId());
        // Readiness is asked again rather than assumed, and that answer is what
        // updatePlacementLoadStatus receives.
        Boolean hasBid = IronSource.isInterstitialReady();
        if (hasBid) {
        }
        // A successful load restarts the failure backoff at its shortest delay.
        retryAttempt = 0;
        PSIronSourceAds.updatePlacementLoadStatus(hasBid, adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", "" + (adLoadtime - adRequestTime));
    }

    public static void onFailed(IronSourceError errorCode) {
        // Incremented first so the delay below grows with each consecutive failure.
        retryAttempt++;
        AdUnit adUnit = getAdUnitForInterstitial();
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }
        Arrays.fill(loadInProgressCount, 0);
        Log.i("WordTrek", "ironsource log: interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + errorCode);
        PSIronSourceAds.updatePlacementLoadStatus(false, adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", PSIronSourceAds.getErrorStringForTracking(errorCode), "" + (PSUtil.getCurrentTimestamp() - adRequestTime));
        activity.runOnUiThread(() -> {
            // The delay is 2 to the power min(6, retryAttempt) seconds: attempt 1 waits 2 s,
            // attempt 3 waits 8 s, and attempt 6 or later is capped at 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
            // A no-argument Handler binds to the looper of the thread that builds it, here the UI
            // thread. The retry goes through getBids, so it is skipped if another load has started
            // meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
                }
            }, delayMillis);
        });
    }

    public static void onShown() {
        // While true, checkAndLoad declines every load until onDismissed clears it.
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial();
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
        PSIronSourceAds.updateForAdView(adUnit);
    }

    public static void onClicked() {
        AdUnit adUnit = getAdUnitForInterstitial();
        PSIronSourceAds.updateForAdClick(adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", "");
    }

    public static void onDismissed() {
        AdUnit adUnit = getAdUnitForInterstitial();
        // Status is updated and the playing flag cleared before the reward or dismiss hooks run,
        // so loads those hooks start are not blocked by isPlacementPlaying.
        PSIronSourceAds.updatePlacementStatus(true, IRONSOURCE_AD_TYPE_INTERSTITIAL, adUnit);
        isPlacementPlaying = false;

        if (adUnit == null) {
            AdsGameSpecific.grantVideoReward();
            return;
        }

        // The hook depends on the unit's psAdType: the rewarded type grants the reward, the
        // interstitial type reports a dismiss, and any other type gets neither.
        if (adUnit.getPsAdType() == PSAds.PS_AD_TYPE_REWARDED) {
            AdsGameSpecific.grantVideoReward();
        } else if (adUnit.getPsAdType() == PSAds.PS_AD_TYPE_INTERSTITIAL) {
            AdsGameSpecific.interstitialAdDismiss();
        }
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "close", "", "");

        // Only variant 0 reloads on close. For other variants no load is started here. A
        // non-numeric variant, which init leaves out of its message, counts as the default 0.
        int variant = 0;
        try {
            variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
        } catch (NumberFormatException e) {
        }
        if (variant == 0) {
            // Reloads the psAdType of the closed unit, which need not be type 1.
            getBids(adUnit.getPsAdType());
        }

    }

    /**
     * Does nothing for types outside 1 to 3, before init, or while this type is already loading;
     * unlike getBids it bypasses load and calls checkAndLoad for this one unit only.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        int placementIndex = adUnit.getPsAdType();
        if (placementIndex <= 0 || placementIndex >= loadInProgressCount.length) {
            return;
        }
        if (!isInitDone) {
            return;
        }
        if (loadInProgressCount[placementIndex] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * set keywords.
     **/
    public static void setKeywords(String k) {
        keywords = k;
    }

    /**
     * set local extras.
     **/
    public static void setLocalExtras(Map<String, Object> e) {
        localExtras = e;
    }

    /**
     * Only tells Flutter to reset, tagged with mType 1; the local retryAttempt is reset only by
     * onLoaded.
     */
    public static void resetRetryCount() {
        JSONObject msgInfo = PSIronSourceAds.getBaseParamsForDartCall("resetRetryCount", null);
        try {
            msgInfo.put("mType", IRONSOURCE_AD_TYPE_INTERSTITIAL);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }
}
