/*
 * Manages one ironSource smart banner for the game activity. init places the banner in a 50dp-high
 * RelativeLayout inside the game's FrameLayout, attaches the listener and tells Flutter that
 * banner init finished. load requests an ad on the UI thread, and the listener callbacks feed
 * onLoaded, onFailed, onClicked and onCollapsed, which update the shared static flags and send
 * tracking through PSIronSourceAds. showPlacement and hidePlacement toggle visibility and record
 * the current screen. setActivity and initAdUnit must run before init, because init reads the
 * activity and the ad-unit map.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PSIronSourceBanners {
    /**
     * Set true by onLoaded and false by onFailed; showPlacement uses it to choose between showing
     * the view and requesting a new ad.
     */
    private static boolean isBannerLoaded = false;
    /**
     * True from the moment load posts a request until either load callback fires; while it is set,
     * showPlacement returns false without starting another request.
     */
    private static boolean loadInProgress = false;
    private static Activity activity;
    private static boolean isInitDone = false;
    /**
     * The latest show or hide wish. load hides the view when it is false, and onLoaded shows the
     * banner when it is true, so an ad that arrives after a show request appears on its own.
     */
    private static boolean shouldShow = false;

    private static IronSourceBannerLayout ironSourceView;
    private static BannerListener bannerListener;
    private static boolean shouldShowFlutterBanner = false;
    /**
     * The request and load timestamps give the latency values sent with tracking; a request at
     * 1000 and a load at 1800 report "800".
     */
    private static long adRequestTime = 0;
    private static long adLoadtime = 0;


    /**
     * Holds the ad unit id chosen by updateBannerPlacement; in this class it is only written to
     * log lines.
     */
    private static String MOPUB_BANNER_PLACEMENT = "";
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    private static HashMap<String,String>adUnitToPlacement = new HashMap<String, String>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    /**
     * keywords and localExtras are only read by log lines; setKeywords and setLocalExtras log the
     * incoming value next to the current one.
     */
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;
    private FrameLayout mBannerParentLayout;


    /**
     * Must be called before init, load, showPlacement or hidePlacement, since each of them uses
     * the activity.
     */
    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }


    public static void init() {
        updateBannerPlacement();
        ironSourceView = IronSource.createBanner(activity, ISBannerSize.SMART);

        RelativeLayout relLayout = new RelativeLayout(activity);

        FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();
        frameLayout.addView(relLayout);

        // Set the View settings we want our view to have.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, activity.getResources().getDisplayMetrics()));
        if(AdsGameSpecific.getIsBannerAtTop()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        relLayout.addView(ironSourceView, layoutParams);

        Log.i("WordTrek", "ironsource log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);
        // The listener can only be attached after createBanner has run, because
        // setBannerAdListener calls ironSourceView directly.
        setBannerAdListener();
        // Until this flag is set, updateAdUnit ignores every update.
        isInitDone = true;
        JSONObject msgInfo = PSIronSourceAds.getBaseParamsForDartCall("initComplete",null);
        // Any JSON error is swallowed, so Flutter still gets the message with whatever fields were
        // added before the failure.
        try {
            msgInfo.put("mType", PSAds.MEDIATION_AD_TYPE_BANNER);
            msgInfo.put("isPayer",AdsGameSpecific.getIsPayer());
            msgInfo.put("variant",0);
            msgInfo.put("adExpiryVariant",AdsGameSpecific.getAdExpiryVariant());

        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(),false);
    }

    /**
     * Each SDK callback is logged and forwarded to the static handler below; the screen-presented
     * and left-application callbacks only log.
     */
    public static void setBannerAdListener() {
        bannerListener = new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad ready");
                Log.d("WordTrek", "IronSource: Banner: load success");
                onLoaded();

            }
            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad load failed");
                Log.d("WordTrek", "IronSource: Banner: load failed");
                onFailed(ironSourceError);

            }
            @Override
            public void onBannerAdClicked() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad clicked");
                Log.d("WordTrek", "IronSource: Banner: clicked");
                onClicked();

            }
            @Override
            public void onBannerAdScreenPresented() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad screen presented");
                Log.d("WordTrek", "IronSource: Banner: ad screen presented");

            }
            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad screen dismissed");
                Log.d("WordTrek", "IronSource: Banner: ad screen dismissed");
                onCollapsed();

            }
            @Override
            public void onBannerAdLeftApplication() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in left application ad ready");
                Log.d("WordTrek", "IronSource: Banner: ad left application");

            }
        };
        ironSourceView.setBannerListener(bannerListener);
    }

    /**
     * HashMap iteration order is unspecified. Each unit visited is recorded in adUnitToPlacement,
     * and the loop stops at the first unit whose name starts with "BANNER". If there is no such
     * unit, the placement becomes the empty string.
     */
    private static void updateBannerPlacement() {
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        String firstAdUnit = "";
        // Iterate through adUnits HashMap
        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();
            AdUnit adUnit = (AdUnit)mapElement.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());

            if (adUnit.getName().startsWith("BANNER")) {
                firstAdUnit = adUnit.getAdUnitId();
                break;
            }
        }
        MOPUB_BANNER_PLACEMENT = firstAdUnit;
    }

    /**
     * Builds a new AdUnit with fixed values on every call, without reading adUnitsMap; all
     * tracking and load-status updates in this class use it.
     */
    public static AdUnit getAdUnitForAdUnitId() {
        return new AdUnit(2, "BANNER", 2, "WT1BNcontZ_", "banner",
                "ironsource", 2);
    }

    /**
     * Returns false only when the banner view is missing. Otherwise it returns true at once,
     * before the posted request has run on the UI thread.
     */
    public static boolean load() {
        Log.d("WordTrek", "ironsource log: banner: calling to load banner");
        AdUnit adUnit = getAdUnitForAdUnitId();
        if (ironSourceView == null) {
            Log.d("WordTrek", "ironsource log: banner: mopub view is null, so not loading");
            return false;
        }


        activity.runOnUiThread(() -> {
            adRequestTime = PSUtil.getCurrentTimestamp();
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"request",""+PSUtil.isOnline(),"0");

            loadInProgress = true;
            Log.e("WordTrek", "ironsource log: banner: keywwords for mopub" + keywords);
            IronSource.loadBanner(ironSourceView);

            // A request made while no screen wants the banner keeps the view hidden, so the ad
            // loads without showing.
            if(!shouldShow) {
                ironSourceView.setVisibility(View.GONE);
            }


        });


        return true;
    }


    /**
     * Flutter banner units are only stored, and their id is recorded. Other units refresh the
     * chosen placement and start a new load at once.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if(!isInitDone) {
            return;
        }
        // ad type 4 is the flutter banner
        if(adUnit.getPsAdType() == PSAds.PS_AD_TYPE_BANNER_FLUTTER) {
            adUnitsMap.put(adUnit.getName(),adUnit);
            MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
        } else {
            adUnitToPlacement.put(adUnit.getAdUnitId(),adUnit.getName());
            adUnitsMap.put(adUnit.getName(),adUnit);
            updateBannerPlacement();
            Log.d("WordTrek", "ironsource log: banner: update ad unit");
            load();
        }
    }

    public static void setShouldShowPlacement(boolean val) {
        shouldShow = val;
    }

    /**
     * The screen and puzzle info are stored before any check, so a later onLoaded re-enters with
     * the right screen. When no ad is loaded yet, a request starts through getBids and its result
     * is returned. When an ad is loaded, a "view" event is sent only if the screen changed; its
     * value is the milliseconds since load, for example a load at 5000 and a show at 8000 give
     * "3000".
     */
    public static boolean showPlacement(String screen, String puzzleInfo) {
        Log.d("WordTrek", "ironsource log: banner: coming here to show banner ad");
        String oldScreen = PSIronSourceAds.screen;
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(true);

        if (loadInProgress) {
            Log.i("WordTrek", "ironsource log: banner: load already in progress");
            return false;
        }

        if (ironSourceView == null) {
            Log.i("WordTrek", "ironsource log: banner: banner view is null");
            return false;
        }

        if (!isBannerLoaded) {
            return getBids(0);
        }

        if (ironSourceView != null) {
            activity.runOnUiThread(() -> {
                ironSourceView.setVisibility(View.VISIBLE);
                if(!oldScreen.equals(screen)) {
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(),"view",""+PSUtil.isOnline(),
                            ""+(PSUtil.getCurrentTimestamp()-adLoadtime));
                }

            });
            return true;
        }

        return false;
    }

    /**
     * Always returns true. When the view exists, every call hides it and sends a "hidden" event,
     * even if the banner was already hidden.
     */
    public static boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("WordTrek", "ironsource log: banner: coming here to hide banner ad");

        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(false);

        if (ironSourceView != null ) {
            activity.runOnUiThread(() -> {
                ironSourceView.setVisibility(View.GONE);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(),"hidden","","");
            });
            return true;
        }
        return true;
    }

    /**
     * Returns the live map, so changes made by callers affect the placement chosen by
     * updateBannerPlacement.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * psAdType is not read; the method only checks for the view and delegates to load.
     */
    public static boolean getBids(int psAdType) {
        if (ironSourceView == null) {
            Log.i("WordTrek", "ironsource log: banner: banner view is null");
            return false;
        }

        load();
        return true;
    }

    /**
     * Clearing loadInProgress and setting isBannerLoaded before the shouldShow branch lets the
     * nested showPlacement pass its early checks and make the view visible.
     */
    public static void onLoaded() {
        Log.d("WordTrek", "ironsource log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = true;
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit adUnit = getAdUnitForAdUnitId();
        PSIronSourceAds.updatePlacementLoadStatus((isBannerLoaded),adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"load","",""+(adLoadtime-adRequestTime));

        if (shouldShow) {
            Log.d("WordTrek", "ironsource log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);
            showPlacement(PSIronSourceAds.screen, PSIronSourceAds.puzzleInfo);
        }

    }

    /**
     * Both flags are cleared so a later showPlacement starts a fresh request; no retry is started
     * here. The reported time runs from the last request.
     */
    public static void onFailed(IronSourceError errorCode) {
        Log.d("WordTrek", "ironsource log: banner: banner failed, " + errorCode.toString() + " - " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit adUnit = getAdUnitForAdUnitId();
        PSIronSourceAds.updatePlacementLoadStatus((isBannerLoaded),adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"load_fail",
                PSIronSourceAds.getErrorStringForTracking(errorCode),""+(PSUtil.getCurrentTimestamp()-adRequestTime));

    }

    public static void onClicked() {
        Log.d("WordTrek", "ironsource log: banner: banner clicked");
        AdUnit adUnit = getAdUnitForAdUnitId();
        PSIronSourceAds.updateForAdClick(adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,"click","","");
    }

    public static void onExpanded() {
        Log.d("WordTrek", "ironsource log: banner: banner expanded");

    }

    /**
     * Called when the SDK reports that the banner's full-screen view was dismissed; it sends a
     * "close" event.
     */
    public static void onCollapsed() {
        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(),"close","","");
        Log.d("WordTrek", "ironsource log: banner: banner collapsed");
    }


    public static void setKeywords(String newKeywords) {
        Log.e("WordTrek", "ironsource log: banner: setting keywords - " + keywords + " - " + newKeywords);
    }

    public static void setLocalExtras(Map<String, Object> extras) {
        Log.d("WordTrek", "ironsource log: banner: setting local extras - " + localExtras + " - " + extras);
    }

    public static void setShouldShowFlutterBanner(boolean val) {
        shouldShowFlutterBanner = val;
    }



    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;

    }

    public static void setMopubBannerPlacementFlutter(String val) {
        MOPUB_BANNER_PLACEMENT_FLUTTER = val;
    }

}
