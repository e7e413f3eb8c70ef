/*
 * Collects tracking events from native code and from the script engine's log output, and sends
 * them to the script layer through GameSpecific.sendCallBack or straight to a remote collector
 * over HTTP. trackCounterCpp drops engine noise and hands a line to trackCounter, which cleans the
 * fields, drops repeats within one timestamp, and calls the script handler now or 20 seconds later
 * if platform init is not done. trackCounterNative chooses between trackCounter and the direct
 * HTTP path in trackCounterImmediate. A lazily built singleton loads and saves a native tracking
 * queue, with its origin and index, in local storage, and setContext must run before get.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Track {
    /**
     * Last tracking text and count read from wf_track.json by loadJsTracking; they keep their old
     * values when that read fails.
     */
    static int lastNJSTrackingCount;
    static String lastNJSTracking = "";
    public static Context context = null;
    public static Controller trackController = null;
    /**
     * Stays 0 until the first depth-uniform warning gets through trackCounterCpp, then becomes 1
     * so every later copy of that warning is filtered out.
     */
    public static int uniformError = 0;
    /**
     * Null until load runs from get(), so instance methods that touch it need the singleton to
     * exist first.
     */
    private static CopyOnWriteArrayList<JSONObject> trackingData = null;
    public static final String DATA = "data";
    public static final String TRACKID = "trackId";
    /**
     * Source of the per-entry trackId values; kept in 0..9999 by getNextTrackingIndex and saved
     * with the queue.
     */
    private static int trackingIndex = 0;
    private static HashMap<String, Boolean> trackingMap = new HashMap<String, Boolean>();
    private static long trackingMapTimestamp = 0;
    /**
     * A daemon timer, so its one shared thread does not keep the process alive; every deferred
     * trackCounter message runs on it in turn.
     */
    private static final Timer pendingTrackingTimer = new Timer(true);
    private long lastSync = 0;
    private static User user;
    private int versionCode = 0;
    private int origin = 0;

    private Track() {
        try {
            user = User.get(); // throws if the user context is not set
        } catch (Exception e) {
            // no user data, this is a catch - all to prevent java crash.
            Log.i("WordTrek", "No tracking data yet");
        }
    }

    private static boolean attemptImmediateSync = false;
    public static Track track = null;

    /**
     * Builds the singleton on first use and runs load only then; later calls return the same
     * object without reading storage again.
     */
    public static Track get() throws Exception {
        if (context == null) {
            throw new Exception("Tracking context needs to be set before getting tracking object.");
        }
        if (track == null) {
            track = new Track();
            track.load();
        }
        return track;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean attemptSync() {
        return attemptImmediateSync;
    }

    private static void setAttemptSync(boolean sync) {
        attemptImmediateSync = sync;
    }

    public long getLastSync() {
        return lastSync;
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {
        return trackingData;
    }
    /**
     * Throws if trackingData is still null, which is the case until get() has built and loaded the
     * singleton.
     */
    public int getNumEntries() { return trackingData.size();} ;
    private void load() {
        try {
            String trackData = GameSpecific.loadFromLocalStorage("wf_native_track.json");
            JSONObject trackingInfo = new JSONObject(trackData);
            JSONArray arr = trackingInfo.getJSONArray(DATA);
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            for (int ix = 0; ix < arr.length(); ++ix) {
                // Each stored entry is wrapped as {trackId, data}; trackIds are not saved, so they
                // are handed out again on every load.
                JSONObject jObj = new JSONObject().put(TRACKID, "" + getNextTrackingIndex()).put(DATA, arr.getJSONObject(ix));
                trackingData.add(jObj);
            }
            // lastSync is required; if it is missing the catch below replaces the queue with an
            // empty list, which drops the entries already read.
            lastSync = trackingInfo.getLong("lastSync");
            if (trackingInfo.has("origin")) {
                origin = trackingInfo.getInt("origin");
            } else {
                origin = PSUtil.getRandomIntInRange(1, 100000);
                Log.i("WordTrek", "Creating new origin:" + origin);
            }
            // Restored after the loop, so the saved index replaces the counter that the wrapping
            // above just advanced.
            if(trackingInfo.has("trackingIndex")){
                trackingIndex = trackingInfo.getInt("trackingIndex");
            }
            this.getVersionCode();
        } catch (Exception e) {
            Log.i("WordTrek", "No tracking data yet.");
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            origin = PSUtil.getRandomIntInRange(1, 100000);
            Log.i("WordTrek", "Creating new origin:" + origin);
        }

    }

    public int getVersionCode() {
        // 0 means either not yet read or a failed read, so a failed package lookup is tried again
        // on the next call.
        if (versionCode == 0) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception ex) {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    public boolean save() {

        try {
            JSONObject trackingInfo = new JSONObject();
            Iterator<JSONObject> iter = trackingData.iterator();
            JSONArray arr = new JSONArray();
            while (iter.hasNext()) {
                // Only the data part of each entry is written back; the trackId wrapper is dropped
                // and rebuilt in load.
                arr.put(iter.next().getJSONObject(DATA));
            }
            trackingInfo.put(DATA, arr);
            trackingInfo.put("lastSync", lastSync);
            trackingInfo.put("origin", origin);
            trackingInfo.put("trackingIndex", trackingIndex);
            GameSpecific.saveToLocalStorage("wf_native_track.json", trackingInfo.toString());
        } catch (Exception e) {
            Analytics.logException(e);
            // Any failure is logged and reported as false; nothing is written in that case.
            return false;
        }
        return true;
    }

    public static void trackCounterCpp(String c, String m, String l, String p0, String c1, String c2, String es, String gold, String sid) {
        // Path-lookup lines are dropped before the noise filter, and the stop-sync callback is not
        // sent for them.
        if (l.startsWith("cocos2d: fullPathForFilename:")) {
            return;
        }
        // filter out engine noise that should not be tracked as js errors
        if (l.startsWith("DEBUG::")
            || l.startsWith("TRACE::")
            || l.startsWith("INFO::")
            || l.startsWith("WARNING::")
            || l.startsWith("ERROR::")
            || l.startsWith("\n")
            || l.startsWith("Inner ")
            || l.startsWith("Evaluating ")
            || l.startsWith("offest ")
            || l.startsWith("ScriptingCore:: evaluateScript fail:")
            || l.startsWith("In the constructor of")
            || l.startsWith("Number of")
            || l.startsWith("cocos2d: SpriteBatchNode:")
            || l.startsWith("jsbindings: finalizing JS")
            || l.startsWith("debug info:")
            || l.startsWith("basic_object_finalize")
            || l.startsWith("[WebSocket::init]")
            || l.startsWith("In the")
            || l.startsWith("create rendererRecreatedListener for GLProgramState")
            || (l.startsWith("cocos2d: warning: Uniform not found: depth") && uniformError == 1)
            || l.startsWith("cocos2d: ERROR: Failed to link program")
            || l.startsWith("cocos2d: QuadCommand: resizing index")
            || l.startsWith("Cocos2d-JS v3.")
            || l.startsWith("JS: <no filename=\"filename\">")
            || l.startsWith("reload all texture")
            || l.startsWith("Dirty Uniform and Attributes of GLProgramState")
            || l.startsWith("Response failed, error buffer")
            || l.startsWith("if the index doesn")
            || l.startsWith("touchesBegan")
            || l.startsWith("touchesEnded")
            || l.startsWith("OpenGL")
            || l.startsWith("debug server")
            || l.startsWith("cocos_audioengine_focus_change")
            || l.startsWith("cocos2d: SpriteFrameCache:")
            || l.startsWith("touchesMoved")
            || l.startsWith("cocos2d: unsupported image format!")
        ) {
            // Among the filtered lines, only a failed network response also tells the script layer
            // to stop syncing, with an empty payload.
            if (l.startsWith("Response failed, error buffer")) {
                String buffer = "";
                GameSpecific.sendCallBack("utilObj.stopSyncs", buffer);
            }
            return;
        }
        // Reached only while uniformError is 0, so the first depth warning is tracked and the flag
        // then blocks the rest.
        if (l.startsWith("cocos2d: warning: Uniform not found: depth")) {
            uniformError = 1;
            // send it the first time only.
        }
        // keep only the game asset being rendered in the line, exclude the full path.
        int index = l.indexOf("assets/");
        if (index != -1) {
            // Skips the 7 characters of "assets/", so "/data/x/assets/img/a.png" becomes
            // "img/a.png".
            l = l.substring(index + 7);
        }

        trackCounter(c, m, l, p0, c1, c2, es, gold, sid);
        // The parity of the version code picks the event name: 42 logs "jsError" and 43 logs
        // "jsErrorStaging", each prefixed with the build version.
        int versionCode = PSUtil.getVersionCode();

        if ((versionCode % 2 == 0)) {
            Analytics.syncFirebaseEvent("jsError", PSUtil.getBuildVersion() + " " + l);
        } else {
            // even is production, and odd is staging.
            Analytics.syncFirebaseEvent("jsErrorStaging", PSUtil.getBuildVersion() + " " + l);
        }

        try {
            // Only a value of 1 shows the alert; any exception from the check or the alert is
            // swallowed, so the tracking above is never undone.
            int shouldShowDebugOptions = GameSpecific.shouldShowJSErrorAlert();
            if (shouldShowDebugOptions == 1) {
                // alert about the last js error.
                PSUtil.showAlert("JS Error", l);
            }
        } catch (Exception ex) {
        }
    }

    private static String sanitizeTrackingFields(String field) {
        // ":" is the field separator in the joined message, so "a:b\n" becomes "a-b" and cannot
        // shift the fields.
        return field.replace(":", "-").replace("\n", "");
    }

    public static void trackCounter(String c, String m, String l, String p0, String c1, String c2, String es, String gold, String sid) {
        // The category c is the only field that is required; every other null field becomes "",
        // except gold, which becomes "0".
        if (c == null || c.isEmpty()) {
            return;
        }
        if (m == null) m = "";
        if (l == null) l = "";
        if (p0 == null) p0 = "";
        if (c1 == null) c1 = "";
        if (c2 == null) c2 = "";
        if (es == null) es = "";
        if (gold == null) gold = "0";
        if (sid == null) sid = "";

        try {
            m = sanitizeTrackingFields(m);
            l = sanitizeTrackingFields(l);
            p0 = sanitizeTrackingFields(p0);
            c1 = sanitizeTrackingFields(c1);
            c2 = sanitizeTrackingFields(c2);
            es = sanitizeTrackingFields(es);
            gold = sanitizeTrackingFields(gold);
            sid = sanitizeTrackingFields(sid);
            String sep = ":";
            // With c="level", m="win", gold "0" and every other field empty, this gives
            // "level:win::::::0:".
            String msg = c + sep + m + sep + l + sep + p0 + sep + c1 + sep + c2 + sep + es + sep + gold + sep + sid;
            long curTimestamp = PSUtil.getCurrentTimestamp();
            // The dedup key includes the timestamp, so an identical message is suppressed only
            // when it repeats within the same timestamp value. trackingMap keeps the keys of the
            // latest timestamp only.
            String msgWithTs = msg + sep + curTimestamp;
            if (curTimestamp != trackingMapTimestamp) {
                trackingMap.clear();
                trackingMapTimestamp = curTimestamp;
            }
            if (trackingMap.get(msgWithTs) != null) {
                Log.i("WordTrek", "Not Sending back:" + msg);
                return;
            }
            trackingMap.put(msgWithTs, true);

            Log.i("WordTrek", "Sending back:" + msg);
            // Before platform init the message is sent once after 20 seconds on the shared
            // pending-tracking Timer thread. Init is not checked again at that point.
            if (!GameSpecific.platformInitCompleted()) {
                pendingTrackingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The callback runs on the timer thread, and platform init is not checked
                        // again at that point.
                        GameSpecific.sendCallBack("trackObj.processNativeTracking", msg);
                    }
                }, 20000L);
            } else {
                GameSpecific.sendCallBack("trackObj.processNativeTracking", msg);
                return;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void trackCounterNative(String c, String m, String l, String p0, String c1, String c2, String es, String gold, String sid) {
        Log.i("WordTrek", "this is force update tracking " + c + " " + m + " " + l + " " + p0 + " " + c1 + " " + c2 + " " + es + " " + gold + " " + sid);
        // After init the message goes through the script layer; before init it is posted directly
        // over HTTP, since the script path is not ready yet.
        if (GameSpecific.platformInitCompleted()) {
            trackCounter(c,m,l,p0,c1,c2,es,gold,sid);
        } else {
            trackCounterImmediate(c,m,l,p0,c1,c2,es,gold,sid);
        }
    }

    public static void trackCounterImmediate(String c, String m, String l, String p0, String c1, String c2, String es, String gold, String sid) {
        String sep = ":";
        try {
            // Fields are joined as given, with no defaults or ":" replacement, so a null field
            // appears as the text "null".
            String msg = c + sep + m + sep + l + sep + p0 + sep + c1 + sep + c2 + sep + es + sep + gold + sep + sid;
            long curTimestamp = PSUtil.getCurrentTimestamp();
            String msgWithTs = msg + sep + curTimestamp;
            if (curTimestamp != trackingMapTimestamp) {
                trackingMap.clear();
                trackingMapTimestamp = curTimestamp;
            }
            if (trackingMap.get(msgWithTs) != null) {
                Log.i("WordTrek", "Not Sending back:" + msg);
                return;
            }
            // The key is stored before the rid check below, so a message dropped for a missing rid
            // still blocks an identical one in the same timestamp.
            trackingMap.put(msgWithTs, true);

            String controller = "track";
            String action = "sync";
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject data = new JSONObject();
            data.put("c", controller);
            data.put("a", action);

            String rid = "";
            String gps = "";
            JSONObject info = new JSONObject();
            try {
                // Reloads the user from storage; any failure leaves rid and gps as empty strings.
                user = user.get();
                rid = user.getTrackingRefId() + "";
                gps = user.getPsId() + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a tracking reference id, only a first_launch event is sent, using a
            // placeholder id; any other event is dropped.
            if (rid.isEmpty()) {
                if (c.equals("first_launch")) {
                    rid = "dummy_refid";
                } else {
                    return;
                }
            }
            String trackFieldSeparator = ":";
            String trackingSeparator = "^";
            info.put("tid", "1");
            info.put("gid", "4");
            info.put("cli", "0");
            info.put("or", "1");
            info.put("rid", rid);
            info.put("gps", gps);
            // rid, the event fields, version code, timestamp, sid and gold are joined with ":",
            // and the string ends with ":^".
            info.put("tr", "" + rid + trackFieldSeparator
                    + c + trackFieldSeparator
                    + m + trackFieldSeparator
                    + l + trackFieldSeparator
                    + p0 + trackFieldSeparator
                    + c1 + trackFieldSeparator
                    + c2 + trackFieldSeparator
                    + es + trackFieldSeparator
                    + PSUtil.getVersionCode() + trackFieldSeparator
                    + curTimestamp + trackFieldSeparator
                    + sid + trackFieldSeparator
                    + gold + trackFieldSeparator
                    + trackingSeparator);
            data.put("d", info);
            map.put("data", data.toString());

            // Each call builds a new Controller for the collector endpoint and passes the current
            // context before sending.
            trackController = new Controller("https://collector.example/tracking/rest");
            Controller.setContext(context);

            trackController.sendHttpRequest(controller, action, map);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    private static int getNextTrackingIndex() {
        // Pre-increments and then wraps, so 9998 gives 9999 and 9999 gives 0.
        trackingIndex = (++trackingIndex) % 10000;
        return trackingIndex;
    }


    public static void gameLoadTracking() {
        // Posts first_launch/screen_loaded directly over HTTP, with the current timestamp as c1
        // and the OS version as c2.
        if (user.isFirstLaunch) {
            trackCounterImmediate("first_launch", "screen_loaded", "", "", "" + PSUtil.getCurrentTimestamp(), PSUtil.getOsVersion(), "", "", "");
        }
    }

    public void syncPendingTracking(boolean fromServerAck, boolean force) {

    }

    public void syncTracking() {
        syncPendingTracking(false, false);
    }

    public static void respHandler(String action, JSONObject data, boolean success) {
        // A "sync" reply is accepted without any handling; any other action is only logged.
        if (!action.equals("sync")) {
            Log.i("WordTrek", "Unknown action received from server.Action:" + action + ";Data:" + data);
        }
    }

    public static void loadJsTracking() {
        try {
            String trackData = GameSpecific.loadFromLocalStorage("wf_track.json");
            JSONObject trackingInfo = new JSONObject(trackData);
            // Both keys are optional; a value that is missing or unreadable leaves the earlier
            // static value as it was.
            if (trackingInfo.has("lastNTracking")) {
                lastNJSTracking = trackingInfo.getString("lastNTracking");
            }
            if (trackingInfo.has("lastNTrackingCount")) {
                lastNJSTrackingCount = trackingInfo.getInt("lastNTrackingCount");
            }
        } catch (Exception e) {
            Log.i("WordTrek", "No tracking data yet - js.");
        }
    }

    public static String getLastNJsTracking() {
        // Reads storage again on every call, so the returned value reflects the latest saved
        // wf_track.json.
        loadJsTracking();
        return lastNJSTracking;
    }
}
