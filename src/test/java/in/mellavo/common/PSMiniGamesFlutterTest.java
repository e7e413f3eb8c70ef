/*
 * Checks the mini-game bridge in three ways: each PSMiniGames call from JS must produce one exact
 * JSON message to Flutter, playGame must open FlutterViewActivity with an "open" message, and each
 * Dart action on a game route must call the matching JS function with the expected argument.
 * DartPlayer starts the game, records the messages sent to Flutter and the arguments JS received,
 * and answers Dart calls.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mellavo.flutter.FlutterViewActivity;
import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class PSMiniGamesFlutterTest {
    /**
     * Kept from startGame so the test can read the activities it started through its Robolectric
     * shadow.
     */
    private AppActivity activity;

    @Before
    public void startGame() {
        activity = DartPlayer.startGame();
    }

    @Test
    public void eachMessageFromJsReachesTheFlutterEngine() {
        // Taking the count first leaves out the messages sent while the game started, so only this
        // test's calls are compared.
        int before = DartPlayer.messages().size();
        // Per the expected list, each colon-separated game name becomes a flag set to 1, so
        // "LetterRush:Boggle" gives anagram 1 and boggle 1.
        PSMiniGames.initPSContent("LetterRush:Boggle");
        PSMiniGames.initMiniGames("Trivia");
        PSMiniGames.updateUserVariant("WordSearch", 2);
        // The expected JSON splits this config by colons: "t-2" gives ticketsRequiredToPlay 2,
        // then tournamentName "Weekly", coinsRequiredToPlay 50, eventTime 3600 and ftuePlayDelay
        // 5, with the numbers as integers.
        PSMiniGames.configData("Boggle", "t-2:Weekly:50:3600:5");
        // For LetterHunt the config is not split; the whole string "a:b" is sent as "config".
        PSMiniGames.configData("LetterHunt", "a:b");
        // "Boggle:3:120" is read as route, icon 3 and curCoins 120.
        PSMiniGames.sendIconForOutro("Boggle:3:120");
        PSMiniGames.onRewardVideoComplete("Trivia");
        PSMiniGames.onRewardVideoClose("Trivia");
        // The string "true" has to arrive as the JSON boolean enablePlayAnother true.
        PSMiniGames.updatePlayAnotherStatus("Boggle", "true");
        // All three request calls go to the LetterRush route, whatever the data. The refresh
        // endpoint is expected as "\/end" because org.json escapes slashes.
        PSMiniGames.sendRequestDataToFlutterForFetch("f", true);
        PSMiniGames.sendRequestDataToFlutterForRefresh("r", "/end", false);
        PSMiniGames.sendRequestDataToFlutterForSyncScore("s", false);
        PSMiniGames.checkAndShowLBLiteOnFlutter("Boggle", "lb");
        PSMiniGames.showTicketGrantToasterOnFlutter("Trivia", "t");
        // "WordHunt:true" splits into the route WordHunt and the boolean isVideoAvailable.
        PSMiniGames.updateVideoAvailableStatus("WordHunt:true");
        PSMiniGames.initLetterHunt("cfg");
        // Ready-made JSON is expected to be forwarded unchanged.
        PSMiniGames.passMinigamesDataToFlutter("{\"route\":\"x\"}", false);

        List<String> expected = Arrays.asList(
                "{\"route\":\"PSContent\",\"action\":\"init\",\"anagram\":1,\"boggle\":1}",
                "{\"route\":\"Trivia\",\"action\":\"init\"}",
                "{\"route\":\"WordSearch\",\"action\":\"updateUserVariant\",\"updatedUserVariant\":2}",
                "{\"route\":\"Boggle\",\"action\":\"config\",\"ticketsRequiredToPlay\":2,\"tournamentName\":\"Weekly\","
                        + "\"coinsRequiredToPlay\":50,\"eventTime\":3600,\"ftuePlayDelay\":5}",
                "{\"route\":\"LetterHunt\",\"action\":\"config\",\"config\":\"a:b\"}",
                "{\"route\":\"Boggle\",\"action\":\"update_data\",\"icon\":3,\"curCoins\":120}",
                "{\"route\":\"Trivia\",\"action\":\"onreward_complete\"}",
                "{\"route\":\"Trivia\",\"action\":\"onreward_close\"}",
                "{\"route\":\"Boggle\",\"action\":\"updatePlayAnotherStatus\",\"enablePlayAnother\":true}",
                "{\"route\":\"LetterRush\",\"action\":\"fetchRequest\",\"data\":\"f\",\"isStaging\":true}",
                "{\"route\":\"LetterRush\",\"action\":\"refreshRequest\",\"data\":\"r\",\"refreshEndPoint\":\"\\/end\",\"isStaging\":false}",
                "{\"route\":\"LetterRush\",\"action\":\"syncUserScore\",\"data\":\"s\",\"isStaging\":false}",
                "{\"route\":\"Boggle\",\"action\":\"lbLite\",\"data\":\"lb\"}",
                "{\"route\":\"Trivia\",\"action\":\"showToaster\",\"data\":\"t\"}",
                "{\"route\":\"WordHunt\",\"action\":\"update_data\",\"isVideoAvailable\":true}",
                "{\"route\":\"LetterHunt\",\"action\":\"init\",\"config\":\"cfg\"}",
                "{\"route\":\"x\"}");
        List<String> sent = DartPlayer.messages();
        // Comparing the whole sublist checks the count, the order and the exact text of each
        // message.
        assertEquals(expected, sent.subList(before, sent.size()));
    }

    @Test
    public void playGameOpensTheFlutterScreenWithTheGame() throws Exception {
        // Of the colon-separated fields, the test checks only that 1700000000 arrives as
        // endTimeStamp and "home" as screenName.
        PSMiniGames.playGame("Boggle", "3:1700000000:ev1:animals:home");

        // playGame sends no message directly. It starts FlutterViewActivity, and only building
        // that activity with the started intent produces the "open" message.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FlutterViewActivity.class, started).setup();
        JSONObject open = new JSONObject(DartPlayer.lastMessage());
        assertEquals("open", open.getString("action"));
        assertEquals("Boggle", open.getString("route"));
        assertEquals(1700000000, open.getInt("endTimeStamp"));
        assertEquals("home", open.getString("screenName"));
    }

    @Test
    public void eachDartActionReachesJs() {
        // Dart calls a mini game by its route; the action is argument "a". The known optional
        // arguments are passed on as one object.
        final String collected = "{\"eventType\":\"ready\",\"score\":7}";
        // Each row holds the Dart action name, the JS function it must call, and the argument that
        // function must receive.
        String[][] actions = {
                {"handleMiniGamesData", "psMiniGamesObj.handleMiniGamesData", collected},
                {"initComplete", "psMiniGamesObj.miniGameInitComplete", "Boggle"},
                {"updatePSContentCheckAndDownloadStatus", "psMiniGamesObj.updatePSContentCheckAndDownloadStatus", ""},
                {"objectRevealed", "psMiniGamesObj.letterHuntObjectRevealed", collected},
                {"assetsDownloaded", "psMiniGamesObj.letterHuntAssetsDownloaded", collected},
                {"startRewardedVideo", "psMiniGamesObj.startRewardedVideo", "Boggle"},
                {"video_availability", "minigamesCommonObj.updateVideoAvailableStatus", "ready"},
                {"onPlayAnotherAction", "psMiniGamesObj.onPlayAnotherAction", ""},
                {"playInterstitial", "psMiniGamesObj.playInterstitial", ""},
                {"closeGame", "psMiniGamesObj.closeGame", collected},
                {"respHandler", "psMiniGamesObj.respHandler", "{\"ok\":1}"},
                {"contentAllocationDone", "psMiniGamesObj.updateContentAllocation", collected},
                {"firePuzzleClearAdjustEvent", "minigamesCommonObj.sendSpellBinderPuzzleCompleteAdjustEvent", collected},
        };
        for (String[] action : actions) {
            // Every call carries the same extra arguments. The expected values show which ones
            // each action forwards: collected rows get only eventType and score as one object,
            // initComplete and startRewardedVideo get gameName, respHandler gets resp,
            // video_availability gets eventType, and an empty string means none.
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("a", action[0]);
            args.put("score", 7);
            args.put("gameName", "Boggle");
            args.put("eventType", "ready");
            args.put("resp", "{\"ok\":1}");
            DartPlayer.Answer answer = DartPlayer.call("Boggle", args);

            // The action name is the assertion message, so a failure names the row that broke.
            assertEquals(action[0], "success", answer.kind);
            assertEquals(action[0], action[2], DartPlayer.jsArgument(action[1]));
        }
    }
}
