/*
 * A static facade that the game layer calls for game-specific constants and actions. Each method
 * passes its arguments unchanged to Util, Analytics, XPromoUtil, Quests or Track, without adding
 * logic.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

public class PSPNGameSpecific {
    public static final String TAG = "WordTrek";
    /**
     * File names for the quest data and the notification quest data.
     */
    public static final String QUESTS_DATA = "wotr_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_wotr_quests.json";
    public static final int GAME_ID = 4;

    /**
     * Only Track receives the context here.
     */
    public static void setContext(Context c) {
        Track.setContext(c);
    }

    public static void sendJSCallBack(String name, String value) {
        Util.sendJSCallBack(name, value);
    }

    public static void saveFileAs(String fileName, byte [] bytes) {
        Util.saveFileAs(fileName, bytes);
    }

    public static void showMessage(String message) {
        Util.showMessage(message);
    }

    public static void logException(Exception ex) {
        Analytics.logException(ex);
    }

    public static void gettingSharedData(String bundle_ids, String game_ids) {
        XPromoUtil.gettingSharedData(bundle_ids,game_ids);
    }

    public static void shareDataBetweenGames(String cross_games_data, String cross_game_progress) {
        XPromoUtil.shareDataBetweenGames(cross_games_data,cross_game_progress);
    }

    /**
     * Passes the daily quest unlock time and the notification flags to Quests.
     */
    public static void saveNotifData(int dailyQuestUnlockTime, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        Quests.saveNotifData(dailyQuestUnlockTime, shouldShowDailyQuestNotif, isDailyQuestCompleted);
    }
}
