/*
 * Connects the game's cross-promotion ads to a Flutter module. Requests to initialise the plugin,
 * show a placement and report an app resume go out as route/action JSON through FlutterBridge.
 * Flutter's replies come in through handleDartCall, which updates the creatives flag or passes
 * rewards, video closes and store redirects to the game's JavaScript side. Two static flags
 * control showing: eligibility, which comes from player data, and creatives availability, which
 * initComplete reports. canShowPSXpromoAds stays false until both are true. The phylum string that
 * comes with the player data is copied into every show request.
 */
package in.mellavo.common;

import android.net.Uri;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSXpromoAds {

    /**
     * Flutter channel for communication
     */
    public static String PS_XPROMO_ADS_FLUTTER_CONTROLLER = "PSXpromoAds";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_INIT = "init";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT = "showPlacement";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME = "onAppResume";

    /**
     * PSXpromoAds state variables
     */
    public static String phylumForTracking = "";
    public static boolean eligibleForPSXpromoAds = false;
    public static boolean arePSXpromoAdsCreativesAvailable = false;

    /**
     * Initalises PSXpromoAds plugin on Flutter
     */
    public static void initialisePSXpromoAds(String initialiseDataString) {
        JSONObject initialiseAdsJson = new JSONObject();
        try {
            // The JSON reads come before any put. If parsing fails or isStaging, isLAT or adId is
            // missing, the exception skips every put and an empty "{}" is still sent.
            JSONObject paramsFromJs = new JSONObject(initialiseDataString);

            // values for init plugin
            boolean isStaging = paramsFromJs.getBoolean("isStaging");
            boolean isLAT = paramsFromJs.getBoolean("isLAT");
            String adId = paramsFromJs.getString("adId");
            // setting action for flutter side
            initialiseAdsJson.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            initialiseAdsJson.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_INIT);
            // values for init plugin
            initialiseAdsJson.put("platform",  0);
            initialiseAdsJson.put("isTablet", Util.isTablet());
            // hostGameId is sent as the string "4", not as a number.
            initialiseAdsJson.put("hostGameId", String.valueOf(4));
            initialiseAdsJson.put("isStaging", isStaging);
            initialiseAdsJson.put("isLAT", isLAT);
            initialiseAdsJson.put("adId", adId);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(initialiseAdsJson.toString(), false);
    }

    /**
     * Sets eligibleForPSXpromoAds and phylumForTracking from player data from JS
     */
    public static void setEligibleForPSXpromoAdsVariables(String data) {
        try {
            JSONObject paramsFromJs = new JSONObject(data);
            // The fields are read in order. If eligibility parses but phylumForTracking is
            // missing, the new eligibility is kept and the earlier phylum stays as it was.
            eligibleForPSXpromoAds = paramsFromJs.getBoolean("eligibleForPSXpromoAds");
            phylumForTracking = paramsFromJs.getString("phylumForTracking");

        } catch (Exception e) {
        }
    }

    /**
     * Returns true is player is eligible to see PSXpromoAds i.e. PS Cross Promo
     */
    public static boolean canShowPSXpromoAds() {
        // For example, eligible true with creatives still unreported (false) gives false. Both
        // flags must be true.
        return eligibleForPSXpromoAds && arePSXpromoAdsCreativesAvailable;
    }

    /**
     * Hndles the received Dart call based on the method and sets appropriate flag
     */
    public static void handleDartCall(MethodCall call) {
        String methodString = "";
        if (call.hasArgument("method")) {
            methodString = (String) call.argument("method");
        }

        JSONObject argsObject = null;
        if (call.hasArgument("args")) {
            String args = (String) call.argument("args");
            // The args string is URL-decoded before it is parsed. If parsing fails, argsObject
            // stays null: initComplete then leaves the creatives flag unchanged, and
            // redirectToStore sends an empty game id.
            args = Uri.decode(args);
            try {
                argsObject = new JSONObject(args);
            } catch (Exception e) {
            }
        }

        // The method name is first mapped to a number. Any name not listed stays -1, matches no
        // case below and is ignored.
        int method = -1;
        switch (methodString) {
        case "initComplete":
            method = 0;
            break;
        case "grantVideoReward":
            method = 1;
            break;
        case "closeRewardedVideo":
            method = 2;
            break;
        case "redirectToStore":
            method = 3;
            break;
        }

        switch(method) {
            case 0:
                // If creativesAvailable is absent, the flag keeps its earlier value. A value that
                // is not a boolean or a "true"/"false" string sets it to false.
                if (argsObject != null && argsObject.has("creativesAvailable")) {
                    try {
                        arePSXpromoAdsCreativesAvailable = argsObject.getBoolean("creativesAvailable");
                    } catch (Exception e) {
                        arePSXpromoAdsCreativesAvailable = false;
                    }
                }
                break;
            case 1:
                grantVideoReward();
                break;
            case 2:
                rewardedVideoClosed();
                break;
            case 3:
                String gameIdToRedirectTo = "";
                if (argsObject != null && argsObject.has("gameIdToRedirectTo")) {
                    try {
                        gameIdToRedirectTo = argsObject.getString("gameIdToRedirectTo");
                    } catch (Exception e) {}
                }
                // The game id is an empty string when the args lack gameIdToRedirectTo or cannot
                // be read.
                GameSpecific.sendCallBack("psXpromoAdsObj.redirectToStoreUsingGameId", gameIdToRedirectTo);
                break;
        }
    }

    /**
     * Checks if all the placementNames belong to rewarded video ad units
     */
    public static boolean checkIfOnlyRewardedVideosReq(String[] placementNames) {
        // An empty array returns true. Otherwise every name must map to an ad unit of the rewarded
        // type: ["a","b"] returns false as soon as "a" has no unit or "b" is not rewarded.
        for (int i = 0; i < placementNames.length; i++) {
            String placementName = placementNames[i];

            AdUnit adUnit = PSAds.getAdUnitForPlacementName(placementName);
            if (adUnit == null) {
                // no ad unit for this placement
                return false;
            }

            // not a rewarded ad
            if (adUnit.getPsAdType() != PSAds.PS_AD_TYPE_REWARDED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reward is given to the player for using PSCrossPromo
     */
    public static void grantVideoReward() {
        // Two JavaScript callbacks fire in this order: the ads object's success hook first, then
        // the cross-promo reward.
        Util.sendJSCallBack("psMopubAdsObj.afterSuccessfulViewOfPSXpromoAds", "");
        Util.sendJSCallBack("psXpromoAdsObj.grantVideoReward", "");
    }

    /**
     * Driver function for RewardedClose being fired from PSXpromoAds
     */
    public static void rewardedVideoClosed() {
        Util.sendJSCallBack("psXpromoAdsObj.rewardedVideoClosed", "");
    }

    /**
     * Shows the PSXpromoAds placement on Flutter
     */
    public static void showPlacement() {
        JSONObject showAdsJSON = new JSONObject();
        try {
            showAdsJSON.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            showAdsJSON.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT);
            // phylumString is an empty string until setEligibleForPSXpromoAdsVariables has stored
            // a value.
            showAdsJSON.put("phylumString", PSXpromoAds.phylumForTracking);
        } catch (Exception e) {
        }
        boolean createNewRoot = false;
        // This uses the three-argument overload, with createNewRoot passed as false.
        FlutterBridge.sendDataToFlutterModule(showAdsJSON.toString(), false, createNewRoot);
    }

    /**
     * called when App is resumed
     */
    public static void onAppResume() {
        JSONObject onAppResumeJSON = new JSONObject();
        try {
            onAppResumeJSON.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            onAppResumeJSON.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME);
        } catch (Exception e) {
        }
        boolean createNewRoot = false;
        // Same route as showPlacement, but only the resume action is sent, with no extra fields.
        FlutterBridge.sendDataToFlutterModule(onAppResumeJSON.toString(), false, createNewRoot);
    }

}
