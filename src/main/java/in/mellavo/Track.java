/*
 * Collects tracking events and forwards them either to the JS layer, through the
 * trackObj.processNativeTracking callback, or straight to a tracking server over a Controller.
 * Track is a lazily created singleton: setContext must run before get(), which builds the instance
 * and restores the pending list, sync time, origin and index counter from Cocos2dx local storage,
 * and save() writes them back. trackCounterNative, trackCounterCpp and trackCounter are the entry
 * points for events; trackCounter and trackCounterImmediate share one per-timestamp map that skips
 * repeats. It also reads the last-N JS tracking summary that the JS side stores.
 */
package in.mellavo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track {
    public static Context context = null;
    public static final String TRACKID = "trackId";
    public static final String DATA = "data";
    /**
     * Pending entries, each shaped as {trackId, data}; only the data part is persisted.
     */
    private static CopyOnWriteArrayList<JSONObject> trackingData;
    public static Track track = null;
    private long lastSync = 0;
    /**
     * Persisted random id from 1 to 100000, created once when storage has none.
     */
    private int origin = 0;
    private static User user;
    private static boolean attemptImmediateSync = false;
    private int versionCode = 0;
    private static int trackingIndex = 0;
    /**
     * Holds the Controller created by the latest trackCounterImmediate call; each call replaces
     * it.
     */
    public static Controller trackController = null;


    // recently sent tracking messages, used to skip duplicates. It holds the messages of
    // trackingMapTime only: a key of an earlier second can no longer match.
    private static HashMap<String,Boolean> trackingMap = new HashMap<String,Boolean>();
    private static long trackingMapTime = 0;
    /**
     * Set by the first "too much recursion" engine message and never reset, so that message is
     * sent directly at most once per process.
     */
    private static boolean recursionTracked = false;

    // keep track of last tracking events sent back from JS
    static String lastNJSTracking = "";
    static int lastNJSTrackingCount = 0;


    /**
     * Caches the User if one is available; a failure is only logged, and trackCounterImmediate
     * fetches the user again anyway.
     */
    private Track() {
        try {
            user = User.get();
        } catch (Exception ex) {
            Log.i("WordTrek","No tracking data yet");
        }
    }

    /**
     * Throws until setContext has been called; the first successful call creates the singleton and
     * loads its stored state, and later calls return the same instance.
     */
    public static Track get() throws Exception {

        if (context == null) {
            throw new Exception(
                    "Tracking context needs to be set before getting tracking object.");
        }

        if (track == null) {
            track = new Track();
            track.load();
        }
        return track;
    }

    public static void setContext(Context context) {
        Track.context = context;
    }

    public static boolean attemptSync() {
        return attemptImmediateSync;
    }

    private static void setAttemptSync(boolean attempt) {
        attemptImmediateSync = attempt;
    }

    public long getLastSync() {
        return lastSync;
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {
        return trackingData;
    }

    public int getNumEntries() {
        return trackingData.size();
    }

    /**
     * Each stored entry gets a fresh trackId from getNextTrackingIndex, and the saved counter then
     * overwrites trackingIndex. Any failure, such as no stored item, bad JSON or a missing
     * lastSync, lands in the catch block, which replaces even a partly filled list with an empty
     * one, draws a new origin and leaves lastSync at 0.
     */
    private void load() {
        try {
            // Read the stored tracking data.
            String contents = Cocos2dxLocalStorage.getItem("wf_native_track.json");


            // Convert to JSON Object
            JSONObject jsonObj = new JSONObject(contents);
            JSONArray trackings = jsonObj.getJSONArray("data");

            trackingData = new CopyOnWriteArrayList<JSONObject>();
            for (int i = 0; i < trackings.length(); i++) {
                JSONObject dataObj = new JSONObject()
                        .put(TRACKID, "" + this.getNextTrackingIndex())
                        .put(DATA, trackings.getJSONObject(i));
                trackingData.add(dataObj);
            }
            lastSync = jsonObj.getLong("lastSync");
            if (jsonObj.has("origin")) {
                origin = jsonObj.getInt("origin");
            }
            else {
                origin = Util.getRandomIntInRange(1,100000);
                Log.i("WordTrek","Creating new origin:"+origin);
            }
            if (jsonObj.has("trackingIndex")) {
                trackingIndex = jsonObj.getInt("trackingIndex");
            }
            // Only warms the cached version code; the return value is not used.
            getVersionCode();

        } catch (Exception ex) {
            Log.i("WordTrek","No tracking data yet.");
            trackingData = new CopyOnWriteArrayList<JSONObject>();
            origin = Util.getRandomIntInRange(1,100000);
            Log.i("WordTrek","Creating new origin:"+origin);

        }
    }

    /**
     * Zero means "not read yet", so a failed lookup stays at 0 and is retried on the next call.
     */
    public int getVersionCode()
    {
        if (versionCode == 0)
        {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception ex) {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    /**
     * Writes only each entry's data object, so trackIds are not kept and are reassigned on the
     * next load. Returns false after logging the exception if building or storing the JSON fails.
     */
    public boolean save() {
        try {

            JSONObject obj = new JSONObject();
            Iterator<JSONObject> track = trackingData.iterator();
            JSONArray data = new JSONArray();

            while (track.hasNext()) {
                data.put(track.next().getJSONObject(DATA));
            }

            obj.put("data", data);
            obj.put("lastSync", lastSync);
            obj.put("origin", origin);
            obj.put("trackingIndex", trackingIndex);
            Cocos2dxLocalStorage.setItem("wf_native_track.json",obj.toString());
            return true;

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return false;
        }
    }

    /**
     * Receives engine log lines in c. Known noise prefixes are dropped, and the "assets/" path
     * prefix is cut from what remains; an error that gets through is queued by trackCounter,
     * reported to Analytics, and shown as an alert when debug options are on.
     */
    public static void trackCounterCpp(String k,String p, String c, String o, String f, String g, String s, String co, String oppId) {

        // to get around cpp track in case of infinite recursion in js engine.
        boolean track = true;

        // engine log noise is not tracked, except the first "too much recursion" error
        if ((c.startsWith("cocos2d: fullPathForFilename:")) || (c.startsWith("DEBUG::")) || (c.startsWith("TRACE::")) || (c.startsWith("INFO::")) || (c.startsWith("WARNING::")) || (c.startsWith("ERROR::")) ||(c.startsWith("\n")) || (c.startsWith("Inner ")) || (c.startsWith("Evaluating ")) || (c.startsWith("offest ")) || ((c.startsWith("ScriptingCore:: evaluateScript fail:"))) || ((c.startsWith("In the constructor of"))) || (c.startsWith("Number of")) || (c.startsWith("cocos2d: SpriteBatchNode:")) || (c.startsWith("jsbindings: finalizing JS")) || (c.startsWith("debug info:"))  || ((c.startsWith("basic_object_finalize"))) || ((c.startsWith("[WebSocket::init]"))) || ((c.startsWith("In the"))) || (c.startsWith("create rendererRecreatedListener for GLProgramState")) || ((c.startsWith("cocos2d: QuadCommand: resizing index"))) || (c.startsWith("Cocos2d-JS v3.")) || (c.startsWith("JS: <no filename=\"filename\">")) || (c.startsWith("reload all texture")) || (c.startsWith("Dirty Uniform and Attributes of GLProgramState")) || (c.startsWith("Response failed, error buffer")) || (c.startsWith("if the index doesn")) || (c.startsWith("touchesBegan")) || (c.startsWith("touchesEnded")) || (c.startsWith("OpenGL")) || (c.startsWith("debug server")) || (c.startsWith("cocos_audioengine_focus_change")) || (c.startsWith("cocos2d: SpriteFrameCache")) || (c.startsWith("FrameBuffer Status Error 36054"))) {
            track = false;
            if (recursionTracked == false && c.startsWith("JS: <no filename=\"filename\">:0:too much recursion"))
            {
                recursionTracked = true;
                track = true;
                // When a path is present, it is cut after "assets/" (7 characters):
                // "x/assets/src/a.js:3" becomes "src/a.js:3".
                int index = c.indexOf("assets/");
                if (index != -1) {
                    c = c.substring(index + 7);
                }
                else if (c.startsWith("JS: <no filename=\"filename\">:0:too much recursion"))
                {
                    c = c.substring(index + 32);
                }


                // Sent straight to the server because this message can show up while the JS engine
                // itself is failing; track stays true, so it also goes through the normal path
                // below.
                trackCounterImmediate(k,p,c,o,f,g,s,co,oppId);
            }
        }
        if (track) {

            int index = c.indexOf("assets/");
            if (index != -1) {
                c = c.substring(index+7);
            }

            if (track == true) {
                trackCounter(k, p, c, o, f, g, s, co, oppId);
                // Even version codes report under "jsError" and odd ones under "jsErrorStaging".
                if ((Util.getVersionCode() % 2) == 0) {
                    Analytics.syncFabricEvent("jsError","" + Util.getBuildVersion() + " " + c);
                }
                else
                {
                    Analytics.syncFabricEvent("jsErrorStaging","" + Util.getBuildVersion() + " " + c);
                }
                // Any failure to reach Game or to show the alert is ignored so the tracking
                // already done is not affected.
                try {
                    if (Game.get().getShowDebugOptions() == 1) {
                        Util.showAlert("JS Error",c);
                    }

                }catch (Exception ex)
                {

                }
            }
        }
    }

    /**
     * Keeps field values from adding separators to the colon-joined message: "a:b\nc" becomes
     * "a-bc".
     */
    private static String sanitizeTrackingFields(String value)
    {
        return value.replace(":","-").replace("\n","");
    }

    /**
     * Sends the same fields as a JSON object instead of a colon-joined string; a JSON error is
     * only logged.
     */
    public static void sendJSTracking(String k, String p, String c, String o, String f, String g, String s, String co, String oppId, String isCritical)
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("k", k);
            obj.put("p", p);
            obj.put("c", c);
            obj.put("o", o);
            obj.put("f", f);
            obj.put("g", g);
            obj.put("s", s);
            obj.put("co", co);
            obj.put("oppId", oppId);
            obj.put("isCritical", isCritical);
            Util.sendJSCallBack("trackObj.processNativeTracking", obj.toString());
        }
        catch (JSONException ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Events without a k are dropped. Other null fields become "", except co, which becomes "0",
     * and every field except k is sanitized before the nine values are joined with ":".
     */
    public static void trackCounter(String k,String p,String c,String o,String f,String g,String s,String co,String oppId) {

        try
        {

            if (k == null || k.isEmpty()) return;
            if (c == null) {
                c = "";
            }
            if (o == null) {
                o = "";
            }
            if (f == null) {
                f = "";
            }
            if (g == null) {
                g = "";
            }
            if (s == null) {
                s = "";
            }
            if (co == null) {
                co = "0";
            }
            if (oppId == null) {
                oppId = "";
            }

            if (p == null) {
                p = "";
            }


            final String msg = k + ":" + sanitizeTrackingFields(p) + ":" + sanitizeTrackingFields(c) + ":" + sanitizeTrackingFields(o) + ":" + sanitizeTrackingFields(f) + ":" + sanitizeTrackingFields(g) + ":" + sanitizeTrackingFields(s) + ":" + sanitizeTrackingFields(co) + ":" + sanitizeTrackingFields(oppId);

            // check if the same tracking has already been sent with the current timestamp
            long time = Util.getCurrentTimestamp();
            // The map only ever holds keys for trackingMapTime, so it is emptied whenever the
            // timestamp moves on; the same message is sent at most once per timestamp value.
            if (time != trackingMapTime) {
                trackingMap.clear();
                trackingMapTime = time;
            }
            String key = msg + ":" + time;
            if (trackingMap.get(key) != null)
            {
                Log.i("WordTrek","Not Sending back:"+msg);
                return;
            }
            else
            {
                trackingMap.put(key,true);
            }

            Log.i("WordTrek", "Sending back:" + msg);

            // if JS load is not complete send this tracking with 20 sec delay:
            if (Util.initJSComplete == false) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Util.sendJSCallBack("trackObj.processNativeTracking",msg);
                        // Ends the timer's thread once its one task has run.
                        timer.cancel();
                    }
                }, 20000);
            }
            else {
                Util.sendJSCallBack("trackObj.processNativeTracking",msg);
            }
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
        }

    }

    /**
     * Before JS has finished loading, its callback cannot be used, so the event goes directly to
     * the server instead.
     */
    public static void trackCounterNative(String k,String p,String c,String o,String f,String g,String s,String co,String oppId)
    {
        if (Util.initJSComplete == true) {
            trackCounter(k,p,c,o,f,g,s,co,oppId);
        }
        else {
            trackCounterImmediate(k,p,c,o,f,g,s,co,oppId);
        }
    }

    /**
     * Unlike trackCounter, nothing is sanitized and nulls are not replaced, so a null field
     * appears as "null" in the message. It shares trackingMap with trackCounter, so an identical
     * message string within the same timestamp is sent by only one of them.
     */
    public static void trackCounterImmediate(String k,String p,String c,String o,String f,String g,String s,String co,String oppId)
    {
        try {

            final String msg = k + ":" + p + ":" + c + ":" + o + ":" + f + ":" + g + ":" + s + ":" + co + ":" + oppId;

            // check if the same tracking has already been sent with the current timestamp
            long time = Util.getCurrentTimestamp();
            if (time != trackingMapTime) {
                trackingMap.clear();
                trackingMapTime = time;
            }
            String key = msg + ":" + time;
            if (trackingMap.get(key) != null)
            {
                Log.i("WordTrek","Not Sending back:"+msg);
                return;
            }
            else
            {
                trackingMap.put(key,true);
            }

            HashMap<String, String> dataMap = new HashMap<String, String>();

            JSONObject resp = new JSONObject();

            resp.put("c", "track");
            resp.put("a", "sync");

            user = User.get();
            JSONObject d = new JSONObject();
            String rid = "" + user.getRefId();
            String tid = "1";
            String gid = "4";
            String cli = "0";
            String or = "1";
            // The line starts with the user's refId and adds the app version code and timestamp;
            // co comes after oppId here, and the line ends with ":^".
            String tr = rid + ":" + k + ":" + p + ":" + c + ":" + o + ":" + f + ":" + g + ":" + s + ":" + Util.getVersionCode() + ":" + time + ":" + oppId + ":" + co +":^";
            d.put("tid", tid);
            d.put("gid", gid);
            d.put("cli", cli);
            d.put("or", or);
            d.put("rid",rid );
            d.put("tr", tr);

            // The request body is {"c":"track","a":"sync","d":{...}} serialized under the "data"
            // key.
            resp.put("d", d);

            dataMap.put("data",resp.toString());
            String url = "ws://tracking.example:10000/ws";

            // A new Controller is built for every event. Exceptions, including User.get failing
            // before its context is set, are logged to Crashlytics and the event is lost.
            trackController = new Controller(url);
            trackController.sendHttpRequest("track","sync",dataMap);

        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
        }

    }

    /**
     * Cycles through 1 to 9999 and then 0: from 9999 the next value is 10000 % 10000 = 0.
     */
    private static int getNextTrackingIndex() {
        trackingIndex++;
        trackingIndex = trackingIndex % 10000;
        return trackingIndex;
    }

    /**
     * Server responses are only logged, and only when the action is not "sync".
     */
    public static void respHandler(String c, JSONObject o, boolean isSuccess) {
        if (!c.equals("sync")) {
            Log.i("WordTrek","Unknown action received from server.Action:"+c+";Data:"+o);
        }
    }

    public void syncPendingTracking(boolean isEarlyStart,boolean sync)
    {
    }

    public void syncTracking() {
        syncPendingTracking(false,false);

    }

    /**
     * Each key is copied only if present; when the item is missing or unreadable, the values from
     * the previous read stay.
     */
    public static void loadJsTracking() {
        try {
            // Read the stored JS tracking data.
            String contents = Cocos2dxLocalStorage.getItem("wf_track.json");


            // Convert to JSON Object
            JSONObject jsonObj = new JSONObject(contents);
            if (jsonObj.has("lastNTracking")) {
                lastNJSTracking = jsonObj.getString("lastNTracking");
            }
            if (jsonObj.has("lastNTrackingCount")) {
                lastNJSTrackingCount = jsonObj.getInt("lastNTrackingCount");
            }

        } catch (Exception ex) {
            Log.i("WordTrek","No tracking data yet - js.");
        }
    }

    /**
     * Rereads storage on every call, so it reflects whatever the JS side last saved.
     */
    public static String getLastNJsTracking() {
        loadJsTracking();
        return lastNJSTracking;
    }




}
