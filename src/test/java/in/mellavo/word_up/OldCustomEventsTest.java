/*
 * Builds AdmobCustomEvent, FacebookCustomEvent and IronSourceCustomEvent as mediation adapters and
 * asks each for a banner or an interstitial. The test takes the ad object just built from its
 * recording class's CREATED list and fires that object's own listener as the network would. It
 * then checks the calls made on the ad object and the callbacks the Mediation stub heard. The stub
 * implements both listener interfaces and records into one ordered list, so a test's banner and
 * interstitial flows are checked together.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The three AdMob custom events, built as the Google Mobile Ads mediation builds them (by class
 * name, then requestBannerAd / requestInterstitialAd) after the game has started. The test plays
 * the ad network through the listener each event sets, and the mediation through its own
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class OldCustomEventsTest {
    private AppActivity activity;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty heard list.
     */
    private final Mediation mediation = new Mediation();

    /** The mediation's side: what a custom event reports. */
    static class Mediation implements CustomEventBannerListener, CustomEventInterstitialListener {
        /**
         * Every callback as a string, in arrival order; failures are written as failed:code.
         */
        final List<String> heard = new ArrayList<String>();
        /**
         * The last banner view handed over on load, checked by identity.
         */
        View banner;

        public void onAdLoaded(View view) {
            banner = view;
            heard.add("loaded");
        }

        /**
         * The interstitial load has no view but records the same word, so one expected list reads
         * alike for both kinds.
         */
        public void onAdLoaded() {
            heard.add("loaded");
        }

        /**
         * The tests expect failed:0 here whatever code the network gave (3, 2 or 1001).
         */
        public void onAdFailedToLoad(int errorCode) {
            heard.add("failed:" + errorCode);
        }

        public void onAdOpened() {
            heard.add("opened");
        }

        public void onAdClosed() {
            heard.add("closed");
        }

        public void onAdClicked() {
            heard.add("clicked");
        }
    }

    @Before
    public void startGame() {
        activity = OldSdkHarness.startGame();
    }

    /**
     * CREATED lists grow across calls, so the newest entry is the ad object the last request
     * built; an empty list throws.
     */
    private static <T> T last(List<T> created) {
        return created.get(created.size() - 1);
    }

    @Test
    public void admobEventLoadsBannerAndInterstitialWithTheServerUnitId() {
        AdmobCustomEvent event = new AdmobCustomEvent();
        // The server parameter string is what the event must use as its ad unit id.
        event.requestBannerAd(activity, mediation, "unit-b", AdSize.SMART_BANNER, null, null);
        com.google.android.gms.ads.AdView banner = last(com.google.android.gms.ads.AdView.CREATED);
        assertEquals("unit-b", banner.getAdUnitId());
        assertEquals(Arrays.asList("loadAd"), banner.getCalls());
        // While it loads, the banner sits in a layout in the game's frame; loaded, it is handed over free.
        assertSame(activity.getmFrameLayout(), banner.getParent().getParent());
        banner.getAdListener().onAdLoaded();
        assertSame(banner, mediation.banner);
        assertNull(banner.getParent());
        // A failure after the load still reaches the mediation, giving the second entry, failed:0.
        banner.getAdListener().onAdFailedToLoad(3);

        event.requestInterstitialAd(activity, mediation, "unit-i", null, null);
        com.google.android.gms.ads.InterstitialAd interstitial = last(com.google.android.gms.ads.InterstitialAd.CREATED);
        assertEquals("unit-i", interstitial.getAdUnitId());
        AdListener network = interstitial.getAdListener();
        // Trace of heard: loaded for the banner, failed:0, then loaded, opened and closed for the
        // interstitial and a final failed:0. showInterstitial adds show after loadAd.
        network.onAdLoaded();
        event.showInterstitial();
        network.onAdOpened();
        network.onAdClosed();
        network.onAdFailedToLoad(2);

        assertEquals(Arrays.asList("loadAd", "show"), interstitial.getCalls());
        assertEquals(Arrays.asList("loaded", "failed:0", "loaded", "opened", "closed", "failed:0"), mediation.heard);
    }

    @Test
    public void facebookEventServesAudienceNetworkAds() {
        audienceNetworkAdsReachTheMediation(new FacebookCustomEvent());
    }

    @Test
    public void ironSourceEventServesAudienceNetworkAds() {
        audienceNetworkAdsReachTheMediation(new IronSourceCustomEvent());
    }

    /**
     * E must implement both interfaces, so one helper drives the Facebook and IronSource adapters
     * alike.
     */
    private <E extends CustomEventBanner & CustomEventInterstitial> void audienceNetworkAdsReachTheMediation(E event) {
        event.requestBannerAd(activity, mediation, "placement-b", AdSize.SMART_BANNER, null, null);
        com.facebook.ads.AdView banner = last(com.facebook.ads.AdView.CREATED);
        assertEquals("placement-b", banner.getPlacementId());
        // A smart banner request must map to the 50-pixel-high Audience Network banner.
        assertSame(com.facebook.ads.AdSize.BANNER_HEIGHT_50, banner.getAdSize());
        assertEquals(Arrays.asList("loadAd"), banner.getCalls());
        banner.getAdListener().onAdLoaded(banner);
        assertSame(banner, mediation.banner);
        assertNull(banner.getParent());
        // Clicks are reported, so clicked sits between loaded and failed:0; on the interstitial,
        // displayed maps to opened and dismissed to closed.
        banner.getAdListener().onAdClicked(banner);
        banner.getAdListener().onError(banner, new AdError(1001, "no fill"));

        event.requestInterstitialAd(activity, mediation, "placement-i", null, null);
        com.facebook.ads.InterstitialAd interstitial = last(com.facebook.ads.InterstitialAd.CREATED);
        assertEquals("placement-i", interstitial.getPlacementId());
        InterstitialAdListener network = interstitial.getAdListener();
        network.onAdLoaded(interstitial);
        event.showInterstitial();
        network.onInterstitialDisplayed(interstitial);
        network.onInterstitialDismissed(interstitial);
        network.onError(interstitial, new AdError(1001, "no fill"));

        assertEquals(Arrays.asList("loadAd", "show"), interstitial.getCalls());
        assertEquals(Arrays.asList("loaded", "clicked", "failed:0", "loaded", "opened", "closed", "failed:0"), mediation.heard);
    }

    @Test
    public void facebookBannerLayoutsLeaveTheGameFrameOnceLoadedOrFailed() {
        // Each request adds its holding layout to the game frame. With one banner loaded and one
        // failed, the child count must return to this starting value.
        int views = activity.getmFrameLayout().getChildCount();
        new FacebookCustomEvent().requestBannerAd(activity, mediation, "placement-b", AdSize.SMART_BANNER, null, null);
        com.facebook.ads.AdView loaded = last(com.facebook.ads.AdView.CREATED);
        // A second event instance, so each banner has its own layout and listener.
        new FacebookCustomEvent().requestBannerAd(activity, mediation, "placement-b", AdSize.SMART_BANNER, null, null);
        com.facebook.ads.AdView failed = last(com.facebook.ads.AdView.CREATED);

        loaded.getAdListener().onAdLoaded(loaded);
        failed.getAdListener().onError(failed, new AdError(1001, "no fill"));

        assertEquals(views, activity.getmFrameLayout().getChildCount());
    }
}
