/*
 * Static helpers the Util tests build on. start() clears state that carries between tests and then
 * builds AppActivity through its full lifecycle. scripts() and tracked() read back the JS the
 * engine evaluated. saveUser and saveGame write the user.json and wf.json records that the share
 * and support flows later read.
 */
package in.mellavo;

import android.net.NetworkInfo;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import in.mellavo.common.Track;
import in.mellavo.testing.DartPlayer;

/**
 * What the Util tests share: the game started through AppActivity, the scripts Java sent to the
 * engine, and the game's saved user and game state as JS keeps them in local storage.
 */
final class UtilTestKit {
    private UtilTestKit() {
    }

    /**
     * Starts the game as the launcher does. Util's static state from earlier tests is reset, and
     * Track's record of counters sent this second, which would drop a repeat from an earlier test.
     */
    static AppActivity start() {
        try {
            // The counters sent this second are cleared by reflection; a missing field fails the
            // test as an AssertionError.
            Field sent = Track.class.getDeclaredField("trackingMap");
            sent.setAccessible(true);
            ((Map<?, ?>) sent.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AlarmReceiver.setAppLive(true);
        Util.initJSComplete = false;
        // Zeroing lastNetworkCheck forces a fresh network check, and clearing deviceCountry makes
        // the SIM country that a test sets get read.
        Util.lastNetworkCheck = 0;
        Util.deviceCountry = null;
        AppActivity.mPicking = false;
        // setup() takes the activity through create, start and resume, as a normal launch would.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The scripts evaluated by the engine so far, after the main looper ran what was queued. */
    static List<String> scripts() {
        return DartPlayer.scripts();
    }

    /** True when a tracking counter with this message reached JS. */
    static boolean tracked(String counter) {
        // The match is on the whole call string, so the counter must equal the full message,
        // colons included.
        return scripts().contains("trackObj.processNativeTracking(\"" + counter + "\")");
    }

    static void saveUser(String syncId, String isPayer) {
        // refId is always ref- plus the syncId, and isPayer is stored as a quoted string.
        Cocos2dxLocalStorage.setItem("user.json", "{\"refId\":\"ref-" + syncId + "\",\"syncId\":\"" + syncId
                + "\",\"name\":\"Ann\",\"email\":\"\",\"gender\":\"\",\"fbid\":\"\",\"curDevice\":\"\",\"deviceHash\":\"\","
                + "\"infoHash\":\"\",\"created\":\"\",\"isPayer\":\"" + isPayer + "\"}");
    }

    static void saveGame(int puzCompleted, int level, boolean isPayer) {
        // Unlike user.json, isPayer is written here as a bare JSON boolean.
        Cocos2dxLocalStorage.setItem("wf.json", "{\"cash\":10,\"themedPuzzleState\":0,\"lastLogin\":0,"
                + "\"themedQuestPopupTriggered\":false,\"consecutiveLogins\":1,\"referrer\":\"\",\"puzCompleted\":"
                + puzCompleted + ",\"level\":" + level + ",\"numSpinsLeft\":0,\"lastSpinAwarded\":0,\"maxSolvedIndex\":0,"
                + "\"showAds\":true,\"puzzleNum\":1,\"dl\":{},\"wotdsub\":false,\"isFirstLaunch\":false,\"isPayer\":"
                + isPayer + "}");
    }

    static NetworkInfo network(int type, boolean connected) {
        // connected drives both the detailed and the coarse state, while the network is always
        // reported available, so false gives an available but DISCONNECTED network.
        return org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
