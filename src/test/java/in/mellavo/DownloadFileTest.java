/*
 * Robolectric tests of `Util`'s two file downloads, using the `DownloadTesting` helpers. A handler
 * is served at a path, the download is started, background tasks are awaited, then the files and
 * `Flags` are checked. A content download is saved under a name that combines the puzzle set and
 * the variant, and it records the variant. An error answer is requested once and leaves no file
 * behind.
 */
package in.mellavo;

import static in.mellavo.DownloadTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import in.mellavo.testing.ExampleHosts;

/** downloadContentFile and downloadCompressedFile through DownloadFile. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    /**
     * Saving an empty variant stops an earlier test's value from satisfying the assertions.
     */
    private static void clearVariant() throws Exception {
        Flags flags = Flags.get();
        flags.setContentVariant("");
        flags.save("test");
    }

    @Test
    public void contentFileIsSavedAndItsVariantRecorded() throws Exception {
        start();
        clearVariant();
        // `echo` answers with the request path, so the saved file shows which URL was asked for:
        // variant "a" and set "3" request …/puzzles_3/wf_puzzles_a.json, saved as
        // wf_puzzles_3_a.json.
        try (AutoCloseable s = ExampleHosts.serve("/misc_web_server/wordtrek/puzzles_3/", echo())) {
            Util.downloadContentFile("a", "3");
            // Downloads run in the background; waiting here keeps the checks from racing them.
            awaitTasks();
        }
        assertEquals("/misc_web_server/wordtrek/puzzles_3/wf_puzzles_a.json",
                read(new File(Util.getGameDirPath(), "wf_puzzles_3_a.json")));
        assertEquals("a", Flags.get().getContentVariant());
    }

    @Test
    public void contentFileErrorAnswerLeavesNoFileAndNoVariant() throws Exception {
        start();
        clearVariant();
        try (AutoCloseable s = ExampleHosts.serve("/misc_web_server/wordtrek/puzzles_3/", answer(404, new byte[0]))) {
            Util.downloadContentFile("b", "3");
            awaitTasks();
        }
        // Exactly one request shows that a 404 is not retried.
        assertEquals(1, requests.size());
        assertFalse(new File(Util.getGameDirPath(), "wf_puzzles_3_b.json").exists());
        assertEquals("", Flags.get().getContentVariant());
    }

    @Test
    public void compressedFileIsUnpackedIntoItsProcessedName() throws Exception {
        start();
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer before the bytes are served.
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("{\"words\":1}".getBytes());
        }
        HttpServer server = local("/c/", answer(200, gz.toByteArray()));
        try {
            // The arguments are the URL, the download name, the suffix to strip and the final
            // name.
            Util.downloadCompressedFile(url(server, "/c/words.json.gz"), "words.json.gz", ".gz", "words.json");
            awaitTasks();
        } finally {
            server.stop(0);
        }
        assertEquals("{\"words\":1}", read(new File(Util.getGameDirPath(), "words.json")));
        // The compressed download is deleted once unpacked.
        assertFalse(new File(Util.getGameDirPath(), "words.json.gz").exists());
    }

    @Test
    public void compressedFileErrorAnswerLeavesNoFile() throws Exception {
        start();
        HttpServer server = local("/c/", answer(404, new byte[0]));
        try {
            Util.downloadCompressedFile(url(server, "/c/words.json.gz"), "words.json.gz", ".gz", "words.json");
            awaitTasks();
        } finally {
            server.stop(0);
        }
        assertEquals(1, requests.size());
        // After an error neither the compressed nor the unpacked name exists.
        assertFalse(new File(Util.getGameDirPath(), "words.json.gz").exists());
        assertFalse(new File(Util.getGameDirPath(), "words.json").exists());
    }
}
