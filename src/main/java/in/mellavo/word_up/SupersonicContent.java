/*
 * Holds one shared object that links the game to IronSource rewarded video, interstitial and
 * offerwall ads, and keeps a Facebook rewarded video ad and a Tapjoy offer wall in static fields.
 * get builds the object only once a non-empty user id exists. It then registers that object as the
 * listener for all three IronSource ad types and starts an interstitial load. The show methods
 * store placement, bucket and puzzle ids in fields, and the later SDK callbacks pass those ids to
 * Track.trackCounter. Reward and close callbacks notify the game's JavaScript through
 * Util.sendJSCallBack, and offerwall credit totals are written to Flags.
 */
package in.mellavo.word_up;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import in.mellavo.Util;

import java.util.Timer;
import java.util.TimerTask;

public class SupersonicContent implements LogListener, InterstitialListener, OfferwallListener, RewardedVideoListener {
    /**
     * Assigned only by get and never reset, so one instance serves the whole process.
     */
    static SupersonicContent supersonicContent;
    /**
     * Created by fbRewardedVideoAds. It stays null until that runs.
     */
    private static RewardedVideoAd rewardedVideoAd;
    private String mUserId;
    /**
     * Filled by loadTapjoyContent. The Tapjoy helpers treat null as "no offer wall".
     */
    private static TapjoyContent tjofferwall;
    private String TRACK_CLASS = "SupersonicContent";
    /**
     * These three are overwritten by every showVideo call and read by the rewarded video
     * callbacks. A callback from an earlier video reports the ids of the most recent showVideo.
     */
    private String W2E_BUCKET_ID = "";
    private String W2E_PUZZLE_ID = "";
    private String PLACEMENT_ID = "";
    /**
     * These are static because the Facebook listener is built in a static method and reads them
     * when its callbacks fire. showFacebookRewardedAd sets them.
     */
    private static String FB_W2E_BUCKET_ID = "";
    private static String FB_W2E_PUZZLE_ID = "";
    private static String FB_PLACEMENT_ID = "";
    /**
     * Set by showOfferwall and attached to every offerwall tracking call.
     */
    String OF_BUCKET_ID = "",OF_PUZZLE_ID="";
    /**
     * Set only when a reward arrives and cleared by showVideo, so a close without a reward sees
     * no placement's name.
     */
    private String lastPlacementName;

    /**
     * Sends grantIsVideoReward on every close. A second completion callback follows only for
     * spinner_video or word_meter, and only when a reward for that placement arrived after the
     * last showVideo.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("WordTrek","onRewarded video ad closed " + lastPlacementName);
        Util.sendJSCallBack("utilObj.grantIsVideoReward", "");
        if("spinner_video".equals(lastPlacementName)){
            Util.sendJSCallBack("spinnerObj.videoComplete", "");
        } else if("word_meter".equals(lastPlacementName)) {
            Util.sendJSCallBack("wordMeterPopup.videoComplete", "");
        }
        Track.trackCounter("supersonic", "w2e", "close", "", PLACEMENT_ID, W2E_BUCKET_ID, W2E_PUZZLE_ID, "", "");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Track.trackCounter("supersonic", "w2e", "show", "success", PLACEMENT_ID, W2E_BUCKET_ID, W2E_PUZZLE_ID, "", "");
    }

    @Override
    public void onRewardedVideoAdStarted() {

    }

    @Override
    public void onRewardedVideoAdClicked(Placement placementInfo) {

    }

    /**
     * A null placement is ignored completely, including tracking. Quests, spinner_video,
     * word_meter and cm send their callback only when the reward amount is above zero. "vt" and
     * "Daily_bonus" send theirs without checking the amount. DefaultRewardedVideo and unknown
     * names only record lastPlacementName.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placementInfo) {
        if( placementInfo != null) {
            try {
                Track.trackCounter("supersonic", "w2e", "reward", "", PLACEMENT_ID, W2E_BUCKET_ID, W2E_PUZZLE_ID, "", "");
                String placementName = placementInfo.getPlacementName();
                Log.e("SJ",placementName + " IS p name");
                lastPlacementName = placementName;
                if("DefaultRewardedVideo".equals(placementName)) {


                } else if("Quests".equals(placementName)){
                    if(placementInfo.getRewardAmount() > 0) {
                        Util.sendJSCallBack("dqArchiveLayerObj.showPendingDateDq", "");
                    }
                } else if("spinner_video".equals(placementName)) {
                    if(placementInfo.getRewardAmount() > 0) {
                        Util.sendJSCallBack("spinnerObj.grantVideoSpinsAndSpinWheel", "");
                    }
                } else if("word_meter".equals(placementName)) {
                    if(placementInfo.getRewardAmount() > 0) {
                        Util.sendJSCallBack("wordMeterPopup.grantVideoAndEnableWM", "");
                    }
                } else if("cm".equals(placementName)) {
                    if(placementInfo.getRewardAmount() > 0) {
                        Util.sendJSCallBack("cmLayerObj.watchVideoAndProgress", "");
                    }
                } else if("vt".equals(placementName)){
                    Util.sendJSCallBack("gameObj.watchVideoAndProgressVar", "");
                } else if("Daily_bonus".equals(placementName)) {
                  Util.sendJSCallBack("popupLayer.grantDoubleDailyBonus", "");
                }


            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.e("SJ","ERROR HAM");

    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    /**
     * Only a change to available is counted. Losing availability is not tracked.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean status) {
        if (status) {
            Track.trackCounter("w2e", "loaded", "", "", "", "", "", "", "");
        }
    }

    /**
     * These two flags coordinate the offerwall polling chain. syncInProgress blocks a second chain
     * from starting, and the timers stop early once owCoinsGranted is true.
     */
    private static boolean owCoinsGranted;
    private static boolean syncInProgress;
    /**
     * Captured on the first successful get. It is later used for IronSource pause/resume and for
     * running the Facebook load on the UI thread.
     */
    private static Activity activity;

    /**
     * If the user lookup throws, userId stays "", so the call returns the existing instance or
     * null.
     */
    public static SupersonicContent get(Activity cont) {
        String userId = "";
        try {
            User user = User.get();
            userId = user.getRefId();
        } catch (Exception e) {

            Crashlytics.logException(e);
        }
        return get(cont, userId);
    }

    /**
     * Returns null until it is first called with a non-empty userId. After that, later calls
     * ignore both arguments and return the same instance.
     */
    public static SupersonicContent get(Activity cont, String userId) {
        if (supersonicContent == null) {
            if (userId != null && !userId.equals("")) {
                supersonicContent = new SupersonicContent();
                activity = cont;
                supersonicContent.setupMediationAgent(userId);
                reloadInterstitialAds();
            }
        }
        return supersonicContent;
    }

    /**
     * The static supersonicContent is assigned before this runs, so this same instance is
     * registered for each listener type.
     */
    private void setupMediationAgent(String userId) {
        mUserId = userId;
        Log.d("WordTrek", "set super sonic mediation agent");
        IronSource.setRewardedVideoListener(supersonicContent);
        IronSource.setInterstitialListener(supersonicContent);
        IronSource.setOfferwallListener(supersonicContent);
        // Asks for the current credit total right away. The answer arrives through
        // onOfferwallAdCredited.
        IronSource.getOfferwallCredits();

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);



    }

    /**
     * Both lifecycle hooks use the activity captured at creation, not the caller's current
     * activity.
     */
    public void onResumeSupersonic() {
        IronSource.onResume(activity);
    }

    public void onPauseSupersonic() {
        IronSource.onPause(activity);
    }

    public boolean isVideoAvailable() {
        Log.d("WordTrek","checking video availability");
        return IronSource.isRewardedVideoAvailable();
    }

    public void showVideo(String placementName, String bucketId, String puzzleId) {
        Log.d("WordTrek","showing video p "+placementName);
        W2E_BUCKET_ID = bucketId;
        W2E_PUZZLE_ID = puzzleId;
        PLACEMENT_ID = placementName;
        // Cleared here so that a close without a reward triggers no placement-specific completion
        // callback.
        lastPlacementName = null;
        Track.trackCounter("supersonic", "w2e", "show", "called", PLACEMENT_ID, W2E_BUCKET_ID, W2E_PUZZLE_ID, "", "");
        IronSource.showRewardedVideo(placementName);
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError err) {
    }

    @Override
    public void onOfferwallAvailable(boolean available) {
    }

    public static boolean isOfferwallAvailable() {
        return IronSource.isOfferwallAvailable();
    }

    public void showOfferwall(String bucketId, String puzzleId) {
        OF_BUCKET_ID = bucketId;
        OF_PUZZLE_ID = puzzleId;
        Track.trackCounter("supersonic", "offerwall", "show", "called", "", OF_BUCKET_ID, OF_PUZZLE_ID, "", "");
        IronSource.showOfferwall();
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // The total credit count is stored, not the per-event increment. For example, a credit of
        // 5 on top of 20 saves 25.
        Track.trackCounter("supersonic", "offerwall", "totalCredits", totalCredits + "", "", OF_BUCKET_ID, OF_PUZZLE_ID, "", "");
        updateIronsourceCoin(totalCredits);

        return true;
    }

    /**
     * Does nothing while a chain is already running. Otherwise it clears owCoinsGranted and starts
     * a new chain.
     */
    public void checkOfferWallBalanceWithRetries(int retries) {
        if (!syncInProgress) {
            owCoinsGranted = false;
            syncInProgress = true;
            checkOfferWallBalance(retries);
        }
    }

    /**
     * Each call uses a new java.util.Timer to schedule a credit poll 60 s later. While more than
     * one retry remains and no coins have been granted, it also schedules another call with one
     * fewer retry. Trace for 3: polls happen at 60, 120 and 180 s. The call made at 120 s has
     * retries 1, so it takes the else branch and clears syncInProgress at 120 s.
     */
    private void checkOfferWallBalance(final int retries) {
        new Timer().schedule(new TimerTask() {
            public void run() {
                // A poll scheduled with retries 0 only ends the chain and does not ask for
                // credits.
                if (retries == 0) {
                    syncInProgress = false;
                } else {
                    if (!owCoinsGranted) {
                        Log.i("WordTrek", "checking supersonic offerwall balance retry:" + retries);
                        IronSource.getOfferwallCredits();
                    } else {
                        syncInProgress = false;
                    }
                }
            }
        }, 60000);
        if (!owCoinsGranted && retries > 1) {
            new Timer().schedule(new TimerTask() {
                public void run() {
                    checkOfferWallBalance(retries - 1);
                }
            }, 60000);
        } else {
            syncInProgress = false;
            Log.i("WordTrek", "stop checking superonic offerwall:" + owCoinsGranted + ":" + retries);
        }
    }

    @Override
    public void onOfferwallClosed() {
       // Starts a three-poll check, so credits granted after the wall is closed are still picked
       // up.
       checkOfferWallBalanceWithRetries(3);
       Track.trackCounter("ad_tracking","offerwall","closed","","","ironsource",OF_BUCKET_ID,OF_PUZZLE_ID,"");
    }

    @Override
    public void onOfferwallOpened() {
        // Requests the credit total on open and on a failed show, so the stored coin value is
        // refreshed either way.
        IronSource.getOfferwallCredits();
        Track.trackCounter("supersonic", "offerwall", "show", "success", "", OF_BUCKET_ID, OF_PUZZLE_ID, "", "");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError err) {
        IronSource.getOfferwallCredits();

        Track.trackCounter("ad_tracking","offerwall","fail","","","ironsource",OF_BUCKET_ID,OF_PUZZLE_ID,"");
    }

    @Override
    public void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        Log.d(String.valueOf(tag),message);
    }

    private void SupersonicContent() {
    }

    @Override
    public void onInterstitialAdReady() {
        Log.d("WordTrek","Ironsource : Interstial is ready");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        Log.d("WordTrek","Ironsource : Interstial is error failed load " + error.toString());
    }

    @Override
    public void onInterstitialAdOpened() {
        Log.d("WordTrek","Ironsource : Interstial is opened");
    }

    @Override
    public void onInterstitialAdClosed() {
        // Starts loading the next interstitial as soon as one closes, so one can be ready for the
        // next show.
        reloadInterstitialAds();
        Log.d("WordTrek","Ironsource : Interstial is closed");
        Track.trackCounter("ad_tracking","interstitial","closed","","","ironsource",Util.isOnline()+"","","");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Track.trackCounter("ad_tracking","interstitial","pulled","","","ironsource",Util.isOnline()+"","","");
        Log.d("WordTrek","Ironsource : Interstial is success");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Log.d("WordTrek","Ironsource : Interstial is failed "+error.toString());
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.d("WordTrek","Ironsource : Interstial is clicked");
    }

    public static void showInterstitial() {
        Log.d("WordTrek","will be showing interstitial");
        Track.trackCounter("ad_tracking","interstitial","shown_from","","","ironsource",Util.isOnline()+"","","");
        IronSource.showInterstitial();
    }

    /**
     * When no interstitial is ready, it starts a load but still returns false. A later call is
     * needed to see the result.
     */
    public static boolean isInterstitialAvailable() {
        boolean hasInter = IronSource.isInterstitialReady();
        if (!hasInter) {
            reloadInterstitialAds();
        }
        return hasInter;
    }

    public static void reloadInterstitialAds() {
        IronSource.loadInterstitial();
    }

    /**
     * Returns false until loadTapjoyContent has run and the Tapjoy placement reports its content
     * as ready.
     */
    public static boolean hasTapjoyOfferWall(){
        Log.d("WordTrek","Checking codition "+(tjofferwall!=null)+" "+(tjofferwall!=null && tjofferwall.isContentReady()));
        return tjofferwall != null && tjofferwall.isContentReady();
    }

    public static void showTapjoyOfferWall(String org, String puzzle){
        Log.i("WordTrek", "Offerwall show attempt");
        if(hasTapjoyOfferWall()) {
            // org and puzzle are passed in as the bucket id and puzzle id of the two-argument
            // showContent.
            tjofferwall.showContent(org,puzzle);
        } else {
            Log.i("WordTrek", "Offerwall not available when attempting to show");
        }
    }

    public static void loadTapjoyContent(Context context){
        Log.d("WordTrek","Checkig context tapjoy activity"+(activity==null));
        // TapjoyContent.get caches by placement name, so repeated calls reuse the same
        // "offer_wall" instance.
        tjofferwall = TapjoyContent.get(context ,"offer_wall");
    }

    public static void updateIronsourceCoin(int amount) {
        Log.d("WordTrek","The amount of ironsource is "+amount);
        Flags flags = null;
        try {
            flags = Flags.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Flags are loaded before the coin value is set, so other saved values are kept when it is
        // saved under "game".
        flags.load();
        flags.setIronSourceCoin(amount);
        flags.save("game");
    }

    public static void fbRewardedVideoAds(Context con) {
        Log.d("WordTrek", "trying to init fb");
        // Each call builds a new ad and listener and replaces the previous static ad.
        rewardedVideoAd = new RewardedVideoAd(con,"YOUR_FB_PLACEMENT_ID");
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Track.trackCounter("facebook","w2e","show","fail",FB_PLACEMENT_ID,FB_W2E_BUCKET_ID,FB_W2E_PUZZLE_ID,"","");
                Log.e("WordTrek", "Rewarded video ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d("WordTrek", "Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log.d("WordTrek", "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video ad impression
                Track.trackCounter("facebook","w2e","show","success",FB_PLACEMENT_ID,FB_W2E_BUCKET_ID,FB_W2E_PUZZLE_ID,"","");
                Log.d("WordTrek", "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d("WordTrek", "Rewarded video completed!");
                // Requests the next ad as soon as a video completes, so another can be shown
                // later. The grant callback to the game is sent in the same step.
                rewardedVideoAd.loadAd();
                Track.trackCounter("facebook","w2e","reward","",FB_PLACEMENT_ID,FB_W2E_BUCKET_ID,FB_W2E_PUZZLE_ID,"","");
                Util.sendJSCallBack("utilObj.grantFBVideoReward", "");
            }

            @Override
            public void onRewardedVideoClosed() {
                // Rewarded Video View Closed
                Track.trackCounter("facebook","w2e","close","",FB_PLACEMENT_ID,FB_W2E_BUCKET_ID,FB_W2E_PUZZLE_ID,"","");
                Log.d("WordTrek", "Rewarded video closed!");
                // Closing records the close and then a second reward counter with empty ids.
                Track.trackCounter("facebook","w2e","reward","","",
                        "","","","");
            }
        });

        if(rewardedVideoAd!=null) {
            rewardedVideoAd.loadAd();
        }
    }

    public static boolean isFacebookRewardedVideoAvailable() {
        // True only after fbRewardedVideoAds has run and its most recent load has finished.
        return rewardedVideoAd!=null&&rewardedVideoAd.isAdLoaded();
    }

    /**
     * The ids are stored before the show so that the static listener's callbacks report them. When
     * no ad is loaded, it only starts a load on the activity's UI thread. Nothing is shown, so the
     * caller has to ask again later.
     */
    public static void showFacebookRewardedAd(String placementName, String bucketId, String puzzleId){
        FB_W2E_BUCKET_ID = bucketId;
        FB_W2E_PUZZLE_ID = puzzleId;
        FB_PLACEMENT_ID = placementName;
        Track.trackCounter("facebook","w2e","show","called",FB_PLACEMENT_ID,FB_W2E_BUCKET_ID,FB_W2E_PUZZLE_ID,"","");

            Log.d("WordTrek","The stat of fb vid is  "+(rewardedVideoAd!=null)+" "+rewardedVideoAd.isAdLoaded());
        if(rewardedVideoAd!=null&&rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        } else {
            Log.d("WordTrek","loading add");
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    rewardedVideoAd.loadAd();
                }
            });
        }
    }
}
