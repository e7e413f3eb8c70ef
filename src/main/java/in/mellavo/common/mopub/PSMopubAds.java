/*
 * Runs the app's MoPub-mediated ads and relays ad events to a Flutter module. init wires the
 * activity into the per-format helpers, orders the ad units by sequence, starts the SDK and
 * registers an impression listener that reports revenue to tracking, Adjust and Firebase. Ad units
 * are initialised only after both the SDK callback and Dart's "unitsComputed" call have arrived;
 * whichever comes second triggers checkAndInitAdUnits. Dart calls enter through handleDartCall and
 * are routed by action, while native events go back as JSON messages with route "mopub" through
 * FlutterBridge. A consent grant requested before the SDK is ready is held in consentToBeGranted
 * and applied when the ad units are initialised.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.admob.PSAdmobBanners;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.inMobi.InMobiAdapterConfiguration;
import in.mellavo.common.inMobi.InMobiGDPR;
import in.mellavo.common.smaato.PSSmaato;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSMopubAds {
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
    public static final String BANNER_PREFIX = "BANNER";

    /**
     * Game-side ad type codes, read from AdUnit.getPsAdType; only PS_AD_TYPE_BANNER_FLUTTER is
     * tested here, to keep Flutter-drawn banners out of the native MoPub banner class.
     */
    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_REWARDED = 3;
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;

    /**
     * Format codes matched against AdUnit.getMopubAdType and Dart's "mType" argument to choose the
     * rewarded, interstitial or banner helper.
     */
    public final static int MOPUB_AD_TYPE_INTERSTITIAL = 1;
    public final static int MOPUB_AD_TYPE_BANNER = 2;
    public final static int MOPUB_AD_TYPE_REWARDED = 3;

    /**
     * Ad units stored at the index given by their own getSequence value; updateAdUnits maps Dart's
     * array of ids onto them by that position.
     */
    private static ArrayList<AdUnit> adUnitsInSequence;
    /**
     * Set in init and used for SDK setup, the Firebase instance and posting ad-unit init to the UI
     * thread, so init must run first.
     */
    private static Activity activity;
    /**
     * Kept so onDestroy can unregister the same listener from ImpressionsEmitter.
     */
    private static ImpressionListener mImpressionListener;

    /**
     * Screen name attached to impression and ad-tracking events.
     */
    public static String screen = "";
    public static String puzzleInfo = "";

    /**
     * Both readiness flags must be true before checkAndInitAdUnits creates the ad helpers; nothing
     * in this class sets either back to false.
     */
    private static Boolean mopubInitComplete = false;
    private static Boolean dartUnitsComputed = false;
    /**
     * A grant requested before the SDK finished; applied by grantAllConsents and cleared by
     * revokeMopubConsent.
     */
    private static Boolean consentToBeGranted = false;
    /**
     * Route value put in every message to Flutter so the Dart side can send it to its ad handler.
     */
    private static final String FLUTTER_ROUTE_NAME =  "mopub";

    /**
     * Order matters: helpers get the activity before anything can use them, and
     * AdsGameSpecific.initAdUnitMaps runs before initAdUnitSequence reads the maps it fills.
     */
    public static void init(Activity _activity) {
        activity = _activity;

        PSAdmobBanners.setActivity(activity);
        PSMopubBanners.setActivity(activity);
        PSMopubInterstitials.setActivity(activity);
        PSMopubRewardedVideos.setActivity(activity);

        AdsGameSpecific.initAdUnitMaps();
        initAdUnitSequence();

        // The Google Play Services adapter gets "npa" set to "0", which in AdMob's request extras
        // asks for personalised rather than non-personalised ads.
        HashMap<String, String> googlePlayConfig = new HashMap<String, String>();
        googlePlayConfig.put("npa", "0");

        // InMobi is registered both as a mediated network and as an additional network, the Google
        // adapter gets the config above, and legitimate interest is allowed as a consent basis.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                .withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), new HashMap<>())
                .withAdditionalNetwork(InMobiAdapterConfiguration.class.getName())
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), googlePlayConfig)
                .withLegitimateInterestAllowed(true)
                .build();

        // Initialisation finishes asynchronously; the listener then sets mopubInitComplete and may
        // start the ad units.
        MoPub.initializeSdk(activity, sdkConfiguration, initMopubSdkListener());

        // Called for each impression MoPub reports; any exception in reporting is caught and
        // printed so one failed call does not stop the rest of the handler from being skipped
        // silently upstream.
        mImpressionListener = (adUnitId, impressionData) -> {
            if (impressionData == null) return;
            String demand_partner_data = "";
            if (impressionData != null) {
                try {
                    // Uses the encrypted CPM from demand_partner_data when present; if the object
                    // or key is missing, the exception is printed and the field stays empty.
                    demand_partner_data = impressionData.getJsonRepresentation().getJSONObject("demand_partner_data").getString("encrypted_cpm");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                String track_s = "";
                // With no encrypted CPM the published revenue is tracked instead, for example a
                // revenue of 0.012 gives track_s "0.012".
                if(!demand_partner_data.equals("")) {
                    track_s += ""+demand_partner_data;
                }else {
                    track_s += ""+impressionData.getPublisherRevenue();
                }
                // Priority and precision are joined with a hyphen, so priority 3 and precision p
                // give "3-p".
                Track.trackCounter("mopub_ilrd", impressionData.getAdGroupId(), impressionData.getAdGroupName(), impressionData.getAdUnitName(), impressionData.getAdGroupPriority()+"-"+impressionData.getPrecision(), screen, track_s,"", "");
                // The unit is found by id across the helpers; if none owns it the Dart message
                // goes out without an adUnit key, because getBaseParamsForDartCall skips a null
                // unit.
                updateAdUnitAfterImpression(impressionData.getAdGroupPriority(), getAdUnitForAdUnitId(impressionData.getAdUnitId()));
                // Adjust receives the full impression JSON, while Firebase below gets selected
                // fields as strings.
                Adjust.trackAdRevenue("mopub", impressionData.getJsonRepresentation());
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                params.putString("adunit_id", impressionData.getAdUnitId());
                params.putString("adunit_name", impressionData.getAdUnitName());
                params.putString("currency", impressionData.getCurrency());
                params.putString("publisher_revenue", ""+impressionData.getPublisherRevenue());
                params.putString("network_name", impressionData.getNetworkName());
                params.putString("precision", impressionData.getPrecision());
                mFirebaseAnalytics.logEvent("ad_impression_shown", params);

                Log.d("WordTrek","mopub log: impression data received:"+ impressionData.getAdGroupId()+" - "+impressionData.getAdGroupName()+" - "+impressionData.getAdUnitName()+" - "+impressionData.getAdGroupPriority()+"-"+impressionData.getPrecision()+" - "+screen+" - "+impressionData.getPublisherRevenue());
            }catch (Exception e) {
                e.printStackTrace();
            }
        };
        ImpressionsEmitter.addListener(mImpressionListener);
    }

    /**
     * Whichever of this callback and mopubDartUnitsComputed runs second is the one whose
     * checkAndInitAdUnits call passes the flag test.
     */
    public static SdkInitializationListener initMopubSdkListener() {
        SdkInitializationListener mopubInitializationListener = () -> {
            Log.d("WordTrek","mopub log: Ad SDK initialization finished");
            mopubInitComplete = true;
            checkAndInitAdUnits();
        };

        return mopubInitializationListener;
    }

    /**
     * May be called before the SDK is ready: the request is kept and checkAndInitAdUnits applies
     * it at ad init; once the SDK is ready it applies at once.
     */
    public static void grantMopubConsent() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: ");
        consentToBeGranted = true;
        if(mopubInitComplete) {
            grantAllConsents();
        }
    }

    /**
     * Also grants Smaato consent, so the MoPub and Smaato grants stay together.
     */
    private static void grantAllConsents() {
        if(!consentToBeGranted) return;
        grantConsent();
        PSSmaato.grantConsent();
    }

    /**
     * Grants only when the SDK cannot yet collect personal information and reports that the
     * consent dialog should be shown; in every case the resulting status is pushed to the game and
     * to Dart.
     */
    public static void grantConsent() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: grant consent getting called on native");
        PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        mPersonalInfoManager.getConsentData();

        if (!MoPub.canCollectPersonalInformation() && mPersonalInfoManager.shouldShowConsentDialog()) {
            mPersonalInfoManager.grantConsent();
            InMobiGDPR.grantConsent();
        }

        updateCurrentConsentStatus(MoPub.canCollectPersonalInformation());
    }

    /**
     * Merges rewarded, interstitial and one banner provider's maps keyed by placement name; a name
     * in two maps keeps the later value. Sequences must be 0 to n-1 across the merged units: five
     * units numbered 0 to 4 fill all five slots, a sequence of 5 or more throws
     * IndexOutOfBoundsException, and a repeated sequence leaves a placeholder in some slot.
     */
    private static void initAdUnitSequence() {
        HashMap<String, AdUnit> adUnits = PSMopubRewardedVideos.getAdUnitsMap();
        adUnits.putAll(PSMopubInterstitials.getAdUnitsMap());

        if(PSAdmobBanners.areAdmobBannersEnabled()) {
            adUnits.putAll(PSAdmobBanners.getAdUnitsMap());
        }else {
            adUnits.putAll(PSMopubBanners.getAdUnitsMap());
        }

        Iterator hmIterator = adUnits.entrySet().iterator();
        int numElements = adUnits.size();
        adUnitsInSequence = new ArrayList<>(numElements);

        // fill with placeholders so each unit can be set at its sequence index
        for(int i = 0; i < numElements; i++) {
            adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
        }

        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = (Map.Entry) hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            adUnitsInSequence.set(adUnit.getSequence(), adUnit);
        }
    }

    /**
     * Passed straight to the game-specific handler when Dart reports its ad config is loaded.
     */
    public static void mopubDartConfigLoaded() {
        Log.i("WordTrek","mopub log: mopubDartConfigLoaded");
        AdsGameSpecific.mopubDartConfigLoaded();
    }

    /**
     * Sends reset and variant to Dart under the "updateSessionInfo" action; no ad unit is
     * attached.
     */
    public static void updateSessionInfo(boolean reset, int variant) {
        Log.i("WordTrek",
                "mopub log: updateSessionInfo "+reset+" - "+variant);

        JSONObject msgInfo = getBaseParamsForDartCall("updateSessionInfo", null);

        try {
            msgInfo.put("reset", reset);
            msgInfo.put("variant", variant);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Ids are applied before the flag is set, so ad init always sees Dart's ids when this call is
     * the one that triggers it.
     */
    public static void mopubDartUnitsComputed(String adUnits) {
        Log.i("WordTrek","mopub log: mopubDartUnitsComputed - "+adUnits);
        updateAdUnits(adUnits);

        dartUnitsComputed = true;
        checkAndInitAdUnits();
    }

    /**
     * Expects a JSON array of id strings in sequence order: element i becomes the id of the unit
     * at index i, then that unit goes to its helper. For ["a","b"], sequence 0 gets "a" and 1 gets
     * "b", and units past the array keep their ids. A parse error or an array longer than the
     * sequence list ends in the catch, after earlier elements were applied.
     */
    public static void updateAdUnits(String adUnits) {

        try {
            JSONArray adUnitsArray = new JSONArray(adUnits);

            int numElements = adUnitsArray.length();


            for(int i=0; i < numElements; i++) {
                AdUnit adUnit = adUnitsInSequence.get(i);
                adUnit.setAdUnitId(adUnitsArray.getString(i));

                // Unit types other than the three formats get the new id but are not passed to a
                // helper.
                switch (adUnit.getMopubAdType()) {
                    case PSMopubAds.MOPUB_AD_TYPE_REWARDED:
                        PSMopubRewardedVideos.updateAdUnit(adUnit);
                        break;
                    case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                        PSMopubInterstitials.updateAdUnit(adUnit);
                        break;
                    case PSMopubAds.MOPUB_AD_TYPE_BANNER:
                        if(PSAdmobBanners.areAdmobBannersEnabled()) {
                            PSAdmobBanners.updateAdUnit(adUnit);
                        } else {
                            PSMopubBanners.updateAdUnit(adUnit);
                        }
                        break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.i("WordTrek","mopub log: updateAdUnits - Unable to parse as json - "+adUnits);
        }
    }

    /**
     * Helper init is posted to the UI thread, with pending consent applied before any helper
     * starts. Each call made while both flags are true posts another init, so a second
     * "unitsComputed" runs the helpers' init again.
     */
    public static void checkAndInitAdUnits() {
        Log.i("WordTrek", "mopub log: checkAndInitAdUnits "+dartUnitsComputed+" "+mopubInitComplete);
        if(dartUnitsComputed && mopubInitComplete) {
            activity.runOnUiThread(()-> {
                grantAllConsents();

                PSMopubBanners.init();
                PSMopubInterstitials.init();
                PSMopubRewardedVideos.init();
            });
        }
    }

    /**
     * Builds the shared message envelope; if a put fails, the exception is ignored and the object
     * keeps only the keys added before it.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject msgInfo = new JSONObject();

        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", action);
            msgInfo.put("isTablet", PSUtil.isTablet());
            if(adUnit != null) {
                msgInfo.put("adUnit", adUnit.getJSONObject());
            }
        } catch (Exception e) {

        }
        return msgInfo;
    }

    /**
     * A null unit is counted under a debug counter, but Dart still gets a message, without an
     * adUnit key.
     */
    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "placement_load_status", ""+success, "ad_unit_null", "", "", "", "");
        }

        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit);

        try {
            msgInfo.put("success", success);
        } catch (Exception e) {

        }

        // Only names already in adLoadForced are reset to false, so this never adds new keys; the
        // reset happens before the game-specific handler sees the load result.
        if(adUnit != null && AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }
        AdsGameSpecific.updatePlacementLoadStatus(success, adUnit);
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Tells Dart whether a placement closed and passes count; a null unit is counted for debugging
     * as above.
     */
    public static void updatePlacementStatus(boolean close, int count, AdUnit adUnit) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "placement_status", ""+close, "ad_unit_null", "", "", "", "");
        }

        JSONObject msgInfo = getBaseParamsForDartCall("updatePlacementStatus", adUnit);

        try {
            msgInfo.put("close", close);
            msgInfo.put("count", count);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Reports a click on the unit to Dart; nothing else happens natively.
     */
    public static void updateForAdClick(AdUnit adUnit) {
        JSONObject msgInfo = getBaseParamsForDartCall("updateForAdClick", adUnit);
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Passes the impression's ad group priority to Dart, then lets the game-specific code act on
     * the impression; adUnit may be null when the id matched no helper.
     */
    public static void updateAdUnitAfterImpression(int priority, AdUnit adUnit) {
        JSONObject msgInfo = getBaseParamsForDartCall("updateAdUnitAfterImpression", adUnit);
        try {
            msgInfo.put("priority", priority);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
        AdsGameSpecific.afterImpression(adUnit);
    }

    /**
     * Views are handled only by the game-specific code; Dart is not told here.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }

    /**
     * Checks rewarded, then interstitial, then the active banner provider; the first match wins
     * and null means no helper knows the id.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = PSMopubRewardedVideos.getAdUnitForAdUnitId(adUnitId);

        if(adUnit == null) {
            adUnit = PSMopubInterstitials.getAdUnitForAdUnitId(adUnitId);

            if(adUnit == null) {
                if(PSAdmobBanners.areAdmobBannersEnabled()) {
                    adUnit = PSAdmobBanners.getAdUnitForAdUnitId(adUnitId);
                } else {
                    adUnit = PSMopubBanners.getAdUnitForAdUnitId(adUnitId);
                }
            }
        }

        return adUnit;
    }

    /**
     * Rebuilds the merged placement map on each call, with the same order and banner choice as
     * initAdUnitSequence, so both see the same set of units.
     */
    public static AdUnit getAdUnitForPlacementName(String placementName) {
        HashMap<String, AdUnit> adUnits = PSMopubRewardedVideos.getAdUnitsMap();
        adUnits.putAll(PSMopubInterstitials.getAdUnitsMap());
        if(PSAdmobBanners.areAdmobBannersEnabled()) {
            adUnits.putAll(PSAdmobBanners.getAdUnitsMap());
        } else {
            adUnits.putAll(PSMopubBanners.getAdUnitsMap());
        }

        return adUnits.get(placementName);
    }

    /**
     * Unknown placements are unavailable; banners always count as available, while rewarded and
     * interstitial ask their helper.
     */
    public static boolean isPlacementAvailable(String placementName) {
        boolean adUnitAvailable = false;
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if(adUnit == null) {
            return false;
        }

        switch (adUnit.getMopubAdType()) {
            case PSMopubAds.MOPUB_AD_TYPE_REWARDED:
                adUnitAvailable = PSMopubRewardedVideos.isPlacementAvailable(placementName);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                adUnitAvailable = PSMopubInterstitials.isPlacementAvailable(placementName);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_BANNER:
                adUnitAvailable = true;
                break;
        }

        return adUnitAvailable;
    }

    /**
     * Splits on ":" and stops at the first available name, so "a:b" checks a, then b only if a is
     * not available.
     */
    public static boolean isAnyPlacementAvailable(String colonSeparatedPlacementNames) {
        String[] placementNames = colonSeparatedPlacementNames.split(":");

        for(int i = 0; i < placementNames.length; i++) {
            if(isPlacementAvailable(placementNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each name in order and returns true at the first one that is available and whose show
     * call succeeds; one that fails to show moves the loop on. The screen and puzzleInfo
     * parameters shadow the static fields and are only passed through.
     */
    public static boolean showAnyPlacementAvailable(String colonSeparatedPlacementNames, String screen, String puzzleInfo) {
        String[] placementNames = colonSeparatedPlacementNames.split(":");

        for(int i = 0; i < placementNames.length; i++) {
            if(isPlacementAvailable(placementNames[i]) && showPlacement(placementNames[i], screen, puzzleInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A Flutter banner with AdMob banners off returns false, because the native MoPub banner class
     * does not draw it.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        boolean adShown = false;
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if(adUnit == null) {
            return false;
        }

        switch (adUnit.getMopubAdType()) {
            case PSMopubAds.MOPUB_AD_TYPE_REWARDED:
                adShown = PSMopubRewardedVideos.showPlacement(placementName, screen, puzzleInfo);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                adShown = PSMopubInterstitials.showPlacement(placementName, screen, puzzleInfo);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_BANNER:
                if(PSAdmobBanners.areAdmobBannersEnabled()) {
                    adShown = PSAdmobBanners.showPlacement(screen, puzzleInfo);
                } else if(adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER){
                    adShown = PSMopubBanners.showPlacement(screen, puzzleInfo);
                }
                break;
        }
        return adShown;
    }

    /**
     * An unknown placement clears the should-show flag on the active banner provider and returns
     * false; non-banner units are never hidden here.
     */
    public static boolean hidePlacement(String placementName, String screen, String puzzleInfo) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null) {
            if(PSAdmobBanners.areAdmobBannersEnabled()) {
                PSAdmobBanners.setShouldShowPlacement(false);
            } else {
                PSMopubBanners.setShouldShowPlacement(false);
            }
            return false;
        }

        boolean adHidden = false;
        if(adUnit.getMopubAdType() == MOPUB_AD_TYPE_BANNER) {
            if(PSAdmobBanners.areAdmobBannersEnabled()) {
                adHidden = PSAdmobBanners.hidePlacement(screen, puzzleInfo);
            } else if(adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER){
                adHidden = PSMopubBanners.hidePlacement(screen, puzzleInfo);
            }
        }
        return adHidden;
    }

    /**
     * Replaces the id of a named placement at runtime; the tracking event records the old id and
     * the new one before the swap.
     */
    public static void updateMopubIdToUse(String placementName, String adUnitId, String trackC) {
        Log.i("WordTrek", "mopub log: mopub priority - setting for ad unit:"+placementName+" - "+adUnitId);
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if(adUnit == null) {
            Log.i("WordTrek", "mopub log: mopub priority - no match found for adUnitName:" + placementName + " - " + adUnitId);
            return;
        }

        // Values go in order: placement track code, trackC, "0", old id, group code, new id.
        Track.trackCounter("ad_tracking", adUnit.getTrackP(), trackC, "0", adUnit.getAdUnitId(), adUnit.getTrackG(), adUnitId, "", "" );

        adUnit.setAdUnitId(adUnitId);

        switch (adUnit.getMopubAdType()) {
            case PSMopubAds.MOPUB_AD_TYPE_REWARDED:
                PSMopubRewardedVideos.updateAdUnit(adUnit);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.updateAdUnit(adUnit);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_BANNER:
                if(PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSMopubBanners.updateAdUnit(adUnit);
                }
                break;
        }
    }

    /**
     * Same fields as sendAdTrackingWithAdUnitId but counted under "debug" instead of
     * "ad_tracking".
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String c) {
        if(adUnit == null) {
            Log.i("WordTrek", "mopub log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        // Records the current screen and whether the device is online next to the unit's id.
        Track.trackCounter("debug", adUnit.getTrackP(), c, screen, ""+PSUtil.isOnline(), adUnit.getTrackG(), adUnit.getAdUnitId(), "", "" );
    }

    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String c) {
        if(adUnit == null) {
            Log.i("WordTrek", "mopub log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking", adUnit.getTrackP(), c, screen, ""+PSUtil.isOnline(), adUnit.getTrackG(), adUnit.getAdUnitId(), "", "" );
    }

    /**
     * Pushes an ad unit, usually built from Dart's JSON, to the helper for its format, with the
     * same banner-provider choice as updateAdUnits.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        switch (adUnit.getMopubAdType()) {
            case PSMopubAds.MOPUB_AD_TYPE_REWARDED:
                PSMopubRewardedVideos.updateAdUnit(adUnit);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.updateAdUnit(adUnit);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_BANNER:
                if(PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSMopubBanners.updateAdUnit(adUnit);
                }
                break;
        }
    }

    /**
     * Asks the matching helper to request bids and returns its answer; an unknown format, or a
     * Flutter banner with AdMob banners off, gives false without any request.
     */
    public static boolean loadMopubAdType(int mAdType, int pAdType) {
        boolean res = false;

        switch (mAdType) {
            case MOPUB_AD_TYPE_REWARDED:
                res = PSMopubRewardedVideos.getBids(pAdType);
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                res = PSMopubInterstitials.getBids(pAdType);
                break;
            case MOPUB_AD_TYPE_BANNER:
                if(PSAdmobBanners.areAdmobBannersEnabled()) {
                    res = PSAdmobBanners.getBids(pAdType);
                } else if(pAdType != PS_AD_TYPE_BANNER_FLUTTER){
                    res = PSMopubBanners.getBids(pAdType);
                }
                break;
        }
        return res;
    }

    /**
     * Dart passes arguments as strings: "a" is the action, "adUnit" is JSON and numeric types are
     * parsed with Integer.parseInt. The ad unit is parsed for every action, even those that do not
     * use it, and unknown actions return false.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean result = true;

        String action = (String) call.argument("a");

        String adUnitStr = (String) call.argument("adUnit");
        Log.i("WordTrek","mopub log: handle Dart Call - adUnit:"+ adUnitStr);
        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitStr);

        switch(action) {
            case "configLoaded":
                mopubDartConfigLoaded();
                break;
            case "unitsComputed":
                mopubDartUnitsComputed((String) call.argument("adUnits"));
                break;
            case "loadMopubAdType":
                // Without a ps type, 0 is passed, which is not one of the PS_AD_TYPE codes.
                result = loadMopubAdType(Integer.parseInt((String) call.argument("mType")), 0);
                break;
            case "loadPSAdType":
                result = loadMopubAdType(Integer.parseInt((String) call.argument("mType")), Integer.parseInt((String) call.argument("pType")));
                break;
            case "updateAdUnitIdToUse":
                updateAdUnitIdToUse(adUnit);
                break;
            case "isPlacementAvailable":
                result = isPlacementAvailable(adUnit.getName());
                break;
            case "retryAdLoad":
                // The two retry actions differ only in setting an existing adLoadForced entry to
                // false here and to true below; a successful retry is tracked as "load_retry".
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName()))
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(),false);
                result = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                if(result) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                break;
            case "retryAdLoadForced":
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName()))
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(),true);
                result = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                if(result) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                break;
            case "isPlacementPlaying":
                result = isPlacementPlaying(adUnit.getMopubAdType());
                break;
            case "updateMopubConsentStatus":
                // Only the exact string "true" for optedOut revokes consent; any other value
                // grants it.
                result= updateCurrentConsentStatusFromDart((String) call.argument("optedOut"),(String) call.argument("optReason"));
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Unregisters the impression listener once; later calls do nothing, because the field is set
     * to null.
     */
    public static void onDestroy() {
        if(mImpressionListener != null) {
            ImpressionsEmitter.removeListener(mImpressionListener);
            mImpressionListener = null;
        }
    }

    /**
     * Only rewarded and interstitial can be playing; banners and unknown types give false.
     */
    public static boolean isPlacementPlaying(int mAdType) {
        boolean res = false;

        switch (mAdType) {
            case MOPUB_AD_TYPE_REWARDED:
                res = PSMopubRewardedVideos.getIsPlacementPlaying();
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                res = PSMopubInterstitials.getIsPlacementPlaying();
                break;
        }
        return res;
    }

    /**
     * Loads one named placement through its helper; unknown names are ignored.
     */
    public static void loadAdForPlacement(String placementName) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if(adUnit == null) {
            return;
        }

        switch (adUnit.getMopubAdType()) {
            case PSMopubAds.MOPUB_AD_TYPE_REWARDED:
                PSMopubRewardedVideos.loadAdForPlacement(adUnit);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.loadAdForPlacement(adUnit);
                break;
            case PSMopubAds.MOPUB_AD_TYPE_BANNER:
                // With AdMob banners on, AdMob loads every banner, as in loadMopubAdType. A
                // Flutter banner is never loaded through the native MoPub banner class.
                if(PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.getBids(adUnit.getPsAdType());
                } else if(adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER){
                    PSMopubBanners.load();
                }
                break;
        }
    }

    /**
     * Loads every name in a ":"-separated list, in order, without stopping early.
     */
    public static void loadAdForPlacements(String colonSeparatedPlacementNames) {
        String[] placementNames = colonSeparatedPlacementNames.split(":");

        for(int i = 0; i < placementNames.length; i++) {
            loadAdForPlacement(placementNames[i]);
        }
    }

    /**
     * Only interstitials keep a retry count here; other formats are ignored.
     */
    public static void resetRetryCount(int mAdType) {
        switch (mAdType) {
            case PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL:
                PSMopubInterstitials.resetRetryCount();
                break;
        }
    }

    /**
     * Tells the game first, then sends Dart the status as the string "true" or "false".
     */
    private static void updateCurrentConsentStatus(boolean consentStatus){
        GameSpecific.updateCurrentConsentStatusToGame(consentStatus);

        JSONObject msgInfo = new JSONObject();

        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "updateConsentStatus");
            msgInfo.put("status", ""+consentStatus);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }
    /**
     * Always returns true; the game gets the user's choice and reason after the consent change is
     * applied.
     */
    private static boolean updateCurrentConsentStatusFromDart(String optOut,String chosenReason){
        boolean hasUserOptedOut=optOut.equals("true");
        if(hasUserOptedOut)
            revokeMopubConsent();
        else
            grantMopubConsent();
        GameSpecific.updateUserChosenConsentStatusToGame(hasUserOptedOut,chosenReason);
        return true;
    }

    /**
     * Clears a grant still waiting for the SDK before revoking both MoPub and Smaato consent.
     */
    private static void revokeMopubConsent() {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: got call to revoke consent: ");
        // Drops a grant still waiting for the SDK, so ad init does not apply it after the opt-out.
        consentToBeGranted = false;
        revokeConsent();
        PSSmaato.revokeConsent();
    }

    /**
     * Revokes only while the SDK may still collect personal information; in every case the
     * resulting status is sent on to the game and Dart.
     */
    public static void revokeConsent() {
        PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        mPersonalInfoManager.getConsentData();

        if (MoPub.canCollectPersonalInformation()) {
            mPersonalInfoManager.revokeConsent();
            InMobiGDPR.revokeConsent();
        }

        updateCurrentConsentStatus(MoPub.canCollectPersonalInformation());
    }

    /**
     * Passed straight to the MoPub banner helper, even when AdMob banners are enabled.
     */
    public static void shouldShowFlutterBanner(boolean flutterBanner) {
        PSMopubBanners.setShouldShowFlutterBanner(flutterBanner);
    }
}
