/*
 * Keeps one AppLovin MAX interstitial object per registered ad unit and coordinates loading,
 * showing and callback handling for them, with all state held in static fields. Units are
 * registered with initAdUnit; init then builds an ad object for each, fills the id-to-name reverse
 * map and reports completion to Flutter. Load requests from getBids, load and loadAdForPlacement
 * are gated on a per-psAdType in-progress counter that checkAndLoad raises and the load callbacks
 * lower. The onAd* methods receive MAX events by ad unit id, resolve the AdUnit through the
 * reverse map and send tracking. setActivity must run before init, loading or showing.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PSMaxInterstitials {
  /**
   * Serves both as the context for new MaxInterstitialAd objects and as the route to the UI thread
   * for loads and shows.
   */
  private static Activity activity;
  /**
   * Set by init; updateAdUnit and loadAdForPlacement do nothing while it is false.
   */
  private static boolean isInitDone = false;
  /**
   * Loads in flight per psAdType, indices 0 to 3: checkAndLoad adds one, onAdLoaded and
   * onAdLoadFailed take one away.
   */
  private static int[] loadInProgressCount = new int[4];
  private static boolean isPlacementPlaying = false;
  /**
   * Keyed by ad unit id, not by placement name.
   */
  private static HashMap<String, MaxInterstitialAd> maxInterstitials =
      new HashMap<String, MaxInterstitialAd>();
  /**
   * Keyed by placement name; a true value makes checkAndLoad rebuild the ad object before loading,
   * and initAdUnitHelper always writes false.
   */
  private static HashMap<String, Boolean> updateInterstitials = new HashMap<String, Boolean>();
  /**
   * Reverse lookup from ad unit id to placement name, used by every callback to find its AdUnit
   * and by isInterstitialAdUnit as a membership test.
   */
  private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
  private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
  private static String keywords = null;
  private static Map<String, Object> localExtras = null;

  public static void setActivity(Activity act) {
    PSMaxInterstitials.activity = act;
  }

  public static void initAdUnit(AdUnit adUnit) {
    PSMaxInterstitials.adUnitsMap.put(adUnit.getName(), adUnit);
  }

  public static void init() {
    for (Map.Entry<String, AdUnit> mapElement : PSMaxInterstitials.adUnitsMap.entrySet()) {
      AdUnit adUnit = mapElement.getValue();
      PSMaxInterstitials.initAdUnitHelper(adUnit);
      PSMaxInterstitials.adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
    }
    PSMaxInterstitials.isInitDone = true;
    JSONObject msgInfo = PSAds.getBaseParamsForDartCall("initComplete", null);
    try {
      msgInfo.put("mType", PSAds.MEDIATION_AD_TYPE_INTERSTITIAL);
      msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
      // If the variant string is not an integer, parseInt throws and the empty catch skips both
      // "variant" and "adExpiryVariant", but the message is still sent.
      msgInfo.put(
          "variant",
          Integer.parseInt(
              Experiment.getChosenVariant("psciRenderRateInterstitials")));
      msgInfo.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
    } catch (Exception e) {
    }
    FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
  }

  /**
   * Replaces any object already stored under the same id and resets the placement's rebuild flag;
   * the listeners are the game activity, so MAX events go there rather than to this class.
   */
  private static void initAdUnitHelper(AdUnit adUnit) {
    MaxInterstitialAd interstitial =
        new MaxInterstitialAd(adUnit.getAdUnitId(), PSMaxInterstitials.activity);
    interstitial.setRevenueListener(GameSpecific.getActivity());
    interstitial.setListener(GameSpecific.getActivity());
    PSMaxInterstitials.maxInterstitials.put(adUnit.getAdUnitId(), interstitial);
    PSMaxInterstitials.updateInterstitials.put(adUnit.getName(), false);
  }

  public static boolean isInterstitialAdUnit(String adUnitId) {
    return PSMaxInterstitials.adUnitToPlacement.containsKey(adUnitId);
  }

  /**
   * Returns false without touching counters when an ad is already ready and the name is not
   * flagged in AdsGameSpecific.adLoadForced; that value is unboxed, so every name needs an entry
   * there. A true result means the request was posted, not that loading has started.
   */
  public static boolean checkAndLoad(AdUnit adUnit) {
    Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());
    MaxInterstitialAd interstitial =
        maxInterstitials.get(adUnit.getAdUnitId());
    if (interstitial.isReady()) {
      if (AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
        // forced load: reload even though an ad is ready
      } else {
        Log.d(
            "WordTrek",
            "max log: interstitial: "
                + adUnit.getName()
                + ": not loading - playing or present: - "
                + PSMaxInterstitials.getIsPlacementPlaying());
        return false;
      }
    }
    // Raised on the calling thread before posting, so a load or getBids call arriving before the
    // UI thread runs the request already sees it as in progress.
    PSMaxInterstitials.loadInProgressCount[adUnit.getPsAdType()]++;
    PSAds.sendDebugAdTrackingWithAdUnitId(
        adUnit, "" + PSMaxInterstitials.loadInProgressCount[adUnit.getPsAdType()]);
    PSMaxInterstitials.activity.runOnUiThread(
        () -> {
          String placementName = adUnit.getName();
          if (PSMaxInterstitials.updateInterstitials.containsKey(placementName)
              && PSMaxInterstitials.updateInterstitials.get(placementName)) {
            PSMaxInterstitials.initAdUnitHelper(adUnit);
          }
          MaxInterstitialAd m = PSMaxInterstitials.maxInterstitials.get(adUnit.getAdUnitId());
          // Stamped just before loadAd, so getAdTimeToLoad in the load callbacks measures from
          // this request.
          adUnit.setAdRequestTime();
          m.loadAd();
          Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": request interstitial");
          PSMaxAds.sendAdTrackingWithAdUnitId(
              adUnit, "request", "" + PSUtil.isOnline(), "" + adUnit.getRetryAttempt());
        });
    return true;
  }

  /**
   * psAdType 0 loads every unit; any other value only units of that type. Only the requested slot
   * is checked: with counts [0,1,0,0], load(0) still calls checkAndLoad for type-1 units, where
   * the ready check is the only guard.
   */
  public static void load(int psAdType) {
    if (PSMaxInterstitials.loadInProgressCount[psAdType] > 0) {
      Log.i(
          "WordTrek",
          "max log: interstitial: in load fn - load already in progress:"
              + PSMaxInterstitials.loadInProgressCount[psAdType]);
      return;
    }

    for (Map.Entry<String, AdUnit> mapElement : PSMaxInterstitials.adUnitsMap.entrySet()) {
      AdUnit adUnit = mapElement.getValue();
      if (psAdType != 0 && adUnit.getPsAdType() != psAdType) {
        continue;
      }
      PSMaxInterstitials.checkAndLoad(adUnit);
    }
  }

  /**
   * An unknown id yields null at both lookups, so the result is null rather than an exception.
   */
  public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
    try {
      String placementName = PSMaxInterstitials.adUnitToPlacement.get(adUnitId);
      AdUnit adUnit = PSMaxInterstitials.adUnitsMap.get(placementName);
      return adUnit;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Scans stored objects by equals and resolves the matching key through getAdUnitForAdUnitId;
   * returns null if none matches.
   */
  private static AdUnit getAdUnitForInterstitial(MaxInterstitialAd interstitial) {
    try {
      for (Map.Entry<String, MaxInterstitialAd> mapElement :
          PSMaxInterstitials.maxInterstitials.entrySet()) {
        MaxInterstitialAd interstitialObj = mapElement.getValue();
        if (interstitialObj.equals(interstitial)) {
          return PSMaxInterstitials.getAdUnitForAdUnitId(mapElement.getKey());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * An unknown placement name leaves adUnit null, the NullPointerException is caught and null is
   * returned, which isPlacementAvailable reads as not available.
   */
  private static MaxInterstitialAd getObjectForPlacementName(String placementName) {
    try {
      AdUnit adUnit = PSMaxInterstitials.adUnitsMap.get(placementName);
      MaxInterstitialAd interstitial =
          PSMaxInterstitials.maxInterstitials.get(adUnit.getAdUnitId());
      return interstitial;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean isPlacementAvailable(String placementName) {
    MaxInterstitialAd interstitial = PSMaxInterstitials.getObjectForPlacementName(placementName);
    if (interstitial != null) {
      return interstitial.isReady();
    }
    return false;
  }

  public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
    // Written to PSAds even when nothing is shown.
    PSAds.screen = screen;
    PSAds.puzzleInfo = puzzleInfo;
    if (PSMaxInterstitials.isPlacementAvailable(placementName)) {
      Log.d(
          "WordTrek", "max log: interstitial: " + placementName + ": is ready and is shown");
      PSMaxInterstitials.activity.runOnUiThread(
          () -> {
            // The object is looked up again on the UI thread, and the placement name goes to MAX
            // so later callbacks report it through getPlacement. The display outcome arrives only
            // through onAdDisplayed or onAdDisplayFailed.
            PSMaxInterstitials.getObjectForPlacementName(placementName).showAd(placementName);
          });
      return true;
    } else {
      Log.d("WordTrek", "max log: interstitial: " + placementName + ": is not ready and not shown");
      return false;
    }
  }

  /**
   * Ignored before init, since init builds objects from adUnitsMap itself; afterwards it builds a
   * fresh object for the unit's id and registers the unit in both maps.
   */
  public static void updateAdUnit(AdUnit adUnit) {
    if (!PSMaxInterstitials.isInitDone) {
      return;
    }
    PSMaxInterstitials.initAdUnitHelper(adUnit);
    PSMaxInterstitials.adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
    PSMaxInterstitials.adUnitsMap.put(adUnit.getName(), adUnit);
  }

  public static HashMap<String, AdUnit> getAdUnitsMap() {
    return PSMaxInterstitials.adUnitsMap;
  }

  private static int getTotalLoadInProgress() {
    int totalLoading = 0;
    for (int i = 0; i < PSMaxInterstitials.loadInProgressCount.length; i++) {
      totalLoading += PSMaxInterstitials.loadInProgressCount[i];
    }
    return totalLoading;
  }

  /**
   * Example with counts [0,0,1,0]: getBids(0) is refused by the total check, getBids(1) passes
   * both checks and calls load(1), getBids(2) is refused by its own slot. True means load was
   * called, even if every unit was skipped as already ready.
   */
  public static boolean getBids(int psAdType) {
    int loadingCount = PSMaxInterstitials.getTotalLoadInProgress();
    if (psAdType == 0 && loadingCount > 0) {
      Log.i("WordTrek", "max log: interstitial: load already in progress:" + loadingCount);
      return false;
    }

    if (PSMaxInterstitials.loadInProgressCount[psAdType] > 0) {
      Log.i(
          "WordTrek",
          "max log: interstitial: load already in progress - for psAdType:"
              + psAdType
              + " - "
              + PSMaxInterstitials.loadInProgressCount[psAdType]);
      return false;
    }
    PSMaxInterstitials.load(psAdType);
    return true;
  }

  /**
   * An id missing from the reverse map is counted as a debug event and otherwise ignored, leaving
   * the counters unchanged.
   */
  public static void onAdLoaded(final MaxAd maxAd) {
    AdUnit adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(maxAd.getAdUnitId());
    if (adUnit == null) {
      Track.trackCounter(
          "debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
      return;
    }
    adUnit.setAdLoadTime();
    // Pairs with the increment in checkAndLoad.
    PSMaxInterstitials.loadInProgressCount[adUnit.getPsAdType()]--;
    Log.i(
        "WordTrek",
        "max log: interstitial: "
            + adUnit.getName()
            + ": is loaded:"
            + PSMaxInterstitials.loadInProgressCount[adUnit.getPsAdType()]
            + " - "
            + adUnit.getAdUnitId());

    // "load_s_fail" marks a load callback whose object is not ready at this point; the retry
    // attempt is reset in both outcomes.
    String loaded = "load_s_fail";
    Boolean isInterstitialReady =
        PSMaxInterstitials.maxInterstitials.get(adUnit.getAdUnitId()).isReady();
    if (isInterstitialReady) {
      loaded = "load";
    } else {
      Log.d(
          "WordTrek",
          "max log: interstitial: "
              + adUnit.getName()
              + ": is loaded: fail"
              + maxAd.getNetworkName()
              + " - "
              + adUnit.getAdUnitId());
    }
    PSAds.updatePlacementLoadStatus(isInterstitialReady, adUnit);
    PSMaxAds.sendAdTrackingWithAdUnitId(
        adUnit, loaded, maxAd.getNetworkName(), "" + adUnit.getAdTimeToLoad());

    adUnit.resetRetryAttempt();
  }

  public static void onAdLoadFailed(String adUnitId, MaxError errorCode) {
    AdUnit adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(adUnitId);

    if (adUnit == null) {
      Track.trackCounter(
          "debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
      return;
    }
    PSMaxInterstitials.loadInProgressCount[adUnit.getPsAdType()]--;
    Log.i(
        "WordTrek",
        "max log: interstitial: "
            + adUnit.getName()
            + ": interstitial failed to load:"
            + PSMaxInterstitials.loadInProgressCount[adUnit.getPsAdType()]
            + " - "
            + errorCode);
    PSAds.updatePlacementLoadStatus(false, adUnit);

    PSMaxAds.sendAdTrackingWithAdUnitId(
        adUnit, "load_fail", errorCode.toString().substring(0, Math.min(50, errorCode.toString().length())), "" + adUnit.getAdTimeToLoad());

    // The attempt is raised before the delay is computed, so the first failure waits 2 s, the
    // third 8 s, and the seventh and later 64 s. The counter was already lowered, so the retry's
    // checkAndLoad raises it again.
    adUnit.incRetryAttempt();
    // exponential backoff, capped at 2^6 seconds
    long delayMillis =
        TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
    Log.d(
        "WordTrek",
        "max log: interstitial: "
            + adUnit.getName()
            + ": load failure, retry after: "
            + delayMillis
            + " "
            + adUnit.getRetryAttempt());
    // Handler() binds to the Looper of the calling thread, so this callback must arrive on a
    // thread with a Looper; the retry then posts its load to the UI thread through checkAndLoad.
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                checkAndLoad(adUnit);
              }
            },
            delayMillis);
  }

  public static void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    Log.d(
        "WordTrek",
        "max log: interstitial: " + maxAd.getPlacement() + ": onAdDisplayFailed");
    AdUnit adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(maxAd.getAdUnitId());
    PSMaxAds.sendAdTrackingWithAdUnitId(
        PSMaxInterstitials.getAdUnitForAdUnitId(maxAd.getAdUnitId()),
        "view_fail",
        "" + maxError.toString().substring(0, Math.min(50, maxError.toString().length())),"" + adUnit.getAdTimeToShow());
    // Reloads the same unit at once, without the backoff used for load failures.
    PSMaxInterstitials.checkAndLoad(adUnit);
  }

  public static void onAdDisplayed(MaxAd maxAd) {
    Log.d(
        "WordTrek",
        "max log: interstitial: "
            + maxAd.getPlacement()
            + ": onAdDisplayed, network "
            + maxAd.getNetworkName());
    // Stays true until onAdHidden clears it; checkAndLoad only logs it.
    PSMaxInterstitials.isPlacementPlaying = true;
    AdUnit adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(maxAd.getAdUnitId());
    PSAds.updateForAdView(adUnit);
    PSMaxAds.sendAdTrackingWithAdUnitId(
        adUnit, "view", "" + PSUtil.isOnline(), "" + adUnit.getAdTimeToShow());
  }

  public static void onAdClicked(MaxAd maxAd) {
    Log.d(
        "WordTrek", "max log: interstitial: " + maxAd.getPlacement() + ": onAdClicked");
    AdUnit adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(maxAd.getAdUnitId());
    PSAds.updateForAdClick(adUnit);
    PSMaxAds.sendAdTrackingWithAdUnitId(
        adUnit, "click", maxAd.getCreativeId(), maxAd.getNetworkName());
  }

  public static void onAdHidden(MaxAd maxAd) {
    Log.d(
        "WordTrek", "max log: interstitial: " + maxAd.getPlacement() + ": onAdHidden");

    AdUnit adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(maxAd.getAdUnitId());
    PSAds.updatePlacementStatus(true, 1, adUnit);

    PSMaxInterstitials.isPlacementPlaying = false;
    // A close whose id resolves to no unit grants the reward and returns before close tracking and
    // re-bidding; otherwise rewarded units grant the reward and interstitial units report
    // dismissal.
    if (adUnit == null) {
      AdsGameSpecific.grantVideoReward();
      return;
    } else {
      if (adUnit.getPsAdType() == PSAds.PS_AD_TYPE_REWARDED) {
        AdsGameSpecific.grantVideoReward();
      } else if (adUnit.getPsAdType() == PSAds.PS_AD_TYPE_INTERSTITIAL) {
        AdsGameSpecific.interstitialAdDismiss();
      }
    }
    PSMaxAds.sendAdTrackingWithAdUnitId(
        adUnit, "close", maxAd.getCreativeId(), maxAd.getNetworkName());
    // Only in variant 0 does closing an ad start a new bid request from here. A non-numeric
    // variant, which init leaves out of its message, counts as the default 0.
    int variant = 0;
    try {
      variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
    } catch (NumberFormatException e) {
    }
    if (variant == 0) {
      PSMaxInterstitials.getBids(adUnit.getPsAdType());
    }
  }

  public static void loadAdForPlacement(AdUnit adUnit) {
    int placementIndex = adUnit.getPsAdType();
    // Only types 1 to 3 pass; 0, which load treats as every type, is rejected along with values
    // outside the counter array.
    if (placementIndex <= 0
        || placementIndex >= PSMaxInterstitials.loadInProgressCount.length) {
      return;
    }

    if (!PSMaxInterstitials.isInitDone) {
      return;
    }
    // Unlike getBids this checks only the unit's own slot, then loads just this unit.
    if (PSMaxInterstitials.loadInProgressCount[placementIndex] > 0) {
      return;
    }
    PSMaxInterstitials.checkAndLoad(adUnit);
  }

  /**
   * Set by onAdDisplayed and cleared by onAdHidden.
   */
  public static boolean getIsPlacementPlaying() {
    return PSMaxInterstitials.isPlacementPlaying;
  }

  public static void setKeywords(String k) {
    keywords = k;
  }

  public static void setLocalExtras(Map<String, Object> e) {
    localExtras = e;
  }

  /**
   * Only sends a Flutter message tagged with the interstitial mediation type; the retry attempts
   * of the AdUnit objects here are not changed.
   */
  public static void resetRetryCount() {
    JSONObject msgInfo = PSAds.getBaseParamsForDartCall("resetRetryCount", null);
    try {
      msgInfo.put("mType", PSAds.MEDIATION_AD_TYPE_INTERSTITIAL);
    } catch (Exception e) {
    }
    FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
  }
}
