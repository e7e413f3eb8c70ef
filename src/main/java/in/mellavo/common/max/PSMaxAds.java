/*
 * Routes all AppLovin MAX mediation work for the app through one static facade, handing each call
 * to the banner, interstitial or rewarded-video manager that owns the ad unit. init must run
 * first: it gives the activity to the three managers, builds the ad units list ordered by
 * sequence, sets the user id and starts the SDK. Ad units start only once the SDK is ready, a
 * consent choice has been recorded and PSAds reports its units computed; checkAndInitAdUnits is
 * re-run from the SDK callback and from each consent call, so any order of those events works. SDK
 * callbacks are sent on by looking up the ad unit id, and revenue callbacks are reported to the
 * app's tracker, Adjust and Firebase Analytics.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

// Mediation ad type codes: 1 = interstitial, 2 = banner, 3 = rewarded video.
// PS ad type 4 is a banner-mediated type that is not handled by PSMaxBanners.
public class PSMaxAds {

    static public String screen = "";
    static public String puzzleInfo = "";

    /**
     * Set once the SDK init callback fires; grantMaxConsent and the callback itself check it so
     * units are never started on an uninitialised SDK.
     */
    static private Boolean maxInitComplete = false;
    /**
     * True once either grantConsent or revokeConsent has run; it records that a choice exists, not
     * which one, so a revoke still lets ad units start.
     */
    static private Boolean consentChecked = false;
    static private Boolean shouldAdjustTrackRevenue = true;

    /**
     * The activity given to init; the SDK, privacy settings, Firebase and the UI-thread post all
     * use it, so no other method may run before init.
     */
    private static Activity activity;
    /**
     * Guard so checkAndInitAdUnits starts the three managers at most once; nothing shown clears
     * it.
     */
    public static boolean adUnitsInitDone = false;
    /**
     * Ad units indexed by their own getSequence() value, so position i lines up with element i of
     * the JSON array passed to updateAdUnits.
     */
    private static ArrayList<AdUnit> adUnitsInSequence;

    /**** Listener functions starts *****/
    public static void init(Activity activity_input) {
        // The managers get the activity before any of their ad units are built or started.
        activity = activity_input;
        PSMaxBanners.setActivity(activity);
        PSMaxInterstitials.setActivity(activity);
        PSMaxRewardedVideos.setActivity(activity);

        // The game-specific maps must be filled before initAdUnitSequence reads them through the
        // managers' getAdUnitsMap.
        AdsGameSpecific.initAdUnitMaps();
        initAdUnitSequence();

        // Sets the user id before SDK init so the id is already in place when the SDK starts.
        checkAndSetUid();
        AppLovinSdk.getInstance(activity).setMediationProvider("max");

        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d("WordTrek", "max log: Ad SDK initialization finished");
                maxInitComplete = true;
                try {
                    // checkAndInitAdUnits also needs consentChecked, so if only the game privacy
                    // status is true, nothing starts here and a later consent call starts the
                    // units; any exception thrown in this check is ignored.
                    if (consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus()) {
                        checkAndInitAdUnits();
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Starts units only if the SDK is already up; otherwise the SDK init callback makes the same
     * check later.
     */
    public static void grantMaxConsent() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: ");
        if (maxInitComplete) {
            checkAndInitAdUnits();
        }
    }

    /**
     * Marks the user as consenting and allowed to sell data in both the SDK and PSAds; pass true
     * to just record the new status without trying to start ad units.
     */
    public static void grantConsent(boolean just_changing_ad_status) {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: grant consent getting called on native");

        Log.d("WordTrek", "max log: privacy: grant consent");

        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        AppLovinPrivacySettings.setDoNotSell(false, activity);
        PSAds.updateCurrentConsentStatus(true);
        consentChecked = true;

        if (!just_changing_ad_status) {
            checkAndInitAdUnits();
        }
        Log.i("WordTrek", "MOPUBGDPR: the current status is: " + true + ".");
    }

    /**
     * Builds adUnitsInSequence from the three managers' maps. Each unit's sequence must be a
     * distinct index below the merged map's size: set() throws on an out-of-range index, and two
     * units with the same sequence leave the later one in that slot and a placeholder in another.
     */
    private static void initAdUnitSequence() {
        // Keyed by placement name, so on a clash the banner entry replaces the interstitial one,
        // which replaces the rewarded one.
        HashMap<String, AdUnit> mergedMap = new HashMap<>();
        mergedMap.putAll(PSMaxRewardedVideos.getAdUnitsMap());
        mergedMap.putAll(PSMaxInterstitials.getAdUnitsMap());
        mergedMap.putAll(PSMaxBanners.getAdUnitsMap());

        Iterator hmIterator = mergedMap.entrySet().iterator();
        int numElements = mergedMap.size();
        adUnitsInSequence = new ArrayList<>(numElements);
        // Fills the list to full size first, because ArrayList.set only replaces existing slots;
        // with three units the list is three placeholders before the loop below puts each unit at
        // its sequence.
        for (int i = 0; i < numElements; i++) {
            adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
        }

        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();
            AdUnit adUnit = (AdUnit) mapElement.getValue();
            adUnitsInSequence.set(adUnit.getSequence(), adUnit);
        }
    }

    /**
     * Takes a JSON array of ad unit id strings in sequence order and sets element i as the id of
     * adUnitsInSequence slot i, then passes the unit to its manager. For ["a","b"], slot 0 gets id
     * "a" and slot 1 gets id "b". If the array has more entries than the list or cannot be parsed,
     * the exception is caught and logged; units before the failing index keep their new ids.
     */
    public static void updateAdUnits(String adUnitsStr) {
        try {
            JSONArray adUnitJsonArr = new JSONArray(adUnitsStr);
            int numElements = adUnitJsonArr.length();

            AdUnit adUnit;
            for (int i = 0; i < numElements; i++) {
                adUnit = adUnitsInSequence.get(i);

                adUnit.setAdUnitId(adUnitJsonArr.getString(i));
                // Units whose mediation type matches none of the three cases keep the new id but
                // no manager is told.
                switch (adUnit.getMediationAdType()) {
                    case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                        PSMaxInterstitials.updateAdUnit(adUnit);
                        break;
                    case PSAds.MEDIATION_AD_TYPE_REWARDED:
                        PSMaxRewardedVideos.updateAdUnit(adUnit);
                        break;
                    case PSAds.MEDIATION_AD_TYPE_BANNER:
                        PSMaxBanners.updateAdUnit(adUnit);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("WordTrek", "max log: updateAdUnits - Unable to parse as json - " + adUnitsStr);
        }
    }

    /**
     * Starts the managers only when all four conditions hold: PSAds units computed, SDK ready,
     * consent chosen and not already started.
     */
    public static void checkAndInitAdUnits() {
        Log.i("WordTrek", "max log: privacy: checkAndInitAdUnits " + PSAds.isDartUnitsComputed() + " " + maxInitComplete + " " + consentChecked);
        if (PSAds.isDartUnitsComputed() && maxInitComplete && consentChecked && !adUnitsInitDone) {
            // The flag is set before the work is posted, so a second call made before the runnable
            // runs cannot start the managers twice.
            adUnitsInitDone = true;
            // Manager init runs on the UI thread, in the order banners, interstitials, rewarded
            // videos.
            activity.runOnUiThread(() -> {
                PSMaxBanners.init();
                PSMaxInterstitials.init();
                PSMaxRewardedVideos.init();
            });
        }
    }

    /**
     * Looks up the unit by its current ad unit id, searching rewarded, then interstitial, then
     * banner managers; the first match wins, and null means no manager knows the id.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = PSMaxRewardedVideos.getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            adUnit = PSMaxInterstitials.getAdUnitForAdUnitId(adUnitId);
            if (adUnit == null) {
                adUnit = PSMaxBanners.getAdUnitForAdUnitId(adUnitId);
            }
        }
        return adUnit;
    }

    /**
     * Builds a new merged map on each call, so ids changed in the managers show up right away; on
     * a placement name shared by several managers the banner entry wins.
     */
    public static AdUnit getAdUnitForPlacementName(String placement) {
        HashMap<String, AdUnit> mergedMap = new HashMap<>();
        mergedMap.putAll(PSMaxRewardedVideos.getAdUnitsMap());
        mergedMap.putAll(PSMaxInterstitials.getAdUnitsMap());
        mergedMap.putAll(PSMaxBanners.getAdUnitsMap());

        return mergedMap.get(placement);
    }

    /**
     * False for an unknown placement or an unhandled mediation type. A known banner is always
     * reported available; a rewarded placement also counts as available when cross-promo ads can
     * be shown instead.
     */
    public static boolean isPlacementAvailable(String placement) {
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        if (adUnit == null) {
            return false;
        }

        boolean placementRes = false;
        switch (adUnit.getMediationAdType()) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                placementRes = PSMaxInterstitials.isPlacementAvailable(placement);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                placementRes = (PSMaxRewardedVideos.isPlacementAvailable(placement) || PSXpromoAds.canShowPSXpromoAds());
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                placementRes = true;
                break;
        }
        return placementRes;
    }

    /**
     * Placements are separated by colons, e.g. "a:b" checks "a" and then "b" and stops at the
     * first available one. If none is available, cross-promo can still satisfy the request when it
     * can show and checkIfOnlyRewardedVideosReq accepts the whole list.
     */
    public static boolean isAnyPlacementAvailable(String placements) {
        String[] placementsArr = placements.split(":");
        for (int i = 0; i < placementsArr.length; i++) {
            if (isPlacementAvailable(placementsArr[i])) {
                return true;
            }
        }

        return PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementsArr);
    }

    /**
     * Tries each colon-separated placement in order; the && short-circuit means showPlacement is
     * called only for available ones, and the first that shows returns true. The screen and
     * puzzleInfo parameters hide the static fields of the same name.
     */
    public static boolean showAnyPlacementAvailable(String xpromoPlacements, String screen, String puzzleInfo) {
        String[] placementsArr = xpromoPlacements.split(":");
        for (int i = 0; i < placementsArr.length; i++) {
            if (isPlacementAvailable(placementsArr[i]) && showPlacement(placementsArr[i], screen, puzzleInfo)) {
                return true;
            }
        }

        // Same fallback rule as isAnyPlacementAvailable, but this also shows the cross-promo ad.
        if (PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementsArr)) {
            PSXpromoAds.showPlacement();
            return true;
        }

        return false;
    }

    /**
     * Returns false for an unknown placement. The banner manager is not given the placement name,
     * and banners of the Flutter PS ad type are not shown here, so they return false.
     */
    public static boolean showPlacement(String placement, String screen, String puzzleInfo) {
        boolean placementRes = false;
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        if (adUnit == null) {
            return placementRes;
        }

        switch (adUnit.getMediationAdType()) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                placementRes = PSMaxInterstitials.showPlacement(placement, screen, puzzleInfo);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                placementRes = PSMaxRewardedVideos.showPlacement(placement, screen, puzzleInfo);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                if (adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    placementRes = PSMaxBanners.showPlacement(screen, puzzleInfo);
                }
                break;
        }
        return placementRes;
    }

    /**
     * Only banners can be hidden. An unknown placement still tells the banner manager not to show,
     * and still returns false.
     */
    public static boolean hidePlacement(String placement, String screen, String puzzleInfo) {
        boolean placementRes = false;
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        if (adUnit == null) {
            PSMaxBanners.setShouldShowPlacement(false);
            return placementRes;
        }

        switch (adUnit.getMediationAdType()) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                if (adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    placementRes = PSMaxBanners.hidePlacement(screen, puzzleInfo);
                }
                break;
        }
        return placementRes;
    }

    /**
     * Replaces the ad unit id of the unit found by placement name. The tracking counter runs
     * before setAdUnitId, so it records both the old id and the new mopubId.
     */
    public static void updateMopubIdToUse(String adUnitName, String mopubId, String trackC) {
        Log.i("WordTrek", "max log: mopub priority - setting for ad unit:" + adUnitName + " - " + mopubId);
        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            Log.i("WordTrek", "max log: mopub priority - no match found for adUnitName:" + adUnitName + " - " + mopubId);
            return;
        }
        Track.trackCounter("ad_tracking", adUnit.getTrackP(), trackC, "0", adUnit.getAdUnitId(),
                adUnit.getTrackG(), mopubId, "", "");

        adUnit.setAdUnitId(mopubId);
        switch (adUnit.getMediationAdType()) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Same counter fields as sendAdTrackingWithAdUnitId but in the "debug" category; the online
     * status is sent as the string "true" or "false".
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String trackC) {
        if (adUnit == null) {
            Log.i("WordTrek", "max log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("debug", adUnit.getTrackP(), trackC, PSAds.screen, "" + PSUtil.isOnline(),
                adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackC) {
        if (adUnit == null) {
            Log.i("WordTrek", "max log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("ad_tracking", adUnit.getTrackP(), trackC, PSAds.screen, "" + PSUtil.isOnline(),
                adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    /**
     * Passes the unit, with whatever id it now holds, to its manager; nothing happens for a
     * mediation type outside the three cases.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        switch (adUnit.getMediationAdType()) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Asks the matching manager's getBids for the given PS ad type and returns its result; Flutter
     * banners and unknown mediation types return false.
     */
    public static boolean loadMediationAdType(int mediationAdType, int psAdType) {
        boolean availableForPsAdType = false;
        switch (mediationAdType) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                if (psAdType != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    availableForPsAdType = PSMaxBanners.getBids(psAdType);
                }
                break;
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                availableForPsAdType = PSMaxInterstitials.getBids(psAdType);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                availableForPsAdType = PSMaxRewardedVideos.getBids(psAdType);
                break;
        }
        return availableForPsAdType;
    }

    /**
     * Only interstitials and rewarded videos can report playback; banners and other types always
     * return false.
     */
    public static boolean isPlacementPlaying(int mediationAdType) {
        boolean isPlacementPlaying = false;
        switch (mediationAdType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                isPlacementPlaying = PSMaxInterstitials.getIsPlacementPlaying();
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                isPlacementPlaying = PSMaxRewardedVideos.getIsPlacementPlaying();
                break;
        }
        return isPlacementPlaying;
    }

    /**
     * The lifecycle hooks below return at once.
     */
    public static void onCreate() {
        return;
    }

    public static void onStart() {
        return;
    }

    public static void onRestart() {
        return;
    }

    public static void onResume() {
        return;
    }

    public static void onPause() {
        return;
    }

    public static void onStop() {
       return;
    }

    public static void onDestroy() {
        return;
    }

    public static void onBackPressed() {
        return;
    }

    /**
     * Starts a load for one placement through its manager. Banners are loaded with no placement,
     * so any banner placement loads the banner manager's ad, and Flutter banners are skipped.
     */
    public static void loadAdForPlacement(String placement) {
        AdUnit adUnit = getAdUnitForPlacementName(placement);
        if (adUnit == null) {
            return;
        }
        switch (adUnit.getMediationAdType()) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.loadAdForPlacement(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.loadAdForPlacement(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                if (adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
                    PSMaxBanners.load();
                }
                break;
        }
    }

    /**
     * Same colon-separated format as isAnyPlacementAvailable; every placement is loaded, unknown
     * names are skipped.
     */
    public static void loadAdForPlacements(String placements) {
        String[] placementsArr = placements.split(":");
        for (int i = 0; i < placementsArr.length; i++) {
            loadAdForPlacement(placementsArr[i]);
        }
    }

    /**
     * Only the interstitial manager has a retry count to reset; any other mediation type does
     * nothing.
     */
    public static void resetRetryCount(int mediationAdType) {
        switch (mediationAdType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.resetRetryCount();
                break;
        }
    }

    /**
     * Records that the user declined: no consent and do-not-sell in the SDK and PSAds.
     * consentChecked is still set true, so ad units can start; pass true to only record the
     * change.
     */
    public static void revokeConsent(boolean isUpdate) {
        Log.d("WordTrek", "max log: privacy: revoke consent");
        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        AppLovinPrivacySettings.setDoNotSell(true, activity);

        PSAds.updateCurrentConsentStatus(false);

        consentChecked = true;
        if (!isUpdate) {
            checkAndInitAdUnits();
        }
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    public static void setShouldAdjustTrackRevenue(boolean shouldTrackRev) {
        shouldAdjustTrackRevenue = shouldTrackRev;
    }

    /**
     * Maps an ad unit id to its mediation type by asking the rewarded manager first, then the
     * interstitial manager; any other id, including an unknown one, is treated as a banner.
     */
    public static int getMediationAdTypeForAdUnitId(String adUnitId) {
        if (PSMaxRewardedVideos.isRewardedVideoAdUnit(adUnitId)) {
            return PSAds.MEDIATION_AD_TYPE_REWARDED;
        } else if (PSMaxInterstitials.isInterstitialAdUnit(adUnitId)) {
            return PSAds.MEDIATION_AD_TYPE_INTERSTITIAL;
        } else {
            return PSAds.MEDIATION_AD_TYPE_BANNER;
        }
    }

    /***** Listener functions ends *****/

    /***** Callback functions starts *****/
    public static void onAdExpanded(MaxAd ad) {
        // Like the other callbacks below, sends the event on by mediation type; types without a
        // case, such as interstitial here, are ignored.
        Log.d("WordTrek", "max mediation: onAdExpanded " + ad.getPlacement());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.onAdExpanded(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdExpanded(ad);
                break;
        }
    }

    public static void onAdCollapsed(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onAdCollapsed " + ad.getPlacement());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.onAdCollapsed(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdCollapsed(ad);
                break;
        }
    }

    public static void onAdLoaded(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onAdLoaded " + ad.getPlacement() + " " + ad.getNetworkName());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.onLoaded(ad);
                // Only banner loads also fire the Adjust ad events, with an empty argument.
                Analytics.triggerAdsAdjustEvents("");
                break;
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.onAdLoaded(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdLoaded(ad);
                break;
        }
    }

    /**
     * Banner display and hide events are not passed on; only interstitials and rewarded videos
     * handle them.
     */
    public static void onAdDisplayed(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onAdDisplayed " + ad.getPlacement() + " " + ad.getNetworkName());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.onAdDisplayed(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdDisplayed(ad);
                break;
        }
    }

    public static void onAdHidden(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onAdHidden " + ad.getPlacement());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.onAdHidden(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdHidden(ad);
                break;
        }
    }

    public static void onAdClicked(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onAdClicked " + ad.getPlacement());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.onAdClicked(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.onAdClicked(ad);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdClicked(ad);
                break;
        }
    }

    /**
     * This callback gets only the id, not a MaxAd, so the type lookup uses adUnitId directly; an
     * unknown id goes to the banner manager.
     */
    public static void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("WordTrek", "max mediation: onAdLoadFailed " + adUnitId + ", " + error.getMessage());
        switch (getMediationAdTypeForAdUnitId(adUnitId)) {
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                PSMaxBanners.onAdLoadFailed(adUnitId, error);
                break;
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.onAdLoadFailed(adUnitId, error);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdLoadFailed(adUnitId, error);
                break;
        }
    }

    public static void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordTrek", "max mediation: onAdDisplayFailed " + ad.getPlacement());
        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL:
                PSMaxInterstitials.onAdDisplayFailed(ad, error);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED:
                PSMaxRewardedVideos.onAdDisplayFailed(ad, error);
                break;
        }
    }

    /**
     * The three rewarded-only callbacks go straight to the rewarded manager without a type lookup.
     */
    public static void onRewardedVideoStarted(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onRewardedVideoStarted " + ad.getPlacement());
        PSMaxRewardedVideos.onRewardedVideoStarted(ad);
    }

    public static void onRewardedVideoCompleted(MaxAd ad) {
        Log.d("WordTrek", "max mediation: onRewardedVideoCompleted " + ad.getPlacement());
        PSMaxRewardedVideos.onRewardedVideoCompleted(ad);
    }

    public static void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.d("WordTrek", "max mediation: onUserRewarded " + ad.getPlacement());
        PSMaxRewardedVideos.onUserRewarded(ad, reward);
    }

    /**
     * Reports one impression's revenue three ways: the app's tracking counter, Adjust (if PSAds
     * allows it) and a Firebase "ad_impression_shown" event. All three are inside one try block,
     * so if an earlier step throws, the later ones are skipped.
     */
    public static void onAdRevenuePaid(MaxAd impressionData) {
        String trackS = "";
        String encryptedCpm = "";
        if (impressionData != null) {
            try {
                // An empty default, and the catch below, leave encryptedCpm empty when the value
                // is missing or cannot be read.
                encryptedCpm = impressionData.getAdValue("encrypted_cpm", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The encrypted cpm, when present, is sent in the trackS slot of the counter.
            if (!encryptedCpm.equals("")) {
                trackS += "" + encryptedCpm;
            }
            // The network name and current PSAds screen are joined with a dot into one field, e.g.
            // a network name plus "." plus the screen name.
            Track.trackCounter("max_ilrd", impressionData.getNetworkPlacement(), impressionData.getPlacement(), impressionData.getAdUnitId(),
                    impressionData.getNetworkName() + "." + PSAds.screen, impressionData.getCreativeId(), trackS, "",
                    "");

            //add adjust.
            if (PSAds.getShouldAdjustTrackRevenue()) {
                AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                // Revenue is reported to Adjust as a USD amount, taken unchanged from the SDK
                // value.
                adjustAdRevenue.setRevenue(impressionData.getRevenue(), "USD");
                adjustAdRevenue.setAdRevenueNetwork(impressionData.getNetworkName());
                adjustAdRevenue.setAdRevenueUnit(impressionData.getAdUnitId());
                adjustAdRevenue.setAdRevenuePlacement(impressionData.getPlacement());
                Adjust.trackAdRevenue(adjustAdRevenue);
            }

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle eparams = new Bundle();
            eparams.putString("adunit_id", impressionData.getAdUnitId());
            eparams.putString("adunit_name", impressionData.getPlacement());
            // Currency and precision are sent as empty strings, and revenue as its decimal string.
            eparams.putString("currency", "");
            eparams.putString("publisher_revenue", "" + impressionData.getRevenue());
            eparams.putString("network_name", impressionData.getNetworkName());
            eparams.putString("precision", "");

            mFirebaseAnalytics.logEvent("ad_impression_shown", eparams);

            Log.d("WordTrek", "max log: impression data received: " +
                    impressionData.getNetworkName() + " - " +
                    impressionData.getAdUnitId() + " - " +
                    impressionData.getCreativeId() + " - " +
                    impressionData.getRevenue() + " - " +
                    impressionData.getNetworkPlacement() + " - " +
                    impressionData.getPlacement() + " - " + PSAds.screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /***Callback functions ends ****/

    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackC, String trackS, String trackG) {
        if (adUnit == null) {
            Log.i("WordTrek", "max log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), trackC, PSAds.screen, trackS, trackG, adUnit.getAdUnitId(),
                "", "");
    }

    /**
     * Needs activity set, so it must come after init has stored it.
     */
    public static void setUid(String uid) {
        AppLovinSdk.getInstance(activity).setUserIdentifier(uid);
    }

    /**
     * Sets the PSAds uid only when the SDK has no identifier or an empty one, so an existing
     * identifier is kept.
     */
    public static void checkAndSetUid() {
        String uid = AppLovinSdk.getInstance(activity).getUserIdentifier();
        if (uid == null || uid.equals("")) {
            setUid(PSAds.getUid());
        }
    }
}
