/*
 * Drives the older ad and offer classes directly on a started game activity, and plays each
 * network's callbacks through the fake SDK hooks (setContentAvailableForTest, the CREATED lists,
 * the recorded getCalls). Each test then checks three outputs: the events queued in Track, the
 * balances written to the stored flags JSON, and the scripts sent to the JS engine. startGame
 * resets the static singletons and SDK fakes before every test, so one test's content, listeners
 * or recorded calls cannot leak into the next. The singletons are nulled before the activity
 * starts, and the log and ironSource fake are cleared after it, so only calls made by the test
 * body are seen.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import in.mellavo.common.Ads;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The older rewarded, offerwall and interstitial classes: Tapjoy's offerwall and balance,
 * ironSource's rewarded video and offerwall, Audience Network's rewarded video and AdMob's
 * interstitial. Nothing in the program calls their get/load methods (they take an Activity or
 * Context, so JS can't), so the tests call them on the started game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OldOffersTest {
    /**
     * Created fresh in startGame and handed to the get/load methods in place of the Activity or
     * Context a caller would pass.
     */
    private AppActivity activity;

    @Before
    public void startGame() throws Exception {
        Tapjoy.clear();
        // The fake connect is made to report success, so initializeTapjoy in the tests goes down
        // its connected path.
        Tapjoy.setConnectResultForTest(true);
        // The three static instances are dropped so each get/load call below builds a new one
        // instead of reusing the previous test's object and its listeners.
        TapjoyContent.contentMap = null;
        SupersonicContent.supersonicContent = null;
        OfferWall.offerWall = null;
        activity = OldSdkHarness.startGame();
        OldSdkHarness.oldModels(activity);
        // The current ad start has run: the older paths below are read on their own.
        OldSdkHarness.scripts();
        ShadowLog.clear();
        // The ironSource fake is reset after the game start, so its CALLS list and listeners
        // reflect only the test body.
        IronSource.reset();
    }

    @Test
    public void tapjoyOfferwallLoadsShowsAndKeepsTheBalanceInFlags() throws Exception {
        Ads.initializeTapjoy();
        TJPlacement.setContentAvailableForTest("offer_wall", true);
        // The balance of 30 is set before loading, so the load path's balance read is what writes
        // tapJoyCoin as 30.
        Tapjoy.setCurrencyBalanceForTest("coins", 30);
        SupersonicContent.loadTapjoyContent(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(SupersonicContent.hasTapjoyOfferWall());
        assertEquals(30, OldSdkHarness.storedFlags().getInt("tapJoyCoin"));

        // The balance changes to 45 before the show and the end of the test expects 45, so showing
        // the wall reads the balance again and overwrites the flag.
        Tapjoy.setCurrencyBalanceForTest("coins", 45);
        SupersonicContent.showTapjoyOfferWall("b1", "p1");
        ShadowLooper.idleMainLooper();

        // tracked matches on leading fields, here the show/success event carrying b1 and p1; the
        // next line checks that no fail event was queued alongside it.
        assertTrue(OldSdkHarness.tracked("tapjoy", "w2e", "show", "success", "", "b1", "p1"));
        assertFalse(OldSdkHarness.tracked("tapjoy", "w2e", "show", "fail"));
        assertEquals(45, OldSdkHarness.storedFlags().getInt("tapJoyCoin"));
        assertEquals("game", OldSdkHarness.storedFlags().getString("wInfo"));
    }

    @Test
    public void tapjoyOfferwallWithoutContentIsNotShown() throws Exception {
        Ads.initializeTapjoy();
        // No content was made available for offer_wall, so the wall is unavailable and a show/fail
        // event is tracked even though show was never called.
        SupersonicContent.loadTapjoyContent(activity);
        ShadowLooper.idleMainLooper();

        assertFalse(SupersonicContent.hasTapjoyOfferWall());
        assertTrue(OldSdkHarness.tracked("tapjoy", "w2e", "show", "fail"));
    }

    @Test
    public void offerWallToastsEarnedCurrency() {
        // get registers the earn listener; the toast only appears once the main looper is idled,
        // and its text combines the amount 5 with the currency name.
        OfferWall.get(activity);
        Tapjoy.earnCurrencyForTest("coins", 5);
        ShadowLooper.idleMainLooper();

        assertEquals("You've just earned 5 coins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ironSourceRewardsGoToJsByPlacementAndOfferwallCreditsToFlags() throws Exception {
        // A non-empty refId is stored first, because get returns null without one.
        OldSdkHarness.storeUser("r1");
        SupersonicContent content = SupersonicContent.get(activity);
        // get registers the SupersonicContent instance itself as ironSource's rewarded video
        // listener.
        assertSame(content, IronSource.getRewardedVideoListener());

        content.showVideo("spinner_video", "b1", "p1");
        // The spinner_video reward grants spins and the video reward, the close then sends
        // videoComplete, and the word_meter reward, which had no show before it, adds no script.
        IronSource.getRewardedVideoListener().onRewardedVideoAdRewarded(new Placement("spinner_video", 2));
        IronSource.getRewardedVideoListener().onRewardedVideoAdClosed();
        IronSource.getRewardedVideoListener().onRewardedVideoAdRewarded(new Placement("word_meter", 0));
        // The credit of 5 with a total of 50 stores the total, 50, as ironSourceCoin rather than
        // the 5 just credited.
        IronSource.getOfferwallListener().onOfferwallAdCredited(5, 50, true);

        assertTrue(IronSource.CALLS.contains("showRewardedVideo:spinner_video"));
        assertEquals(Arrays.asList("spinnerObj.grantVideoSpinsAndSpinWheel(\"\")", "utilObj.grantIsVideoReward(\"\")",
                "spinnerObj.videoComplete(\"\")"), js());
        assertEquals(50, OldSdkHarness.storedFlags().getInt("ironSourceCoin"));
    }

    @Test
    public void ironSourceWaitsForARefid() throws Exception {
        // An empty refId counts as no user: get builds nothing and registers no listener.
        OldSdkHarness.storeUser("");

        assertEquals(null, SupersonicContent.get(activity));
        assertEquals(null, IronSource.getRewardedVideoListener());
    }

    @Test
    public void audienceNetworkRewardedVideoShowsWhenLoadedAndGrants() throws Exception {
        OldSdkHarness.storeUser("r1");
        SupersonicContent.get(activity);
        SupersonicContent.fbRewardedVideoAds(activity);
        // The last entry of CREATED is the ad that fbRewardedVideoAds just made.
        RewardedVideoAd ad = RewardedVideoAd.CREATED.get(RewardedVideoAd.CREATED.size() - 1);

        // The ad is not loaded yet, so this show request records a second loadAd instead of a
        // show.
        SupersonicContent.showFacebookRewardedAd("p", "b1", "p1");
        assertEquals(Arrays.asList("loadAd", "loadAd"), ad.getCalls());
        ad.setAdLoaded(true);
        SupersonicContent.showFacebookRewardedAd("p", "b1", "p1");
        // After the loaded ad shows, a further loadAd is recorded, and completion sends the
        // Audience Network grant to JS.
        ad.getAdListener().onRewardedVideoCompleted();

        assertEquals(Arrays.asList("loadAd", "loadAd", "show", "loadAd"), ad.getCalls());
        assertEquals(Collections.singletonList("utilObj.grantFBVideoReward(\"\")"), js());
    }

    @Test
    public void admobInterstitialLoadsShowsReloadsAfterCloseAndBacksOffAfterFailures() {
        // The static interstitialObj is reset so get builds a new Interstitial bound to this
        // activity rather than returning one from an earlier test.
        ReflectionHelpers.setStaticField(Interstitial.class, "interstitialObj", null);
        Interstitial interstitial = Interstitial.get(activity);
        interstitial.initAdMobInterstitial("unit1");
        InterstitialAd ad = InterstitialAd.CREATED.get(InterstitialAd.CREATED.size() - 1);
        assertEquals("unit1", ad.getAdUnitId());
        // The unit reports unavailable until its listener receives onAdLoaded.
        assertFalse(interstitial.isAdMobInterstitialAvail("unit1"));

        ad.getAdListener().onAdLoaded();
        assertTrue(interstitial.isAdMobInterstitialAvail("unit1"));
        interstitial.displayAdMobInterstitial("unit1");
        // Closing issues the third call, a reload, and sends spinWheelFromAdClose; the unit stays
        // unavailable until that new load finishes.
        ad.getAdListener().onAdClosed();
        assertFalse(interstitial.isAdMobInterstitialAvail("unit1"));
        assertEquals(Arrays.asList("loadAd", "show", "loadAd"), ad.getCalls());
        assertEquals(Collections.singletonList("spinnerObj.spinWheelFromAdClose(\"\")"), js());

        for (int i = 0; i < 3; i++) {
            // Three load failures in a row make the next requestNewAdMobInterstitial issue no
            // load: the call count stays at 3 rather than 4.
            ad.getAdListener().onAdFailedToLoad(3);
        }
        interstitial.requestNewAdMobInterstitial("unit1");
        assertEquals(3, ad.getCalls().size());
    }

    /** Scripts sent to the engine, without the tracking relay. */
    private static List<String> js() {
        List<String> js = new java.util.ArrayList<String>();
        for (String script : OldSdkHarness.scripts()) {
            // trackObj scripts are dropped so the assertions compare only game calls, with their
            // order kept.
            if (!script.startsWith("trackObj.")) {
                js.add(script);
            }
        }
        return js;
    }
}
