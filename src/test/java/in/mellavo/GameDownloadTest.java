/*
 * Checks that Game.downloadPuzzlePreview and Game.downloadLevelCharacter fetch their image, keep
 * the previous file under an _old name and record the fetched number in Flags. Each test resets
 * those flags and seeds wf.json with a puzzle or level. It then calls the download and drains the
 * AsyncTask queue. Because the echo handler serves each request's path as its body, the saved
 * files show exactly which URL was fetched.
 */
package in.mellavo;

import static in.mellavo.DownloadTesting.*;
import static org.junit.Assert.assertEquals;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import in.mellavo.testing.ExampleHosts;

/** Game.downloadPuzzlePreview and Game.downloadLevelCharacter. */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    private static final String BASE = "/misc_web_server/wordtrek/";

    private static void seed(int puzzleNum, int level) {
        // Only puzzleNum and level vary between calls. The other fields are fixed values that Game
        // expects to find in wf.json.
        Cocos2dxLocalStorage.setItem("wf.json", "{\"cash\":0,\"themedPuzzleState\":0,\"lastLogin\":0,"
                + "\"themedQuestPopupTriggered\":false,\"consecutiveLogins\":0,\"referrer\":\"\",\"puzCompleted\":0,"
                + "\"level\":" + level + ",\"numSpinsLeft\":0,\"lastSpinAwarded\":0,\"maxSolvedIndex\":0,"
                + "\"showAds\":true,\"puzzleNum\":" + puzzleNum + ",\"dl\":{\"currDiff\":3},\"wotdsub\":false,"
                + "\"isFirstLaunch\":false,\"newUser\":false}");
    }

    private static void startWithFreshFlags() throws Exception {
        start();
        Flags flags = Flags.get();
        // Zeroing both counters and saving means no puzzle or level counts as already fetched at
        // the start.
        flags.setLastPuzDownload(0);
        flags.setLastLevelDownload(0);
        flags.save("test");
        // The "7" passed here is why every expected path contains puzzle_preview_7.
        Util.initPreviewDownloadDir("7");
    }

    @Test
    public void puzzlePreviewIsFetchedForThePuzzleTheOldOneKeptAndThePuzzleRecorded() throws Exception {
        startWithFreshFlags();
        // The server closes when the block ends, before the asserts, so each fetch must finish
        // inside it. awaitTasks after every call ensures that.
        try (AutoCloseable s = ExampleHosts.serve(BASE, echo())) {
            seed(5, 1);
            Game.downloadPuzzlePreview();
            awaitTasks();
            // Moving on to puzzle 6 forces a second fetch, and the puzzle 5 file has to survive as
            // puzzle_preview_old.jpg.
            seed(6, 1);
            Game.downloadPuzzlePreview();
            awaitTasks();
        }
        String dir = Util.getImageDirPath();
        assertEquals(BASE + "puzzle_preview_7/variant3/puzzle_6.jpg", read(new File(dir, "puzzle_preview.jpg")));
        assertEquals(BASE + "puzzle_preview_7/variant3/puzzle_5.jpg", read(new File(dir, "puzzle_preview_old.jpg")));
        assertEquals(6, Flags.get().getLastPuzDownload());
    }

    @Test
    public void puzzlePreviewAlreadyFetchedIsNotFetchedAgain() throws Exception {
        startWithFreshFlags();
        try (AutoCloseable s = ExampleHosts.serve(BASE, echo())) {
            seed(5, 1);
            Game.downloadPuzzlePreview();
            awaitTasks();
            // The same puzzle again: Flags now records 5, so no second request is made, which the
            // count of 1 proves.
            Game.downloadPuzzlePreview();
            awaitTasks();
        }
        assertEquals(1, requests.size());
    }

    @Test
    public void levelCharacterIsFetchedForTheLevelAndTheLevelRecorded() throws Exception {
        startWithFreshFlags();
        try (AutoCloseable s = ExampleHosts.serve(BASE, echo())) {
            seed(1, 3);
            Game.downloadLevelCharacter();
            awaitTasks();
            // Level 4 after level 3 mirrors the preview test: the level 3 image must end up as
            // level_char_old.png.
            seed(1, 4);
            Game.downloadLevelCharacter();
            awaitTasks();
        }
        String dir = Util.getImageDirPath();
        assertEquals(BASE + "images/characters/level_4.png", read(new File(dir, "level_char.png")));
        assertEquals(BASE + "images/characters/level_3.png", read(new File(dir, "level_char_old.png")));
        assertEquals(4, Flags.get().getLastLevelDownload());
    }
}
