/*
 * Keeps the themed-quest puzzle strings for the current day, read from a JSON blob in Cocos2d-x
 * local storage. setContext must run before get, which builds one shared instance and reloads it
 * on every call. load copies entries into static fields, and getPuzzleForUser picks among them by
 * payer status and replay state.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import in.mellavo.Util;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class ThemedQuestInfo {
    private static Context context = null;
    private static ThemedQuestInfo themedQuestInfo = null;
    /**
     * Static fields start empty and keep earlier values whenever a later load skips or fails on
     * their section.
     */
    private static String payerExtraPuzzle = "";
    private static String nonPayerExtraPuzzle = "";
    private static String payerPuzzle = "";
    private static String nonPayerPuzzle = "";
    private JSONObject themedQuestObj;

    private ThemedQuestInfo() {

    }

    /**
     * Throws until setContext has stored a non-null context; idx picks the entry in each section's
     * "p" array, and a failed load still returns the shared instance.
     */
    public static ThemedQuestInfo get(int idx) throws Exception {
        if (context == null) {
            throw new Exception("ThemedQuest context must be initialized before asking for it.");
        }
        if (themedQuestInfo == null) {
            themedQuestInfo = new ThemedQuestInfo();
        }
        themedQuestInfo.load(idx);
        return themedQuestInfo;
    }

    public static void setContext(Context context) {
        ThemedQuestInfo.context = context;
    }

    public static String getnonPayerExtraPuzzle() {
        return nonPayerExtraPuzzle;
    }
    public static void setNonPayerExtraPuzzle(String extraPuzzle) {
        nonPayerExtraPuzzle = extraPuzzle;
    }
    public static String getPayerExtraPuzzle() {
        return payerExtraPuzzle;
    }
    public static void setExtraPuzzle(String extraPuzzle) {
        payerExtraPuzzle = extraPuzzle;
    }

    public static String getPayerPuzzle() {
        return payerPuzzle;
    }
    public static void setPayerPuzzle(String payerPuzzle) {
        ThemedQuestInfo.payerPuzzle = payerPuzzle;
    }
    public static String getNonPayerPuzzle() {
        return nonPayerPuzzle;
    }
    public static void setNonPayerPuzzle(String nonPayerPuzzle) {
        ThemedQuestInfo.nonPayerPuzzle = nonPayerPuzzle;
    }

    /**
     * Reads "themed_quest.json", where "lp" holds the payer puzzle and "lnp" the non-payer one.
     * Any exception (missing item, bad JSON, idx out of range) logs and returns false, but
     * assignments made before it stay, so a missing "lnp" leaves payerPuzzle new and
     * nonPayerPuzzle old.
     */
    private boolean load(int idx) {
        try {
            String themedQuestData = Cocos2dxLocalStorage.getItem("themed_quest.json");
            JSONObject themedQuestObj = new JSONObject(themedQuestData);
            String curDay = Util.getCurDayRepres();
            // The day section is keyed by Util.getCurDayRepres, so with no entry for today the
            // regular puzzles are left unchanged.
            if (themedQuestObj.has(curDay)) {
                payerPuzzle = themedQuestObj.getJSONObject(curDay).getJSONArray("p")
                        .getJSONObject(idx).getString("lp");
                nonPayerPuzzle = themedQuestObj.getJSONObject(curDay).getJSONArray("p")
                        .getJSONObject(idx).getString("lnp");
            }
            // The extra section is not keyed by day and loads whether or not today's entry exists.
            if(themedQuestObj.has("extra_puzzle")){
                payerExtraPuzzle = themedQuestObj.getJSONObject("extra_puzzle").getJSONArray("p")
                        .getJSONObject(idx).getString("lp");
                nonPayerExtraPuzzle = themedQuestObj.getJSONObject("extra_puzzle").getJSONArray("p")
                        .getJSONObject(idx).getString("lnp");
            }
            return true;
        } catch (Exception e) {
            Log.i("WordTrek", "No data for game yet.");
            return false;

        }
    }

    private Boolean checkIfTodayPuzzleAvailable(String date) {
        if (themedQuestObj == null || !themedQuestObj.has(Util.getCurDayRepres())) {

            return false;
        }
        return true;
    }

    /**
     * Extra puzzles are returned only when hasResetOnce is true and lastTqReplayDate equals
     * today's key; for example, a non-payer who replayed today after a reset gets
     * nonPayerExtraPuzzle, and anyone else gets the regular puzzle.
     */
    public String getPuzzleForUser(Boolean isPayer, String lastTqReplayDate, Boolean hasResetOnce) {
        String cd = Util.getCurDayRepres();
        if(lastTqReplayDate!="" && hasResetOnce && lastTqReplayDate.equals(cd)) {
            if(isPayer)
                return payerExtraPuzzle;
            else
                return nonPayerExtraPuzzle;
        } else {
            if(isPayer)
                return payerPuzzle;
            else
                return nonPayerPuzzle;
        }
    }

}
