/*
 * Wraps the ironSource rewarded-video SDK behind static methods and shared static state, and
 * reports its lifecycle to analytics and to a Flutter module. Callers register ad units with
 * initAdUnit and set the Activity, then call init, which installs the SDK listener, builds the
 * id-to-name map, marks initialization done and sends an "initComplete" message to Flutter. SDK
 * callbacks record timestamps and the reward flag, send tracking events and decide on close
 * whether to grant the reward. showPlacement checks SDK availability and posts the show call to
 * the UI thread. getBids and loadAdForPlacement gate new loads on init state and on in-progress
 * counters.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PSIronSourceRewardedVideos {

    /**
     * Needed by showPlacement to reach the UI thread; it stays null until setActivity is called.
     */
    private static Activity activity = null;
    private static RewardedVideoListener rewardedVideoListener = null;
    /**
     * Set only at the end of init; until then updateAdUnit and loadAdForPlacement return without
     * doing anything.
     */
    private static boolean isInitDone = false;

    private static int loadInProgressCount = 0;
    /**
     * Set true by the SDK's rewarded callback and read on close to decide the reward; open, start
     * and a granted close reset it to false.
     */
    public static boolean videoSeenCompletely = false;
    /**
     * Timestamp of the latest open or start callback, in PSUtil timestamp units; on close, the
     * time elapsed since this value feeds the reward rule.
     */
    public static long videoStartedTime = 0;
    private static boolean isPlacementPlaying = false;
    /**
     * Per-placement load counters indexed by AdsGameSpecific.getIndexForPlacementName, so valid
     * indexes are 0 to 3.
     */
    private static int[] loadInProgressArr = new int[4];

    /**
     * Start of the current load wait; load latency is reported as adLoadtime minus this value.
     */
    private static long adRequestTime = 0;
    private static long adLoadtime = 0;

    /**
     * Maps the network ad unit id to the ad unit's name, the reverse of adUnitsMap's name key.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();

    /**
     * Keyed by ad unit name, which callers pass as placementType; putting a second unit under the
     * same name replaces the first.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    private static String keywords = null;

    public static void setActivity(Activity act)
    {
        PSIronSourceRewardedVideos.activity = act;
    }


    /**
     * Registration is expected before init, since init copies only the units present at that
     * moment into adUnitToPlacement.
     */
    public static void initAdUnit(AdUnit adUnit)
    {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }


    /**
     * The listener must be built before it is handed to the SDK, and adRequestTime is stamped here
     * so the first load latency counts from init.
     */
    public static void init()
    {
        initializeRewardedVideoListener();
        adRequestTime = PSUtil.getCurrentTimestamp();
        IronSource.setRewardedVideoListener(PSIronSourceRewardedVideos.rewardedVideoListener);

        int variant = 0;

        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {

            // Converting to Map.Entry so that we can get key and value separately
            Map.Entry<String, AdUnit> mapElement = (Map.Entry<String, AdUnit>)hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;

        JSONObject msgInfo = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        try {
            msgInfo.put("mType", PSAds.MEDIATION_AD_TYPE_REWARDED);
            msgInfo.put("isPayer", AdsGameSpecific.getIsPayer());
            msgInfo.put("variant", variant);
            msgInfo.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {}
        // JSON put failures are swallowed above, so the message is still sent, lacking any fields
        // that failed.
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void initializeRewardedVideoListener()
    {
        // The callbacks share the class's static fields, so only one rewarded video's state is
        // tracked at a time.
        rewardedVideoListener = new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             * Your Activity will lose focus. Please avoid performing heavy
             * tasks till the video ad will be closed.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad opened");
                // Clears any reward flag left from an earlier video and restarts the timer that
                // the close check measures against.
                PSIronSourceRewardedVideos.videoSeenCompletely = false;
                PSIronSourceRewardedVideos.videoStartedTime = PSUtil.getCurrentTimestamp();
                PSIronSourceRewardedVideos.isPlacementPlaying = true;
                Log.d("WordTrek", "ironsource log: video: started, video seen completely: " + videoSeenCompletely);
                AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
                // The last argument is time since the ad became available, for example loaded at
                // 200 and opened at 230 gives "30".
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                PSIronSourceAds.updateForAdView(adUnit);
            }
            /*
             * Invoked when the RewardedVideo ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad closed");
                // Elapsed time from the latest open or start callback to this close, in the same
                // units as PSUtil.getCurrentTimestamp.
                long durationSinceStart = PSUtil.getCurrentTimestamp() - videoStartedTime;
                Log.d("WordTrek", "ironsource log: video: video closed, " +  durationSinceStart);
                // Since && binds before ||, this grants when the reward arrived and at least 5
                // units passed, or when more than 15 passed regardless of the flag: flag true at 6
                // grants, flag false at 16 grants, flag true at 3 does not.
                if (videoSeenCompletely && durationSinceStart >= 5L || durationSinceStart > 15L) {
                    Log.d("WordTrek", "ironsource log: video: video seen completely, so granting reward");
                    // Resetting the flag and the start time means a repeated close without a new
                    // open grants again only if more than 15 units pass.
                    PSIronSourceRewardedVideos.videoSeenCompletely = false;
                    PSIronSourceRewardedVideos.videoStartedTime = PSUtil.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                }
                else {
                    AdsGameSpecific.rewardedVideoClosed();
                }
                AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
                int count = PSIronSourceRewardedVideos.checkVideosToLoadCount();
                PSIronSourceAds.updatePlacementStatus(true, count, adUnit);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "close", "", "");
                // Cleared only after tracking, then getBids asks for the next video unless a load
                // is counted as in progress.
                PSIronSourceRewardedVideos.isPlacementPlaying = false;
                PSIronSourceRewardedVideos.getBids(adUnit.getPsAdType());
            }
            /*
             * Invoked when there is a change in the ad availability status.
             *
             * @param - available - value will change to true when rewarded videos are available.
             *          You can then show the video by calling showRewardedVideo().
             *          Value will change to false when no videos are available.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video availability changed" + available);

                if (available) {
                    // Load latency is this time minus adRequestTime, for example requested at 100
                    // and available at 103 gives "3".
                    adLoadtime = PSUtil.getCurrentTimestamp();
                    AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();

                    // The availability callback's flag is checked again against the SDK's own
                    // state, and that value is what gets stored as the load status.
                    boolean isVideoLoaded = IronSource.isRewardedVideoAvailable();

                    if (isVideoLoaded == false) {
                        Log.d("WordTrek", "ironsource log: video: load success - resetting to default - " + adUnit.getAdUnitId());
                    }
                    Log.d("WordTrek", "ironsource log: video: load success - " + adUnit.getAdUnitId() + " is available " + isVideoLoaded);
                    PSIronSourceAds.updatePlacementLoadStatus(isVideoLoaded, adUnit);
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", "" + (adLoadtime - adRequestTime));
                }
                else {
                    // Restarts the latency clock so the next successful load is measured from this
                    // failure, not from the original request.
                    adRequestTime = PSUtil.getCurrentTimestamp();
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(PSIronSourceRewardedVideos.getAdUnitForAdUnitId(), "load_fail", "", "");
                }
            }
            /*
             * Invoked when the user completed the video and should be rewarded.
             * If using server-to-server callbacks you may ignore this events and wait
             * for the callback from the ironSource server.
             *
             * @param - placement - the Placement the user completed a video from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad rewarded");
                // Only records that a reward was earned; the reward itself is granted or withheld
                // in the close callback.
                PSIronSourceRewardedVideos.videoSeenCompletely = true;
                AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "grant_approved", "", "");
            }
            /*
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad show failed");
                PSIronSourceAds.sendAdTrackingWithAdUnitId(PSIronSourceRewardedVideos.getAdUnitForAdUnitId(), "view_fail", PSIronSourceAds.getErrorStringForTracking(error), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
            }
            /*
             * Invoked when the video ad was clicked.
             * This callback is not supported by all networks, and we recommend using it
             * only if it's supported by all networks you included in your build.
             *
             * @param - placement - the Placement the user clicked a video from.
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad clicked");
                AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
                PSIronSourceAds.updateForAdClick(adUnit);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", "");
            }

            // Indicates that the ads have changed its state to Started
            @Override
            public void onRewardedVideoAdStarted() {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad started");
                // Repeats the open callback's steps; whichever of the two arrives later sets the
                // start time used by the close check.
                PSIronSourceRewardedVideos.videoSeenCompletely = false;
                PSIronSourceRewardedVideos.videoStartedTime = PSUtil.getCurrentTimestamp();
                PSIronSourceRewardedVideos.isPlacementPlaying = true;
                Log.d("WordTrek", "ironsource log: video: started, video seen completely: " + videoSeenCompletely);
                AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                PSIronSourceAds.updateForAdView(adUnit);

            }
            /*
             * Indicates that the ads have changed its state to Ended
             * This callback is not supported by all networks, and we recommend using it
             * only if it's supported by all networks you included in your build.
             */
            @Override
            public void onRewardedVideoAdEnded() {
                PSIronSourceAds.sendAdTrackingWithAdUnitId(PSIronSourceRewardedVideos.getAdUnitForAdUnitId(), "video_completed", "", "");
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad ended");
            }
        };
    }


    /**
     * Linear scan over registered units; adUnitId must not be null because equals is called on it.
     */
    public static boolean isAdUnitInUse(String adUnitId)
    {
        Iterator hmIterator = adUnitsMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry<String, AdUnit> mapElement = (Map.Entry<String, AdUnit>)hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }


    public static AdUnit getAdUnitForAdUnitId()
    {
        return new AdUnit(0, "VIDEO_1", 3, "WT1RVcontZ_", "w2e", "ironsource_1_tablet", 3);
    }


    public static boolean checkAndLoad(AdUnit adUnit)
    {
        return true;
    }


    public static void load(int psAdType)
    {
    }


    public static int checkVideosToLoadCount()
    {
        return 0;
    }


    /**
     * Availability comes from the SDK's single rewarded-video state, so every placementType gives
     * the same answer; the looked-up unit is used only to tag the exception event, and is null for
     * an unknown name.
     */
    public static boolean isPlacementAvailable(String placementType)
    {
        AdUnit adUnit = adUnitsMap.get(placementType);
        try {
            return IronSource.isRewardedVideoAvailable();
        } catch (Exception e) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordTrek", "ironsource log: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }


    // returns if "task" has been added, not if ad was actually shown, that happens later in async thread
    public static boolean showPlacement(final String placementType, String screen, String puzzleInfo)
    {
        // These are stored before the availability check, so they change even when nothing is
        // shown.
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;

        AdUnit adUnit = adUnitsMap.get(placementType);
        try {
            if (isPlacementAvailable(placementType)) {
                Log.d("WordTrek", "ironsource log: video: showing rewarded video for " + placementType);
                // If setActivity was never called this throws a NullPointerException, which the
                // outer catch reports as "exception" and turns into a false result.
                activity.runOnUiThread(() -> {
                    try {
                        IronSource.showRewardedVideo();
                    }
                    catch (Exception e) {
                        Log.d("WordTrek", "ironsource log: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });
                return true;
            } else {
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "not_available", "", "");
            }
        } catch (Exception e) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordTrek", "ironsource log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();

            Analytics.logException(e);
        }
        return false;
    }


    public static void updateAdUnit(AdUnit adUnit)
    {
        // Updates made before init are dropped, not queued.
        if (isInitDone == false) {
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }


    public static HashMap<String, AdUnit> getAdUnitsMap()
    {
        // Returns the live map itself, so changes by callers alter the state this class reads.
        return adUnitsMap;
    }


    public static boolean getBids(int psAdType)
    {
        // Returns false without loading while loadInProgressCount is above zero; otherwise it
        // calls load and reports true.
        if (loadInProgressCount > 0) {
            Log.i("WordTrek", "ironsource log: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        load(psAdType);
        return true;
    }


    public static void loadAdForPlacement(AdUnit adUnit)
    {
        int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("WordTrek", "ironsource log: video load call java side:" + placementIndex
                + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId());
        // -1 means the placement name has no index; an index above 3 would throw
        // ArrayIndexOutOfBoundsException on the array check below.
        if (placementIndex == -1) {
            return;
        }
        if (isInitDone == false) {
            return;
        }
        if (loadInProgressArr[placementIndex] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }


    public static boolean getIsPlacementPlaying()
    {
        return isPlacementPlaying;
    }


    public static void setKeywords(String k)
    {
        PSIronSourceRewardedVideos.keywords = k;
    }
}
