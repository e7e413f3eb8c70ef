/*
 * Holds the game's native-side flags (notification timestamps, the screen to show, video and
 * offerwall counters, purchases, download markers and similar) in one process-wide object,
 * persisted as a single JSON string in Cocos2d-x local storage. Every get() reloads the stored
 * JSON into the shared instance, so callers see values other code has saved. Setters and
 * increments change memory only, and nothing persists until save runs. save rebuilds the whole
 * JSON from the fields, stamps lastWrite, records a tracking counter and writes the string back.
 * setContext must be called before the first get.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flags {
    /**
     * get throws until this has been set through setContext.
     */
    private static Context context;
    /**
     * Lazily created singleton; the private constructor makes get the only way to obtain it.
     */
    private static Flags flags;
    private long lastWrite = 0;
    private long lastProcessing = 0;
    private long lastDailyNotif = 0;
    private long lastSenderNotif = 0;
    private int showScreen = 0;
    private String showScreenQuestId = "";
    private boolean freeExposeOne = false;
    private boolean freeExposeWord = false;
    private int numVideosSeen = 0;
    private int numTapjoyVideosSeen = 0;
    private int lastPuzDownload = 0;
    private int lastLevelDownload = 0;
    private boolean changedSystemTime = false;
    private boolean phoneRestarted = false;
    private String contentVariant = "";
    private JSONObject fbPostPhoto = new JSONObject();
    private JSONArray purchaseArr = new JSONArray();
    private String wordSearch = "";
    private String tryReferrer = "";
    private boolean appPaused = false;
    private int offerwallCoins = 0;
    private int supersonicOfferwallCoins = 0;
    /**
     * ironSourceCoin and tapJoyCoin start at -1, unlike the other counters, which start at 0, so a
     * value that was never loaded or set reads as -1.
     */
    private int ironSourceCoin = -1;
    private int tapJoyCoin = -1;
    private int lastCpuUsage = 0;
    private boolean friendsFetched = false;
    private String wInfo = "";
    private JSONObject appRequestsInfo = new JSONObject();
    private long lastWotdNotifDate = 0;

    private Flags() {
    }

    /**
     * Reloads on every call, so unsaved changes are overwritten by stored values for any key
     * present in storage. For example, setShowScreen(2) followed by another Flags.get() before
     * save puts showScreen back to whatever was stored.
     */
    public static Flags get() throws Exception{
        if(context == null) {
            throw new Exception("Flags context must be initialized before asking for flags object.");
        }
        if(flags == null) {
            flags = new Flags();
        }
        flags.load();
        return flags;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * A key absent from the stored JSON leaves its field at the current in-memory value. If
     * reading or parsing fails, the exception goes to Crashlytics and false is returned. Fields
     * assigned before the failing key keep their new values, and later fields are left as they
     * were.
     */
    public boolean load() {
        String flagsStr = "";
        try {
            flagsStr = Cocos2dxLocalStorage.getItem("wf_native_flags.json");
            JSONObject flagsObj = new JSONObject(flagsStr);
            if(flagsObj.has("lastDailyNotif")) {
                this.lastDailyNotif = flagsObj.getLong("lastDailyNotif");
            }
            if(flagsObj.has("lastSenderNotif")) {
                this.lastSenderNotif = flagsObj.getLong("lastSenderNotif");
            }
            if(flagsObj.has("showScreen")) {
                this.showScreen = flagsObj.getInt("showScreen");
            }
            if(flagsObj.has("freeExposeOne")) {
                this.freeExposeOne = flagsObj.getBoolean("freeExposeOne");
            }
            if(flagsObj.has("freeExposeWord")) {
                this.freeExposeWord = flagsObj.getBoolean("freeExposeWord");
            }
            if(flagsObj.has("showScreenQuestId")) {
                this.showScreenQuestId = flagsObj.getString("showScreenQuestId");
            }
            if (flagsObj.has("numVideosSeen")) {
                this.numVideosSeen = flagsObj.getInt("numVideosSeen");
            }
            if (flagsObj.has("numTapjoyVideosSeen")) {
                this.numTapjoyVideosSeen = flagsObj.getInt("numTapjoyVideosSeen");
            }
            if(flagsObj.has("lastProcessing")) {
                this.lastProcessing = flagsObj.getLong("lastProcessing");
            }
            if(flagsObj.has("lastWrite")) {
                this.lastWrite = flagsObj.getLong("lastWrite");
            }
            if(flagsObj.has("lastPuzDownload")) {
                this.lastPuzDownload = flagsObj.getInt("lastPuzDownload");
            }
            if(flagsObj.has("lastLevelDownload")) {
                this.lastLevelDownload = flagsObj.getInt("lastLevelDownload");
            }
            if(flagsObj.has("changedSystemTime")) {
                this.changedSystemTime = flagsObj.getBoolean("changedSystemTime");
            }
            if(flagsObj.has("phoneRestarted")) {
                this.phoneRestarted = flagsObj.getBoolean("phoneRestarted");
            }
            if(flagsObj.has("fbPostPhoto")) {
                this.fbPostPhoto = flagsObj.getJSONObject("fbPostPhoto");
            }
            if(flagsObj.has("purchaseArr")) {
                this.purchaseArr = flagsObj.getJSONArray("purchaseArr");
            }
            if (flagsObj.has("contentVariant")) {
                this.contentVariant = flagsObj.getString("contentVariant");
            }
            if(flagsObj.has("wordSearch")) {
                this.wordSearch = flagsObj.getString("wordSearch");
            }
            if(flagsObj.has("tryReferrer")) {
                this.tryReferrer = flagsObj.getString("tryReferrer");
            }
            if(flagsObj.has("appPaused")) {
                this.appPaused = flagsObj.getBoolean("appPaused");
            }
            // The stored key is spelled offerWallCoins with a capital W, unlike the field; it must
            // match the key used in save.
            if (flagsObj.has("offerWallCoins")) {
                this.offerwallCoins = flagsObj.getInt("offerWallCoins");
            }
            if (flagsObj.has("supersonicOfferWallCoins")) {
                this.supersonicOfferwallCoins = flagsObj.getInt("supersonicOfferWallCoins");
            }
            if (flagsObj.has("ironSourceCoin")) {
                this.ironSourceCoin = flagsObj.getInt("ironSourceCoin");
            }
            if (flagsObj.has("tapJoyCoin")) {
                this.tapJoyCoin = flagsObj.getInt("tapJoyCoin");
            }
            if (flagsObj.has("lastCpuUsage")) {
                this.lastCpuUsage = flagsObj.getInt("lastCpuUsage");
            }
            if (flagsObj.has("friendsFetched")) {
                this.friendsFetched = flagsObj.getBoolean("friendsFetched");
            }
            // save writes its source argument under this key rather than the field, so after a
            // reload wInfo holds the label of the last caller that saved.
            if (flagsObj.has("wInfo")) {
                this.wInfo = flagsObj.getString("wInfo");
            }
            if(flagsObj.has("appRequestsInfo")) {
                // Stored as a string, not a nested object (see save), so it is parsed a second
                // time here, unlike fbPostPhoto.
                this.appRequestsInfo = new JSONObject(flagsObj.getString("appRequestsInfo"));
            }
            if(flagsObj.has("lastWotdNotifDate")) {
                this.lastWotdNotifDate = flagsObj.getLong("lastWotdNotifDate");
            }
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("WordTrek", "No data for flags yet." + flagsStr);
            return false;
        }
    }

    /**
     * source labels the write in the tracking counter, the log line and the wInfo key. Every field
     * is written on each call, so a save replaces the whole stored object. Returns false after
     * reporting to Crashlytics if building the JSON or writing fails.
     */
    public boolean save(String source) {
        JSONObject flagsObj = new JSONObject();
        try {
            flagsObj.put("lastDailyNotif", this.getLastDailyNotif());
            flagsObj.put("lastSenderNotif", this.getLastSenderNotif());
            flagsObj.put("showScreen", this.getShowScreen());
            flagsObj.put("showScreenQuestId", this.getShowScreenQuestId());
            flagsObj.put("freeExposeOne", this.getFreeExposeOne());
            flagsObj.put("freeExposeWord", this.getFreeExposeWord());
            flagsObj.put("numVideosSeen", this.getNumVideosSeen());
            flagsObj.put("numTapjoyVideosSeen", this.getNumTapjoyVideosSeen());
            flagsObj.put("lastProcessing", this.lastProcessing);
            flagsObj.put("lastPuzDownload", this.lastPuzDownload);
            flagsObj.put("lastLevelDownload", this.lastLevelDownload);
            flagsObj.put("phoneRestarted", this.phoneRestarted);
            flagsObj.put("changedSystemTime", this.changedSystemTime);
            flagsObj.put("fbPostPhoto", this.fbPostPhoto);
            flagsObj.put("purchaseArr", this.purchaseArr);
            flagsObj.put("contentVariant", this.contentVariant);
            flagsObj.put("wordSearch", this.wordSearch);
            flagsObj.put("tryReferrer", this.tryReferrer);
            flagsObj.put("appPaused", this.appPaused);
            flagsObj.put("offerWallCoins",this.offerwallCoins);
            flagsObj.put("supersonicOfferWallCoins", this.supersonicOfferwallCoins);
            flagsObj.put("lastCpuUsage", this.lastCpuUsage);
            flagsObj.put("friendsFetched", this.friendsFetched);
            // Stored in string form; load turns it back into an object with new JSONObject.
            flagsObj.put("appRequestsInfo", this.appRequestsInfo.toString());
            flagsObj.put("wInfo", source);
            flagsObj.put("lastWotdNotifDate", this.lastWotdNotifDate);
            flagsObj.put("tapJoyCoin", this.tapJoyCoin);
            flagsObj.put("ironSourceCoin", this.ironSourceCoin);
            // lastWrite changes in memory even if the storage write below then fails.
            lastWrite = Util.getCurrentTimestampMs();
            flagsObj.put("lastWrite", lastWrite);
            // The tracking counter is recorded before the write, so it is counted even when
            // setItem throws.
            Track.trackCounter("debug", "nf", "write", source, "", "", "", "", "");
            Cocos2dxLocalStorage.setItem("wf_native_flags.json", flagsObj.toString());
            Log.i("WordTrek", "Saved flags as:" + flagsObj.toString() + "; by: " + source );
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public int getIronSourceCoin() {
        return ironSourceCoin;
    }

    public void setIronSourceCoin(int ironSourceCoin) {
        this.ironSourceCoin = ironSourceCoin;
    }

    public int getTapJoyCoin() {
        return tapJoyCoin;
    }

    public void setTapJoyCoin(int tapJoyCoin) {
        this.tapJoyCoin = tapJoyCoin;
    }

    public long getLastDailyNotif() {
        return this.lastDailyNotif;
    }

    public void setLastDailyNotif(long ldn) {
        this.lastDailyNotif = ldn;
    }

    public long getLastSenderNotif() {
        return this.lastSenderNotif;
    }

    public void setLastSenderNotif(long ldn) {
        this.lastSenderNotif = ldn;
    }

    public int getShowScreen() {
        return this.showScreen;
    }

    public String getShowScreenQuestId() {
        return this.showScreenQuestId;
    }

    public void setShowScreen(int ss) {
        Log.i("WordTrek", "showScreen  = "+ ss);
        this.showScreen = ss;
    }

    public void setShowScreenQuestId(String ssi) {
        this.showScreenQuestId = ssi;
    }

    public boolean getFreeExposeOne() {
        return this.freeExposeOne;
    }

    public void setFreeExposeOne(boolean v) {
        this.freeExposeOne = v;
    }

    public boolean getFreeExposeWord() {
        return this.freeExposeWord;
    }

    public void setFreeExposeWord(boolean v) {
        this.freeExposeWord = v;
    }

    public int getNumVideosSeen() {
        return this.numVideosSeen;
    }

    /**
     * Adds exactly one. incrementNumVideoSeen below adds any amount to the same counter; neither
     * persists until save.
     */
    public void incrementVideoSeen() {
        this.numVideosSeen++;
    }

    public int getNumTapjoyVideosSeen() {
        return this.numTapjoyVideosSeen;
    }

    public void incrementTapjoyVideoSeen(){
        this.numTapjoyVideosSeen++;
    }

    public int getLastPuzDownload() {
        return this.lastPuzDownload;
    }

    public void setLastPuzDownload(int v) {
        this.lastPuzDownload = v;
    }

    public int getLastLevelDownload() {
        return this.lastLevelDownload;
    }

    public void setLastLevelDownload(int v) {
        this.lastLevelDownload = v;
    }

    public void setChangedSystemTime(boolean v) {
        this.changedSystemTime = v;
    }
    public void setPhoneRestarted(boolean v) {
        this.phoneRestarted = v;
    }

    /**
     * Appends a product and token pair to purchaseArr without checking for duplicates, so adding
     * the same pair twice stores it twice. Errors are only logged.
     */
    public void addPurchase(String p, String t) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("product", p);
            obj.put("token", t);
            this.purchaseArr.put(obj);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("WordTrek", "Exception when adding purchase");
        }
    }

    /**
     * Sets only the success key inside fbPostPhoto and keeps any other keys the stored object
     * already had.
     */
    public void setFbPostPhoto(boolean res) {
        try {
            this.fbPostPhoto.put("success", res);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("WordTrek", "Exception when setting post photo result");
        }
    }

    public String getContentVariant() {
        return this.contentVariant;
    }

    public void setContentVariant(String s) {
        this.contentVariant = s;
    }

    public void setWordSearch(String s) {
        this.wordSearch = s;
    }

    public void setTryReferrer(String s) {
        this.tryReferrer = s;
    }

    public void setAppPaused(boolean s) {
        this.appPaused = s;
    }

    /**
     * Reloads first so that flags saved elsewhere since the last get are not overwritten by stale
     * fields, then saves at once under the label flags. The reading is stored as a rounded
     * percentage: 0.237 becomes Math.round(23.7), which is 24.
     */
    public void updateCpuUsage() {
        this.load();
        float c = Util.readCpuUsage();
        this.lastCpuUsage = Math.round(c*100);
        Log.i("WordTrek", "Got CPU usage as:"+c+";"+this.lastCpuUsage);
        this.save("flags");
    }

    public void setFriendsFetched(boolean v) {
        this.friendsFetched = v;
    }

    /**
     * Replaces any earlier info entirely and saves at once. For example, request r1 sent to a and
     * b becomes {"request":"r1","to":["a","b"]}. A JSONException from put propagates to the caller
     * before anything is saved.
     */
    public void updateAppRequestInfo(String req_id, List<String> to) throws JSONException {
        this.appRequestsInfo = new JSONObject();
        appRequestsInfo.put("request", req_id);
        appRequestsInfo.put("to", new JSONArray(to));
        this.save("updateAppReq");
    }

    public void incrementNumVideoSeen(int incr) {
        this.numVideosSeen += incr;
    }

    /**
     * Adds to the running total, whereas setSupersonicOfferwallCoins overwrites its field.
     */
    public void incrementOfferwallCoins(int i) {
        this.offerwallCoins = this.offerwallCoins + i;
    }
    public void setSupersonicOfferwallCoins(int o) {
        this.supersonicOfferwallCoins = o;
    }

    public long getLastWotdNotifDate() {
        return this.lastWotdNotifDate;
    }

    /**
     * Memory only, like the other setters; it is persisted under lastWotdNotifDate by the next
     * save.
     */
    public void setLastWotdNotifDate(long d) {
        this.lastWotdNotifDate = d;
    }
}
