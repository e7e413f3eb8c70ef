/*
 * Tests the cross-game calls that Dart makes through the method channel. Shared data is saved to
 * the local DBHelper row. Rows are read from sibling games' content providers, and the newest row
 * is passed to JS and Dart. The tests also cover listing installed siblings, launching a sibling,
 * saving quest notification data to Cocos local storage, and forwarding a module interaction to a
 * named JS function. Each test first starts the game through DartPlayer, so the router is in
 * place; the Android side is faked with Robolectric shadows and registered providers.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import in.mellavo.pspn.DBHelper;
import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class PSPNCrossGameTest {
    /**
     * This activity serves as the Context for DBHelper and the package manager, and it records the
     * activities the code starts.
     */
    private AppActivity game;

    /** A sibling game's provider: one shared row, served for the sibling's own game id. */
    public static class SiblingProvider extends ContentProvider {
        /**
         * Keyed by provider authority. Each value holds, in order, the game id, allGamesData,
         * lastUpdate and crossGameProgress. The map is static, so both provider instances read the
         * same rows, and a test must fill it before it creates the providers.
         */
        static final Map<String, Object[]> ROWS = new HashMap<String, Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Precondition: ROWS must hold an entry for the authority being queried.
            Object[] row = ROWS.get(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor(new String[]{"allGamesData", "lastUpdate", "crossGameProgress"});
            // A row is returned only when the first selection argument equals the stored game id.
            // For example, the wordtrip row answers "9", and any other id gets an empty cursor, so
            // the code under test must ask each sibling for that sibling's own game id.
            if (row[0].equals(selectionArgs[0])) {
                // Copies elements 1 to 3, which drops the game id and leaves exactly the cursor's
                // three columns in order.
                cursor.addRow(Arrays.copyOfRange(row, 1, 4));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void startGame() {
        game = DartPlayer.startGame();
    }

    /**
     * Takes alternating key and value arguments; keys must be Strings, and an odd count throws
     * when the last key has no value.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    @Test
    public void sharedDataIsStoredForTheSiblingGames() {
        // Taken in whole seconds, truncated, so it can be compared with a lastUpdate stored in
        // seconds; the stored value must be at or after this moment.
        long before = System.currentTimeMillis() / 1000;
        DartPlayer.Answer answer = DartPlayer.call("shareDataBetweenGames",
                args("allGamesData", "{\"4\":{\"lvl\":3}}", "crossGameProgress", "p3"));

        assertEquals("success", answer.kind);
        // The test reads the shared data back from the row for game id 4.
        try (Cursor row = new DBHelper(game).getData(4)) {
            assertTrue(row.moveToFirst());
            assertEquals("{\"4\":{\"lvl\":3}}", row.getString(row.getColumnIndex(DBHelper.CONTACTS_COLUMN_ALL_GAMES_DATA)));
            assertEquals("p3", row.getString(row.getColumnIndex(DBHelper.CONTACTS_CROSS_GAME_PROGRESS)));
            assertTrue(row.getLong(row.getColumnIndex(DBHelper.CONTACTS_COLUMN_LAST_UPDATE)) >= before);
        }
    }

    @Test
    public void theNewestSiblingRowGoesToJsAndDart() throws Exception {
        // Two siblings: wordtrip has game id 9 and lastUpdate 100, and tripcross has game id 11
        // and lastUpdate 200. Tripcross is newer, so its row is the one expected below.
        SiblingProvider.ROWS.put("in.mellavo.wordtrip.PROVIDER", new Object[]{"9", "{\"9\":1}", 100L, "old"});
        SiblingProvider.ROWS.put("in.mellavo.tripcross.PROVIDER", new Object[]{"11", "{\"11\":2}", 200L, "new"});
        // Registers the provider under each sibling's authority, so queries for that authority
        // reach the map entry above.
        Robolectric.buildContentProvider(SiblingProvider.class).create("in.mellavo.wordtrip.PROVIDER");
        Robolectric.buildContentProvider(SiblingProvider.class).create("in.mellavo.tripcross.PROVIDER");

        // Both lists are passed empty, yet the expected result still comes from the two registered
        // providers.
        DartPlayer.Answer answer = DartPlayer.call("gettingSharedData", args("androidBundleIds", "", "androidGameIds", ""));

        assertEquals("success", answer.kind);
        // The expected row for game 11. allGamesData stays an escaped JSON string, while game_id
        // and last_update are plain numbers.
        String newest = "{\"allGamesData\":\"{\\\"11\\\":2}\",\"crossGameProgress\":\"new\",\"game_id\":11,\"last_update\":200}";
        assertEquals(newest, DartPlayer.jsArgument("questsObj.executingFunctionsAfterGettingSharedData"));
        // The same JSON text is expected both as the JS argument and as the params of the Dart
        // message.
        JSONObject toDart = new JSONObject(DartPlayer.lastMessage());
        assertEquals("pspn", toDart.getString("route"));
        assertEquals("processSharedData", toDart.getString("action"));
        assertEquals("quests", toDart.getString("controller"));
        assertEquals(newest, toDart.getString("params"));
    }

    @Test
    public void installedSiblingGamesAreAnsweredByGameId() {
        // Only tripcross is installed; wordtrip is not.
        PackageInfo tripcross = new PackageInfo();
        tripcross.packageName = "in.mellavo.tripcross";
        tripcross.applicationInfo = new ApplicationInfo();
        tripcross.applicationInfo.packageName = tripcross.packageName;
        shadowOf(game.getPackageManager()).installPackage(tripcross);

        // Bundle ids and game ids are comma lists that pair up by position, so
        // in.mellavo.tripcross goes with 11.
        DartPlayer.Answer answer = DartPlayer.call("getInstalledApps",
                args("bundleIds", "in.mellavo.wordtrip,in.mellavo.tripcross", "gameIds", "9,11"));

        // The answer lists the game ids of the installed bundles only, as strings.
        assertEquals(Arrays.asList("11"), answer.value);
    }

    @Test
    public void launchAnotherAppStartsTheSiblingGame() {
        ComponentName sibling = new ComponentName("in.mellavo.tripcross", "in.mellavo.tripcross.Main");
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        // The sibling needs a MAIN/LAUNCHER activity so that a launch intent for its package
        // resolves.
        packages.addActivityIfNotPresent(sibling);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(sibling, launcher);

        assertEquals("success", DartPlayer.call("launchAnotherApp", args("bundleId", "in.mellavo.tripcross")).kind);

        // The activity started next must be the sibling's launcher component.
        assertEquals(sibling, shadowOf(game).getNextStartedActivity().getComponent());
    }

    @Test
    public void questNotifDataIsSaved() throws Exception {
        // Dart sends an int and two booleans; they are expected back with the same types from the
        // stored JSON.
        DartPlayer.call("updateQuestNotifs", args("dailyQuestUnlockTime", 1700000000,
                "shouldShowDailyQuestNotif", true, "isDailyQuestCompleted", false));

        // The data is saved as JSON text under the key notif_wotr_quests.json in Cocos local
        // storage.
        JSONObject saved = new JSONObject(Cocos2dxLocalStorage.getItem("notif_wotr_quests.json"));
        assertEquals(1700000000, saved.getInt("dailyQuestUnlockTime"));
        assertTrue(saved.getBoolean("shouldShowDailyQuestNotif"));
        assertEquals(false, saved.getBoolean("isDailyQuestCompleted"));
    }

    @Test
    public void aPspnModuleInteractionCallsTheNamedJsFunction() {
        // The method value names the JS function, and args is its single string argument.
        DartPlayer.call("onPspnModuleInteracted", args("method", "questsObj.openQuest", "args", "q7"));

        assertEquals("q7", DartPlayer.jsArgument("questsObj.openQuest"));
    }
}
