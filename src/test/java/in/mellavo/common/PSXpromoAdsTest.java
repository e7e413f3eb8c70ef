/*
 * Checks cross-promo ads from start to fallback: JS sends an init message to Flutter, eligibility
 * comes from JS and creative availability from Dart's initComplete, and Dart's answers become JS
 * calls. Only when both conditions hold may PSXpromoAds be shown, and with MAX units only rewarded
 * placement lists use it. AdsTestSupport resets shared mediation and ad state around each test and
 * captures Flutter messages and JS scripts.
 */
package in.mellavo.common;

import static in.mellavo.common.AdsTestSupport.callFromDart;
import static in.mellavo.common.AdsTestSupport.js;
import static in.mellavo.common.AdsTestSupport.jsHas;
import static in.mellavo.common.AdsTestSupport.lastFlutter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.applovin.mediation.ads.MaxRewardedAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.mellavo.AlarmReceiver;

/**
 * Cross-promo ads: JS starts the Flutter plugin and says who may see it, Dart answers through the
 * "PSXpromoAds" route, and under MAX rewarded placements fall back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PSXpromoAdsTest {

    @Before
    public void setUp() throws Exception {
        // Every test sets the app live and clears mediation and ads state first, because that
        // state is static and would otherwise carry over from earlier tests.
        AlarmReceiver.setAppLive(true);
        AdsTestSupport.forgetMediation();
        AdsTestSupport.storeGame(true, false, false);
        AdsTestSupport.resetAds();
    }

    @After
    public void tearDown() {
        AdsTestSupport.forgetMediation();
    }

    private static Object dart(String method, String args) {
        // The JSON args are URL-encoded before the call, so the route must decode them before it
        // parses them.
        return callFromDart("PSXpromoAds", "method", method, "args", Uri.encode(args));
    }

    @Test
    public void jsStartsThePluginAndDartsAnswersReachTheGame() throws Exception {
        AdsTestSupport.start();

        PSXpromoAds.initialisePSXpromoAds("{\"isStaging\":false,\"isLAT\":true,\"adId\":\"ad-1\"}");
        JSONObject init = lastFlutter("PSXpromoAds", "init");
        // Besides the fields taken from the JSON argument, the init message must carry platform 0,
        // hostGameId "4" and an isTablet key of any value.
        assertEquals(0, init.getInt("platform"));
        assertEquals("4", init.getString("hostGameId"));
        assertFalse(init.getBoolean("isStaging"));
        assertTrue(init.getBoolean("isLAT"));
        assertEquals("ad-1", init.getString("adId"));
        assertTrue(init.has("isTablet"));

        PSXpromoAds.setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":true,\"phylumForTracking\":\"ph-3\"}");
        // Eligibility alone is not enough. canShow stays false until Dart reports
        // creativesAvailable true, and initComplete answers null.
        assertFalse(PSXpromoAds.canShowPSXpromoAds());
        assertNull(dart("initComplete", "{\"creativesAvailable\":true}"));
        assertTrue(PSXpromoAds.canShowPSXpromoAds());

        dart("grantVideoReward", "{}");
        List<String> scripts = js();
        int afterView = scripts.indexOf("psMopubAdsObj.afterSuccessfulViewOfPSXpromoAds(\"\")");
        // Order matters here: the MAX-side afterSuccessfulView script must come before the
        // cross-promo grantVideoReward script.
        assertTrue(afterView >= 0 && scripts.indexOf("psXpromoAdsObj.grantVideoReward(\"\")") > afterView);
        dart("closeRewardedVideo", "{}");
        assertTrue(jsHas("psXpromoAdsObj.rewardedVideoClosed(\"\")"));
        dart("redirectToStore", "{\"gameIdToRedirectTo\":\"7\"}");
        assertTrue(jsHas("psXpromoAdsObj.redirectToStoreUsingGameId(\"7\")"));

        PSXpromoAds.onAppResume();
        assertNotNull(lastFlutter("PSXpromoAds", "onAppResume"));
    }

    @Test
    public void dartCallsWithoutArgsAreAnswered() {
        AdsTestSupport.start();

        // A Dart call with no args or with unparseable args is still answered with null.
        // redirectToStore then passes an empty game id to JS.
        assertNull(callFromDart("PSXpromoAds", "method", "initComplete"));
        assertNull(callFromDart("PSXpromoAds", "method", "redirectToStore", "args", "not json"));
        assertTrue(jsHas("psXpromoAdsObj.redirectToStoreUsingGameId(\"\")"));
    }

    @Test
    public void onlyAnEligiblePlayerWithCreativesMaySeeIt() {
        AdsTestSupport.start();

        dart("initComplete", "{\"creativesAvailable\":true}");
        PSXpromoAds.setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":false,\"phylumForTracking\":\"ph-3\"}");
        // Creatives are available but the player is not eligible, so canShow is false.
        assertFalse(PSXpromoAds.canShowPSXpromoAds());

        PSXpromoAds.setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":true,\"phylumForTracking\":\"ph-3\"}");
        dart("initComplete", "{\"creativesAvailable\":false}");
        // The reverse case: the player is eligible but has no creatives, and canShow is false
        // again.
        assertFalse(PSXpromoAds.canShowPSXpromoAds());
    }

    @Test
    public void underMaxRewardedPlacementsWithoutAnAdFallBackToIt() throws Exception {
        AdsTestSupport.startMaxUnits();
        PSXpromoAds.setEligibleForPSXpromoAdsVariables("{\"eligibleForPSXpromoAds\":true,\"phylumForTracking\":\"ph-3\"}");
        dart("initComplete", "{\"creativesAvailable\":true}");

        // With no MAX ad loaded, the rewarded placements count as available only because
        // cross-promo may be shown.
        assertTrue(PSAds.isPlacementAvailable("VIDEO_1"));
        assertTrue(PSAds.isAnyPlacementAvailable("VIDEO_1:VIDEO_2"));
        // Only a list of rewarded placements falls back.
        assertFalse(PSAds.isAnyPlacementAvailable("INTERSTITIAL"));
        // An interstitial is neither shown nor sent to Flutter as showPlacement.
        assertFalse(PSAds.showAnyPlacementAvailable("INTERSTITIAL", "level", ""));
        assertNull(lastFlutter("PSXpromoAds", "showPlacement"));

        assertTrue(PSAds.showAnyPlacementAvailable("VIDEO_1:VIDEO_2", "level", ""));
        // The showPlacement message carries the phylumForTracking value given at eligibility, and
        // no MAX rewarded ad receives any call.
        assertEquals("ph-3", lastFlutter("PSXpromoAds", "showPlacement").getString("phylumString"));
        for (MaxRewardedAd ad : MaxRewardedAd.CREATED) {
            assertTrue(ad.getCalls().isEmpty());
        }
    }
}
