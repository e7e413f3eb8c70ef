/*
 * Opens FlutterViewActivity the way the game does. A store screen message is sent through
 * FlutterBridge, the intent it starts is checked, and the activity is built from that intent. The
 * tests then act as Dart through DartPlayer: they check that the screen sends its opening message,
 * answers battery and user-update calls, sends tracking to JS, and hands game routes to the
 * router.
 */
package in.mellavo.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class FlutterScreenTest {
    private static final String SCREEN_MESSAGE = "{\"route\":\"store\",\"action\":\"showStoreScreen\"}";
    private AppActivity game;
    private FlutterViewActivity screen;

    @Before
    public void openScreen() {
        game = DartPlayer.startGame();
        in.mellavo.common.flutter.FlutterBridge.sendDataToFlutterModule(SCREEN_MESSAGE, true, true);
        // The opening message is expected to start FlutterViewActivity, and the activity built
        // from that intent sends it on to Dart.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(FlutterViewActivity.class, started).setup().get();
    }

    @Test
    public void theScreenSendsTheMessageItWasOpenedWith() {
        assertEquals(SCREEN_MESSAGE, DartPlayer.lastMessage());
    }

    @Test
    public void theScreenAnswersBatteryUserUpdatesAndTracking() {
        BatteryManager battery = (BatteryManager) screen.getSystemService(Context.BATTERY_SERVICE);
        // The shadow BatteryManager reports capacity 57, and getBatteryLevel is expected to return
        // it unchanged as an int.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        assertEquals(57, DartPlayer.call("getBatteryLevel", null).value);

        // One map holds the keys for all four updates. Each update is expected to read only its
        // own keys; for example, name and email become cn and ce.
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("name", "Ann");
        user.put("email", "ann@mail.example");
        user.put("cc", "GB");
        user.put("cmin", "18");
        user.put("cmax", "24");
        for (String update : new String[]{"updateNameEmail", "updateChosenCountry", "updateAgeRange", "acceptPrivacyPolicy"}) {
            // Each update answers 1, with the method name as the failure message.
            assertEquals(update, 1, DartPlayer.call(update, user).value);
        }
        assertEquals("{\"cn\":\"Ann\",\"ce\":\"ann@mail.example\"}", DartPlayer.jsArgument("userObj.updateNameEmail"));
        assertEquals("{\"cc\":\"GB\"}", DartPlayer.jsArgument("userObj.updateChosenCountry"));
        assertEquals("{\"cmin\":\"18\",\"cmax\":\"24\"}", DartPlayer.jsArgument("userObj.updateAgeRange"));
        // Accepting the privacy policy sends an empty JSON object.
        assertEquals("{}", DartPlayer.jsArgument("userObj.acceptPrivacyPolicy"));

        Map<String, Object> event = new HashMap<String, Object>();
        event.put("k", "screen");
        event.put("p", "store");
        event.put("c", "open");
        event.put("o", "o1");
        event.put("f", "f1");
        event.put("g", "g1");
        // The fields are joined in the order k, p, c, o, f, g, followed by an empty field, then 1,
        // then a trailing colon: screen:store:open:o1:f1:g1::1:.
        assertEquals(1, DartPlayer.call("sendTrackingFlutter", event).value);
        assertTrue(DartPlayer.scripts().contains("trackObj.processNativeTracking(\"screen:store:open:o1:f1:g1::1:\")"));
    }

    @Test
    public void theScreenHandsTheGameRoutesToTheRouter() {
        // Here the arguments are a JSON string, not a map, and the router passes them unchanged to
        // psContactsObj.updateFriendsMap.
        assertEquals("success", DartPlayer.call("contacts", "{\"f\":1}").kind);
        assertEquals("{\"f\":1}", DartPlayer.jsArgument("psContactsObj.updateFriendsMap"));
    }
}
