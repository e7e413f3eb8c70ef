/*
 * Drives Payments against the test BillingClient, which is filled through testSetSkuDetails and
 * testAddPurchase and cleared with testReset. Results are observed in four places: JS calls logged
 * under the bridge tag, Firebase logged events, failure lines logged under WordTrek, and messages
 * sent to Dart. freshProcess resets the static Payments state by reflection before each test. Each
 * test sets up the store before startGame, so billing setup at start finds it, and then idles the
 * main looper so posted callbacks run before the assertions.
 */
package in.mellavo.common.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.mellavo.AlarmReceiver;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.flutter.FlutterViewActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * The game SKU used by most tests. Its short name, coins_200, is the one that appears in the
     * locale info.
     */
    private static final String COINS_200 = "in.mellavo.word_up.coins_200";
    /**
     * A purchase that is not acknowledged, with purchaseState 0. The tests pair it with a
     * signature that the signature check is expected to reject.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"" + COINS_200 + "\","
            + "\"purchaseToken\":\"tok-200\",\"purchaseState\":0,\"acknowledged\":false}";

    private AppActivity activity;

    /**
     * Both fields are private statics, so reflection is used. The SKU map is cleared in place
     * rather than replaced.
     */
    @Before
    public void freshProcess() throws Exception {
        // Payments keeps its object and SKU details in statics that outlive a test: start each
        // test from the state a new process has.
        Field payments = Payments.class.getDeclaredField("payments");
        payments.setAccessible(true);
        payments.set(null, null);
        Field skuDetails = Payments.class.getDeclaredField("mSkuDetailsMap");
        skuDetails.setAccessible(true);
        ((Map<?, ?>) skuDetails.get(null)).clear();
        Payments.didQueryInventoryFinish = false;
        // Starts from USD, so the INR case in billingSetUpPricesTheGamesSkusFromTheStore shows the
        // change the store makes.
        Payments.localCurrency = "USD";
        BillingClient.testReset();
        // Clears the events so that checkouts() counts only the current test's events.
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        AlarmReceiver.setAppLive(true);
        // Marks JS as up, so that Java's JS calls are delivered and logged for sentTo.
        Util.initJSComplete = true;
    }

    @After
    public void jsDown() {
        // Undoes the JS flag and the billing state, so neither carries into the next test.
        Util.initJSComplete = false;
        BillingClient.testReset();
    }

    /**
     * Robolectric setup runs the activity through its start-up, and idling the looper then runs
     * what billing setup posted.
     */
    private void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** What Java sent to the JS function fn, unquoted, in order. */
    private static List<String> sentTo(String fn) {
        // Idles first, so JS calls posted to the main looper have been made and logged before the
        // log is read.
        ShadowLooper.idleMainLooper();
        List<String> sent = new ArrayList<>();
        String prefix = fn + "(\"";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                // Each log line has the form fn("..."). The prefix fn(" and the final two
                // characters are cut off, and each \" becomes ". For example,
                // trackObj.processNativeTracking("a:b") yields a:b.
                sent.add(item.msg.substring(prefix.length(), item.msg.length() - 2).replace("\\\"", "\""));
            }
        }
        return sent;
    }

    /**
     * Matches on the start of each tracking counter, because the counters end with values that
     * vary from run to run.
     */
    private static boolean tracked(String counterStart) {
        for (String counter : sentTo("trackObj.processNativeTracking")) {
            if (counter.startsWith(counterStart)) return true;
        }
        return false;
    }

    /**
     * Each failed purchase attempt is expected to log one line with this prefix.
     */
    private static int purchaseFailures() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordTrek")) {
            if (item.msg.startsWith("purchase failed -- ")) n++;
        }
        return n;
    }

    /**
     * A BEGIN_CHECKOUT event shows that a billing flow was started for a listed SKU.
     */
    private static int checkouts() {
        int n = 0;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.LOGGED_EVENTS) {
            if (event.name.equals(FirebaseAnalytics.Event.BEGIN_CHECKOUT)) n++;
        }
        return n;
    }

    /** The messages sent to Dart on the Flutter message channel of the game's cached engine. */
    private static List<String> toDart() {
        List<String> sent = new ArrayList<>();
        // Precondition: the game has been started, or the cached engine is missing and this line
        // throws.
        DartExecutor dart = FlutterEngineCache.getInstance().get("ps_flutter_engine").getDartExecutor();
        for (DartExecutor.SentMessage message : dart.getSentMessages()) {
            if (message.channel.equals("in.mellavo.flutter.message")) sent.add((String) message.message);
        }
        return sent;
    }

    @Test
    public void billingSetUpPricesTheGamesSkusFromTheStore() throws Exception {
        // Two store listings priced in INR: coins_200 as an inapp product and no_ads as a
        // subscription.
        BillingClient.testSetSkuDetails(
                "{\"productId\":\"" + COINS_200 + "\",\"type\":\"inapp\",\"price\":\"Rs.\u00A075.00\","
                        + "\"price_amount_micros\":75000000,\"price_currency_code\":\"INR\"}",
                "{\"productId\":\"in.mellavo.word_up.no_ads\",\"type\":\"subs\",\"price\":\"Rs.\u00A0150.00\","
                        + "\"price_amount_micros\":150000000,\"price_currency_code\":\"INR\"}");
        startGame();

        String locale = Payments.getLocaleInfo();
        // The store price Rs. 75.00 shows up as ₹ 75.00. The micros value 75000000 is divided by
        // 1,000,000 to give 75.0, next to the fixed 0.99 USD price.
        assertTrue(locale, locale.contains("coins_200:1:200:\u20B9 75.00:0.99:0:75.0;"));
        assertTrue(locale, locale.contains("no_ads:3:200:\u20B9 150.00:1.99:0:150.0;"));
        // coins_300 is not listed by the store, so it keeps $ 0.99 and 0.99.
        assertTrue(locale, locale.contains("coins_300:1:300:$ 0.99:0.99:0:0.99;"));
        // One entry per pkgInfo item. Splitting on ';' drops the trailing empty string, so the
        // count matches the number of entries.
        assertEquals(GameSpecific.pkgInfo.length, locale.split(";").length);
        // These two conversions run after the store has reported INR.
        assertEquals("\u20B975.00", Payments.covertToRegionalCurrency(75f));
        assertEquals("$1.99", Payments.covertToUSCurrency(1.99f));
    }

    @Test
    public void purchaseWithNothingBoughtTakesTheCancelPath() throws Exception {
        BillingClient.testSetSkuDetails("{\"productId\":\"" + COINS_200 + "\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        startGame();

        // No purchase was added, so billing hands nothing back and the cancel path runs. It should
        // log one checkout, a fail counter naming p12, and one failure line, and send nothing to
        // the game.
        Payments.startPurchase(COINS_200, "cash", "p12");
        ShadowLooper.idleMainLooper();

        assertEquals(1, checkouts());
        assertTrue(tracked("store:cash:purchase:fail:1:1:p12:1:"));
        assertEquals(1, purchaseFailures());
        assertTrue(sentTo("gameObj.processNativePurchase").isEmpty());
    }

    @Test
    public void handedInPurchaseFailsTheSignatureCheckAndGrantsNothing() throws Exception {
        BillingClient.testSetSkuDetails("{\"productId\":\"" + COINS_200 + "\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        // The purchase is returned with a signature that must fail the check, so the test expects
        // no grant, no success counter and nothing saved.
        BillingClient.testAddPurchase(PURCHASE, "c2lnbmF0dXJl");
        startGame();

        Payments.startPurchase(COINS_200, "cash", "p13");
        ShadowLooper.idleMainLooper();

        assertEquals(1, purchaseFailures());
        assertFalse(tracked("store:cash:purchase:success"));
        assertTrue(sentTo("gameObj.processNativePurchase").isEmpty());
        assertNull(GameSpecific.loadFromLocalStorage("wf_native_payments.json"));
    }

    @Test
    public void pendingPurchaseCheckedAfterResumeIsNotConsumedUnverified() throws Exception {
        // A purchase is present, but no SKU details are set.
        BillingClient.testAddPurchase(PURCHASE, "c2lnbmF0dXJl");
        startGame();

        // Advances the main looper's clock by 10 seconds, so delayed tasks such as the
        // pending-purchase check get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(tracked("debug:store_check:no_pending_txn:"));
        assertTrue(tracked("debug:store_check:server_verify:" + COINS_200 + ":fail:"));
        // con_finish never appears, because a purchase that failed server verification must not be
        // consumed.
        assertFalse(tracked("debug:store_check:con_finish:"));
        assertTrue(sentTo("gameObj.processNativePurchase").isEmpty());
    }

    @Test
    public void storeScreenMessagesGoThroughTheFlutterBridge() throws Exception {
        startGame();
        // Clears the messages sent during start-up, so the store screen message is at index 0.
        FlutterEngineCache.getInstance().get("ps_flutter_engine").getDartExecutor().getSentMessages().clear();

        Payments.storeScreen("r-1", "{\"coin\":120}", "1", "forest", "owl");
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), screen.getComponent().getClassName());
        // The message is read only after the FlutterViewActivity built from the intent has been
        // set up.
        Robolectric.buildActivity(FlutterViewActivity.class, screen).setup();
        JSONObject show = new JSONObject(toDart().get(0));
        assertEquals("store", show.getString("route"));
        assertEquals("showStoreScreen", show.getString("action"));
        assertEquals("r-1", show.getString("r"));
        // g is expected to be 4, a value that none of the storeScreen arguments supply.
        assertEquals("4", show.getString("g"));
        assertEquals("1", show.getString("ftue"));
        assertEquals("forest", show.getString("trackKingdom"));
        assertEquals("owl", show.getString("trackSpecies"));
        assertEquals("{\"coin\":120}", show.getString("coin"));
        assertEquals(Payments.getCashPackages(), show.getString("data"));

        Payments.storeCoinUpdate("150", "30");
        Payments.storeViewInit("{\"tabs\":2}");
        // Updates to a store screen that is already open start no new activity; they arrive at
        // indexes 1 and 2, in call order.
        assertNull(shadowOf(activity).getNextStartedActivity());
        JSONObject coins = new JSONObject(toDart().get(1));
        assertEquals("coinUpdate", coins.getString("action"));
        assertEquals("150", coins.getString("updateCoin"));
        assertEquals("30", coins.getString("coinEarned"));
        JSONObject init = new JSONObject(toDart().get(2));
        assertEquals("initStore", init.getString("action"));
        assertEquals("{\"tabs\":2}", init.getString("storeConfig"));
    }

    @Test
    public void unknownOrUnlistedSkuFailsWithoutABillingFlow() {
        startGame();

        // An id that is not a game SKU fails before any billing flow, so no checkout is logged.
        Payments.startPurchase("in.mellavo.word_up.coins_999", "cash", "p14");
        ShadowLooper.idleMainLooper();
        assertEquals(1, purchaseFailures());
        assertEquals(0, checkouts());

        // A game SKU that the store does not list.
        Payments.startPurchase(COINS_200, "cash", "p15");
        ShadowLooper.idleMainLooper();
        assertEquals(2, purchaseFailures());
        // A game SKU that the store does not list also fails, but it does not track a purchase
        // fail counter.
        assertFalse(tracked("store:cash:purchase:fail:"));
    }
}
