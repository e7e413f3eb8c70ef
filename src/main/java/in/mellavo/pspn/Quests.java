/*
 * Holds the daily quest notification state (whether to show the notification, whether the quest is
 * done, unlock time) in a lazily created singleton filled from Cocos2dx local storage. setContext
 * must be called before get, which throws otherwise and reloads from storage on every call.
 * saveNotifData writes the same three values as JSON under the notif key, which load prefers over
 * the general quests entry.
 */
package in.mellavo.pspn;

import android.content.Context;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Quests {
    /**
     * Only checked for null by get; setting it is what unlocks get.
     */
    private static Context context = null;
    private static Quests quests = null; // Singleton
    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;
    private long dailyQuestUnlockTime = 0;

    private Quests() {
    }
    /**
     * Fields keep their previous values when load fails or a key is absent, because load only
     * overwrites what it finds.
     */
    public static Quests get() throws Exception {
        // Quests always need to be loaded from localstorage.
        if (context == null) {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }

        if (quests == null) {
            quests = new Quests();
        }
        quests.load();
        return quests;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * The unlock time is accepted as an int but read back with getLong, so values must fit in 32
     * bits.
     */
    public static void saveNotifData(int dailyQuestUnlockTime, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        try {
            JSONObject notifInfo = new JSONObject();
            notifInfo.put("shouldShowDailyQuestNotif", shouldShowDailyQuestNotif);
            notifInfo.put("isDailyQuestCompleted", isDailyQuestCompleted);
            notifInfo.put("dailyQuestUnlockTime", dailyQuestUnlockTime);
            // Stored as e.g.
            // {"shouldShowDailyQuestNotif":true,"isDailyQuestCompleted":false,"dailyQuestUnlockTime":120};
            // failures are logged, not thrown.
            Cocos2dxLocalStorage.setItem("notif_wotr_quests.json", notifInfo.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }

    private boolean load() {
        try {
            String questData = Cocos2dxLocalStorage.getItem("notif_wotr_quests.json");
            // A missing or empty notif entry falls back to the general quests entry; if that is
            // empty, the JSON parse throws and load returns false from the catch.
            if (questData == null || questData.equals("")) {
                questData = Cocos2dxLocalStorage.getItem("wotr_quests.json");
                if (questData == null) {
                    return false;
                }
            }
            JSONObject questsObj = new JSONObject(questData);

            // isNull is true both for a missing key and for an explicit JSON null, so either
            // leaves the field untouched.
            if (!questsObj.isNull("shouldShowDailyQuestNotif")) {
                shouldShowDailyQuestNotif = questsObj.getBoolean("shouldShowDailyQuestNotif");
            }

            if (!questsObj.isNull("isDailyQuestCompleted")) {
                isDailyQuestCompleted = questsObj.getBoolean("isDailyQuestCompleted");
            }

            if (!questsObj.isNull("dailyQuestUnlockTime")) {
                dailyQuestUnlockTime = questsObj.getLong("dailyQuestUnlockTime");
            }
            return true;
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
            Log.i("WordTrek","No data for quest yet.");
        }
        return false;
    }

    public boolean getShouldShowDailyQuestNotif() {
        return this.shouldShowDailyQuestNotif;
    }
    public boolean getIsDailyQuestCompleted() {
        return this.isDailyQuestCompleted;
    }
    public long getDailyQuestUnlockTime() {
        return this.dailyQuestUnlockTime;
    }

}
