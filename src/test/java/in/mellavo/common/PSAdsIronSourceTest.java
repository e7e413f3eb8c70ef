/*
 * Exercises the ad layer when ironSource is the mediation: startup, the JS placement calls, the
 * Dart channel, listener callbacks, consent, load back-off and impression revenue. AdsTestSupport
 * stores the game settings, starts AppActivity and records what reaches JS, Flutter and the
 * counters. IronSource records every SDK call in CALLS and hands back the listeners the code
 * registered. Tests drive the ads by calling those listeners directly, then assert on CALLS, the
 * scripts, the Flutter messages and the counter strings. Many statics are shared, so setUp forgets
 * the mediation and resets the ads before each test.
 */
package in.mellavo.common;

import static in.mellavo.common.AdsTestSupport.callFromDart;
import static in.mellavo.common.AdsTestSupport.counterStartsWith;
import static in.mellavo.common.AdsTestSupport.flutter;
import static in.mellavo.common.AdsTestSupport.js;
import static in.mellavo.common.AdsTestSupport.jsHas;
import static in.mellavo.common.AdsTestSupport.lastFlutter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.mellavo.AdsGameSpecific;
import in.mellavo.AlarmReceiver;
import in.mellavo.Util;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;

/**
 * The ad layer under ironSource (the default mediation), started by AppActivity. The tests play
 * ironSource by calling the listeners the code registered with the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PSAdsIronSourceTest {
    /**
     * The app key that every init entry carries, written as init:KEY:TYPE.
     */
    private static final String KEY = "YOUR_IRONSOURCE_APP_KEY";

    @Before
    public void setUp() throws Exception {
        // Order matters: the stored game, with privacy accepted and the other two flags off, must
        // be in place before start() reads it.
        AlarmReceiver.setAppLive(true);
        AdsTestSupport.forgetMediation();
        AdsTestSupport.storeGame(true, false, false);
        AdsTestSupport.resetAds();
    }

    @After
    public void tearDown() {
        AdsTestSupport.forgetMediation();
    }

    /**
     * Answers the interstitial load that start() begins, then empties CALLS so a test sees only
     * the SDK calls it causes itself.
     */
    private static AppActivity startAndAnswerTheFirstLoad() {
        AppActivity activity = AdsTestSupport.start();
        IronSource.getInterstitialListener().onInterstitialAdReady();
        IronSource.CALLS.clear();
        return activity;
    }

    /**
     * Counts exact matches among the scripts sent to JS.
     */
    private static int count(String script) {
        return Collections.frequency(js(), script);
    }

    @Test
    public void startRegistersUnitsStartsTheSdkPlacesTheBannerAndLoadsAnInterstitial() throws Exception {
        AppActivity activity = AdsTestSupport.start();

        assertEquals(PSAds.AD_MEDIATION_IRON_SOURCE, AdsGameSpecific.mediationType);
        List<String> calls = IronSource.CALLS;
        // The banner's init must come before the first loadInterstitial; the other two inits only
        // have to be present.
        int lastInit = calls.indexOf("init:" + KEY + ":BANNER");
        assertTrue(calls.containsAll(Arrays.asList("init:" + KEY + ":REWARDED_VIDEO", "init:" + KEY + ":INTERSTITIAL")));
        assertTrue(lastInit >= 0 && calls.indexOf("loadInterstitial") > lastInit);
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:request:"));
        // Exactly one impression listener is registered, so each impression is handled once.
        assertEquals(1, IronSource.getImpressionDataListeners().size());
        assertNotNull(IronSource.getRewardedVideoListener());
        assertNotNull(IronSource.getInterstitialListener());

        IronSourceBannerLayout banner = IronSourceBannerLayout.CREATED.get(IronSourceBannerLayout.CREATED.size() - 1);
        // The banner sits two levels below the activity's frame layout, inside a container of its
        // own.
        assertSame(activity.getmFrameLayout(), banner.getParent().getParent());
        assertNotNull(banner.getBannerListener());

        // Three initComplete messages, with mType 3, 1, 2 in that order; the second also carries
        // variant 0 and isPayer as the string 0.
        List<JSONObject> initComplete = flutter("mopub", "initComplete");
        assertEquals(3, initComplete.size());
        assertEquals(3, initComplete.get(0).getInt("mType"));
        assertEquals(1, initComplete.get(1).getInt("mType"));
        assertEquals(2, initComplete.get(2).getInt("mType"));
        assertEquals(0, initComplete.get(1).getInt("variant"));
        assertEquals("0", initComplete.get(1).getString("isPayer"));
    }

    @Test
    public void lifecycleReachesTheSdkAndDestroyDropsTheImpressionListener() {
        Util.initJSComplete = true;
        // Built by hand instead of through start() so the test can step the activity through
        // pause, stop and destroy.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        assertTrue(IronSource.CALLS.contains("onResume"));

        // onPause must be the last SDK call, so nothing reaches ironSource after a pause.
        controller.pause();
        assertEquals("onPause", IronSource.CALLS.get(IronSource.CALLS.size() - 1));

        // Destroy unregisters the impression listener that start added.
        controller.stop().destroy();
        assertTrue(IronSource.getImpressionDataListeners().isEmpty());
    }

    @Test
    public void jsShowsAndHidesEachPlacementWhenTheSdkHasIt() {
        startAndAnswerTheFirstLoad();

        // Availability is the SDK's answer; with no rewarded video the show fails and counts
        // not_available under the screen name.
        assertFalse(PSAds.isPlacementAvailable("VIDEO_1"));
        assertFalse(PSAds.showPlacement("VIDEO_1", "level", "p1"));
        assertTrue(counterStartsWith("ad_tracking_is:w2e:not_available:level:"));
        // Once the video is available, showing calls showRewardedVideo, and the third argument is
        // kept as puzzleInfo.
        IronSource.setRewardedVideoAvailable(true);
        assertTrue(PSAds.isPlacementAvailable("VIDEO_1"));
        assertTrue(PSAds.showPlacement("VIDEO_1", "level", "p1"));
        assertEquals("showRewardedVideo", IronSource.CALLS.get(IronSource.CALLS.size() - 1));
        assertEquals("p1", PSIronSourceAds.puzzleInfo);

        // VIDEO_2 is a MAX unit only.
        assertFalse(PSAds.isPlacementAvailable("VIDEO_2"));
        // A colon list is tried in order: VIDEO_2 is skipped, so the interstitial answers for the
        // whole list.
        assertFalse(PSAds.isAnyPlacementAvailable("VIDEO_2:INTERSTITIAL"));
        IronSource.setInterstitialReady(true);
        assertTrue(PSAds.isAnyPlacementAvailable("VIDEO_2:INTERSTITIAL"));
        assertTrue(PSAds.showAnyPlacementAvailable("VIDEO_2:INTERSTITIAL", "menu", ""));
        assertEquals("showInterstitial", IronSource.CALLS.get(IronSource.CALLS.size() - 1));

        // A banner not yet loaded is loaded first and shown once the SDK has it.
        IronSourceBannerLayout banner = IronSourceBannerLayout.CREATED.get(IronSourceBannerLayout.CREATED.size() - 1);
        // The banner reports available before it is loaded, and showing it first starts a load.
        assertTrue(PSAds.isPlacementAvailable("BANNER"));
        assertTrue(PSAds.showPlacement("BANNER", "menu", ""));
        assertEquals("loadBanner", IronSource.CALLS.get(IronSource.CALLS.size() - 1));
        // The load callback makes visible the banner that was asked for earlier.
        banner.getBannerListener().onBannerAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Showing a banner that is already loaded counts a view under the new screen.
        assertTrue(PSAds.showPlacement("BANNER", "shop", ""));
        assertTrue(counterStartsWith("ad_tracking_is:banner:view:shop:"));
        assertTrue(PSAds.hidePlacement("BANNER", "game", ""));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(counterStartsWith("ad_tracking_is:banner:hidden:game:"));
        // hidePlacement acts only on banners and returns false for an interstitial.
        assertFalse(PSAds.hidePlacement("INTERSTITIAL", "game", ""));

        IronSource.setInterstitialReady(false);
        IronSource.CALLS.clear();
        // Of the two placements, only the interstitial load reaches the SDK.
        PSAds.loadAdForPlacements("INTERSTITIAL:VIDEO_1");
        assertEquals(Collections.singletonList("loadInterstitial"), IronSource.CALLS);
    }

    @Test
    public void placementLookupsLeaveTheRewardedUnitsAlone() {
        startAndAnswerTheFirstLoad();

        // Looking up or showing other placements must not add rewarded units, so VIDEO_1 stays the
        // only key.
        PSAds.isPlacementAvailable("BANNER");
        PSAds.showPlacement("INTERSTITIAL", "menu", "");

        assertEquals(Collections.singleton("VIDEO_1"), PSIronSourceRewardedVideos.getAdUnitsMap().keySet());
    }

    @Test
    public void dartConfigAndUnitsReachTheGameAndTheUnits() throws Exception {
        AdsTestSupport.start();

        // The config reaches JS as dartConfigLoaded only after the main looper runs, so the looper
        // is advanced one second.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "configLoaded"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(jsHas("psMopubAdsObj.dartConfigLoaded(\"\")"));

        IronSource.CALLS.clear();
        // The ids come in the order rewarded, interstitial, banner; each replaces its placement's
        // unit, and the banner is loaded again.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "unitsComputed", "adUnits", "[\"RV-9\",\"IT-9\",\"BN-9\"]"));
        assertTrue(PSAds.isDartUnitsComputed());
        assertEquals("RV-9", PSAds.getAdUnitForPlacementName("VIDEO_1").getAdUnitId());
        assertEquals("IT-9", PSAds.getAdUnitForPlacementName("INTERSTITIAL").getAdUnitId());
        assertEquals("BN-9", PSAds.getAdUnitForPlacementName("BANNER").getAdUnitId());
        assertTrue(IronSource.CALLS.contains("loadBanner"));
        // With the game's privacy accepted, the units' start grants the SDK's consent.
        assertTrue(IronSource.CALLS.contains("setConsent:true"));

        // An unknown action answers false, and a call with no action at all answers a string that
        // starts with error.
        assertEquals(Boolean.FALSE, callFromDart("mopub", "a", "noSuchAction"));
        assertTrue(((String) callFromDart("mopub")).startsWith("error"));
    }

    @Test
    public void dartLoadsAndRetriesWithTheUnitItWasSent() throws Exception {
        startAndAnswerTheFirstLoad();

        // Arguments follow the action as key/value string pairs; mType 1 with pType 1 leads to
        // loadInterstitial.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "loadPSAdType", "mType", "1", "pType", "1"));
        assertEquals(Collections.singletonList("loadInterstitial"), IronSource.CALLS);
        // loadMopubAdType is refused under ironSource.
        assertEquals(Boolean.FALSE, callFromDart("mopub", "a", "loadMopubAdType", "mType", "1"));

        IronSource.getInterstitialListener().onInterstitialAdReady();
        IronSource.setInterstitialReady(true);
        // The unit JSON that came with the load status is the one Dart sends back to ask for a
        // retry.
        String unit = lastFlutter("mopub", "updatePlacementLoadStatus").getJSONObject("adUnit").toString();
        IronSource.CALLS.clear();

        // A ready interstitial is not loaded again unless the retry is forced.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "retryAdLoad", "adUnit", unit));
        assertTrue(IronSource.CALLS.isEmpty());
        // A forced retry loads even though the interstitial is ready, marks INTERSTITIAL in
        // adLoadForced and counts load_retry.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "retryAdLoadForced", "adUnit", unit));
        assertTrue(AdsGameSpecific.adLoadForced.get("INTERSTITIAL"));
        assertEquals(Collections.singletonList("loadInterstitial"), IronSource.CALLS);
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:load_retry:"));
    }

    @Test
    public void dartAsksForAPlacementAndChangesAUnitId() throws Exception {
        startAndAnswerTheFirstLoad();
        // Dart refers to units by their JSON, and availability follows the SDK's ready flag.
        String unit = PSAds.getAdUnitForPlacementName("INTERSTITIAL").getJSONObject().toString();

        assertEquals(Boolean.FALSE, callFromDart("mopub", "a", "isPlacementAvailable", "adUnit", unit));
        IronSource.setInterstitialReady(true);
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "isPlacementAvailable", "adUnit", unit));

        // Only adUnitId changes; the rest of the JSON identifies which placement gets the new id.
        String newUnit = new JSONObject(unit).put("adUnitId", "IT-NEW").toString();
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "updateAdUnitIdToUse", "adUnit", newUnit));
        assertEquals("IT-NEW", PSAds.getAdUnitForPlacementName("INTERSTITIAL").getAdUnitId());
    }

    @Test
    public void oneInterstitialAnswerEndsTheLoadOfAnyType() throws Exception {
        startAndAnswerTheFirstLoad();
        // A second unit with pType 3 is handed over as a Dart update, so a type 3 load has a unit
        // to use.
        String backfill = new AdUnit(3, "RV_BACKFILL", 1, "IT-B", "w2e", "ironsource_rvb", 3).getJSONObject().toString();
        callFromDart("mopub", "a", "updateAdUnitIdToUse", "adUnit", backfill);

        // The SDK holds one interstitial and answers a type 3 load as it answers any other.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "loadPSAdType", "mType", "1", "pType", "3"));
        // A failed answer ends the pending load, so a second type 3 load is accepted again.
        IronSource.getInterstitialListener().onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "loadPSAdType", "mType", "1", "pType", "3"));
    }

    @Test
    public void aLoadStatusWithoutAUnitStillReachesDart() throws Exception {
        AdsTestSupport.start();

        // A null unit is allowed, and the message still goes out with success false.
        PSIronSourceAds.updatePlacementLoadStatus(false, null);
        assertFalse(lastFlutter("mopub", "updatePlacementLoadStatus").getBoolean("success"));
    }

    @Test
    public void consentFollowsThePrivacyChoiceAndDartsOptOut() throws Exception {
        AdsTestSupport.start();
        IronSource.CALLS.clear();

        // With privacy accepted, SDK consent is granted and do_not_sell is false; JS gets status 1
        // and Dart gets true.
        PSAds.updateConsentStatus();
        assertEquals(Arrays.asList("setConsent:true", "setMetaData:do_not_sell:false"), IronSource.CALLS);
        assertTrue(jsHas("psPrivacyObj.setCurrentConsentStatus(\"1\")"));
        assertEquals("true", lastFlutter("mopub", "updateConsentStatus").getString("status"));

        IronSource.CALLS.clear();
        // A Dart opt-out flips all three, and the game is told the user's choice joined with its
        // reason, as 1:settings.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "updateMopubConsentStatus", "optedOut", "true", "optReason", "settings"));
        assertEquals(Arrays.asList("setConsent:false", "setMetaData:do_not_sell:true"), IronSource.CALLS);
        assertTrue(jsHas("psPrivacyObj.setCurrentConsentStatus(\"0\")"));
        assertTrue(jsHas("psPrivacyObj.updateUserChosenConsentStatusToGame(\"1:settings\")"));
        assertEquals("false", lastFlutter("mopub", "updateConsentStatus").getString("status"));
    }

    @Test
    public void startWithoutTheGamesPrivacyAcceptedRevokesConsent() throws Exception {
        // The stored game now has privacy not accepted, and start() reads it.
        AdsTestSupport.storeGame(false, false, false);
        AdsTestSupport.start();

        assertTrue(IronSource.CALLS.containsAll(Arrays.asList("setConsent:false", "setMetaData:do_not_sell:true")));
        assertFalse(IronSource.CALLS.contains("setConsent:true"));
        assertTrue(jsHas("psPrivacyObj.setCurrentConsentStatus(\"0\")"));
    }

    @Test
    public void interstitialEventsReachTheGameAndAFailedLoadIsRetriedWithBackOff() throws Exception {
        AdsTestSupport.start();
        InterstitialListener listener = IronSource.getInterstitialListener();

        IronSource.setInterstitialReady(true);
        // The load answer goes to Dart with the full unit and to JS with only the unit name.
        listener.onInterstitialAdReady();
        JSONObject loaded = lastFlutter("mopub", "updatePlacementLoadStatus");
        assertTrue(loaded.getBoolean("success"));
        assertEquals("INTERSTITIAL", loaded.getJSONObject("adUnit").getString("name"));
        assertTrue(jsHas("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":true,\\\"adUnitName\\\":\\\"INTERSTITIAL\\\"}\")"));
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:load:"));

        listener.onInterstitialAdOpened();
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:view:"));
        listener.onInterstitialAdClicked();
        assertEquals("INTERSTITIAL", lastFlutter("mopub", "updateForAdClick").getJSONObject("adUnit").getString("name"));
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:click:"));

        IronSource.setInterstitialReady(false);
        IronSource.CALLS.clear();
        // A close reports close with count 1 to Dart and starts the next interstitial load at
        // once.
        listener.onInterstitialAdClosed();
        JSONObject closed = lastFlutter("mopub", "updatePlacementStatus");
        assertTrue(closed.getBoolean("close"));
        assertEquals(1, closed.getInt("count"));
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:close:"));
        assertEquals(Collections.singletonList("loadInterstitial"), IronSource.CALLS);

        // Back-off: 2 s after the first failure, 4 s after the second.
        IronSource.CALLS.clear();
        listener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
        assertFalse(lastFlutter("mopub", "updatePlacementLoadStatus").getBoolean("success"));
        assertTrue(counterStartsWith("ad_tracking_is:interstitial:load_fail:"));
        // The looper runs to 1 ms before the delay and then past it, which pins the retry to the
        // exact delay.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertTrue(IronSource.CALLS.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("loadInterstitial"), IronSource.CALLS);
        listener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
        ShadowLooper.idleMainLooper(3999, TimeUnit.MILLISECONDS);
        // Only the first retry's load is recorded until the full 4 s have passed.
        assertEquals(1, IronSource.CALLS.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, IronSource.CALLS.size());
    }

    @Test
    public void rewardedCloseGrantsWhenRewardedAfterFiveSecondsOrAfterFifteen() throws Exception {
        AdsTestSupport.start();
        RewardedVideoListener listener = IronSource.getRewardedVideoListener();
        // Both scripts carry an empty payload.
        String grant = "adsObj.grantVideoReward(\"\")";
        String closed = "adsObj.rewardedVideoClosed(\"\")";

        // The times are set a second short of the edges the rule names where a clock tick between
        // here and the close could cross them.
        playRewarded(listener, true, 5);
        // Rewarded and watched 5 s: granted.
        assertEquals(1, count(grant));
        // Rewarded but watched only 3 s: closed without a grant.
        playRewarded(listener, true, 3);
        assertEquals(1, count(closed));
        // Not rewarded, but watched 16 s: granted anyway.
        playRewarded(listener, false, 16);
        assertEquals(2, count(grant));
        // Not rewarded and watched 14 s: closed only.
        playRewarded(listener, false, 14);
        assertEquals(2, count(closed));

        assertTrue(counterStartsWith("ad_tracking_is:w2e:grant_approved:"));
        assertTrue(counterStartsWith("ad_tracking_is:w2e:close:"));
        assertTrue(lastFlutter("mopub", "updatePlacementStatus").getBoolean("close"));
        // a video that starts playing was loaded before: its start is a view, not a load
        assertTrue(counterStartsWith("ad_tracking_is:w2e:view:"));
        assertFalse(counterStartsWith("ad_tracking_is:w2e:load:"));
    }

    /**
     * Plays one full rewarded cycle, from open through start, an optional reward and close.
     */
    private static void playRewarded(RewardedVideoListener listener, boolean rewarded, long secondsWatched) {
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        if (rewarded) {
            listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", 1));
        }
        // Back-dated after the started callback, so the close measures from this value rather than
        // from any stamp the start set.
        PSIronSourceRewardedVideos.videoStartedTime = Util.getCurrentTimestamp() - secondsWatched;
        listener.onRewardedVideoAdClosed();
    }

    @Test
    public void rewardedAvailabilityAndClicksReachTheGame() throws Exception {
        AdsTestSupport.start();
        RewardedVideoListener listener = IronSource.getRewardedVideoListener();

        IronSource.setRewardedVideoAvailable(true);
        // Both the SDK flag and the callback change; the load status that Dart receives follows
        // the callback.
        listener.onRewardedVideoAvailabilityChanged(true);
        JSONObject loaded = lastFlutter("mopub", "updatePlacementLoadStatus");
        assertTrue(loaded.getBoolean("success"));
        assertEquals("VIDEO_1", loaded.getJSONObject("adUnit").getString("name"));
        assertTrue(counterStartsWith("ad_tracking_is:w2e:load:"));

        // Losing availability counts as a load failure.
        listener.onRewardedVideoAvailabilityChanged(false);
        assertTrue(counterStartsWith("ad_tracking_is:w2e:load_fail:"));

        listener.onRewardedVideoAdClicked(new Placement("DefaultRewardedVideo", 1));
        assertEquals("VIDEO_1", lastFlutter("mopub", "updateForAdClick").getJSONObject("adUnit").getString("name"));
    }

    @Test
    public void impressionRevenueIsCountedAndSentToFirebaseAndToAdjustWhenEnabled() throws Exception {
        startAndAnswerTheFirstLoad();
        IronSource.setRewardedVideoAvailable(true);
        // Showing at screen level first makes level the screen name the impression counter uses.
        PSAds.showPlacement("VIDEO_1", "level", "");
        JSONObject data = new JSONObject().put("instanceId", "i1").put("instanceName", "n1").put("segmentName", "s1")
                .put("adNetwork", "unity").put("auctionId", "a1").put("adUnit", "rewarded_video")
                .put("precision", "BID").put("revenue", 0.0125);

        IronSource.getImpressionDataListeners().get(0).onImpressionSuccess(new ImpressionData(data));
        // Counter fields are instanceId, instanceName, segmentName, adNetwork.screen and
        // auctionId, then the revenue, or the encrypted CPM when one is present, as the second
        // impression shows.
        assertTrue(AdsTestSupport.counters().contains("ironsource_ilrd:i1:n1:s1:unity.level:a1:0.0125::"));
        // Dart hears of the impression together with the unit's priority.
        assertEquals(1, lastFlutter("mopub", "updateAdUnitAfterImpression").getInt("priority"));
        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("ad_impression_shown", event.name);
        assertEquals("rewarded_video", event.params.getString("adunit_id"));
        assertEquals("0.0125", event.params.getString("publisher_revenue"));
        assertEquals("unity", event.params.getString("network_name"));
        // The start turned Adjust revenue off.
        assertTrue(Adjust.TRACKED_AD_REVENUE_PAYLOADS.isEmpty());

        // Once enabled, Adjust receives the impression's JSON object itself under the source
        // mopub.
        PSAds.setShouldAdjustTrackRevenue(true);
        data.put("auctionId", "a2").put("encryptedCPM", "enc-1").put("adUnit", "banner");
        IronSource.getImpressionDataListeners().get(0).onImpressionSuccess(new ImpressionData(data));
        assertTrue(AdsTestSupport.counters().contains("ironsource_ilrd:i1:n1:s1:unity.level:a2:enc-1::"));
        // adUnit banner in the data gives a banner success counter under the last screen shown.
        assertTrue(counterStartsWith("ad_tracking_is:banner:success:level:"));
        assertEquals("mopub", Adjust.TRACKED_AD_REVENUE_PAYLOADS.get(0).getKey());
        assertSame(data, Adjust.TRACKED_AD_REVENUE_PAYLOADS.get(0).getValue());
    }

    @Test
    public void anInterstitialImpressionIsReportedForTheInterstitial() throws Exception {
        startAndAnswerTheFirstLoad();

        IronSource.getImpressionDataListeners().get(0).onImpressionSuccess(
                new ImpressionData(new JSONObject().put("adUnit", "interstitial").put("revenue", 0.01)));
        // The adUnit value in the data chooses which placement Dart is told about.
        assertEquals("INTERSTITIAL", lastFlutter("mopub", "updateAdUnitAfterImpression").getJSONObject("adUnit").getString("name"));
    }

    @Test
    public void sessionInfoUnitIdsBannerFlagsAndUid() throws Exception {
        AppActivity activity = AdsTestSupport.start();

        // The first argument false arrives at Dart as reset true, and the second arrives as
        // variant 2.
        PSAds.updateSessionInfo(false, 2);
        JSONObject session = lastFlutter("mopub", "updateSessionInfo");
        assertTrue(session.getBoolean("reset"));
        assertEquals(2, session.getInt("variant"));
        // isMopubMediationType is false under ironSource, and isTablet is only checked for
        // presence.
        assertFalse(session.getBoolean("isMopubMediationType"));
        assertTrue(session.has("isTablet"));

        // Swaps VIDEO_1's unit id in place.
        PSAds.updateMopubIdToUse("VIDEO_1", "RV-77", "c1");
        assertEquals("RV-77", PSAds.getAdUnitForPlacementName("VIDEO_1").getAdUnitId());

        PSAds.shouldShowFlutterBanner(true);
        assertTrue(PSAds.getShouldShowFlutterBanner());
        PSAds.shouldShowFlutterBanner(false);
        assertFalse(PSAds.getShouldShowFlutterBanner());

        // The type passed in is forwarded to Dart as mType.
        PSAds.resetRetryCount(1);
        assertEquals(1, lastFlutter("mopub", "resetRetryCount").getInt("mType"));

        // The uid is read through the activity the ads were started with.
        User.setContext(null);
        assertEquals(AdsTestSupport.SYNC_ID, PSAds.getUid());
        User.setContext(activity);
        // setUid also sets the AppLovin SDK's user identifier.
        PSAds.setUid("u-5");
        assertEquals("u-5", PSAds.getUid());
        assertEquals("u-5", com.applovin.sdk.AppLovinSdk.getInstance(activity).getUserIdentifier());
    }
}
