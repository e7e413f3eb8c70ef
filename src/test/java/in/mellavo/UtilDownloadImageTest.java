/*
 * Exercises Util's single-file, named-image, bulk and listed image downloads against handlers that
 * answer with a PNG body or an error status. Each test calls start() first and keeps a handler
 * serving only while the download runs. It then waits for the background work, either with
 * awaitTasks() or by polling a condition, and only afterwards checks the folders, the recorded
 * request paths and the scripts sent to JS. The handler is closed in finally or by
 * try-with-resources, so it never outlives its test.
 */
package in.mellavo;

import static in.mellavo.DownloadTesting.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import in.mellavo.testing.ExampleHosts;
import in.mellavo.word_up.JavaLocalStorage;

/** Util.downloadFile(File, String), downloadImage (DownloadImage), the bulk and listed image downloads. */
@RunWith(RobolectricTestRunner.class)
public class UtilDownloadImageTest {

    @Test
    public void downloadFileWritesTheBodyOfA2xxAnswer() throws Exception {
        start();
        // The output path is built after start(), because the image folder resolves against the
        // activity that start() creates.
        File out = new File(Util.getImageDirPath(), "body.bin");
        try (AutoCloseable s = ExampleHosts.serve("/dl/", answer(200, png()))) {
            // The download runs inside the try block so the handler is still answering; the file
            // is read only after the host has closed.
            Util.downloadFile(out, "https://downloads.example/dl/body.bin");
        }
        assertArrayEquals(png(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void downloadFileLeavesNoFileOnAnErrorAnswer() throws Exception {
        start();
        File out = new File(Util.getImageDirPath(), "missing.bin");
        try (AutoCloseable s = ExampleHosts.serve("/dl/", answer(404, "not here".getBytes()))) {
            Util.downloadFile(out, "https://downloads.example/dl/missing.bin");
        }
        // Exactly one recorded request shows the call did reach the server, so the missing file
        // comes from the 404 and not from a skipped request.
        assertEquals(1, requests.size());
        assertFalse(out.exists());
    }

    @Test
    public void nativeAdCoverLandsInItsFolderAndJsIsToldItsPath() throws Exception {
        start();
        HttpServer server = local("/ads/", answer(200, png()));
        try {
            Util.downloadImage(url(server, "/ads/cover.jpg"), "native_ads@nativeadCover_1.jpg");
            // downloadImage returns before the file is written, so the test must wait for the
            // queued work before reading the file.
            awaitTasks();
        } finally {
            server.stop(0);
        }
        String path = Util.getImageDirPath() + "nativeAds/native_ads@nativeadCover_1.jpg";
        assertArrayEquals(png(), Files.readAllBytes(new File(path).toPath()));
        assertTrue(scripts().contains("wotdLayerObj.showNativeCoverImage(\"" + path + "\")"));
    }

    @Test
    public void externalNativeAdIconLandsInTheExternalFolderAndJsIsToldThatPath() throws Exception {
        start();
        HttpServer server = local("/ads/", answer(200, png()));
        try {
            // With the trailing true, the file goes to the external storage folder instead of the
            // image folder, and an exit-prefixed name reaches the exit popup's icon callback.
            Util.downloadImage(url(server, "/ads/icon.png"), "native_ads_exit@nativeadIcon_2.png", true);
            awaitTasks();
        } finally {
            server.stop(0);
        }
        String path = Util.getExternalStoragePath() + "nativeAds/native_ads_exit@nativeadIcon_2.png";
        assertArrayEquals(png(), Files.readAllBytes(new File(path).toPath()));
        assertTrue(scripts().contains("exitConfirmPopupObj.showNativeAdIcon(\"" + path + "\")"));
    }

    @Test
    public void imageNameClimbingOutOfTheFolderIsRefused() throws Exception {
        start();
        HttpServer server = local("/img/", answer(200, png()));
        try {
            // A name with .. must be refused before any request is made, so the request log stays
            // empty as well as the disk.
            Util.downloadImage(url(server, "/img/x.jpg"), "../escape.jpg");
            awaitTasks();
        } finally {
            server.stop(0);
        }
        assertTrue(requests.isEmpty());
        assertFalse(new File(Util.getImageDirPath(), "../escape.jpg").exists());
    }

    @Test
    public void bulkRunWithAllStoresItsImagesAndLetsTheNextRunIn() throws Exception {
        start();
        HttpServer server = local("/bulk/", answer(200, png()));
        try {
            // The argument is a url,name pair; the extra 1 marks the run with all. The later call
            // without it must still store b2.png, which shows the first run does not hold off the
            // next one.
            Util.downloadImages(url(server, "/bulk/b1.png") + ",b1.png", 1);
            await(() -> Util.imageExists("b1.png"));
            // Waiting for the file alone is not enough; awaitTasks() lets the first run finish
            // completely before the second starts.
            awaitTasks();
            Util.downloadImages(url(server, "/bulk/b2.png") + ",b2.png");
            await(() -> Util.imageExists("b2.png"));
        } finally {
            server.stop(0);
        }
        assertTrue(new File(Util.getImageDirPath(), "b1.png").length() > 0);
    }

    @Test
    public void bulkDownloadClosesTheImageFileItWrote() throws Exception {
        start();
        HttpServer server = local("/bulk/", answer(200, png()));
        try {
            Util.downloadImages(url(server, "/bulk/b4.png") + ",b4.png");
            await(() -> Util.imageExists("b4.png"));
        } finally {
            server.stop(0);
        }
        // The canonical path is used because the /proc fd links resolve to absolute real paths.
        String path = new File(Util.getImageDirPath(), "b4.png").getCanonicalPath();
        // On Linux, each entry in /proc/self/fd links to something this process holds open. A link
        // to b4.png would mean the writer left its stream open. A link that can't be read, for
        // example because it closed meanwhile, counts as no match.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException closed) {
                    return false;
                }
            }));
        }
    }

    @Test
    public void bulkDownloadLeavesNoFileOnAnErrorAnswer() throws Exception {
        start();
        HttpServer server = local("/bulk/", answer(404, new byte[0]));
        try {
            Util.downloadImages(url(server, "/bulk/b3.png") + ",b3.png");
            // An error leaves no file to wait for, so the test polls the WordTrek log tag for the
            // Volley error line instead.
            await(() -> !ShadowLog.getLogsForTag("WordTrek").stream()
                    .filter(l -> l.msg.equals("VOLLEY: error downloading image")).findAny().isEmpty());
        } finally {
            server.stop(0);
        }
        assertFalse(new File(Util.getImageDirPath(), "b3.png").exists());
    }

    @Test
    public void themedQuestImagesAreStoredSeenAndCleanedUpForAnotherTheme() throws Exception {
        start();
        try (AutoCloseable s = ExampleHosts.serve("/misc_web_server/wordtrek/images/", answer(200, png()))) {
            Util.downloadThemedQuestImages("winter");
            Util.downloadThemedQuestImagesV2("forest");
            awaitTasks();
        }
        // Both theme calls use the same handler, so 29 is the total number of images the winter
        // and forest lists request together.
        assertEquals(29, requests.size());
        assertTrue(Util.imageExists("icon_winter.png"));
        assertTrue(JavaLocalStorage.get().checkIfImgDownloaded("tab_7_forest.png"));

        // Listing with forest as the current theme drops the winter images from disk and from the
        // record, and keeps the forest ones.
        Util.listExternalDirectoryFiles("forest");
        awaitTasks();
        assertFalse(Util.imageExists("icon_winter.png"));
        assertFalse(new File(Util.getImageDirPath(), "icon_winter.png").exists());
        assertTrue(Util.imageExists("icon_forest.png"));
    }

    @Test
    public void miscImagesAreFetchedFromTheirFolders() throws Exception {
        start();
        try (AutoCloseable s = ExampleHosts.serve("/misc_web_server/wordtrek/images/", answer(200, png()))) {
            Util.downloadMiscImages();
            awaitTasks();
        }
        assertTrue(requests.contains("/misc_web_server/wordtrek/images/notifs/daily_bonus.jpg"));
        assertTrue(requests.contains("/misc_web_server/wordtrek/images/rocket.png"));
        // The 25 requests cover both the notifs/ subfolder and the top-level images folder.
        assertEquals(25, requests.size());
        assertTrue(Util.imageExists("daily_bonus.jpg"));
        assertTrue(Util.imageExists("xpromo_dq_ni_wtc.png"));
    }
}
