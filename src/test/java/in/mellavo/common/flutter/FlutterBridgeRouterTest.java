/*
 * Calls the method-channel router the way Dart would, through DartPlayer, and checks its two
 * fallback answers. An unknown method is answered notImplemented, and a handler that throws is
 * answered with an error whose code is Exception.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeRouterTest {

    @Before
    public void startGame() {
        // Starting the game creates and caches the engine whose method-channel handler
        // DartPlayer.call looks up.
        DartPlayer.startGame();
    }

    @Test
    public void aMethodNoHandlerKnowsIsAnsweredNotImplemented() {
        assertEquals("notImplemented", DartPlayer.call("noSuchRoute", new HashMap<String, Object>()).kind);
    }

    @Test
    public void aHandlerThatThrowsIsAnsweredWithAnError() {
        // A mini-game call without its action "a" makes PSMiniGames throw.
        DartPlayer.Answer answer = DartPlayer.call("Boggle", new HashMap<String, Object>());

        assertEquals("error", answer.kind);
        assertEquals("Exception", answer.errorCode);
    }
}
