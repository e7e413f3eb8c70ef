/*
 * Runs IronSource ad mediation for banners, interstitials and rewarded videos, and keeps the Dart
 * side of a Flutter app in step with it. Each ad type is handled by its own helper class, and this
 * class picks the helper by an ad unit's mediation type. State goes to Dart as JSON messages over
 * FlutterBridge, and Dart actions come back through handleDartCall. Impression-level revenue is
 * sent to Track, Adjust and Firebase. All state is static: init must run first, because it stores
 * the activity, builds the sequence list that updateAdUnits indexes into, and sets the init flag
 * that checkAndInitAdUnits waits for.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so there is one ad state per process; lifecycle methods, the impression
 * listener and checkAndInitAdUnits all use the activity stored by init.
 */
public class PSIronSourceAds {

    /**
     * Read by the tracking calls and the impression listener. The screen parameters of
     * showPlacement and its siblings shadow this field and leave it unchanged.
     */
    public static String screen = "";
    public static String puzzleInfo = "";

    /**
     * Put into every message sent to Dart so the Flutter side can route it, and passed to Adjust
     * as the revenue source.
     */
    private static final String FLUTTER_ROUTE_NAME = "mopub";

    public static final String BANNER_PREFIX = "BANNER";
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";

    /**
     * Set only at the end of the SDK init calls in init; checkAndInitAdUnits needs it together
     * with the Dart units flag.
     */
    private static Boolean mopubInitComplete = false;
    private static Boolean dartUnitsComputed = false;
    /**
     * Last privacy status read from the game; it is only logged after that, and the grant and
     * revoke paths do not depend on it.
     */
    private static Boolean consentToBeGranted = false;
    /**
     * Defaults to true; while it is true, each impression is also sent to Adjust.
     */
    private static Boolean shouldAdjustTrackRevenue = true;

    private static Activity activity;
    private static ImpressionDataListener mImpressionListener;

    /**
     * Ad units indexed by their sequence number; updateAdUnits assumes the Dart id array uses the
     * same order.
     */
    private static ArrayList<AdUnit> adUnitsInSequence;

    /**
     * Order matters: helpers get the activity before their init, AdsGameSpecific fills the unit
     * maps before initAdUnitSequence merges them, the impression listener and consent are set
     * before the SDK starts, and only then is the init flag set, banners initialised and
     * interstitial bids requested.
     */
    public static void init(Activity activity) {
        Log.d("WordTrek", "Ironsource init is called");
        PSIronSourceAds.activity = activity;
        PSIronSourceBanners.setActivity(activity);
        PSIronSourceInterstitials.setActivity(activity);
        PSIronSourceRewardedVideos.setActivity(activity);
        AdsGameSpecific.initAdUnitMaps();
        initAdUnitSequence();
        initImpressionDataListener();
        PSIronSourceRewardedVideos.init();
        PSIronSourceInterstitials.init();
        updateConsentStatus();
        IronSource.shouldTrackNetworkState(GameSpecific.getActivity(), true);
        // The SDK is started once for each of the three ad unit types, with the same app key each
        // time.
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);
        mopubInitComplete = true;
        PSIronSourceBanners.init();
        PSIronSourceInterstitials.getBids(PSAds.PS_AD_TYPE_INTERSTITIAL);
    }

    /**
     * Builds and registers the one listener that turns each IronSource impression into tracking
     * events, a Dart update and game hooks.
     */
    public static void initImpressionDataListener() {
        mImpressionListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Log.d("WordTrek", "mopub log: impression data received:" + impressionData);
                // Nothing is tracked for a null impression.
                if(impressionData == null) {
                    return;
                }
                // Stays empty when there is no encrypted CPM or when reading it throws, so the
                // plain revenue is tracked below instead.
                String demand_partner_data = "";
                if(impressionData != null) {
                    try {
                        if (impressionData.getEncryptedCPM() != null) {
                            Log.i("ILRD", "mopub log: impression data adUnitId= data");
                            demand_partner_data = impressionData.getEncryptedCPM();
                        }
                    }catch(Exception e){
                        Log.i( "ILRD","mopub log: impression data adUnitId2= "+e.toString());
                        e.printStackTrace();
                    }
                }
                try {
                    String track_s = "";
                    // Example: an encrypted CPM value is tracked as is; without one, a revenue of
                    // 0.0012 becomes the text "0.0012".
                    if (!demand_partner_data.equals("")) {
                        track_s = "" + demand_partner_data;
                    } else {
                        track_s += impressionData.getRevenue();
                    }

                    // Example: network "N" with screen "home" is tracked as "N.home"; a null
                    // screen gives just "N", while an empty screen still gives "N.".
                    String screenNameForILRD = PSIronSourceAds.screen;
                    if(screenNameForILRD != null)
                        screenNameForILRD = "." + screenNameForILRD;
                    else
                        screenNameForILRD = "";

                    Track.trackCounter("ironsource_ilrd", impressionData.getInstanceId(), impressionData.getInstanceName(),
                            impressionData.getSegmentName(),
                            impressionData.getAdNetwork() + screenNameForILRD,
                            impressionData.getAuctionId(), track_s, "","");
                    // Banner impressions are also counted as a "success" under ad_tracking_is
                    // against the banner helper's unit.
                    if (impressionData.getAdUnit().equalsIgnoreCase("banner")) {
                        PSIronSourceAds.sendAdTrackingWithAdUnitId(PSIronSourceBanners.getAdUnitForAdUnitId(), "success","","");
                    }

                    // The impression's ad unit type is mapped back to a unit, and Dart is told
                    // about the impression with priority 1.
                    PSIronSourceAds.updateAdUnitAfterImpression(1,
                            PSIronSourceAds.getAdUnitForAdUnitId(impressionData.getAdUnit()));

                    if(getShouldAdjustTrackRevenue())
                        Adjust.trackAdRevenue(FLUTTER_ROUTE_NAME, impressionData.getAllData());

                    // The ad unit type string is used as both id and name; revenue is sent as
                    // text.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    Bundle params = new Bundle();
                    params.putString("adunit_id", impressionData.getAdUnit());
                    params.putString("adunit_name", impressionData.getAdUnit());
                    params.putString("publisher_revenue", impressionData.getRevenue() + "");
                    params.putString("network_name", impressionData.getAdNetwork());
                    params.putString("precision", impressionData.getPrecision());
                    mFirebaseAnalytics.logEvent("ad_impression_shown", params);


                    Log.d("WordTrek", "ironsource log: impression data received:" + impressionData.getInstanceId() + " - " + impressionData.getInstanceName() +
                            " - " + impressionData.getAdUnit() + " - " + impressionData.getAuctionId() +"-" + impressionData.getPrecision() + " - " + screenNameForILRD + " - " +track_s);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // onDestroy removes the listener stored in the field.
        IronSource.addImpressionDataListener(mImpressionListener);
    }

    /**
     * The game's privacy policy status chooses the path. Both grant and revoke then report the
     * result to the game and to Dart through updateCurrentConsentStatus.
     */
    public static void updateConsentStatus() {
        consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();

        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: "+consentToBeGranted);
        if(consentToBeGranted) {
            grantAllConsents();
        } else {
            revokeAllConsents();
        }
    }

    /**
     * The log shows the last stored game status, which may differ from this action when the call
     * comes from Dart.
     */
    public static void grantAllConsents() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: "+consentToBeGranted);
        grantConsent();
    }

    public static void revokeAllConsents() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call revoke consent: "+consentToBeGranted);
        revokeConsent();
    }

    /**
     * Consent and the do_not_sell metadata are always set as opposites: granting sends "false",
     * and revoking sends "true".
     */
    public static void grantConsent() {
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell", "false");
        updateCurrentConsentStatus(true);
    }

    public static void revokeConsent() {
        IronSource.setConsent(false);
        IronSource.setMetaData("do_not_sell", "true");
        updateCurrentConsentStatus(false);
    }

    /**
     * Builds a list indexed by each unit's sequence number. Placeholders are added first because
     * ArrayList.set only accepts existing indices. Every sequence number must be unique and within
     * 0..size-1: an out-of-range value throws, and a duplicate overwrites the earlier unit. Maps
     * are merged into a new map in the order rewarded, interstitial, banner; the later map wins a
     * shared key.
     */
    private static void initAdUnitSequence() {
        HashMap<String, AdUnit> adUnits = new HashMap<>(PSIronSourceRewardedVideos.getAdUnitsMap());
        adUnits.putAll(PSIronSourceInterstitials.getAdUnitsMap());
        adUnits.putAll(PSIronSourceBanners.getAdUnitsMap());
        Iterator<Map.Entry<String, AdUnit>> hmIterator = adUnits.entrySet().iterator();
        int numElements = adUnits.size();
        adUnitsInSequence = new ArrayList<>(numElements);
        // fill with placeholders so each ad unit can be set at its sequence index
        for(int i = 0; i < numElements; i++)
            adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            adUnitsInSequence.set(adUnit.getSequence(),adUnit);
        }
        
    }

    /**
     * Only forwards to the game-specific handler; no state here changes.
     */
    public static void mopubDartConfigLoaded() { //called by dart
        Log.i( "WordTrek","ironsource log: mopubDartConfigLoaded");
        AdsGameSpecific.mopubDartConfigLoaded();
    }

    /**
     * Example message: route "mopub", action "updateSessionInfo", isTablet, reset true, variant 2.
     * A failing put is ignored and the message still goes out with the fields already added.
     */
    public static void updateSessionInfo(boolean reset, int variant) {
        Log.i( "WordTrek","ironsource log: updateSessionInfo " + reset + " - " + variant);
        JSONObject msgInfo = getBaseParamsForDartCall("updateSessionInfo",null);
        try {
            msgInfo.put("reset", reset);
            msgInfo.put("variant", variant);
        }catch(Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Ids are applied before the flag is set, so checkAndInitAdUnits runs with the new ids in
     * place.
     */
    public static void mopubDartUnitsComputed(String adUnits) {
        Log.i( "WordTrek","ironsource log: mopubDartUnitsComputed - "+adUnits);
        updateAdUnits(adUnits);
        dartUnitsComputed = true;
        checkAndInitAdUnits();
    }

    /**
     * Element i of the Dart array becomes the id of the unit at sequence i. For example, ["a","b"]
     * gives "a" to sequence 0 and "b" to sequence 1. Only the banner and rewarded helpers are told
     * about the change; interstitial units keep the new id on the object alone. Bad JSON, or more
     * ids than units, is caught and logged, and any ids set before the failure stay set.
     */
    public static void updateAdUnits(String adUnits) {
        try {
            JSONArray adUnitsArray = new JSONArray(adUnits);
            int numElements = adUnitsArray.length();
            AdUnit adUnit;
            for(int i = 0; i < numElements; i++) {                          
                adUnit = adUnitsInSequence.get(i);
                adUnit.setAdUnitId(adUnitsArray.getString(i));
                switch(adUnit.getMediationAdType()) {
                    case PSAds.MEDIATION_AD_TYPE_BANNER: PSIronSourceBanners.updateAdUnit(adUnit);
                    break;
                    case PSAds.MEDIATION_AD_TYPE_REWARDED: PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.i( "WordTrek","ironsource log: updateAdUnits - Unable to parse as json - "+adUnits);
        }

    }

    /**
     * Needs Dart units from this class or from PSAds, plus a finished SDK init. Because the init
     * flag is only set in init, activity is non-null once the guard passes. Consent is then
     * granted on the UI thread, whatever the stored game status is.
     */
    public static void checkAndInitAdUnits() {
        Log.i( "WordTrek","ironsource log: checkAndInitAdUnits "+ dartUnitsComputed  +" " + mopubInitComplete);
        if((dartUnitsComputed || PSAds.isDartUnitsComputed()) && mopubInitComplete) {
            activity.runOnUiThread(() -> grantAllConsents());
        }
    }

    /**
     * Keeps at most the first 50 characters; for example, an 80-character error becomes 50, and a
     * 30-character one is unchanged.
     */
    public static String getErrorStringForTracking(IronSourceError error) {
        String errorString = error.toString();
        return errorString.substring(0,Math.min(errorString.length(),50));
    }

    /**
     * Common message header; "adUnit" is added only for a non-null unit. Put failures are ignored,
     * so the object may be partly filled.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route",FLUTTER_ROUTE_NAME);
            msgInfo.put("action",action);
            msgInfo.put("isTablet", PSUtil.isTablet());
            if(adUnit != null)
                msgInfo.put("adUnit", adUnit.getJSONObject());
        }catch(Exception e) {
        }

        return msgInfo;
    }

    /**
     * A null unit is counted under "debug", and the message goes out without "adUnit". Once the
     * load result arrives, the unit's forced-load flag is cleared, but only if the unit already
     * has an entry.
     */
    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "placement_load_status",
                    success+"","ad_unit_null","","","","");
        }
        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementLoadStatus",adUnit);
        try {
            msgInfo.put("success", success);
        }catch(Exception e) {
        }

        if(adUnit != null && AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }
        // The game sees the result before Dart does.
        AdsGameSpecific.updatePlacementLoadStatus(success, adUnit);
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Like the load status, a null unit is counted under "debug", but the message still goes to
     * Dart without "adUnit".
     */
    public static void updatePlacementStatus(boolean close, int count, AdUnit adUnit) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "placement_status",
                    close+"","ad_unit_null","","","","");
        }

        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementStatus",adUnit);
        try {
            msgInfo.put("close", close);
            msgInfo.put("count", count);
        }catch(Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Unlike the other update methods, a null unit returns right after the debug counter, so Dart
     * gets no message.
     */
    public static void updatePlacementBidStatus(AdUnit adUnit, boolean success, long expireTimestamp) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "bid_status",
                    success+"","ad_unit_null","","","","");
            return;
        }
        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementBidStatus",adUnit);
        try {
            msgInfo.put("success", success);
            msgInfo.put("expireTimestamp", expireTimestamp);
        }catch(Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Sends only the base fields, with no extra fields.
     */
    public static void updateForAdClick(AdUnit adUnit) {
        JSONObject msgInfo = getBaseParamsForDartCall("updateForAdClick",adUnit);
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Dart is told first, then the game hook runs for the same unit.
     */
    public static void updateAdUnitAfterImpression(int priority, AdUnit adUnit) {
        JSONObject msgInfo = getBaseParamsForDartCall("updateAdUnitAfterImpression",adUnit);
        try {
            msgInfo.put("priority", priority);
        }catch(Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
        AdsGameSpecific.afterImpression(adUnit);
    }

    /**
     * Views only reach the game hook; no message goes to Dart.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }

    /**
     * IronSource names an impression's unit by its type ("interstitial", "banner" or the rewarded
     * video), so the type picks the unit.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        if("interstitial".equalsIgnoreCase(adUnitId)) {
            // Interstitials resolve through the fixed placement name "INTERSTITIAL" across the
            // merged maps. Banners and rewarded units come from their helpers without an argument,
            // and any other value, including null, falls through to the rewarded unit.
            return getAdUnitForPlacementName("INTERSTITIAL");
        }
        if("banner".equalsIgnoreCase(adUnitId)) {
            return PSIronSourceBanners.getAdUnitForAdUnitId();
        }
        return PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
    }

    /**
     * Maps are merged into a new map in the order rewarded, interstitial, banner. If two maps share
     * a placement name, the later map's unit is returned.
     */
    public static AdUnit getAdUnitForPlacementName(String placementName) {
        // A new merged map is built on each call, so lookups always see the helpers' current maps.
        HashMap<String, AdUnit> adUnits = new HashMap<>(PSIronSourceRewardedVideos.getAdUnitsMap());
        adUnits.putAll(PSIronSourceInterstitials.getAdUnitsMap());
        adUnits.putAll(PSIronSourceBanners.getAdUnitsMap());
        return adUnits.get(placementName);
    }

    /**
     * An unknown placement gives false. Interstitial and rewarded units ask their helpers, banners
     * always count as available, and any other type gives false.
     */
    public static boolean isPlacementAvailable(String placementName) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            return false;
        }

        boolean adUnitAvailable = false;
        int adType = adUnit.getMediationAdType();

        switch(adType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL: adUnitAvailable = PSIronSourceInterstitials.isPlacementAvailable(placementName);
            break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: adUnitAvailable = true;
            break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED: adUnitAvailable = PSIronSourceRewardedVideos.isPlacementAvailable(placementName);
            break;
        }
        return adUnitAvailable;
    }

    /**
     * Example: "a:b" checks "a" and then "b", and stops at the first one available.
     */
    public static boolean isAnyPlacementAvailable(String colonSeparatedPlacementNames) {
        String placementNames[] = colonSeparatedPlacementNames.split(":");
        for(int i = 0; i < placementNames.length; i++) {
            if(isPlacementAvailable(placementNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only available placements are shown, and the first one shown ends the loop with true. An
     * available placement that fails to show moves the loop on to the next name.
     */
    public static boolean showAnyPlacementAvailable(String colonSeparatedPlacementNames, String screen, String puzzleInfo) {
        String placementNames[] = colonSeparatedPlacementNames.split(":");
        for(int i = 0; i < placementNames.length; i++) {
            if(isPlacementAvailable(placementNames[i]) && showPlacement(placementNames[i], screen, puzzleInfo))
                return true;
        }

        return false;
    }

    /**
     * Flutter-drawn banners are not shown here and give false, as do unknown placements and types;
     * screen and puzzleInfo go only to the helpers.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            return false;
        }

        boolean adShown = false;
        int adType = adUnit.getMediationAdType();

        switch(adType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL: adShown = PSIronSourceInterstitials.showPlacement(placementName,screen,puzzleInfo);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER:
                if(adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER)
                    adShown = PSIronSourceBanners.showPlacement(screen,puzzleInfo);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED: adShown = PSIronSourceRewardedVideos.showPlacement(placementName, screen,puzzleInfo);
                break;
        }
        return adShown;
    }

    /**
     * An unknown placement clears the banners' should-show flag. Only native banners are hidden;
     * every other case gives false.
     */
    public static boolean hidePlacement(String placementName, String screen,  String puzzleInfo) {
        boolean adHidden = false;
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            PSIronSourceBanners.setShouldShowPlacement(false);
            return adHidden;
        }

        if(adUnit.getMediationAdType() == PSAds.MEDIATION_AD_TYPE_BANNER && adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER)
            adHidden = PSIronSourceBanners.hidePlacement(screen, puzzleInfo);

        return adHidden;
    }

    /**
     * Sets the id directly by placement name and pushes the unit to the helper for its type;
     * unlike updateAdUnits, interstitial units are included here. Unknown names are logged and
     * ignored.
     */
    public static void updateMopubIdToUse(String placementName, String adUnitId, String trackC) {
        Log.i( "WordTrek","ironsource log: mopub priority - setting for ad unit:"+placementName + " - "+adUnitId);
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            Log.i( "WordTrek","ironsource log: mopub priority - no match found for adUnitName:"+placementName + " - "+adUnitId);
            return;
        }

        adUnit.setAdUnitId(adUnitId);
        int adType = adUnit.getMediationAdType();
        switch(adType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL: PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: PSIronSourceBanners.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED: PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Counts under "debug" with the current screen and online state; a null unit is only logged.
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String c) {
        if(adUnit == null) {
            Log.i( "WordTrek","ironsource log: BAD LOGIC - adUnit match failed in tracking");
        } else {
            Track.trackCounter("debug",adUnit.getTrackP(), c, screen,"" + PSUtil.isOnline(),
                    adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
        }
    }

    /**
     * The online state is recorded as the text "true" or "false".
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String c) {
        if(adUnit == null) {
            Log.i( "WordTrek","ironsource log: BAD LOGIC - adUnit match failed in tracking");
        } else {
            Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), c, screen,"" + PSUtil.isOnline(),
                    adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
        }
    }

    /**
     * f and g take the place of the online state and the unit's trackG value.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String c, String f, String g) {
        if(adUnit == null) {
            Log.i( "WordTrek","ironsource log: BAD LOGIC - adUnit match failed in tracking");
        } else {
            Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), c, screen, f, g, adUnit.getAdUnitId(), "", "");
        }
    }

    /**
     * The unit is built from Dart's JSON, and only the helper for its mediation type is updated;
     * other types are ignored.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) { //called by dart
        int adType = adUnit.getMediationAdType();
        switch(adType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL: PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: PSIronSourceBanners.updateAdUnit(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED: PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Returns whatever the helper's bid request returns. Flutter banners and unknown types give
     * false without a request.
     */
    public static boolean loadMediationAdType(int mediationAdType, int psAdType) {
        boolean res = false;
        switch(mediationAdType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL: {
                        res = PSIronSourceInterstitials.getBids(psAdType);
                    }
                    break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: if(psAdType != PSAds.PS_AD_TYPE_BANNER_FLUTTER)
                        res = PSIronSourceBanners.getBids(psAdType);
                    break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED: res = PSIronSourceRewardedVideos.getBids(psAdType);
                    break;
        }
        return res;
    }

    /**
     * Dispatches a Dart call by its "a" argument. The unit is parsed from "adUnit" for every call,
     * even when the action does not use it. Unknown actions return false; the others return true
     * unless their branch sets the result.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean result = true;
        String action = call.argument("a");

        String adUnitStr = call.argument("adUnit");
        Log.i( "WordTrek","ironsource log: handle Dart Call - adUnit:"+ adUnitStr);

        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitStr);

        switch (action) {
            case "configLoaded": {
                mopubDartConfigLoaded();
            };
                break;
            case "unitsComputed": {
                mopubDartUnitsComputed(call.argument("adUnits")); //string of json array of ad units
            };
                break;
            case "loadMopubAdType": {
                // mType arrives as text and is parsed here, so a non-numeric value throws from
                // this method. This action always uses ps ad type 0.
                result = loadMediationAdType(Integer.parseInt(call.argument("mType")),0);
            };
                break;
            case "loadPSAdType": {
                result = loadMediationAdType(Integer.parseInt(call.argument("mType")),Integer.parseInt(call.argument("pType")));
            };
                break;
            case "updateAdUnitIdToUse":
                updateAdUnitIdToUse(adUnit);
                break;
            case "isPlacementAvailable":
                result = isPlacementAvailable(adUnit.getName());
                break;
            case "retryAdLoad": {
                // retryAdLoad clears the forced flag and retryAdLoadForced sets it, in both cases
                // only for names that already have an entry. "load_retry" is counted only when the
                // load request is accepted.
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                }
                result = loadMediationAdType(adUnit.getMediationAdType(), adUnit.getPsAdType());
                if(result) {
                    sendAdTrackingWithAdUnitId(adUnit,"load_retry");
                }
            };
                break;
            case "retryAdLoadForced": {
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                }
                result = loadMediationAdType(adUnit.getMediationAdType(), adUnit.getPsAdType());
                if(result) {
                    sendAdTrackingWithAdUnitId(adUnit,"load_retry");
                }
            };
                break;
            case "isPlacementPlaying": {
                result = isPlacementPlaying(adUnit.getMediationAdType());
            };
                break;
            case "updateMopubConsentStatus": {
                // Dart sends opt-out as a string, and the result is always true.
                result = updateCurrentConsentStatusFromDart(call.argument("optedOut"), call.argument("optReason"));
            };
                break;
            default: result = false;
        }
        return result;
    }

    public static void onCreate() {}
    public static void onStart() {}
    public static void onRestart() {}
    /**
     * Of the lifecycle hooks, only resume, pause and destroy do anything; resume and pause forward
     * the stored activity to the SDK.
     */
    public static void onResume() {
        IronSource.onResume(activity);
    }
    public static void onPause() {
        IronSource.onPause(activity);
    }
    public static void onStop() {}
    /**
     * Setting the field to null after removal makes a second onDestroy do nothing.
     */
    public static void onDestroy() {
        if(mImpressionListener != null) {
            IronSource.removeImpressionDataListener(mImpressionListener);
            mImpressionListener = null;
        }
    }
    public static void onBackPressed() {}

    /**
     * Returns false for every ad type.
     */
    public static boolean isPlacementPlaying(int mopubAdType) {
        return false;
    }

    /**
     * Unknown placements are ignored, and Flutter banners are skipped. Native banners load through
     * the banner helper without the unit.
     */
    public static void loadAdForPlacement(String placementName) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            return;
        }
        int adType = adUnit.getMediationAdType();

        switch(adType) {
            case PSAds.MEDIATION_AD_TYPE_INTERSTITIAL: PSIronSourceInterstitials.loadAdForPlacement(adUnit);
                break;
            case PSAds.MEDIATION_AD_TYPE_BANNER: if(adUnit.getPsAdType() != PSAds.PS_AD_TYPE_BANNER_FLUTTER)
                        PSIronSourceBanners.load();
                break;
            case PSAds.MEDIATION_AD_TYPE_REWARDED: PSIronSourceRewardedVideos.loadAdForPlacement(adUnit);
                break;
        }
    }

    /**
     * Each name is loaded in order; failures are not reported back.
     */
    public static void loadAdForPlacements(String colonSeparatedPlacementNames) {
        String placementNames[] = colonSeparatedPlacementNames.split(":");
        for(int i = 0; i < placementNames.length; i++) {
            loadAdForPlacement(placementNames[i]);
        }
    }

    /**
     * Only the interstitial type resets a retry count; other values do nothing.
     */
    public static void resetRetryCount(int mopubAdType) {
        if(mopubAdType == PSIronSourceInterstitials.IRONSOURCE_AD_TYPE_INTERSTITIAL)
            PSIronSourceInterstitials.resetRetryCount();
    }

    /**
     * The game is told first, then Dart, with the status sent as the text "true" or "false".
     */
    private static void updateCurrentConsentStatus(boolean consentStatus) {
        GameSpecific.updateCurrentConsentStatusToGame(consentStatus);
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route",FLUTTER_ROUTE_NAME);
            msgInfo.put("action","updateConsentStatus");
            msgInfo.put("status", "" + consentStatus);
        }catch(Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    private static boolean updateCurrentConsentStatusFromDart(String optOut, String chosenReason) {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + optOut + ":" +chosenReason);
        // Only the exact text "true" counts as an opt-out, so any other value, such as "TRUE",
        // grants consent.
        boolean hasUserOptedOut = optOut.equals("true");

        if(hasUserOptedOut)
            revokeAllConsents();
        else
            grantAllConsents();

        // The opt-out and the user's chosen reason go to the game after consent has been applied.
        GameSpecific.updateUserChosenConsentStatusToGame(hasUserOptedOut, chosenReason);
        return true;
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    /**
     * This flag only gates the Adjust revenue call in the impression listener.
     */
    public static void setShouldAdjustTrackRevenue(boolean value) {
        shouldAdjustTrackRevenue = value;
    }

    /**
     * Only forwards the flag to the banner helper; nothing is stored here.
     */
    public static void shouldShowFlutterBanner(boolean flutterBanner) {
        PSIronSourceBanners.setShouldShowFlutterBanner(flutterBanner);
    }
}
