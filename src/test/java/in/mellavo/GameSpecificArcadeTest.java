/*
 * Sends each of five minigamesArcade actions through DartPlayer and checks two things: the call
 * succeeds, and the matching minigamesArcadeObj function in JS receives the miniGameType and
 * isActive arguments as compact JSON.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameSpecificArcadeTest {

    @Test
    public void eachArcadeActionFromDartReachesJs() {
        DartPlayer.startGame();
        String[][] actions = {
                {"initComplete", "minigamesArcadeObj.minigamesArcadeInitCompleted"},
                {"arcade_play_video", "minigamesArcadeObj.startRewardedVideo"},
                {"assetsDownloaded", "minigamesArcadeObj.minigamesArcadeAssetsDownloaded"},
                {"minigame_data_update", "minigamesArcadeObj.minigamesArcadeDataFromFlutter"},
                {"minigame_active", "minigamesArcadeObj.markMinigameActive"},
        };
        for (String[] action : actions) {
            // A fresh map per action, so the only difference between calls is the value under "a".
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("a", action[0]);
            args.put("miniGameType", "Trivia");
            args.put("isActive", true);

            assertEquals(action[0], "success", DartPlayer.call("minigamesArcade", args).kind);
            // The expected JSON carries isActive and miniGameType but not the "a" key itself, so
            // the action name is used to pick the JS function and is not forwarded.
            assertEquals(action[0], "{\"isActive\":true,\"miniGameType\":\"Trivia\"}", DartPlayer.jsArgument(action[1]));
        }
    }
}
