/*
 * Queues analytics events in memory, stores them in Cocos2d-x local storage and sends them to a
 * tracking server in small batches over a Controller connection. Callers record events through
 * trackCounter, or through trackCounterCpp for engine log lines, which appends an entry and asks
 * the singleton to sync. syncPendingTracking decides whether to start a TrackingSyncer task, which
 * sends the front of the queue. When the server answers, respHandler removes the acknowledged
 * entries, saves, and starts the next batch. The queue, counter, user and controller are static
 * and shared by all these paths, and setContext must run before get().
 */
package in.mellavo.word_up;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track {
	public static Context context;
	/**
	 * Track id of the last batch the server acknowledged; respHandler uses it to ignore a repeated
	 * acknowledgement so the same entries are not removed twice.
	 */
	private static int lastAcknowledgedIndex = -1;
	public static Track track;
	public static Controller trackController;
	/**
	 * Lets syncPendingTracking skip its time gate; it is cleared each time a sync task is
	 * launched.
	 */
	private static boolean attemptImmediateSync;
	private static User user;
	/**
	 * Both hold Util.getCurrentTimestamp values: lastSync is set when a batch is acknowledged and
	 * is stored by save, while lastSyncStart is set when a batch is launched and lives only in
	 * memory.
	 */
	private long lastSync = 0, lastSyncStart = 0;
	private boolean syncInProgress = false;
	/**
	 * Number of entries in the batch in flight, which respHandler uses as the count to remove by
	 * default.
	 */
	private int lastBatchSize = 0;
	private int versionCode = 0;
	/**
	 * Rolling counter for entry ids, kept in 0..9999 by getNextTrackingIndex and stored by save.
	 */
	private static int trackingIndex;
	/**
	 * Random id from 1 to 100000 sent with every batch; 0 means none has been chosen yet.
	 */
	private int origin = 0;

	public static final String BUILD = "Build";
	public static final String REFID = "RefId";
	public static final String TRACKID = "trackId";
	public static final String DATA = "data";
	public static final String TRACK_ID_STR = "t";

	/**
	 * Pending entries, oldest first, each shaped as {trackId: id string, data: event object};
	 * copy-on-write so the background sync task can read it while new events are added.
	 */
	private static CopyOnWriteArrayList<JSONObject> trackingData;

	private Track() {
		try {
			User.setContext(context);
			user = User.get();
			// The controller is shared by all instances and created only once.
			if (trackController == null)
				trackController = new Controller("ws://tracking.example:10000/ws");
		} catch (Exception e) {
			Log.i("WordTrek", "No tracking data yet");
		}
	}

	public static Track get() throws Exception {
		if (context == null) {
			throw new Exception("Tracking context needs to be set before getting tracking object.");
		}
		if (track == null) {
			track = new Track();
			// load runs only when the singleton is first built, so stored entries are read once
			// per process.
			track.load();
		}
		return track;
	}

	public static void setContext(Context newContext) {
		context = newContext;
	}

	public static boolean attemptSync() {
		return attemptImmediateSync;
	}

	private static void setAttemptSync(boolean val) {
		attemptImmediateSync = val;
	}

	public long getLastSync() {
		return lastSync;
	}
	public long getLastSyncStart() {
		return lastSyncStart;
	}

	public CopyOnWriteArrayList<JSONObject> getTrackingData() {
		return trackingData;
	}

	public int getNumEntries() {
		return trackingData.size();
	}

	private void load() {
		try {
			// Retrieve the tracking from local storage
			String dataStr = Cocos2dxLocalStorage.getItem("wf_native_track.json");
			// Missing or unparsable storage falls into the catch below, which starts an empty
			// queue with a new origin.
			JSONObject dataObj = new JSONObject(dataStr);

			JSONArray data = dataObj.getJSONArray("data");
			
			trackingData = new CopyOnWriteArrayList<JSONObject>();
			// Create the tracking data from the saved values
			for (int i=0; i<data.length(); i++) {
				JSONObject tracking = new JSONObject();

				JSONObject dataVal = data.getJSONObject(i);
				// Stored entries hold only the event objects, so each is rewrapped with a fresh id
				// from the counter; this happens before the stored trackingIndex is restored
				// below.
				tracking = tracking.put(TRACKID, getNextTrackingIndex() + "").put(DATA, dataVal);
				trackingData.add(tracking);
			}

			lastSync = dataObj.getLong("lastSync");
			if (dataObj.has("origin")) {
				origin = dataObj.getInt("origin");
			} else {
				origin = Util.getRandomIntInRange(1,100000);
			}
			if (dataObj.has("trackingIndex")) {
				trackingIndex = dataObj.getInt("trackingIndex");
			}
			getVersionCode();
		} catch (Exception e) {
			Log.i("WordTrek","No tracking data yet.");
			trackingData = new CopyOnWriteArrayList<JSONObject>();
			origin = Util.getRandomIntInRange(1,100000);
		}
	}

	public int getVersionCode() {
		if (versionCode == 0) {
			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionCode = pInfo.versionCode;
			} catch (Exception e) {
				versionCode = 0;
			}
		}
		return versionCode;
	}

	public boolean save() {
		try {
			//Generate the json object first
			JSONObject dataToSave = new JSONObject();
			Iterator<JSONObject> it = trackingData.iterator();
			JSONArray objToPut = new JSONArray();
			while (it.hasNext()) {
				JSONObject track = it.next();
				JSONObject dataToPut = track.getJSONObject(DATA);
				objToPut.put(dataToPut);
			}
			dataToSave.put("data", objToPut);
			dataToSave.put("lastSync", lastSync);
			// An origin still at 0 gets a random value here, so every stored record carries one.
			if (origin == 0) {
				origin = Util.getRandomIntInRange(1, 100000);
				Log.i("WordTrek","Creating new origin:"+ origin);
			}
			dataToSave.put("origin",origin);
			dataToSave.put("trackingIndex",trackingIndex);

			String dataSerialised = dataToSave.toString();

			//Save it in local storage
            try {
                Cocos2dxLocalStorage.setItem("wf_native_track.json", dataSerialised);
            } catch (OutOfMemoryError oe) {
                Crashlytics.logException(oe);
            }
			return true;
		} catch (Exception e) {
			Crashlytics.logException(e);
			return false;
		}
	}

	/**
	 * Drops engine log lines whose class text starts with any listed prefix; every other line is
	 * queued and also passed to Crashlytics.
	 */
	public static void trackCounterCpp(String kingdom, String phylum, String clazz, String order, String family, String genus, String species, String counter, String oppId) {
		//Ignore logs we have put using cocos2d-x
		if (clazz.startsWith("cocos2d: fullPathForFilename:") ||
				clazz.startsWith("DEBUG::") ||
				clazz.startsWith("TRACE::") ||
				clazz.startsWith("INFO::") ||
				clazz.startsWith("WARNING::") ||
				clazz.startsWith("ERROR::") ||
				clazz.startsWith("\n") ||
				clazz.startsWith("Inner ") ||
				clazz.startsWith("Evaluating ") ||
				clazz.startsWith("offest ") ||
				clazz.startsWith("ScriptingCore:: evaluateScript fail:") ||
				clazz.startsWith("In the constructor of") ||
				clazz.startsWith("Number of") ||
				clazz.startsWith("cocos2d: SpriteBatchNode:") ||
				clazz.startsWith("jsbindings: finalizing JS") ||
				clazz.startsWith("debug info:") ||
				clazz.startsWith("basic_object_finalize") ||
				clazz.startsWith("[WebSocket::init]") ||
				clazz.startsWith("In the") ||
				clazz.startsWith("create rendererRecreatedListener for GLProgramState") ||
				clazz.startsWith("cocos2d: QuadCommand: resizing index") ||
				clazz.startsWith("Cocos2d-JS v3.") ||
				clazz.startsWith("JS: <no filename=\"filename\">") ||
				clazz.startsWith("reload all texture") ||
				clazz.startsWith("Dirty Uniform and Attributes of GLProgramState") ||
				clazz.startsWith("Response failed, error buffer") ||
				clazz.startsWith("if the index doesn") ||
				clazz.startsWith("touchesBegan") ||
				clazz.startsWith("touchesEnded")) {
			return;
		}
		trackCounter(kingdom, phylum, clazz, order, family, genus, species, counter, oppId);
		Util.sendCrashlyticsTracking(kingdom, phylum, clazz, order, family, genus);
	}

	/**
	 * Forwards an event to the JavaScript side under short keys without adding it to the local
	 * queue.
	 */
	public static void sendJSTracking(String kingdom, String phylum, String clazz, String order, String family, String genus, String species, String counter, String oppId, String isCritical) {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("k", kingdom);
			jobj.put("p", phylum);
			jobj.put("c", clazz);
			jobj.put("o", order);
			jobj.put("f", family);
			jobj.put("g", genus);
			jobj.put("s", species);
			jobj.put("co", counter);
			jobj.put("oppId", oppId);
			jobj.put("isCritical", isCritical);
			Util.sendJSCallBack( "trackObj.processNativeTracking", jobj.toString());
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
	}

	public static void trackCounter(String kingdom, String phylum, String clazz, String order, String family, String genus, String species, String counter, String oppId) {
		try {
			// An event with no kingdom is discarded; other missing fields become empty strings,
			// and a missing count becomes "0".
			if (kingdom == null || "".equals(kingdom)) return;
			if (phylum == null) {
				phylum = "";
			}
			if (clazz == null) {
				clazz = "";
			}
			if (order == null) {
				order = "";
			}
			if (family == null) {
				family = "";
			}
			if (genus == null) {
				genus = "";
			}
			if (species == null) {
				species = "";
			}
			if (counter == null) {
				counter = "0";
			}
			if (oppId == null) {
				oppId = "";
			}

			// The id is taken before the size check, so a dropped entry still advances the
			// counter.
			int nextTrackingIndex = getNextTrackingIndex();

			JSONObject jobj = new JSONObject();
			jobj.put("Kingdom", kingdom);
			jobj.put("Phylum", phylum);
			jobj.put("Class", clazz);
			jobj.put("Order", order);
			jobj.put("Family", family);
			jobj.put("Genus", genus);
			jobj.put("Species", species);
			jobj.put("Count", counter);
			jobj.put("OppId", oppId);
			jobj.put("CreatedC", Util.getCurrentTimestamp());
			jobj.put(REFID, user.getRefId());
			jobj.put(BUILD, track.getVersionCode() + "");
			jobj.put(TRACK_ID_STR, nextTrackingIndex);
			// An entry whose serialized form reaches 600 characters is logged and not queued.
			if (jobj.toString().length() < 600) {
				JSONObject dataObj = new JSONObject();
				dataObj.put(TRACKID, nextTrackingIndex +"");
				dataObj.put(DATA, jobj);
				trackingData.add(dataObj);
			} else {
				Log.i("WordTrek","Dropping tracking coz its too long:" + jobj);
			}
			get().syncTracking();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private static int getNextTrackingIndex() {
		// Wraps to 0 after 9999: 9999 + 1 = 10000, and 10000 % 10000 = 0, so ids stay in 0..9999.
		trackingIndex++;
		trackingIndex = trackingIndex%10000; //Limit it under 10000
		return trackingIndex;
	}

	/**
	 * Handles the server's acknowledgement of a batch. By default the number of entries in the last
	 * batch TrackingSyncer sent is removed. With checkOldtfStatuses the server's savedCount is used
	 * instead.
	 */
	public static void respHandler(String op, JSONObject jsonResp, boolean checkOldtfStatuses) {
		if (op.equals("sync")) {
			try {
				track = get();
				track.syncInProgress = false;
				track.lastSync = Util.getCurrentTimestamp();

				int trackId = Integer.parseInt(jsonResp.getString(TRACKID));
				int numEntries = track.lastBatchSize;
				if (checkOldtfStatuses) {
					numEntries = Integer.parseInt(jsonResp.getString("savedCount"));
				}
				if (lastAcknowledgedIndex == trackId) return; //Check if already acknowledged
				lastAcknowledgedIndex = trackId;
				//Remove the acknowledged entries from the front of the pending data
				if (trackId == trackingData.get(0).getInt(TRACKID)) {
					// Entries are removed only when the acknowledged id matches the front entry: a
					// two-entry batch sent with front id 17 and acknowledged with trackId 17
					// removes two entries, while an acknowledgement of 15 removes none.
					for (int i=0; i< numEntries; i++) {
						if (trackingData.size() > 0) {
							trackingData.remove(0);
						}
					}
				}
				// The shortened queue is saved first, then directSync starts the next batch
				// without waiting for the time gate.
				track.save();
				track.syncPendingTracking(true, false);
			}catch (Exception e) {
				Crashlytics.logException(e);
			}
		} else {
            Log.i("WordTrek","Unknown action received from server.Action:"+ op + ";Data:" + jsonResp);
        }
	}

	/**
	 * Runs on an AsyncTask background thread and builds one request from the front of the queue
	 * for trackController; respHandler finishes the cycle when the server replies.
	 */
	private class TrackingSyncer extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String,String> sendParams = new HashMap<String, String>();

			int gameId = 4;
			sendParams.put("gameId", Integer.toString(gameId));
			sendParams.put("client", Integer.toString(0));
			sendParams.put("origin", Integer.toString(origin));

			CopyOnWriteArrayList<JSONObject> trackingDataLocal = track.getTrackingData();

			try {
				JSONArray dataObj = new JSONArray();
				String sendRefId = "", sendBuild = "";
				// At most two entries go into one request.
				int limits = 2;
				for (int i=0; i < limits && i < trackingDataLocal.size(); i++) {
					JSONObject trackData = trackingDataLocal.get(i);

					JSONObject data = trackData.getJSONObject(DATA);
					// A copy is edited so that the queued entry keeps its RefId and Build for
					// saving.
					JSONObject jobj = new JSONObject(data.toString());
					Log.d("WordTrek:track", jobj.toString());
					// RefId and Build are sent once per request rather than per entry; when the
					// entries differ, the last entry's values are used.
					if (jobj.has(REFID)) {
						sendRefId = jobj.getString(REFID);
						jobj.remove(REFID);
					}
					if (jobj.has(BUILD)) {
						sendBuild = jobj.getString(BUILD);
						jobj.remove(BUILD);
					} else {
						Log.i("WordTrek","no build info");
					}
					dataObj.put(jobj);
				}
				// Falls back to the current user and the cached version code when no entry carried
				// these values.
				if ("".equals(sendRefId)) {
					sendRefId = user.getRefId();
				}
				if ("".equals(sendBuild)) {
					sendBuild = versionCode+"";
				}
				sendParams.put("build", sendBuild);
				sendParams.put("refId", sendRefId);

				sendParams.put("tracking", dataObj.toString());
				track.lastBatchSize = dataObj.length();
				// The front entry's id names the batch, and respHandler compares the returned
				// trackId against it.
				sendParams.put(TRACKID, trackingDataLocal.get(0).getString(TRACKID));

				// A request of 600 characters or more is never sent. The batch's entries are
				// discarded instead, and syncing continues through the continuousSync flag.
				if (sendParams.toString().length() < 600) {
					trackController.clearPreviousMessages();
					trackController.sendRequest("track", "sync", sendParams);
				} else {
					// Removes as many front entries as went into the batch, so each oversize
					// request shrinks the queue by up to two.
					for (int i =0; i < dataObj.length(); i++) {
						trackingDataLocal.remove(0);
					}
					Log.i("WordTrek","Left tracking count = " + trackingDataLocal.size());
                    Log.i("WordTrek","Tracking data too large:"+ sendParams.toString());
					track.syncInProgress = false;
					track.syncPendingTracking(false, true);
				}
			}catch (Exception e) {
				Crashlytics.logException(e);
				// A failure clears the in-progress flag and leaves the entries queued for a later
				// sync.
				track.syncInProgress = false;
			}
			return null;
		}
	}

	/**
	 * Starts a TrackingSyncer only when the user has a non-empty refId, the queue is not empty,
	 * the device is online and at least one trigger holds: the time gate, the attemptSync flag,
	 * continuousSync or directSync.
	 */
	private void syncPendingTracking(boolean directSync, boolean continuousSync) {
		if (user == null || track == null) {
			Log.i("WordTrek","User or track null:" + user + ";"+ track);
			return;
		}
		long timeNow = Util.getCurrentTimestamp();
		long lastTrackingSync = timeNow - track.getLastSync(),
				lastTrackingSyncStart = timeNow - lastSyncStart, timeGap = 300;

		// The gate opens when more than 300 has passed since both the last acknowledged sync and
		// the last launch, or when lastSync lies in the future, as after the clock is set back;
		// with lastSync 1000 and now 1200 the gap is 200, so it stays closed.
		boolean readySync = ((lastTrackingSync > timeGap || track.getLastSync() > timeNow)
				&& (lastTrackingSyncStart > timeGap));

		if (!user.getRefId().equals("") &&
				(readySync || attemptSync() || continuousSync || directSync) &&
				track.getNumEntries() > 0 && Util.isOnline()) {
			try {
				// lastSyncStart is recorded before the task runs, so the gate stays closed while a
				// batch is in flight.
				lastSyncStart = timeNow;
				new TrackingSyncer().execute("");
				syncInProgress = true;
				setAttemptSync(false);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		} else {
			Log.d("WordTrek", "Tracking not syncing:" + "readySync::"+readySync);
			Log.d("WordTrek", "Tracking not syncing:" + "rs::" + (readySync || attemptSync() || continuousSync || directSync));
			Log.d("WordTrek", "Tracking not syncing:" + "ping::"+Util.isOnline());
			Log.d("WordTrek", "Tracking not syncing:" + "entries::"+track.getNumEntries());
			Log.d("WordTrek", "Tracking not syncing:" + "userref::"+user.getRefId());
		}
	}

	/**
	 * Plain entry point with neither direct nor continuous sync, so it sends only when the time
	 * gate or the attemptSync flag allows.
	 */
	public void syncTracking() {
		syncPendingTracking(false, false);
	}
}
