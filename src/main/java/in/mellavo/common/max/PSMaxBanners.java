/*
 * Manages one adaptive AppLovin MAX banner for the main game screen and, by ad unit id, tells its
 * load events apart from a second banner used by Flutter. Ad units registered through initAdUnit
 * are scanned to pick the main banner id, and init then builds the view, attaches it to the
 * activity's content view and reports completion to Flutter. load, showPlacement and hidePlacement
 * post view work to the UI thread. The SDK callbacks onLoaded and onAdLoadFailed update the shared
 * static flags that decide whether a later show call displays the ad or requests one. setActivity
 * and initAdUnit must run before init, and updateAdUnit does nothing until init has finished.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PSMaxBanners {

    /**
     * Single shared banner view; updateAdUnit may replace it, so code reads the field again rather
     * than keeping a reference.
     */
    private static MaxAdView maxAdView;
    private static Activity activity;
    /**
     * Set only for the main banner by onLoaded, and cleared by onAdLoadFailed or when the view is
     * replaced.
     */
    private static boolean isBannerLoaded = false;
    private static boolean isInitDone = false;
    /**
     * Set when load posts a request and cleared by either load callback for the main banner; while
     * set, showPlacement returns false.
     */
    private static boolean loadInProgress = false;
    /**
     * Remembered wish to display the banner, so a load that finishes later can show it at once.
     */
    private static boolean shouldShow = false;
    private static boolean shouldShowFlutterBanner = false;
    private static String MOPUB_BANNER_PLACEMENT = "";
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    /**
     * Maps ad unit id to placement name; together with adUnitsMap (name to AdUnit) it resolves an
     * id to its AdUnit in two lookups.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;
    /**
     * Time of the last request from load(); failure callbacks report latency against it.
     */
    private static long adRequesTime = 0;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Reads activity and adUnitsMap, so both must be set first. Fields that fail to go into the
     * JSON are skipped, and the initComplete message is still sent.
     */
    public static void init() {
        updateBannerPlacement();
        maxAdView = new MaxAdView(MOPUB_BANNER_PLACEMENT, activity);
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
        maxAdView.setExtraParameter("adaptive_banner", "true");

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Adaptive height comes in dp and is converted to pixels; for example, 50 dp at density
        // 2.0 gives a 100 px tall, full-width view.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize( activity ).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx( activity, heightDp );
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, heightPx);
        if(AdsGameSpecific.getIsBannerAtTop()) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
        }

        maxAdView.setLayoutParams(layoutParams);

        // The view is added over the activity's content root, pinned to the top or bottom by
        // gravity.
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(maxAdView);

        Log.i("WordTrek", "max log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);

        // The listeners are the game activity, which forwards SDK events to the static callbacks
        // below.
        maxAdView.setRevenueListener(GameSpecific.getActivity());
        maxAdView.setListener(GameSpecific.getActivity());

        isInitDone = true;

        JSONObject msgInfo = PSAds.getBaseParamsForDartCall("initComplete", null);
        try {
            msgInfo.put("mType", PSAds.MEDIATION_AD_TYPE_BANNER);
            msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
            msgInfo.put("variant", 0);
            msgInfo.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());

        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    // Uses the first ad unit whose placement name starts with "BANNER", other than the Flutter
    // banner's
    private static void updateBannerPlacement() {
        // Stays empty when no entry matches, which leaves later lookups for the main banner
        // returning null. HashMap order decides which match counts as first, and only entries
        // visited before the break are added to adUnitToPlacement.
        String firstAdUnit = "";
        Iterator hmIterator = adUnitsMap.entrySet().iterator();

        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();
            AdUnit adUnit = (AdUnit) mapElement.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if (adUnit.getName().startsWith("BANNER") && !adUnit.getName().equals("BANNER_FLUTTER")) {
                firstAdUnit = adUnit.getAdUnitId();
                break;
            }
        }
        MOPUB_BANNER_PLACEMENT = firstAdUnit;
    }

    /**
     * Returns null when the id has no placement or the placement has no AdUnit; an id of ""
     * resolves to null unless such an entry exists.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placement = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placement);
            return adUnit;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true once the request is posted to the UI thread, not when an ad arrives; the result
     * comes later through onLoaded or onAdLoadFailed.
     */
    public static boolean load() {
        Log.d("WordTrek", "max log: banner: calling to load banner");
        final AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        if (maxAdView == null || adUnit == null) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("WordTrek", "max log: banner: mopub view is null, so not loading");
            return false;
        }

        activity.runOnUiThread(() -> {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "", "");
            loadInProgress = true;
            Log.e("WordTrek", "max log: banner: keywwords for mopub" + keywords);
            maxAdView.setPlacement(adUnit.getName());
            adRequesTime = Util.getCurrentTimestamp();
            maxAdView.loadAd();
            Log.d("WordTrek", "max mediation: request banner");
            // When the banner is not wanted yet, the ad still loads but stays hidden with refresh
            // paused until showPlacement makes it visible.
            if (!shouldShow) {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        });
        return true;
    }

    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        // A Flutter banner update only records its id for telling callbacks apart; it triggers no
        // load here.
        if (adUnit.getPsAdType() == PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
            adUnitsMap.put(adUnit.getName(), adUnit);
            MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
        } else {
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            adUnitsMap.put(adUnit.getName(), adUnit);
            updateBannerPlacement();
            Log.d("WordTrek", "max log: banner: update ad unit");
            // A view keeps the ad unit id it was built with, so a new id gets a new view in the
            // old one's place, before the load below.
            if (!maxAdView.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT)) {
                activity.runOnUiThread(() -> {
                    MaxAdView oldView = maxAdView;
                    ViewGroup parent = (ViewGroup) oldView.getParent();
                    maxAdView = new MaxAdView(MOPUB_BANNER_PLACEMENT, activity);
                    GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
                    maxAdView.setExtraParameter("adaptive_banner", "true");
                    parent.addView(maxAdView, parent.indexOfChild(oldView), oldView.getLayoutParams());
                    parent.removeView(oldView);
                    oldView.destroy();
                    maxAdView.setRevenueListener(GameSpecific.getActivity());
                    maxAdView.setListener(GameSpecific.getActivity());
                    isBannerLoaded = false;
                });
            }
            load();
        }
    }

    public static void setShouldShowPlacement(boolean val) {
        shouldShow = val;
    }

    /**
     * Returns false while a load is running or without a view. If nothing is loaded, it starts a
     * load and returns whether one was posted; otherwise it shows the banner and returns true.
     */
    public static boolean showPlacement(String screen, String puzzleInfo) {
        Log.d("WordTrek", "max log: banner: coming here to show banner ad");
        // The previous screen is captured before being overwritten, so a "view" event is sent only
        // on a screen change; showing twice on the same screen tracks one view.
        final String oldScreen = PSAds.screen;
        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(true);
        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition();
        }
        if (loadInProgress) {
            Log.i("WordTrek", "max log: banner: load already in progress");
            return false;
        }
        if (maxAdView == null) {
            Log.i("WordTrek", "max log: banner: banner view is null");
            return false;
        }
        if (!isBannerLoaded) {
            return getBids(0);
        }
        if (maxAdView != null) {
            activity.runOnUiThread(() -> {
                maxAdView.setVisibility(View.VISIBLE);
                maxAdView.startAutoRefresh();
                if (!oldScreen.equals(screen)) {
                    PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "view", "" + PSUtil.isOnline(), "");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Always returns true and sends a "hidden" event on every call that finds a view.
     */
    public static boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("WordTrek", "max log: banner: coming here to hide banner ad");
        PSAds.screen = screen;
        PSAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(false);
        if (maxAdView != null) {
            activity.runOnUiThread(() -> {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
                PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "hidden", "", "");
            });
            return true;
        }
        return true;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * The ad type argument plays no part; this only checks for a view before load().
     */
    public static boolean getBids(int psAdType) {
        if (maxAdView == null) {
            Log.i("WordTrek", "max log: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    /**
     * A banner whose id matches the Flutter id only gets load tracking. For the main banner, the
     * flags are cleared, the load status is reported, and showPlacement runs again if display was
     * wanted, now reaching the visible branch because isBannerLoaded is true.
     */
    public static void onLoaded(MaxAd banner) {
        Log.d("WordTrek", "max log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT + ", network " + banner.getNetworkName());
        if (banner.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT_FLUTTER)) {
            AdUnit adUnit = adUnitsMap.get("BANNER_FLUTTER");

        } else {
            loadInProgress = false;
            isBannerLoaded = true;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            if (shouldShow) {
                Log.d("WordTrek", "max log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);
                showPlacement(PSAds.screen, PSAds.puzzleInfo);
            }
        }
        AdUnit adUnit = getAdUnitForAdUnitId(banner.getAdUnitId());
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load", banner.getNetworkName(), "");
    }

    public static void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d("WordTrek", "max log: banner: banner failed, " + maxError.toString() + " - " + MOPUB_BANNER_PLACEMENT);
        String errorText = maxError.toString();
        // The error text is cut to at most 50 characters; a 30-character message stays whole.
        String shortError = errorText.substring(0, Math.min(50, errorText.length()));
        if (adUnitId.equals(MOPUB_BANNER_PLACEMENT_FLUTTER)) {
            AdUnit adUnit = adUnitsMap.get("BANNER_FLUTTER");
            // Latency is measured from the last request made by load(), since only that method
            // sets adRequesTime.
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", shortError, "" + (Util.getCurrentTimestamp() - adRequesTime));
        } else {
            loadInProgress = false;
            isBannerLoaded = false;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", shortError, "" + (Util.getCurrentTimestamp() - adRequesTime));
        }

    }

    public static void onAdClicked(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner clicked");
        // Clicks are credited to the main banner's AdUnit, whichever banner raised them.
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSAds.updateForAdClick(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getCreativeId(), maxAd.getNetworkName());
    }

    public static void onAdExpanded(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner expanded");
    }

    public static void onAdCollapsed(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner collapsed");
    }

    public static void setKeywords(String k) {
        Log.e("WordTrek", "max log: banner: setting keywords - " + keywords + " - " + k);
    }

    public static void setLocalExtras(Map<String, Object> e) {
        Log.d("WordTrek", "max log: banner: setting local extras - " + localExtras + " - " + e);
    }

    /**
     * Onload callbacks compare against this id to route events to the Flutter branch.
     */
    public static void setMopubBannerPlacementFlutter(String val) {
        MOPUB_BANNER_PLACEMENT_FLUTTER = val;
    }

    /**
     * Each call builds a new RelativeLayout inside the game's FrameLayout and moves the banner
     * into it with a fixed 50 dp height, for example 150 px at density 3.0. The banner goes to the
     * top only when it is set at top and not forced to the bottom.
     */
    public static void changeBannerPosition() {
        activity.runOnUiThread(() -> {
            RelativeLayout relLayout = new RelativeLayout(activity);
            FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();
            frameLayout.addView(relLayout);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics()));
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The banner moves only if it is currently attached, since it must be removed from its
            // old parent before it can be added to the new layout.
            if (maxAdView != null && maxAdView.getParent() != null) {
                ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                relLayout.addView(maxAdView, params);
            }
        });
    }

    /**
     * Only stored and returned here; the shown methods of this class do not read it.
     */
    public static void setShouldShowFlutterBanner(boolean val) {
        shouldShowFlutterBanner = val;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }
}
