/*
 * Routes ad, consent and lifecycle requests to one of two mediation back ends. The back end is
 * chosen by comparing AdsGameSpecific.mediationType with the "ironSource" or "max" constants; when
 * neither matches, most calls do nothing and queries return false or null. Events going to Dart
 * are built as JSON messages with route "mopub" and an action name, then posted through
 * FlutterBridge; handleDartCall decodes Dart calls into the same routing methods. Ad units are
 * stored in the back end by mopubDartUnitsComputed and are initialised only when the game's
 * privacy-policy status is true. init stores the Activity that getUid later gives to User.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.max.PSMaxAds;
import in.mellavo.common.max.PSMaxBanners;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PSAds{
    /**
     * Compared with AdsGameSpecific.mediationType through String.equals, which is exact and
     * case-sensitive, so a value such as "IronSource" selects neither back end.
     */
    public static String AD_MEDIATION_IRON_SOURCE = "ironSource";
    public static String AD_MEDIATION_MAX = "max";

    /**
     * Passed as psAdType to the back end's loadMediationAdType, taken from the "pType" argument of
     * Dart calls; the "loadMopubAdType" action passes 0, which matches none of these.
     */
    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_REWARDED = 3;
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;

    /**
     * Values Dart sends as the string "mType"; handleDartCall parses them with Integer.parseInt
     * before routing a load.
     */
    public static final int MEDIATION_AD_TYPE_INTERSTITIAL = 1;
    public static final int MEDIATION_AD_TYPE_BANNER = 2;
    public static final int MEDIATION_AD_TYPE_REWARDED = 3;

    public static String screen = "";
    public static String puzzleInfo = "";

    public static final String BANNER_PREFIX = "BANNER";
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";

    // defining flutter module constants
    private static final String FLUTTER_ROUTE_NAME = "mopub";

    /**
     * Set to true once units arrive from Dart, and never set back to false in this class; read
     * through isDartUnitsComputed.
     */
    private static Boolean dartUnitsComputed = false;

    /**
     * Holds the privacy-policy status last read by updateConsentStatus, which decides between
     * granting and revoking.
     */
    private static Boolean consentToBeGranted = false;

    private static ArrayList<AdUnit> adUnitsInSequence = null;
    private static Boolean shouldAdjustTrackRevenue = true;

    private static boolean shouldShowFlutterBanner = false;

    /**
     * Cached sync id; null means it has not been fetched yet, so getUid will try to load it.
     */
    public static String uid;

    private static Activity activity;

    public static boolean adUnitsInitDone = false;

    /**
     * The Activity is stored before delegating so that getUid can hand it to User later; only the
     * matching back end is initialised.
     */
    public static void init(Activity activity) {
        PSAds.activity = activity;
        if (isIronsourceMediation()) {
            PSIronSourceAds.init(activity);
        } else if (isMaxMediation()) {
            PSMaxAds.init(activity);
        }
    }

    public static boolean isDartUnitsComputed() {
        return dartUnitsComputed;
    }

    public static void grantAllConsents() {
        if (isIronsourceMediation()) {
            PSIronSourceAds.grantAllConsents();
        } else if (isMaxMediation()) {
            PSMaxAds.grantConsent(false);
        }
    }

    public static void mopubDartConfigLoaded() {
        Log.i("WordTrek", "mopub log: mopubDartConfigLoaded");
        AdsGameSpecific.mopubDartConfigLoaded();
    }

    /**
     * Under either back end the caller's reset is replaced with true, and isMopubMediationType is
     * sent as false in every case; for example updateSessionInfo(false, 2) under "max" sends reset
     * true and variant 2. With no matching back end, reset is passed on as given.
     */
    public static void updateSessionInfo(boolean reset, int variant) {
        Log.i("WordTrek", "mopub log: updateSessionInfo " + reset + " - " + variant);
        JSONObject msgInfo = getBaseParamsForDartCall("updateSessionInfo", null);
        boolean isMopubMediationType = false;
        // A failed put is swallowed and the message is still sent with whatever fields were
        // already added.
        try {
            if (isIronsourceMediation() || isMaxMediation()) {
                reset = true;
                isMopubMediationType = false;
            }
            msgInfo.put("reset", reset);
            msgInfo.put("variant", variant);
            msgInfo.put("isMopubMediationType", isMopubMediationType);
        } catch (Exception ex) {

        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Units are handed to the back end before the flag is set. If the privacy-policy status is
     * false, the units stay stored but uninitialised until checkAndInitAdUnits is called again.
     */
    public static void mopubDartUnitsComputed(String adUnitsString) {
        Log.i("WordTrek", "mopub log: mopubDartUnitsComputed - " + adUnitsString);
        updateAdUnits(adUnitsString);
        dartUnitsComputed = true;
        if (AdsGameSpecific.getGamePrivacyPolicyStatus()) {
            checkAndInitAdUnits();
        }
    }

    public static void updateAdUnits(String adUnitsString) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.updateAdUnits(adUnitsString);
        } else if (isMaxMediation()) {
            PSMaxAds.updateAdUnits(adUnitsString);
        }
    }

    public static void checkAndInitAdUnits() {
        if (isIronsourceMediation()) {
            PSIronSourceAds.checkAndInitAdUnits();
        } else if (isMaxMediation()) {
            PSMaxAds.checkAndInitAdUnits();
        }
    }

    /**
     * Builds the envelope every ad event shares: route, action and isTablet, plus the ad unit's
     * JSON when one is given. With a null adUnit the "adUnit" key is left out. Put errors are
     * swallowed, so the result is never null but may be partly filled.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", action);
            msgInfo.put("isTablet", PSUtil.isTablet());
            if (adUnit != null) {
                msgInfo.put("adUnit", adUnit.getJSONObject());
            }
        } catch (Exception ex) {

        }
        return msgInfo;
    }

    /**
     * A null adUnit is only counted as a debug event; the message is still sent without an adUnit
     * key.
     */
    public static void updatePlacementLoadStatus(boolean adLoadStatus, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "placement_load_status", "" + adLoadStatus, "ad_unit_null", "", "", "", "");
        }
        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit);
        try {
            msgInfo.put("success", adLoadStatus);
        } catch (Exception ex) {
        }

        // A finished load clears a forced-retry flag set by "retryAdLoadForced", but only for
        // names already in the map; no new key is added. The game hook runs before Dart is told.
        if (adUnit != null && AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }

        AdsGameSpecific.updatePlacementLoadStatus(adLoadStatus, adUnit);

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void updatePlacementStatus(boolean closeStatus, int count, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "placement_status", "" + closeStatus, "ad_unit_null", "", "", "", "");
        }
        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementStatus", adUnit);
        try {
            msgInfo.put("close", closeStatus);
            msgInfo.put("count", count);
        } catch (Exception ex) {
        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Unlike the other status updates, a null adUnit stops here, so Dart never gets a bid message
     * without an ad unit.
     */
    public static void updatePlacementBidStatus(AdUnit adUnit, boolean success, long expiryTime) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "bid_status", "" + success, "ad_unit_null", "", "", "", "");
            return;
        }
        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementBidStatus", adUnit);
        try {
            msgInfo.put("success", success);
            msgInfo.put("expireTimestamp", expiryTime);
        } catch (Exception ex) {
        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void updateForAdClick(AdUnit adUnit) {
        JSONObject msgInfo = getBaseParamsForDartCall("updateForAdClick", adUnit);
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * The impression priority goes to Dart under "priority", and only after that does the
     * game-specific hook run.
     */
    public static void updateAdUnitAfterImpression(int priority, AdUnit adUnit) {
        JSONObject msgInfo = getBaseParamsForDartCall("updateAdUnitAfterImpression", adUnit);
        try {
            // Dart is notified before the game-specific impression hook runs.
            msgInfo.put("priority", priority);
        } catch (Exception ex) {
        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);

        AdsGameSpecific.afterImpression(adUnit);
    }

    /**
     * Only the game hook is told about a view; Dart gets no message, unlike updateForAdClick.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }

    /**
     * Returns null when neither back end is selected, as getAdUnitForPlacementName does.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.getAdUnitForAdUnitId(adUnitId);
        } else if (isMaxMediation()) {
            return PSMaxAds.getAdUnitForAdUnitId(adUnitId);
        }
        return null;
    }

    public static AdUnit getAdUnitForPlacementName(String placementName) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.getAdUnitForPlacementName(placementName);
        } else if (isMaxMediation()) {
            return PSMaxAds.getAdUnitForPlacementName(placementName);
        } else {
            return null;
        }
    }

    public static boolean isPlacementAvailable(String placementName) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.isPlacementAvailable(placementName);
        } else if (isMaxMediation()) {
            return PSMaxAds.isPlacementAvailable(placementName);
        } else {
            return false;
        }
    }

    /**
     * placementNames is one string passed as is; the back end decides how to split it.
     */
    public static boolean isAnyPlacementAvailable(String placementNames) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.isAnyPlacementAvailable(placementNames);
        } else if (isMaxMediation()) {
            return PSMaxAds.isAnyPlacementAvailable(placementNames);
        } else {
            return false;
        }
    }

    public static boolean showAnyPlacementAvailable(String placementNames, String screen, String puzzleInfo) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.showAnyPlacementAvailable(placementNames, screen, puzzleInfo);
        } else if (isMaxMediation()) {
            return PSMaxAds.showAnyPlacementAvailable(placementNames, screen, puzzleInfo);
        } else {
            return false;
        }
    }

    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.showPlacement(placementName, screen, puzzleInfo);
        } else if (isMaxMediation()) {
            return PSMaxAds.showPlacement(placementName, screen, puzzleInfo);
        } else {
            return false;
        }
    }

    public static boolean hidePlacement(String placementName, String screen, String puzzleInfo) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.hidePlacement(placementName, screen, puzzleInfo);
        } else if (isMaxMediation()) {
            return PSMaxAds.hidePlacement(placementName, screen, puzzleInfo);
        } else {
            return false;
        }
    }

    public static void updateMopubIdToUse(String bannerId, String tabletBannerId, String updatingSpecificBanner) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.updateMopubIdToUse(bannerId, tabletBannerId, updatingSpecificBanner);
        } else if (isMaxMediation()) {
            PSMaxAds.updateMopubIdToUse(bannerId, tabletBannerId, updatingSpecificBanner);
        }
    }

    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String updatingSpecificBanner) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(adUnit, updatingSpecificBanner);
        } else if (isMaxMediation()) {
            PSMaxAds.sendDebugAdTrackingWithAdUnitId(adUnit, updatingSpecificBanner);
        }
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String updatingSpecificBanner) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, updatingSpecificBanner);
        } else if (isMaxMediation()) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, updatingSpecificBanner);
        }
    }

    /**
     * When neither back end matches, this falls back to the ironSource banner map rather than
     * returning null as the other lookups do.
     */
    public static HashMap<String, AdUnit> getBannerAdUnitsMap() {
        if (isIronsourceMediation()) {
            return PSIronSourceBanners.getAdUnitsMap();
        } else if (isMaxMediation()) {
            return PSMaxBanners.getAdUnitsMap();
        } else {
            return PSIronSourceBanners.getAdUnitsMap();
        }
    }

    public static void setMopubBannerPlacementFlutter(String bannerId) {
        if (isIronsourceMediation()) {
            PSIronSourceBanners.setMopubBannerPlacementFlutter(bannerId);
        } else if (isMaxMediation()) {
            PSMaxBanners.setMopubBannerPlacementFlutter(bannerId);
        }
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String mopubIdToUse, String updatingSpecificBanner, String position) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, mopubIdToUse, updatingSpecificBanner, position);
        } else if (isMaxMediation()) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, mopubIdToUse, updatingSpecificBanner, position);
        }
    }

    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.updateAdUnitIdToUse(adUnit);
        } else if (isMaxMediation()) {
            PSMaxAds.updateAdUnitIdToUse(adUnit);
        }
    }

    /**
     * Both branches call the back end's loadMediationAdType; the result tells the caller whether
     * the load was started.
     */
    public static boolean loadMopubAdType(int mediationAdType, int psAdType) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.loadMediationAdType(mediationAdType, psAdType);
        } else if (isMaxMediation()) {
            return PSMaxAds.loadMediationAdType(mediationAdType, psAdType);
        }
        return false;
    }

    /**
     * The action comes from argument "a" and must be non-null, because switching on a null String
     * throws NullPointerException. Unknown actions return false. Actions that give no result of
     * their own return true.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");

        String adUnitJsonStr = call.argument("adUnit");

        Log.i("WordTrek", "mopub log: handle Dart Call - adUnit:" + adUnitJsonStr);
        // The adUnit is parsed before the switch for every action. The isPlacementPlaying,
        // placement and retry branches read it, so those calls must carry a parsable "adUnit".
        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitJsonStr);

        // Stays true for actions that only trigger work, such as "configLoaded" and
        // "unitsComputed".
        boolean returnBool = true;
        switch (action) {
            case "configLoaded":
                mopubDartConfigLoaded();
                break;
            case "unitsComputed":
                String adUnitsString = call.argument("adUnits");
                mopubDartUnitsComputed(adUnitsString);
                break;
            case "updateAdUnitIdToUse":
                updateAdUnitIdToUse(adUnit);
                break;
            case "isPlacementAvailable":
                returnBool = isPlacementAvailable(adUnit.getName());
                break;
            case "loadMopubAdType":
                String mediationAdType = call.argument("mType");
                // A non-numeric "mType" makes Integer.parseInt throw NumberFormatException out of
                // this method. For example, "2" loads the banner mediation type with psAdType 0.
                returnBool = loadMopubAdType(Integer.parseInt(mediationAdType), 0);
                break;
            case "loadPSAdType":
                String mAdType = call.argument("mType");
                String pAdType = call.argument("pType");
                // Example: mType "2" and pType "4" request a banner load for the Flutter banner
                // type.
                returnBool = loadMopubAdType(Integer.parseInt(mAdType), Integer.parseInt(pAdType));
                break;
            case "isPlacementPlaying":
                returnBool = isPlacementPlaying(adUnit.getMediationAdType());
                break;
            case "retryAdLoad":
                // A plain retry clears any forced flag, but only for names already in the map.
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                }
                returnBool = loadMopubAdType(adUnit.getMediationAdType(), adUnit.getPsAdType());
                if (returnBool) {
                    // Tracking is sent only when the back end accepted the load; both retry
                    // actions use the same "load_retry" tag.
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                break;
            case "retryAdLoadForced":
                // The forced flag stays true until updatePlacementLoadStatus sets it back to false
                // when the load result arrives.
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                }
                returnBool = loadMopubAdType(adUnit.getMediationAdType(), adUnit.getPsAdType());
                if (returnBool) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                break;
            case "updateMopubConsentStatus":
                // optedOut arrives as a string and is later compared with "true".
                String optedOut = call.argument("optedOut");
                String optReason = call.argument("optReason");
                returnBool = updateCurrentConsentStatusFromDart(optedOut, optReason);
                break;
            default:
                returnBool = false;
                break;
        }
        return returnBool;
    }

    public static boolean isPlacementPlaying(int mediationAdType) {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.isPlacementPlaying(mediationAdType);
        } else if (isMaxMediation()) {
            return PSMaxAds.isPlacementPlaying(mediationAdType);
        } else {
            return false;
        }
    }

    public static void loadAdForPlacement(String placementName) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.loadAdForPlacement(placementName);
        } else if (isMaxMediation()) {
            PSMaxAds.loadAdForPlacement(placementName);
        }
    }

    public static void loadAdForPlacements(String placementNames) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.loadAdForPlacements(placementNames);
        } else if (isMaxMediation()) {
            PSMaxAds.loadAdForPlacements(placementNames);
        }
    }

    /**
     * The lifecycle forwarders from here on do not pass the Activity argument on; each calls the
     * callback of the same name on the selected back end.
     */
    public static void onCreate(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onCreate();
        } else if (isMaxMediation()) {
            PSMaxAds.onCreate();
        }
    }

    public static void onStart(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onStart();
        } else if (isMaxMediation()) {
            PSMaxAds.onStart();
        }
    }

    public static void onRestart(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onRestart();
        } else if (isMaxMediation()) {
            PSMaxAds.onRestart();
        }
    }

    public static void onResume(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onResume();
        } else if (isMaxMediation()) {
            PSMaxAds.onResume();
        }
    }



    public static void onPause(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onPause();
        } else if (isMaxMediation()) {
            PSMaxAds.onPause();
        }
    }

    public static void onStop(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onStop();
        } else if (isMaxMediation()) {
            PSMaxAds.onStop();
        }
    }

    public static void onDestroy(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onDestroy();
        } else if (isMaxMediation()) {
            PSMaxAds.onDestroy();
        }
    }

    public static void onBackPressed(Activity currActivity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.onBackPressed();
        } else if (isMaxMediation()) {
            PSMaxAds.onBackPressed();
        }
    }

    public static void resetRetryCount(int adType) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.resetRetryCount(adType);
        } else if (isMaxMediation()) {
            PSMaxAds.resetRetryCount(adType);
        }
    }

    /**
     * The game is told first, then Dart. The status is sent as the string "true" or "false", and
     * this message skips getBaseParamsForDartCall, so it carries no isTablet field.
     */
    public static void updateCurrentConsentStatus(boolean status) {
        GameSpecific.updateCurrentConsentStatusToGame(status);
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "updateConsentStatus");
            msgInfo.put("status", "" + status);
        } catch (Exception ex) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Applies the game's privacy-policy status to the SDK: true grants every consent, false
     * revokes them. The max back end then receives false as its flag, unlike the user-chosen path
     * from Dart.
     */
    public static void updateConsentStatus() {
        consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);
        if (consentToBeGranted) {
            grantAllConsents();
        } else {
            revokeAllConsents();
        }
    }

    public static void grantInmobiConsent() {
    }


    private static boolean updateCurrentConsentStatusFromDart(String optedOutString, String optReason) {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + optedOutString + ":" + optReason);
        // Only the exact string "true" counts as opting out; any other value, including "TRUE",
        // grants consent, and a null string throws NullPointerException. The max back end receives
        // true here, while the policy-driven path passes false.
        boolean hasUserOptedOut = optedOutString.equals("true");
        if (hasUserOptedOut) {
            if (isIronsourceMediation()) {
                PSIronSourceAds.revokeAllConsents();
            } else if (isMaxMediation()) {
                PSMaxAds.revokeConsent(true);
            }
        } else {
            if (isIronsourceMediation()) {
                PSIronSourceAds.grantAllConsents();
            } else if (isMaxMediation()) {
                PSMaxAds.grantConsent(true);
            }
        }
        // The game learns the user's choice and reason only after the SDK consent has changed; the
        // method always reports true.
        GameSpecific.updateUserChosenConsentStatusToGame(hasUserOptedOut, optReason);
        return true;
    }

    private static void revokeAllConsents() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: got call to revoke consent: ");
        if (isIronsourceMediation()) {
            PSIronSourceAds.revokeAllConsents();
        } else if (isMaxMediation()) {
            PSMaxAds.revokeConsent(false);
        }
    }

    /**
     * Defaults to false when no back end is selected.
     */
    public static boolean getShouldAdjustTrackRevenue() {
        if (isIronsourceMediation()) {
            return PSIronSourceAds.getShouldAdjustTrackRevenue();
        } else if (isMaxMediation()) {
            return PSMaxAds.getShouldAdjustTrackRevenue();
        } else {
            return false;
        }
    }

    public static void setShouldAdjustTrackRevenue(boolean shouldShow) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.setShouldAdjustTrackRevenue(shouldShow);
        } else if (isMaxMediation()) {
            PSMaxAds.setShouldAdjustTrackRevenue(shouldShow);
        }
    }

    public static void setShouldShowFlutterBanner(boolean flutterBanner) {
        shouldShowFlutterBanner = flutterBanner;
    }

    /**
     * Reads the flag held by the selected banner back end, which shouldShowFlutterBanner writes.
     */
    public static boolean getShouldShowFlutterBanner() {
        if (isIronsourceMediation()) {
            return PSIronSourceBanners.getShouldShowFlutterBanner();
        } else if (isMaxMediation()) {
            return PSMaxBanners.getShouldShowFlutterBanner();
        }
        return false;
    }

    public static void shouldShowFlutterBanner(boolean flutterBanner) {
        if (isIronsourceMediation()) {
            PSIronSourceBanners.setShouldShowFlutterBanner(flutterBanner);
        } else if (isMaxMediation()) {
            PSMaxBanners.setShouldShowFlutterBanner(flutterBanner);
        }
    }

    /**
     * AdsGameSpecific.mediationType must be non-null, or both checks throw NullPointerException.
     */
    public static boolean isIronsourceMediation() {
        return AdsGameSpecific.mediationType.equals(AD_MEDIATION_IRON_SOURCE);
    }

    public static boolean isMaxMediation() {
        return AdsGameSpecific.mediationType.equals(AD_MEDIATION_MAX);
    }

    /**
     * Fetches the sync id lazily. When User has no context yet, it is given the Activity stored by
     * init. On an exception "" is returned but not cached, so the next call tries again; a null
     * sync id also leaves uid null for a retry.
     */
    public static String getUid() {
        if (uid == null) {
            try {
                if(!User.isContextSet()) {
                    User.setContext(activity);
                }
                User user = User.get();
                uid = user.getSyncId();
                return uid;
            } catch (Exception e) {
                Log.e("WordTrek", "max log: gam log: sync id: exception fetching from native, " + e.getMessage());
                return "";
            }
        } else {
            return uid;
        }
    }

    /**
     * The new id is also forwarded to PSMaxAds, whichever mediation type is selected.
     */
    public static void setUid(String uidA) {
        uid = uidA;
        PSMaxAds.setUid(uidA);
    }
}
