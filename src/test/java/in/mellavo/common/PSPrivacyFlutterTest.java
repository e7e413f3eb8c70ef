/*
 * Checks the data-privacy bridge: PSPrivacy calls must become "data_privacy" messages to Flutter,
 * a Dart call on that route must reach the game's JS object, and User.showPrivacy must open
 * FlutterViewActivity with a "privacy" message. DartPlayer starts the game and records both sides.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mellavo.flutter.FlutterViewActivity;
import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class PSPrivacyFlutterTest {
    private AppActivity game;

    @Before
    public void startGame() {
        game = DartPlayer.startGame();
    }

    @Test
    public void privacyRequestsFromJsReachTheFlutterEngine() {
        PSPrivacy.triggerCancelDeleteRequestOnDart();
        PSPrivacy.triggerStatusUpdateForDataPrivacyRequestsOnDart();
        // The login check carries its two arguments as refId and gid.
        PSPrivacy.checkAndCancelDeleteRequestOnLogin("ref1", "4");

        List<String> sent = DartPlayer.messages();
        // The three messages are read from the end of the list in call order.
        assertEquals("{\"route\":\"data_privacy\",\"action\":\"sendCancelDeletionRequest\"}", sent.get(sent.size() - 3));
        assertEquals("{\"route\":\"data_privacy\",\"action\":\"updateDataRequestStatus\"}", sent.get(sent.size() - 2));
        assertEquals("{\"route\":\"data_privacy\",\"action\":\"checkAndSendCancelDeletionRequestOnLogin\","
                + "\"refId\":\"ref1\",\"gid\":\"4\"}", sent.get(sent.size() - 1));
    }

    @Test
    public void dartsPrivacyStatesReachTheGame() {
        Map<String, Object> states = new HashMap<String, Object>();
        states.put("deletionRequested", true);
        DartPlayer.Answer answer = DartPlayer.call("data_privacy", states);

        assertEquals("success", answer.kind);
        // The Dart map reaches the JS handler serialised as one JSON object.
        assertEquals("{\"deletionRequested\":true}", DartPlayer.jsArgument("gameSpecificObj.updateUserPrivacyDataFromDart"));
    }

    @Test
    public void showPrivacyOpensThePrivacyScreen() {
        // The six arguments map to the theme, r, tr, cc, su and law fields. The g and c values in
        // the expected message come from none of them.
        User.showPrivacy("dark", "ref1", "tr1", "GB", "ENG", "gdpr");

        Intent started = shadowOf(game).getNextStartedActivity();
        // As with playGame, the message is sent only once the started FlutterViewActivity is
        // built.
        Robolectric.buildActivity(FlutterViewActivity.class, started).setup();
        assertEquals("{\"route\":\"privacy\",\"theme\":\"dark\",\"r\":\"ref1\",\"tr\":\"tr1\",\"g\":\"4\",\"c\":\"0\","
                + "\"cc\":\"GB\",\"su\":\"ENG\",\"law\":\"gdpr\"}", DartPlayer.lastMessage());
    }
}
