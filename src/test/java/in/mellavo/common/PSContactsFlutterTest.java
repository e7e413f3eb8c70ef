/*
 * Checks the contacts bridge in both directions: calls on PSContacts must reach the Flutter engine
 * as "contacts" route messages, and a Dart call on that route must reach the JS contacts object.
 * DartPlayer starts the game before each test and records what each side receives.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class PSContactsFlutterTest {

    @Before
    public void startGame() {
        DartPlayer.startGame();
    }

    @Test
    public void contactMessagesFromJsReachTheFlutterEngine() {
        PSContacts.syncPsFriends();
        PSContacts.setUserConfig("u1");

        List<String> sent = DartPlayer.messages();
        // The two calls are read back as the last two recorded messages in call order, so a
        // message sent between them would shift both indexes.
        assertEquals("{\"route\":\"contacts\",\"action\":\"s\"}", sent.get(sent.size() - 2));
        assertEquals("{\"route\":\"contacts\",\"action\":\"setUserConfig\",\"userInfo\":\"u1\"}", sent.get(sent.size() - 1));
    }

    @Test
    public void dartsContactsCallUpdatesTheFriendsInJs() {
        DartPlayer.Answer answer = DartPlayer.call("contacts", "{\"friends\":[\"r2\"]}");

        assertEquals("success", answer.kind);
        // The Dart payload reaches updateFriendsMap verbatim, as one JSON string.
        assertEquals("{\"friends\":[\"r2\"]}", DartPlayer.jsArgument("psContactsObj.updateFriendsMap"));
    }
}
