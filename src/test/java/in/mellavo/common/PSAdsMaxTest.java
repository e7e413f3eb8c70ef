/*
 * Drives the AppLovin MAX ad layer through its whole life, from the start and consent through
 * placement calls from JS and Dart, MAX listener callbacks, load retries, unit id changes and
 * revenue reporting. Each test starts the activity through AdsTestSupport, reaches the MAX objects
 * that code built through their recorded instance lists, and plays MAX by calling the listeners
 * set on them. Results are read from what reached the JS bridge, Flutter, the tracking counters,
 * Firebase and Adjust. PSAds keeps static state, so every test begins by forgetting the mediation
 * choice and resetting the ads.
 */
package in.mellavo.common;

import static in.mellavo.common.AdsTestSupport.callFromDart;
import static in.mellavo.common.AdsTestSupport.counterStartsWith;
import static in.mellavo.common.AdsTestSupport.flutter;
import static in.mellavo.common.AdsTestSupport.js;
import static in.mellavo.common.AdsTestSupport.jsHas;
import static in.mellavo.common.AdsTestSupport.lastFlutter;
import static in.mellavo.common.AdsTestSupport.maxAd;
import static in.mellavo.common.AdsTestSupport.maxError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.mellavo.AdsGameSpecific;
import in.mellavo.AlarmReceiver;
import in.mellavo.Util;
import in.mellavo.common.max.PSMaxRewardedVideos;

/**
 * The ad layer under AppLovin MAX (experiment psciMediationIsMax = var1), started by AppActivity.
 * The tests play MAX by calling the listeners the code set on the ad objects it built: the
 * activity, which hands each callback to PSMaxAds.
 */
@RunWith(RobolectricTestRunner.class)
public class PSAdsMaxTest {
    /**
     * An empty reward; onUserRewarded needs one, and no test reads anything from it.
     */
    private static final MaxReward REWARD = new MaxReward() {
    };

    @Before
    public void setUp() throws Exception {
        AlarmReceiver.setAppLive(true);
        // PSAds and AdsGameSpecific hold static state, so the mediation choice and ad state are
        // wiped before each test and none leaks between tests.
        AdsTestSupport.forgetMediation();
        AdsTestSupport.resetAds();
    }

    @After
    public void tearDown() {
        // Clears the MAX choice again so it does not carry into tests that run afterwards.
        AdsTestSupport.forgetMediation();
    }

    /**
     * Scans every interstitial the code built and keeps the last one with this id, so a unit
     * rebuilt under the same id resolves to its newest instance; it returns null when none
     * matches.
     */
    private static MaxInterstitialAd interstitial(String adUnitId) {
        MaxInterstitialAd found = null;
        for (MaxInterstitialAd ad : MaxInterstitialAd.CREATED) {
            if (ad.getAdUnitId().equals(adUnitId)) {
                found = ad;
            }
        }
        return found;
    }

    private static MaxRewardedAd rewarded(String adUnitId) {
        // getInstance with the same id hands back the instance the code itself built, so its calls
        // and listeners are the ones the code set.
        return MaxRewardedAd.getInstance(adUnitId, null);
    }

    private static String last(List<String> calls) {
        // Throws on an empty list; callers use it only after a call has been recorded.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void startBuildsTheUnitsOnceDartsIdsAndTheConsentAreIn() throws Exception {
        AdsTestSupport.storeGame(true, true, true);
        AppActivity activity = AdsTestSupport.start();

        assertEquals(PSAds.AD_MEDIATION_MAX, AdsGameSpecific.mediationType);
        // Starting records the sync id as the MAX user identifier before the provider is set and
        // the SDK initialised, in exactly this order.
        assertEquals(Arrays.asList("setUserIdentifier:" + AdsTestSupport.SYNC_ID, "setMediationProvider:max", "initializeSdk"),
                AppLovinSdk.CALLS);
        callFromDart("mopub", "a", "unitsComputed", "adUnits", AdsTestSupport.MAX_UNITS);
        // Unit ids from Dart alone build nothing; the consent status must also be in.
        assertTrue(MaxAdView.CREATED.isEmpty());

        PSAds.updateConsentStatus();
        // Consent handling posts to the main looper, so the looper must be idled before the banner
        // and full-screen units exist.
        ShadowLooper.idleMainLooper();

        MaxAdView banner = MaxAdView.CREATED.get(0);
        assertEquals("BN-D", banner.getAdUnitId());
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertSame(activity, banner.getListener());
        assertSame(activity, banner.getRevenueListener());
        // Compared as a set because the test does not fix the order in which the two interstitials
        // are built.
        assertEquals(new HashSet<>(Arrays.asList("IT-D", "RVB-D")), new HashSet<>(Arrays.asList(
                MaxInterstitialAd.CREATED.get(0).getAdUnitId(), MaxInterstitialAd.CREATED.get(1).getAdUnitId())));
        assertSame(activity, interstitial("IT-D").getListener());
        assertEquals(2, MaxRewardedAd.CREATED.size());
        assertSame(activity, rewarded("RV1-D").getListener());
        assertSame(activity, rewarded("RV2-D").getRevenueListener());

        List<JSONObject> initComplete = flutter("mopub", "initComplete");
        // One initComplete per ad type. The loadPSAdType calls further down show that mType 1 is
        // the interstitial type and mType 3 the rewarded type.
        assertEquals(3, initComplete.size());
        assertEquals(2, initComplete.get(0).getInt("mType"));
        assertEquals(1, initComplete.get(1).getInt("mType"));
        assertEquals(3, initComplete.get(2).getInt("mType"));
    }

    @Test
    public void jsShowsHidesAndLoadsEachPlacement() throws Exception {
        AdsTestSupport.startMaxUnits();

        for (String placement : new String[] {"VIDEO_1", "VIDEO_2"}) {
            // VIDEO_1 maps to unit RV1-D and VIDEO_2 to RV2-D; a placement is available only while
            // its unit reports ready.
            MaxRewardedAd ad = rewarded("VIDEO_1".equals(placement) ? "RV1-D" : "RV2-D");
            assertFalse(PSAds.isPlacementAvailable(placement));
            ad.setReady(true);
            assertTrue(PSAds.isPlacementAvailable(placement));
            // The third argument is kept as PSAds.puzzleInfo, so after the loop it holds "p1".
            assertTrue(PSAds.showPlacement(placement, "level", "p1"));
            assertEquals("showAd:" + placement, last(ad.getCalls()));
        }
        assertEquals("p1", PSAds.puzzleInfo);

        // A colon-separated list checks each placement in it. Neither unit is ready yet, so both
        // the check and the show fail until RVB-D turns ready.
        assertFalse(PSAds.isAnyPlacementAvailable("INTERSTITIAL:RV_BACKFILL"));
        assertFalse(PSAds.showAnyPlacementAvailable("INTERSTITIAL:RV_BACKFILL", "menu", ""));
        interstitial("RVB-D").setReady(true);
        assertTrue(PSAds.isAnyPlacementAvailable("INTERSTITIAL:RV_BACKFILL"));
        assertTrue(PSAds.showAnyPlacementAvailable("INTERSTITIAL:RV_BACKFILL", "menu", ""));
        assertEquals("showAd:RV_BACKFILL", last(interstitial("RVB-D").getCalls()));
        interstitial("IT-D").setReady(true);
        assertTrue(PSAds.showPlacement("INTERSTITIAL", "menu", ""));
        assertEquals("showAd:INTERSTITIAL", last(interstitial("IT-D").getCalls()));

        MaxAdView banner = MaxAdView.CREATED.get(0);
        assertTrue(PSAds.showPlacement("BANNER", "menu", ""));
        // Showing the banner sets the placement name and loads, but the view stays hidden until
        // MAX reports the load.
        assertTrue(banner.getCalls().containsAll(Arrays.asList("setPlacement:BANNER", "loadAd")));
        banner.getListener().onAdLoaded(maxAd("BN-D", "BANNER"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A loaded banner becomes visible and refreshes itself; hiding it stops the refresh and
        // removes it from the layout.
        assertEquals("startAutoRefresh", last(banner.getCalls()));
        assertTrue(PSAds.showPlacement("BANNER", "shop", ""));
        // A second show on a loaded banner is counted as a view under the new location, here
        // "shop".
        assertTrue(counterStartsWith("ad_tracking_max:banner:view:shop:"));
        assertTrue(PSAds.hidePlacement("BANNER", "game", ""));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("stopAutoRefresh", last(banner.getCalls()));
        assertTrue(counterStartsWith("ad_tracking_max:banner:hidden:game:"));

        rewarded("RV1-D").setReady(false);
        interstitial("IT-D").setReady(false);
        // Both units were set not ready first, so each placement in the colon list triggers a
        // fresh loadAd.
        PSAds.loadAdForPlacements("VIDEO_1:INTERSTITIAL");
        assertEquals("loadAd", last(rewarded("RV1-D").getCalls()));
        assertEquals("loadAd", last(interstitial("IT-D").getCalls()));
        assertTrue(counterStartsWith("ad_tracking_max:w2e:request:"));

        assertFalse(PSAds.isPlacementPlaying(3));
        rewarded("RV1-D").getListener().onRewardedVideoStarted(maxAd("RV1-D", "VIDEO_1"));
        // Playing state for the rewarded type (3) turns on only with the video start callback.
        assertTrue(PSAds.isPlacementPlaying(3));
    }

    @Test
    public void dartLoadsAndRetriesWithTheUnitItWasSent() throws Exception {
        AdsTestSupport.startMaxUnits();
        MaxInterstitialAd ad = interstitial("IT-D");

        // The first request loads and returns TRUE. A repeat while that load is pending returns
        // FALSE and sends no second loadAd.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "loadPSAdType", "mType", "1", "pType", "1"));
        assertEquals(Collections.singletonList("loadAd"), ad.getCalls());
        assertEquals(Boolean.FALSE, callFromDart("mopub", "a", "loadPSAdType", "mType", "1", "pType", "1"));

        ad.setReady(true);
        ad.getListener().onAdLoaded(maxAd("IT-D", "INTERSTITIAL"));
        // The adUnit JSON Flutter received is sent back unchanged so the retry calls target the
        // same unit.
        String unit = lastFlutter("mopub", "updatePlacementLoadStatus").getJSONObject("adUnit").toString();
        // A plain retry on a unit that is already loaded and ready returns TRUE without loading;
        // only the forced retry issues a new loadAd.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "retryAdLoad", "adUnit", unit));
        assertEquals(1, ad.getCalls().size());
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "retryAdLoadForced", "adUnit", unit));
        assertEquals(Arrays.asList("loadAd", "loadAd"), ad.getCalls());
        assertTrue(counterStartsWith("ad_tracking:interstitial:load_retry:"));

        // mType 3 loads every rewarded unit, so both RV1-D and RV2-D get a loadAd.
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "loadPSAdType", "mType", "3", "pType", "3"));
        assertEquals("loadAd", last(rewarded("RV1-D").getCalls()));
        assertEquals("loadAd", last(rewarded("RV2-D").getCalls()));
    }

    @Test
    public void consentRevokedStillStartsTheUnitsAndDartsOptInGrantsIt() throws Exception {
        // The stored game starts with consent revoked.
        AdsTestSupport.storeGame(false, true, false);
        AdsTestSupport.start();
        callFromDart("mopub", "a", "unitsComputed", "adUnits", AdsTestSupport.MAX_UNITS);

        PSAds.updateConsentStatus();
        ShadowLooper.idleMainLooper();
        assertFalse(AppLovinPrivacySettings.hasUserConsent(null));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(null));
        // Revoked consent sets MAX to no consent and do-not-sell, tells JS "0" and Flutter
        // "false", yet still builds the banner.
        assertTrue(jsHas("psPrivacyObj.setCurrentConsentStatus(\"0\")"));
        assertEquals("false", lastFlutter("mopub", "updateConsentStatus").getString("status"));
        assertEquals(1, MaxAdView.CREATED.size());

        // Dart's opt-in with optedOut "false" flips MAX to consent, tells JS "1" and reports the
        // user's choice together with its reason "dialog".
        assertEquals(Boolean.TRUE, callFromDart("mopub", "a", "updateMopubConsentStatus", "optedOut", "false", "optReason", "dialog"));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(null));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(null));
        assertTrue(jsHas("psPrivacyObj.setCurrentConsentStatus(\"1\")"));
        assertTrue(jsHas("psPrivacyObj.updateUserChosenConsentStatusToGame(\"0:dialog\")"));
        assertEquals("true", lastFlutter("mopub", "updateConsentStatus").getString("status"));
    }

    @Test
    public void interstitialEventsReachTheGameAndAFailedLoadIsRetriedWithBackOff() throws Exception {
        AdsTestSupport.startMaxUnits();
        MaxInterstitialAd ad = interstitial("IT-D");
        MaxAdListener listener = ad.getListener();
        // This is the first loadAd; the close below adds the second, which is why two calls are
        // expected after onAdHidden.
        PSAds.loadAdForPlacement("INTERSTITIAL");

        ad.setReady(true);
        listener.onAdLoaded(maxAd("IT-D", "INTERSTITIAL"));
        assertTrue(lastFlutter("mopub", "updatePlacementLoadStatus").getBoolean("success"));
        // The JS call receives the load status as a JSON string quoted again, hence the doubled
        // escapes.
        assertTrue(jsHas("adsObj.updatePlacementLoadStatus(\"{\\\"success\\\":true,\\\"adUnitName\\\":\\\"INTERSTITIAL\\\"}\")"));
        assertTrue(counterStartsWith("ad_tracking_max:interstitial:load::AppLovin:"));

        listener.onAdDisplayed(maxAd("IT-D", "INTERSTITIAL"));
        assertTrue(PSAds.isPlacementPlaying(1));
        assertTrue(counterStartsWith("ad_tracking_max:interstitial:view:"));
        listener.onAdClicked(maxAd("IT-D", "INTERSTITIAL"));
        assertEquals("INTERSTITIAL", lastFlutter("mopub", "updateForAdClick").getJSONObject("adUnit").getString("name"));
        ad.setReady(false);
        listener.onAdHidden(maxAd("IT-D", "INTERSTITIAL"));
        JSONObject closed = lastFlutter("mopub", "updatePlacementStatus");
        assertTrue(closed.getBoolean("close"));
        assertEquals(1, closed.getInt("count"));
        assertFalse(PSAds.isPlacementPlaying(1));
        assertTrue(counterStartsWith("ad_tracking_max:interstitial:close:"));
        assertEquals(Arrays.asList("loadAd", "loadAd"), ad.getCalls());

        // A short error text is tracked whole; the retry waits 2 s, then 4 s.
        listener.onAdLoadFailed("IT-D", maxError("No fill"));
        assertFalse(lastFlutter("mopub", "updatePlacementLoadStatus").getBoolean("success"));
        assertTrue(counterStartsWith("ad_tracking_max:interstitial:load_fail::No fill:"));
        // After the first failure the calls stay at two until exactly 2000 ms have passed, then
        // reach three. The second failure waits 4000 ms, taking them to four.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(2, ad.getCalls().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(3, ad.getCalls().size());
        listener.onAdLoadFailed("IT-D", maxError("No fill"));
        ShadowLooper.idleMainLooper(3999, TimeUnit.MILLISECONDS);
        assertEquals(3, ad.getCalls().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(4, ad.getCalls().size());

        listener.onAdDisplayFailed(maxAd("IT-D", "INTERSTITIAL"), maxError("Timeout"));
        assertTrue(counterStartsWith("ad_tracking_max:interstitial:view_fail::Timeout:"));
        // A display failure reloads at once, taking the calls from four to five with no wait.
        assertEquals(5, ad.getCalls().size());

        // The rewarded backfill is an interstitial whose close grants the reward.
        interstitial("RVB-D").getListener().onAdHidden(maxAd("RVB-D", "RV_BACKFILL"));
        assertTrue(jsHas("adsObj.grantVideoReward(\"\")"));
    }

    @Test
    public void anInterstitialClosedUnderANonNumericVariantAsksForTheNextOne() throws Exception {
        AdsTestSupport.startMaxUnits();
        // The render-rate variant for interstitials is set to a non-numeric value before the
        // close.
        Experiment.getExpMap().put(AdsGameSpecific.EXP_RENDER_RATE_INTERSTITIAL, "b");
        MaxInterstitialAd ad = interstitial("IT-D");

        // No load was requested before this close, so the single loadAd can only come from the
        // close asking for the next ad.
        ad.getListener().onAdHidden(maxAd("IT-D", "INTERSTITIAL"));
        Experiment.getExpMap().put(AdsGameSpecific.EXP_RENDER_RATE_INTERSTITIAL, "0");
        assertEquals(Collections.singletonList("loadAd"), ad.getCalls());
    }

    @Test
    public void rewardedCloseGrantsWhenRewardedAfterFiveSecondsOrAfterFifteen() throws Exception {
        AdsTestSupport.startMaxUnits();
        MaxRewardedAdListener listener = rewarded("RV1-D").getListener();
        String grant = "adsObj.grantVideoReward(\"\")";
        String closed = "adsObj.rewardedVideoClosed(\"\")";

        // The times are set a second short of the edges the rule names where a clock tick between
        // here and the close could cross them.
        playRewarded(listener, true, 5);
        // Rewarded and 5 s watched grants, while rewarded and 3 s closes without a grant.
        // Unrewarded and 16 s grants, while unrewarded and 14 s only closes. Each count rises by
        // one at its step.
        assertEquals(1, Collections.frequency(js(), grant));
        playRewarded(listener, true, 3);
        assertEquals(1, Collections.frequency(js(), closed));
        playRewarded(listener, false, 16);
        assertEquals(2, Collections.frequency(js(), grant));
        playRewarded(listener, false, 14);
        assertEquals(2, Collections.frequency(js(), closed));

        assertTrue(counterStartsWith("ad_tracking_max:w2e:video_completed:"));
        assertTrue(counterStartsWith("ad_tracking_max:w2e:close:"));
    }

    private static void playRewarded(MaxRewardedAdListener listener, boolean rewarded, long secondsWatched) {
        // Display, start, optional completion and reward, then the close, in the order MAX reports
        // a full view.
        listener.onAdDisplayed(maxAd("RV1-D", "VIDEO_1"));
        listener.onRewardedVideoStarted(maxAd("RV1-D", "VIDEO_1"));
        if (rewarded) {
            listener.onRewardedVideoCompleted(maxAd("RV1-D", "VIDEO_1"));
            listener.onUserRewarded(maxAd("RV1-D", "VIDEO_1"), REWARD);
        }
        // The start time is moved back after the start callback, so the close measures
        // secondsWatched seconds from it.
        PSMaxRewardedVideos.videoStartedTime = Util.getCurrentTimestamp() - secondsWatched;
        listener.onAdHidden(maxAd("RV1-D", "VIDEO_1"));
    }

    @Test
    public void rewardedLoadResultsReachTheGameAndAFailedLoadIsRetried() throws Exception {
        AdsTestSupport.startMaxUnits();
        MaxRewardedAd ad = rewarded("RV1-D");
        MaxRewardedAdListener listener = ad.getListener();

        PSAds.loadAdForPlacement("VIDEO_1");
        // A failed rewarded load sends success false with the placement name to Flutter, counts
        // the error text, and retries after 2 s, which brings the calls to two.
        listener.onAdLoadFailed("RV1-D", maxError("No fill"));
        JSONObject failed = lastFlutter("mopub", "updatePlacementLoadStatus");
        assertFalse(failed.getBoolean("success"));
        assertEquals("VIDEO_1", failed.getJSONObject("adUnit").getString("name"));
        assertTrue(counterStartsWith("ad_tracking_max:w2e:load_fail::No fill:"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("loadAd", "loadAd"), ad.getCalls());

        ad.setReady(true);
        listener.onAdLoaded(maxAd("RV1-D", "VIDEO_1"));
        assertTrue(lastFlutter("mopub", "updatePlacementLoadStatus").getBoolean("success"));
        assertTrue(counterStartsWith("ad_tracking_max:w2e:load::AppLovin:"));

        listener.onAdClicked(maxAd("RV1-D", "VIDEO_1"));
        assertEquals("VIDEO_1", lastFlutter("mopub", "updateForAdClick").getJSONObject("adUnit").getString("name"));
        listener.onAdDisplayFailed(maxAd("RV1-D", "VIDEO_1"), maxError("Timeout"));
        assertTrue(counterStartsWith("ad_tracking_max:w2e:view_fail::Timeout:"));
    }

    @Test
    public void aRewardedUnitGivenANewIdLoadsUnderItOnceTheOldIdsLoadAnswers() throws Exception {
        AdsTestSupport.startMaxUnits();
        MaxRewardedAdListener listener = rewarded("RV1-D").getListener();

        // A load is pending on RV1-D when the new id RV-77 arrives. The switch waits for that load
        // to answer, a failure here, so the next load goes to RV-77 exactly once.
        PSAds.loadAdForPlacement("VIDEO_1");
        PSAds.updateMopubIdToUse("VIDEO_1", "RV-77", "c1");
        listener.onAdLoadFailed("RV1-D", maxError("No fill"));
        PSAds.loadAdForPlacement("VIDEO_1");
        assertEquals(Collections.singletonList("loadAd"), rewarded("RV-77").getCalls());

        // A successful answer on the current id also lets a pending id change take over, so the
        // next load goes to RV-78.
        PSAds.updateMopubIdToUse("VIDEO_1", "RV-78", "c1");
        listener.onAdLoaded(maxAd("RV-77", "VIDEO_1"));
        PSAds.loadAdForPlacement("VIDEO_1");
        assertEquals(Collections.singletonList("loadAd"), rewarded("RV-78").getCalls());
    }

    @Test
    public void aBannerGivenANewIdIsRebuiltUnderIt() throws Exception {
        AppActivity activity = AdsTestSupport.startMaxUnits();
        MaxAdView old = MaxAdView.CREATED.get(0);

        // A new banner id builds a fresh view under it, attached to the content view with the
        // activity as listener, and loads it. The old view is detached and destroyed last.
        PSAds.updateMopubIdToUse("BANNER", "BN-2", "c1");
        MaxAdView banner = MaxAdView.CREATED.get(MaxAdView.CREATED.size() - 1);
        assertEquals("BN-2", banner.getAdUnitId());
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertSame(activity, banner.getListener());
        assertTrue(banner.getCalls().contains("loadAd"));
        assertEquals(null, old.getParent());
        assertEquals("destroy", last(old.getCalls()));
    }

    @Test
    public void impressionRevenueIsCountedAndSentToFirebaseAndToAdjustWhenEnabled() throws Exception {
        AdsTestSupport.startMaxUnits();
        PSAds.showPlacement("INTERSTITIAL", "level", "");
        MaxInterstitialAd ad = interstitial("IT-D");

        ad.getRevenueListener().onAdRevenuePaid(maxAd("IT-D", "INTERSTITIAL"));
        // The location segment "level" comes from the showPlacement call made just before; the
        // other segments come from the ad that maxAd builds.
        assertTrue(AdsTestSupport.counters().contains("max_ilrd:np-1:INTERSTITIAL:IT-D:AppLovin.level:cr-1:enc-9::"));
        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("ad_impression_shown", event.name);
        assertEquals("IT-D", event.params.getString("adunit_id"));
        assertEquals("INTERSTITIAL", event.params.getString("adunit_name"));
        // The revenue is the value reported by the ad from maxAd, sent with the unit id and
        // placement name.
        assertEquals("0.0125", event.params.getString("publisher_revenue"));
        // The start turned Adjust revenue off.
        assertTrue(Adjust.TRACKED_AD_REVENUES.isEmpty());

        // With Adjust turned on, the same callback also reports the revenue to Adjust in USD, with
        // MAX as the source, the network, the unit id and the placement.
        PSAds.setShouldAdjustTrackRevenue(true);
        ad.getRevenueListener().onAdRevenuePaid(maxAd("IT-D", "INTERSTITIAL"));
        AdjustAdRevenue revenue = Adjust.TRACKED_AD_REVENUES.get(0);
        assertEquals("applovin_max_sdk", revenue.getSource());
        assertEquals(0.0125, revenue.getRevenue(), 0);
        assertEquals("USD", revenue.getCurrency());
        assertEquals("AppLovin", revenue.getAdRevenueNetwork());
        assertEquals("IT-D", revenue.getAdRevenueUnit());
        assertEquals("INTERSTITIAL", revenue.getAdRevenuePlacement());
    }

    @Test
    public void unitIdsFromJsRetryResetBannerFlagsAndUid() throws Exception {
        AppActivity activity = AdsTestSupport.startMaxUnits();

        PSAds.updateMopubIdToUse("VIDEO_1", "RV-77", "c1");
        // The change is counted with the c1 argument, the old id RV1-D and the new id RV-77, and
        // the placement resolves to the new id right away.
        assertTrue(AdsTestSupport.counters().contains("ad_tracking:w2e:c1:0:RV1-D:max_1:RV-77::"));
        assertEquals("RV-77", PSAds.getAdUnitForPlacementName("VIDEO_1").getAdUnitId());

        // Resetting the retry count of mType 1 is passed on to Flutter under the same type.
        PSAds.resetRetryCount(1);
        assertEquals(1, lastFlutter("mopub", "resetRetryCount").getInt("mType"));

        PSAds.shouldShowFlutterBanner(true);
        assertTrue(PSAds.getShouldShowFlutterBanner());

        assertEquals(AdsTestSupport.SYNC_ID, AppLovinSdk.getInstance(activity).getUserIdentifier());
        // setUid replaces the sync id set at the start as the MAX user identifier.
        PSAds.setUid("u-5");
        assertEquals("u-5", AppLovinSdk.getInstance(activity).getUserIdentifier());
    }
}
