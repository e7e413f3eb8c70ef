/*
 * Holds one shared set of native-side flags (notification timestamps, the screen to show,
 * free-expose toggles, video and offerwall counters, purchases, app-request info) and persists it
 * as one JSON string in Cocos2dx local storage under a fixed key. get() demands that setContext
 * ran first, creates the instance lazily and reloads it from storage on every call, so an unsaved
 * in-memory change to any field whose key is stored is overwritten. Setters change memory only, so
 * save must follow them to persist anything; updateCpuUsage and updateAppRequestInfo call save
 * themselves.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flags {
    /**
     * Stamped by save just before writing and read back by load; no getter exposes it.
     */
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
     * Unlike the other counters these start at -1, and keep that value until a setter or a stored
     * key replaces it.
     */
    private int ironSourceCoin = -1;
    private int tapJoyCoin = -1;

    private int lastCpuUsage = 0;
    private boolean friendsFetched = false;
    private String wInfo = "";
    private JSONObject appRequestsInfo = new JSONObject();

    private long lastWotdNotifDate = 0;

    private static Flags flags = null;
    /**
     * In the shown code the context is only checked for null in get and is not otherwise read.
     */
    private static Context context = null;

    private Flags() {}

    /**
     * Throws a plain Exception when setContext has not run. A failed load is swallowed, so the
     * instance is still returned with whatever values it held before.
     */
    public static Flags get() throws Exception {
        if(context == null)
            throw new Exception("Flags context must be initialized before asking for flags object.");

        if(flags == null) flags = new Flags();

        flags.load();
        return flags;
    }

    public static void setContext(Context context) {
        Flags.context = context;
    }

    /**
     * Assigns each field only when its key is present, so missing keys keep the current values
     * (the declared defaults on first use). Any failure, such as text that is not a JSON object or
     * a key of the wrong type, is logged and returns false; fields read before the failing key
     * keep their new values and later ones are left unchanged.
     */
    public boolean load() {
        String data = "";
        try {
            data = Cocos2dxLocalStorage.getItem("wf_native_flags.json");
            JSONObject jsonData = new JSONObject(data);

            if(jsonData.has("lastDailyNotif")) lastDailyNotif = jsonData.getLong("lastDailyNotif");
            if(jsonData.has("lastSenderNotif")) lastSenderNotif = jsonData.getLong("lastSenderNotif");
            if(jsonData.has("showScreen")) showScreen = jsonData.getInt("showScreen");
            if(jsonData.has("freeExposeOne")) freeExposeOne = jsonData.getBoolean("freeExposeOne");
            if(jsonData.has("freeExposeWord")) freeExposeWord = jsonData.getBoolean("freeExposeWord");
            if(jsonData.has("showScreenQuestId")) showScreenQuestId = jsonData.getString("showScreenQuestId");
            if(jsonData.has("numVideosSeen")) numVideosSeen = jsonData.getInt("numVideosSeen");
            if(jsonData.has("numTapjoyVideosSeen")) numTapjoyVideosSeen = jsonData.getInt("numTapjoyVideosSeen");
            if(jsonData.has("lastProcessing")) lastProcessing = jsonData.getLong("lastProcessing");
            if(jsonData.has("lastWrite")) lastWrite = jsonData.getLong("lastWrite");
            if(jsonData.has("lastPuzDownload")) lastPuzDownload = jsonData.getInt("lastPuzDownload");
            if(jsonData.has("lastLevelDownload")) lastLevelDownload = jsonData.getInt("lastLevelDownload");
            if (jsonData.has("changedSystemTime")) changedSystemTime = jsonData.getBoolean("changedSystemTime");
            if (jsonData.has("phoneRestarted")) phoneRestarted = jsonData.getBoolean("phoneRestarted");

            if (jsonData.has("fbPostPhoto")) fbPostPhoto = jsonData.getJSONObject("fbPostPhoto");
            if (jsonData.has("purchaseArr")) purchaseArr = jsonData.getJSONArray("purchaseArr");

            if (jsonData.has("contentVariant")) contentVariant = jsonData.getString("contentVariant");
            if (jsonData.has("wordSearch")) wordSearch = jsonData.getString("wordSearch");
            if (jsonData.has("tryReferrer")) tryReferrer = jsonData.getString("tryReferrer");
            if (jsonData.has("appPaused")) appPaused = jsonData.getBoolean("appPaused");
            // The stored key has a capital W ("offerWallCoins"), matching save; both sides must
            // change together.
            if (jsonData.has("offerWallCoins")) offerwallCoins = jsonData.getInt("offerWallCoins");
            if (jsonData.has("supersonicOfferWallCoins")) supersonicOfferwallCoins = jsonData.getInt("supersonicOfferWallCoins");
            if (jsonData.has("ironSourceCoin")) ironSourceCoin = jsonData.getInt("ironSourceCoin");
            if (jsonData.has("tapJoyCoin")) tapJoyCoin = jsonData.getInt("tapJoyCoin");

            if (jsonData.has("lastCpuUsage")) lastCpuUsage = jsonData.getInt("lastCpuUsage");
            if (jsonData.has("friendsFetched")) friendsFetched = jsonData.getBoolean("friendsFetched");
            if (jsonData.has("wInfo")) wInfo = jsonData.getString("wInfo");
            // save stores this object as a string, so it is read as a string and parsed a second
            // time here.
            if (jsonData.has("appRequestsInfo")) appRequestsInfo = new JSONObject(jsonData.getString("appRequestsInfo"));
            if (jsonData.has("lastWotdNotifDate")) lastWotdNotifDate = jsonData.getLong("lastWotdNotifDate");

            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            Log.e("WordTrek", "No data for flags yet." + data);
            return false;
        }
    }

    /**
     * Builds a fresh object from every field and replaces the whole stored string. The wInfo entry
     * is taken from the winfo argument, not the wInfo field, so each write records the caller's
     * tag; the same tag goes to the debug counter and the log line.
     */
    public boolean save(String winfo) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("lastDailyNotif", getLastDailyNotif());
            jsonData.put("lastSenderNotif", getLastSenderNotif());
            jsonData.put("showScreen", getShowScreen());

            jsonData.put("showScreenQuestId", getShowScreenQuestId());
            jsonData.put("freeExposeOne", getFreeExposeOne());
            jsonData.put("freeExposeWord", getFreeExposeWord());
            jsonData.put("numVideosSeen", getNumVideosSeen());
            jsonData.put("numTapjoyVideosSeen", getNumTapjoyVideosSeen());
            jsonData.put("lastProcessing", lastProcessing);
            jsonData.put("lastPuzDownload", lastPuzDownload);
            jsonData.put("lastLevelDownload", lastLevelDownload);
            jsonData.put("phoneRestarted", phoneRestarted);
            jsonData.put("changedSystemTime", changedSystemTime);
            jsonData.put("fbPostPhoto", fbPostPhoto);
            jsonData.put("purchaseArr", purchaseArr);
            jsonData.put("contentVariant", contentVariant);
            jsonData.put("wordSearch", wordSearch);
            jsonData.put("tryReferrer", tryReferrer);
            jsonData.put("appPaused", appPaused);
            jsonData.put("offerWallCoins", offerwallCoins);
            jsonData.put("supersonicOfferWallCoins", supersonicOfferwallCoins);
            jsonData.put("lastCpuUsage", lastCpuUsage);
            jsonData.put("friendsFetched", friendsFetched);
            // Stored as text rather than a nested object, which is why load parses it with new
            // JSONObject.
            jsonData.put("appRequestsInfo", appRequestsInfo.toString());
            jsonData.put("wInfo", winfo);
            jsonData.put("lastWotdNotifDate", lastWotdNotifDate);
            jsonData.put("tapJoyCoin", tapJoyCoin);
            jsonData.put("ironSourceCoin", ironSourceCoin);

            // Updated before the storage write, so if setItem throws the in-memory lastWrite has
            // already moved while false is returned.
            lastWrite = Util.getCurrentTimestampMs();
            jsonData.put("lastWrite", lastWrite);

            Track.trackCounter("debug", "nf", "write", winfo, "", "", "", "", "");
            Cocos2dxLocalStorage.setItem("wf_native_flags.json", jsonData.toString());
            Log.i("WordTrek", "Saved flags as:" + jsonData.toString()+ "; by: " + winfo);
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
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
        return lastDailyNotif;
    }

    public void setLastDailyNotif(long lastDailyNotif) {
        this.lastDailyNotif = lastDailyNotif;
    }

    public long getLastSenderNotif() {
        return lastSenderNotif;
    }

    public void setLastSenderNotif(long lastSenderNotif) {
        this.lastSenderNotif = lastSenderNotif;
    }

    public int getShowScreen() {
        return showScreen;
    }

    public String getShowScreenQuestId() { return showScreenQuestId; }

    /**
     * Logs each change to make screen switches traceable in logcat.
     */
    public void setShowScreen(int showScreen) {
        Log.i("WordTrek", "showScreen  = "+showScreen);
        this.showScreen = showScreen;
    }

    public void setShowScreenQuestId(String showScreenQuestId) {
        this.showScreenQuestId = showScreenQuestId;
    }

    public boolean getFreeExposeOne() {
        return freeExposeOne;
    }

    public void setFreeExposeOne(boolean freeExposeOne) {
        this.freeExposeOne = freeExposeOne;
    }

    public boolean getFreeExposeWord() {
        return freeExposeWord;
    }

    public void setFreeExposeWord(boolean freeExposeWord) {
        this.freeExposeWord = freeExposeWord;
    }

    public int getNumVideosSeen() { return numVideosSeen; }

    /**
     * Adds one; incrementNumVideoSeen adds an arbitrary amount to the same counter.
     */
    public void incrementVideoSeen() { numVideosSeen++; }

    public int getNumTapjoyVideosSeen() { return numTapjoyVideosSeen; }

    public void incrementTapjoyVideoSeen() { numTapjoyVideosSeen++; }

    public int getLastPuzDownload() { return lastPuzDownload; }

    public void setLastPuzDownload(int puz) { lastPuzDownload = puz; }

    public int getLastLevelDownload() { return lastLevelDownload; }

    public void setLastLevelDownload(int level) { lastLevelDownload = level; }

    public void setChangedSystemTime(boolean changedSystemTime) { this.changedSystemTime = changedSystemTime; }

    public void setPhoneRestarted(boolean phoneRestarted) { this.phoneRestarted = phoneRestarted; }

    /**
     * Appends a {product, token} object with no duplicate check, so calling twice with the same
     * pair stores two entries. The array is persisted only on the next save.
     */
    public void addPurchase(String productId, String token) {
        try {
            JSONObject data = new JSONObject();
            data.put("product", productId);
            data.put("token", token);
            purchaseArr.put(data);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordTrek", "Exception when adding purchase");

        }
    }

    /**
     * Writes into the existing object, so other keys loaded into fbPostPhoto are kept and only
     * "success" is replaced.
     */
    public void setFbPostPhoto(boolean success) {
        try {
            fbPostPhoto.put("success", success);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordTrek", "Exception when setting post photo result");
        }
    }

    public String getContentVariant() {

        return contentVariant;
    }

    public void setContentVariant(String contentVariant) {
        this.contentVariant = contentVariant;
    }

    public void setWordSearch(String ws) {
        wordSearch = ws;
    }

    public void setTryReferrer(String ref) {
        tryReferrer = ref;
    }

    public void setAppPaused(boolean paused) {
        appPaused = paused;
    }

    /**
     * Reloads first so the save below writes the latest stored values plus the new reading, at the
     * cost of losing unsaved changes to stored keys. The float reading is scaled by 100 and
     * rounded, so 0.237 becomes 24.
     */
    public void updateCpuUsage() {
        load();
        float cpuUsage = Util.readCpuUsage();
        lastCpuUsage = Math.round(cpuUsage*100);
        Log.i("WordTrek", "Got CPU usage as:" + cpuUsage + ";" + lastCpuUsage);
        save("flags");
    }

    public void setFriendsFetched(boolean friendsFetched) {
        this.friendsFetched = friendsFetched;
    }

    /**
     * Replaces the whole object rather than merging, so earlier request ids and recipients are
     * dropped; the list becomes a JSON array through the collection constructor. The immediate
     * save also writes any other pending in-memory changes.
     */
    public void updateAppRequestInfo(String reqid, List<String> toArr) throws JSONException {
        appRequestsInfo = new JSONObject();
        appRequestsInfo.put("request", reqid);
        appRequestsInfo.put("to", new JSONArray(toArr));
        save("updateAppReq");
    }

    public void incrementNumVideoSeen(int num) {
        numVideosSeen += num;
    }

    /**
     * Accumulates, whereas setSupersonicOfferwallCoins below overwrites its counter outright.
     */
    public void incrementOfferwallCoins(int n) {
        offerwallCoins += n;
    }

    public void setSupersonicOfferwallCoins(int n) { supersonicOfferwallCoins = n;}

    public long getLastWotdNotifDate() {
        return lastWotdNotifDate;
    }

    /**
     * Like the other setters, this is persisted only by a later save.
     */
    public void setLastWotdNotifDate(long lastWotdNotifDate) {
        this.lastWotdNotifDate = lastWotdNotifDate;
    }
}
