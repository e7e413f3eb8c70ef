/*
 * Checks the Tapjoy offerwall through the Tapjoy and TJPlacement test fakes. A successful connect
 * requests the "offer_wall" placement and sends the currency balance to JS. Showing the offerwall
 * logs a Firebase event, and dismissing it requests new content and refreshes the balance. Without
 * a connect nothing is available or logged. User tags are also covered. Each test starts the game
 * in setUp and clears the Tapjoy fake's state in tearDown.
 */
package in.mellavo.common;

import static in.mellavo.common.AdsTestSupport.jsHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import in.mellavo.AlarmReceiver;

/**
 * The Tapjoy offerwall: JS connects, the offerwall placement is requested, shown with its Firebase
 * event, and the currency balance goes to JS. AppActivity hands Ads its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyOfferwallTest {

    @Before
    public void setUp() throws Exception {
        AlarmReceiver.setAppLive(true);
        AdsTestSupport.forgetMediation();
        AdsTestSupport.storeGame(true, false, false);
        AdsTestSupport.resetAds();
        // The game is started in setUp so that Ads already holds the activity when a test calls
        // initializeTapjoy.
        AdsTestSupport.start();
    }

    @After
    public void tearDown() {
        // Tapjoy.clear is needed because the fake's connect result, content and tags are static
        // and would leak into the next test.
        Tapjoy.clear();
    }

    @Test
    public void connectLoadsTheOfferwallShowsItAndSendsTheBalance() {
        Tapjoy.setConnectResultForTest(true);
        TJPlacement.setContentAvailableForTest("offer_wall", true);
        Tapjoy.setCurrencyBalanceForTest("coins", 42);

        Ads.initializeTapjoy();
        // Idling the main looper runs the connect and placement callbacks queued there. Until then
        // neither the offerwall nor the balance script exists.
        ShadowLooper.idleMainLooper();
        assertTrue(Ads.hasTapjoyOfferWall());
        // The balance reaches JS as a string: 42 becomes "42".
        assertTrue(jsHas("adsObj.updateTapjoyCash(\"42\")"));

        // A new balance is set before showing, so the refresh after dismissal can be told apart by
        // the value 50.
        Tapjoy.setCurrencyBalanceForTest("coins", 50);
        Ads.showTapjoyOfferWall();
        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("offerwallAds", event.name);
        assertEquals("view", event.params.getString("status"));
        assertEquals("Tapjoy", event.params.getString("offerwallType"));
        // Once dismissed, the next content is asked for and the balance refreshed.
        assertFalse(Ads.hasTapjoyOfferWall());
        ShadowLooper.idleMainLooper();
        assertTrue(jsHas("adsObj.updateTapjoyCash(\"50\")"));
        assertTrue(Ads.hasTapjoyOfferWall());
    }

    @Test
    public void noOfferwallWhenTheConnectFails() {
        // The connect result is never set here, so the fake's default applies and connect does not
        // succeed. Content is available, but no placement is requested.
        TJPlacement.setContentAvailableForTest("offer_wall", true);

        Ads.initializeTapjoy();
        ShadowLooper.idleMainLooper();
        assertFalse(Ads.hasTapjoyOfferWall());

        int events = FirebaseAnalytics.LOGGED_EVENTS.size();
        Ads.showTapjoyOfferWall();
        // Showing without a connected offerwall must log no Firebase event.
        assertEquals(events, FirebaseAnalytics.LOGGED_EVENTS.size());
    }

    @Test
    public void aNewUserTagReplacesTheOthers() {
        Ads.checkAndAddUserTagsForTapjoyOfferwall("payer");
        Tapjoy.addUserTag("old");
        // Repeating the current tag changes nothing, so the separately added "old" stays and the
        // tag count is 2.
        Ads.checkAndAddUserTagsForTapjoyOfferwall("payer");
        assertEquals(2, Tapjoy.getUserTags().size());

        Ads.checkAndAddUserTagsForTapjoyOfferwall("whale");
        // A different tag clears every existing tag and leaves only itself.
        assertEquals(Collections.singleton("whale"), Tapjoy.getUserTags());
    }
}
