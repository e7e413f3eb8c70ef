/*
 * Robolectric tests that boot the Cocos2d-x AppActivity and follow three paths out of Track and
 * User. In the first, an Amazon bid request becomes a tracking script in the JS bridge log. In the
 * second, User builds a purchase token from the refId stored in local storage. In the third,
 * User.showPrivacy starts FlutterViewActivity, whose engine then gets a privacy route message.
 * setUp resets the static Util.initJSComplete flag and builds a fresh activity before each test,
 * and tearDown clears the flag again, so a later test does not start with JS already marked ready.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import in.mellavo.common.amazon.PSAmazonInterstitialAds;
import in.mellavo.flutter.FlutterBridge;
import in.mellavo.flutter.FlutterViewActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

/** The root in.mellavo.Track and User, as their code stands: only their JS, storage and Flutter paths. */
@RunWith(RobolectricTestRunner.class)
public class RootTrackUserTest {
    /**
     * Built fresh in setUp; the tests hand it to User.setContext and read the intents it started
     * through its shadow.
     */
    private AppActivity game;

    @Before
    public void setUp() {
        // Set before the activity is built, so its startup runs with the app marked live.
        AlarmReceiver.setAppLive(true);
        Util.initJSComplete = false;
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work that activity startup posted to the main thread, so each test begins with
        // that work drained.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        Util.initJSComplete = false;
    }

    @Test
    public void counterOfTheAmazonBidReachesJs() {
        // JS must be marked ready first, because callbacks sent before that are dropped. Idling
        // the looper then runs the bridge work the bid request posted.
        Util.initJSComplete();
        PSAmazonInterstitialAds.getBids();
        ShadowLooper.idleMainLooper();

        int sent = 0;
        // Counts exact matches under the bridge's log tag. Expecting exactly 1 catches a missing
        // send as well as a doubled one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.equals("trackObj.processNativeTracking(\"debug:amazon_bid:interstitial:bid_request:::::\")")) {
                sent++;
            }
        }
        assertEquals(1, sent);
    }

    @Test
    public void purchaseTokenIsBuiltFromTheRefIdInUserJson() throws Exception {
        // Only refId shapes the expected token; the other fields fill out a complete user record
        // in storage.
        Cocos2dxLocalStorage.setItem("user.json", new JSONObject().put("refId", "R5").put("name", "Bo")
                .put("email", "bo@mail.example").put("gender", "m").put("fbid", "").put("curDevice", "dev2")
                .put("deviceHash", "dh2").put("infoHash", "ih2").put("created", "1690000000").toString());
        // Nothing in the program sets this User's context; the test does what a caller would.
        User.setContext(game);

        // Loads the stored user, so the token below is built from refId R5.
        User.get();
        // With refId R5 and amount 20 the token must read R5_20_ followed by one or more digits.
        // The failure message shows the token actually produced.
        assertTrue(User.getPurchaseToken(20), User.getPurchaseToken(20).matches("R5_20_\\d+"));
    }

    @Test
    public void privacyScreenOpensInFlutter() throws Exception {
        User.showPrivacy("#000000", "R5", "T5", "US", "CA");
        Intent screen = shadowOf(game).getNextStartedActivity();
        // The privacy screen is reached as an Activity start, not drawn on the game activity.
        assertEquals(FlutterViewActivity.class.getName(), screen.getComponent().getClassName());
        // Building the started activity from that same intent brings up the Flutter engine that
        // receives the route.
        Robolectric.buildActivity(FlutterViewActivity.class, screen).setup();

        List<DartExecutor.SentMessage> sent = FlutterBridge.flutterEngine.getDartExecutor().getSentMessages();
        // The last message on the executor is the one sent for this screen.
        DartExecutor.SentMessage opened = sent.get(sent.size() - 1);
        assertEquals("in.mellavo.flutter.message", opened.channel);
        // theme, r, tr, cc and su carry the call's arguments through unchanged; g and c are
        // checked as they stand.
        assertEquals("{\"route\":\"privacy\",\"theme\":\"#000000\",\"r\":\"R5\",\"tr\":\"T5\",\"g\":\"4\",\"c\":\"0\","
                + "\"cc\":\"US\",\"su\":\"CA\"}", opened.message);
    }
}
