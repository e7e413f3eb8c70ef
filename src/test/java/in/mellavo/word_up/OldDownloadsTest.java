/*
 * Runs the older AsyncTask downloaders under Robolectric, with the game started and the older
 * models set up by OldSdkHarness. It checks what ends up in the game and image folders and in the
 * stored flags. Tests that need content serve a path on the shared HTTPS test server. Tests
 * without one use URLs no server answers and check what the task does with files the test put in
 * place. Every wait loop sleeps and idles the main looper so both the background step and its
 * main-thread completion run, for at most 200 rounds.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.Util;
import in.mellavo.testing.ExampleHosts;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The older download tasks: the puzzle content download into the game folder, the .gz unpacking,
 * what a finished image download records, and the ping check's one-at-a-time guard (the check
 * itself runs the host's ping, which no test may depend on).
 */
@RunWith(RobolectricTestRunner.class)
public class OldDownloadsTest {

    @Before
    public void startGame() throws Exception {
        // startGame returns the activity, which oldModels then uses to set up the older models.
        OldSdkHarness.oldModels(OldSdkHarness.startGame());
    }

    private static File gameFile(String name) {
        // Resolved against the game folder path Util reports at call time.
        return new File(Util.getGameDirPath(), name);
    }

    @Test
    public void puzzleContentOfTheVariantIsSavedInTheGameFolderAndTheVariantRecorded() throws Exception {
        // Synchronized because the handler runs on the server's threads, not the test thread.
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        try (AutoCloseable server = ExampleHosts.serve("/misc_web_server/wordup/puzzles/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = ("{\"file\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        })) {
            // Control asks for wf_puzzles.json and v3 for wf_puzzles_3.json. Both save to the same
            // file, so the v3 body must be the one kept. The loop waits up to 200 × 50 ms for the
            // flags to record v3.
            new ContentDownloader().execute("Control");
            new ContentDownloader().execute("v3");
            for (int i = 0; i < 200 && !String.valueOf(Cocos2dxLocalStorage.getItem("wf_native_flags.json")).contains("\"contentVariant\":\"v3\""); i++) {
                Thread.sleep(50);
            }
        }

        // Compared in order, which holds only when the two tasks run one after the other.
        assertEquals(Arrays.asList("/misc_web_server/wordup/puzzles/wf_puzzles.json",
                "/misc_web_server/wordup/puzzles/wf_puzzles_3.json"), asked);
        assertEquals("{\"file\":\"/misc_web_server/wordup/puzzles/wf_puzzles_3.json\"}",
                new String(Files.readAllBytes(gameFile("wf_puzzles_current.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("content", OldSdkHarness.storedFlags().getString("wInfo"));
    }

    @Test
    public void gzFileIsUnpackedIntoTheProcessedNameAndRemoved() throws Exception {
        // The folder must exist before the test writes the .gz file into it.
        Util.checkAndCreateGameDir();
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gameFile("levels.json.gz")))) {
            out.write("{\"levels\":3}".getBytes(StandardCharsets.UTF_8));
        }

        // Arguments are URL, staging path, the suffix to unpack and the name to unpack into; the
        // loop ends once the .gz file is gone.
        new DownloadFile().execute("http://127.0.0.1:9/levels.json.gz", "staging/levels.json.gz", ".gz", "levels.json");
        for (int i = 0; i < 200 && gameFile("levels.json.gz").exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(gameFile("levels.json.gz").exists());
        assertEquals("{\"levels\":3}", new String(Files.readAllBytes(gameFile("levels.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void finishedImageDownloadsRecordThePreviewAndHandNativeAdImagesToJs() throws Exception {
        // Stored progress with puzzleNum 12; finishing a puzzle preview download must copy that
        // number into lastPuzDownload.
        Cocos2dxLocalStorage.setItem("wf.json", "{\"cash\":0,\"themedPuzzleState\":0,\"lastLogin\":0,"
                + "\"themedQuestPopupTriggered\":false,\"consecutiveLogins\":0,\"referrer\":\"\",\"puzCompleted\":0,"
                + "\"level\":0,\"numSpinsLeft\":0,\"lastSpinAwarded\":0,\"maxSolvedIndex\":0,\"showAds\":true,"
                + "\"puzzleNum\":12,\"dl\":{},\"wotdsub\":false,\"isFirstLaunch\":false}");

        // Plain names are saved as they are, while names starting native_ads@ or native_ads_exit@
        // go under nativeAds/ and make one JS call each, for the cover and the exit icon.
        finish(new DownloadImage(), "http://127.0.0.1:9/p.jpg", "puzzle_preview.jpg");
        finish(new DownloadImage(), "http://127.0.0.1:9/c.jpg", "native_ads@7_nativeadCover.jpg");
        finish(new DownloadImage(), "http://127.0.0.1:9/i.png", "native_ads_exit@7_nativeadIcon.png");

        assertEquals(12, OldSdkHarness.storedFlags().getInt("lastPuzDownload"));
        assertEquals("download", OldSdkHarness.storedFlags().getString("wInfo"));
        String nativeAds = Util.getImageDirPath() + "nativeAds/";
        assertTrue(new File(nativeAds).isDirectory());
        assertEquals(Arrays.asList("wotdLayerObj.showNativeCoverImage(\"" + nativeAds + "native_ads@7_nativeadCover.jpg\")",
                "exitConfirmPopupObj.showNativeAdIcon(\"" + nativeAds + "native_ads_exit@7_nativeadIcon.png\")"),
                OldSdkHarness.scripts());
    }

    /**
     * Waits until FINISHED so onPostExecute has run on the main looper; a timeout does not fail
     * here, the asserts that follow do.
     */
    private static void finish(DownloadImage task, String url, String name) throws Exception {
        task.execute(url, name);
        for (int i = 0; i < 200 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aPingCheckAskedWhileAnotherRunsIsSkipped() {
        // isPingWorking is set by hand as if the first check were still running, so the second
        // must return false without pinging and leave the flag set.
        CheckHostAvailability first = new CheckHostAvailability();
        first.onPreExecute();
        Util.isPingWorking = true;

        CheckHostAvailability second = new CheckHostAvailability();
        second.onPreExecute();
        assertFalse(second.doInBackground("ping1.net-check.example"));
        assertTrue(Util.isPingWorking);
        // Ends the first check as a finished run would.
        first.onPostExecute(true);
    }

    @Test
    public void anErrorAnswerLeavesTheSavedPuzzleContentAndItsVariant() throws Exception {
        Util.checkAndCreateGameDir();
        // Existing content that a failed download must leave untouched.
        Files.write(gameFile("wf_puzzles_current.json").toPath(), "{\"old\":1}".getBytes(StandardCharsets.UTF_8));
        ContentDownloader task = new ContentDownloader();
        try (AutoCloseable server = ExampleHosts.serve("/misc_web_server/wordup/puzzles/", exchange -> {
            byte[] body = "Server error".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        })) {
            // A 500 answer must neither overwrite the saved file nor record v2 as the content
            // variant.
            task.execute("v2");
            for (int i = 0; i < 200 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }

        assertEquals("{\"old\":1}", new String(Files.readAllBytes(gameFile("wf_puzzles_current.json").toPath()), StandardCharsets.UTF_8));
        assertFalse(String.valueOf(Cocos2dxLocalStorage.getItem("wf_native_flags.json")).contains("contentVariant\":\"v2"));
    }
}
