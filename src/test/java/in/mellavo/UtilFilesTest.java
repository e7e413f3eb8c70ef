/*
 * Tests Util's file helpers in the activity's files folder. They cover saving, finding, loading,
 * listing, renaming and removing game files, image lookups that consult the JavaLocalStorage
 * record before the disk, screenshot and bitmap writes, and the background cleanup of another
 * theme's images. Image files are written as real 2x2 PNGs so that length checks see non-empty
 * files. The JavaLocalStorage singleton keeps its record across tests, so a test that puts files
 * on disk clears it by reflection before relying on a fresh get().
 */
package in.mellavo;

import static in.mellavo.UtilTestKit.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import in.mellavo.word_up.JavaLocalStorage;

/** Files in the game and image folders. */
@RunWith(RobolectricTestRunner.class)
public class UtilFilesTest {

    private static File image(String dir, String name) throws Exception {
        // The folder is created first because the target folder, such as the external one, may not
        // exist yet.
        new File(dir).mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** JavaLocalStorage's record lives on between tests: the next get() loads this test's folder. */
    private static void forgetImageRecord() throws Exception {
        // Nulling the static instance field makes the next JavaLocalStorage.get() build its record
        // again from this test's folder.
        Field instance = JavaLocalStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void filesAreSavedFoundLoadedListedAndRemoved() throws Exception {
        AppActivity activity = start();
        String dir = activity.getFilesDir().getAbsolutePath() + "/";
        // The image folder and the game folder are both the files folder with a trailing slash,
        // while getFilesDirPath has no trailing slash.
        assertEquals(dir, Util.getImageDirPath());
        assertEquals(dir, Util.getGameDirPath());
        assertEquals(activity.getFilesDir().getAbsolutePath(), Util.getFilesDirPath());

        // The two JSON objects are separated by a newline; loading returns them joined, so the
        // line break is dropped when the text is read back.
        Util.saveFileAs("tq.json", "{\"a\":1}\n{\"b\":2}".getBytes(StandardCharsets.UTF_8));
        assertTrue(Arrays.asList(Util.getFileList()).contains("tq.json"));
        assertTrue(Util.fileExists("tq.json"));
        // A name with a staging/v2/ or production/ prefix is still found as the plain tq.json that
        // was saved.
        assertTrue(Util.fileExists("staging/v2/tq.json"));
        assertTrue(Util.fileExists("production/tq.json"));
        assertEquals("{\"a\":1}{\"b\":2}", Util.loadTextFile("tq.json"));
        // getContentFile with a puzzles_3/ prefix returns the same text, which shows the prefix is
        // stripped here too.
        assertEquals("{\"a\":1}{\"b\":2}", Util.getContentFile("puzzles_3/tq.json"));

        // a name with a folder is written where it points
        File external = new File(Util.checkAndCreateExternalDir(), "notes.txt");
        Util.saveFileAs(external.getPath(), "hi".getBytes(StandardCharsets.UTF_8));
        assertEquals("hi", new String(Files.readAllBytes(external.toPath()), StandardCharsets.UTF_8));

        assertTrue(Util.removeFile("tq.json"));
        assertFalse(Util.fileExists("tq.json"));
        // A second removal returns false. Loading a missing file yields an empty string, not null.
        assertFalse(Util.removeFile("tq.json"));
        assertEquals("", Util.loadTextFile("tq.json"));
    }

    @Test
    public void imagesAreFoundThroughTheRecordThenTheDisk() throws Exception {
        start();
        image(Util.getImageDirPath(), "icon_forest.png");
        forgetImageRecord();

        assertTrue(Util.imageExists("icon_forest.png"));
        // a miss in a record loaded less than 30 s ago is trusted, even with the file now there
        image(Util.getImageDirPath(), "late.png");
        assertFalse(Util.imageExists("late.png"));
        // the external folder is looked at on disk
        image(Util.getExternalStoragePath(), "ext.png");
        // The true flag points the lookup at the external folder, where only the disk is checked.
        assertTrue(Util.imageExistsExternalOrInternal("ext.png", true));
        assertFalse(Util.imageExistsExternalOrInternal("none.png", true));

        Util.renameImage("icon_forest.png", "icon_forest_old.png");
        assertTrue(new File(Util.getImageDirPath(), "icon_forest_old.png").exists());
        assertFalse(new File(Util.getImageDirPath(), "icon_forest.png").exists());

        image(Util.getImageDirPath(), "banner.png");
        forgetImageRecord();
        assertTrue(Util.imageExists("banner.png"));
        // After invalidation, imageExists answers false at once, with no new record load in
        // between.
        Util.invalidateImageFile("banner.png");
        assertFalse(Util.imageExists("banner.png"));
    }

    @Test
    public void screenshotsAndBitmapsAreWrittenToTheirFolders() throws Exception {
        start();
        File shot = image(Cocos2dxHelper.getCocos2dxWritablePath(), "shot.png");
        // moveScreenshot takes the file from the engine's writable path and puts it in the image
        // folder.
        assertTrue(Util.moveScreenshot("shot.png"));
        File moved = new File(Util.getImageDirPath(), "shot.png");
        assertTrue(moved.exists());
        assertTrue(moved.length() > 0);
        // the record loaded at start knows the file just written
        assertTrue(Util.imageExists("shot.png"));

        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        assertTrue(Util.writeBitmapToFile(bitmap, "b.png"));
        assertTrue(new File(Util.getImageDirPath(), "b.png").length() > 0);
        // the external folder is made when missing
        assertTrue(Util.writeBitmapToExternalStorage(bitmap, "b.png"));
        assertTrue(new File(Util.getExternalStoragePath(), "b.png").length() > 0);
    }

    @Test
    public void otherThemesImagesAreClearedInTheBackground() throws Exception {
        start();
        List<String> names = Arrays.asList("icon_winter.png", "basket1_winter.png", "icon_forest.png",
                "tab_1_winter.png", "pclear_ab.png", "wa_share.jpg");
        for (String name : names) {
            image(Util.getImageDirPath(), name);
        }
        forgetImageRecord();
        assertTrue(JavaLocalStorage.get().checkIfImgDownloaded("icon_winter.png"));

        // Running AsyncTasks inline and then idling the main looper lets the background cleanup
        // and its posted main-thread steps finish before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Util.listExternalDirectoryFiles("forest");
        ShadowLooper.idleMainLooper();

        String[] left = new File(Util.getImageDirPath()).list((d, n) -> names.contains(n));
        Arrays.sort(left);
        // Only icon_winter and basket1_winter are removed. tab_1_winter, the untagged files and
        // the forest icon all stay.
        assertArrayEquals(new String[] {"icon_forest.png", "pclear_ab.png", "tab_1_winter.png", "wa_share.jpg"}, left);
        assertFalse(JavaLocalStorage.get().checkIfImgDownloaded("icon_winter.png"));
        assertTrue(JavaLocalStorage.get().checkIfImgDownloaded("icon_forest.png"));
    }
}
