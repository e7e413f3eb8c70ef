/*
 * A lazily built singleton: `get` creates it, or refreshes it when stale, by listing the image
 * folder. `load` rebuilds the set of names from regular files in that folder, skipping those
 * invalidated since their last write. Between loads, `addImageToCache` and the two remove methods
 * edit the set directly. The `invalidated` map, keyed by bare name, carries a removal across
 * reloads until a newer file appears. Set and map access is synchronized on the instance.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.mellavo.Util;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Java side's record of the images already downloaded into Util.getImageDirPath(), and of
 * the user having refused the storage permission.
 *
 * The image downloads add what they write; besides, every load lists the image folder, and get()
 * loads again once the last load is RELOAD_AFTER seconds old (Util trusts a miss for 30 s after
 * getLastLoaded()). A name removed with removeImageFromCache stays out of later loads until its
 * file is written again. The refusal is kept in the "WordupPref" preferences (key
 * "storage_perm_denied") when the engine's context is known, otherwise for the process only.
 */
public class JavaLocalStorage {

    /**
     * In seconds, compared with differences of `Util.getCurrentTimestamp()`, which also sets
     * `lastLoaded`.
     */
    private static final long RELOAD_AFTER = 30;
    private static final String DENIED_KEY = "storage_perm_denied";
    private static JavaLocalStorage instance = null;

    /**
     * Holds bare file names, never paths.
     */
    private final HashSet<String> downloadedImages = new HashSet<String>();
    // name -> time (ms) it was invalidated; a file not modified since then stays out of the record
    private final HashMap<String, Long> invalidated = new HashMap<String, Long>();
    private long lastLoaded = 0;
    private boolean userDeniedStoragePerm = false;

    private JavaLocalStorage() {
        // Without the engine's context at construction, the refusal starts as false.
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            userDeniedStoragePerm = pref.getBoolean(DENIED_KEY, false);
        }
    }

    /**
     * Never null and throws nothing checked; loads on first use and when the record is stale.
     */
    public static synchronized JavaLocalStorage get() {
        if (instance == null) {
            instance = new JavaLocalStorage();
            instance.load();
        } else if (Util.getCurrentTimestamp() - instance.lastLoaded >= RELOAD_AFTER) {
            instance.load();
        }
        return instance;
    }

    private synchronized void load() {
        // Clearing first drops names whose files are gone from disk. If listing fails, the record
        // stays empty until the next load.
        downloadedImages.clear();
        try {
            String dirPath = Util.getImageDirPath();
            // An empty folder path skips listing and leaves the record empty.
            File[] files = dirPath.equals("") ? null : new File(dirPath).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isFile()) {
                        continue;
                    }
                    Long invalidatedAt = invalidated.get(f.getName());
                    // Times are compared in milliseconds. An image invalidated at 5000 whose file
                    // was modified at 4000 is skipped; once rewritten at 6000 it counts again and
                    // its entry is dropped.
                    if (invalidatedAt != null && f.lastModified() <= invalidatedAt) {
                        continue;
                    }
                    invalidated.remove(f.getName());
                    downloadedImages.add(f.getName());
                }
            }
        } catch (Exception e) {
            Log.i("WordTrek", "JavaLocalStorage: image folder not readable " + e);
        }
        // This is set even when listing failed, so a failing folder is retried only after
        // `RELOAD_AFTER`.
        lastLoaded = Util.getCurrentTimestamp();
    }

    /**
     * A bare file name such as "friendly_3.jpg"; a path inside the image folder counts by its
     * name.
     */
    public synchronized boolean checkIfImgDownloaded(String fileName) {
        if (fileName == null) {
            return false;
        }
        // The lookup is by bare name, so a path outside the image folder is looked up as given and
        // does not match.
        return downloadedImages.contains(nameOf(fileName));
    }

    /**
     * Epoch seconds of the last load.
     */
    public long getLastLoaded() {
        return lastLoaded;
    }

    public boolean isUserDeniedStoragePerm() {
        return userDeniedStoragePerm;
    }

    /**
     * Records the user's answer to the storage permission request (true: refused).
     */
    public void setUserDeniedStoragePerm(boolean denied) {
        // The field changes even when no context is available to persist it. `apply` writes the
        // preference asynchronously.
        userDeniedStoragePerm = denied;
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            pref.edit().putBoolean(DENIED_KEY, denied).apply();
        }
    }

    /**
     * A file just written directly into the image folder counts as downloaded at once.
     */
    public synchronized void addImageToCache(String path) {
        File f = new File(path);
        // Only a regular file whose parent is exactly the image folder is recorded. Clearing its
        // invalidation lets later loads keep counting it.
        if (f.isFile() && new File(Util.getImageDirPath()).equals(f.getParentFile())) {
            downloadedImages.add(f.getName());
            invalidated.remove(f.getName());
        }
    }

    /**
     * The image is stale: it counts as not downloaded until its file is written again.
     */
    public synchronized void removeImageFromCache(String fileName) {
        String name = nameOf(fileName);
        downloadedImages.remove(name);
        // This stamp is later compared with the file's `lastModified` in `load`.
        invalidated.put(name, System.currentTimeMillis());
    }

    /**
     * The file is being deleted.
     */
    public synchronized void removeImageFromCacheForDeletedFile(String fileName) {
        // No invalidation is kept, so a file later written under the same name counts at the next
        // load whatever its time.
        downloadedImages.remove(nameOf(fileName));
    }

    private static String nameOf(String fileName) {
        String dirPath = Util.getImageDirPath();
        // With image folder "/d/img", "/d/img/a.jpg" becomes "a.jpg"; any other string is returned
        // unchanged.
        if (!dirPath.equals("") && fileName.startsWith(dirPath)) {
            return new File(fileName).getName();
        }
        return fileName;
    }

    private static SharedPreferences getPrefs() {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(Util.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
