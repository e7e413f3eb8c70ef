/*
 * Keeps one shared copy of the player's friend data (Facebook playing and invitable lists, a
 * psFriends list, timestamps and counters) and mirrors it to wf_friends.json through GameSpecific
 * local storage. get() creates the instance and loads the file on first use, and the static
 * methods then work on that instance. A refresh is chained: attemptUpdate calls
 * FacebookWrapper.getPlayingFriends when lastUpdate is old enough, updatePlayingFriends stores a
 * list and calls FacebookWrapper.getInvitableFriends, and updateInvitableFriends stores that list
 * and only then stamps lastUpdate.
 */
package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
    private static Context context = null;
    public static Controller friendsController = null;

	private static Friends friends = null;
	private JSONArray invitableFriends = new JSONArray();
	private JSONArray playingFriends = new JSONArray();
	private JSONArray psFriends = new JSONArray();
	/**
	 * Times on the PSUtil.getCurrentTimestamp scale of the last finished Facebook refresh and
	 * psFriends sync; 0 on a fresh file or after reset.
	 */
	private long lastUpdate = 0;
	private long lastPsUpdate = 0;
	private int lastReqTo = 0;
	private int lastInviteTo = 0;
	private JSONObject sentAtMap = new JSONObject();

	private Friends() {
	}

	/**
	 * friends is assigned before load() runs so that load() and its fallback save() can reach it.
	 * A load failure is not rethrown; the caller gets defaults plus any fields read before the
	 * failure.
	 */
	public static Friends get() throws Exception {
		if(friends == null) {
			friends = new Friends();
			friends.load();
		}
		return friends;
	}

    public static void setContext(Context c) {
        context = c;
    }

	/**
	 * Any missing key or unreadable file throws. The catch then writes the current in-memory
	 * state, so a first run stores the defaults, and fields read before the failing key keep their
	 * new values.
	 */
	private boolean load() {
		try {
			String friendsData = GameSpecific.loadFromLocalStorage("wf_friends.json");
			JSONObject friendsObj = new JSONObject(friendsData);
			playingFriends = friendsObj.getJSONArray("playingFriends");
			invitableFriends = friendsObj.getJSONArray("invitableFriends");
			lastUpdate = friendsObj.getLong("lastUpdate");
			lastReqTo = friendsObj.getInt("lastReqTo");
			lastInviteTo = friendsObj.getInt("lastInviteTo");
			sentAtMap = friendsObj.getJSONObject("sentAtMap");
			psFriends = friendsObj.getJSONArray("psFriends");
			lastPsUpdate = friendsObj.getLong("lastPsUpdate");
			return true;
		} catch (Exception e) {
			friends.save();
			Log.i("WordTrek", "Exception when reading friends data.");
			return false;
		}
	}

	/**
	 * Reads from the shared instance rather than this, which is the same object once get() has
	 * run; logs and returns false if building or storing fails.
	 */
	public boolean save() {
		JSONObject friendsObj = new JSONObject();
		try {
			friendsObj.put("playingFriends", friends.playingFriends);
			friendsObj.put("invitableFriends", friends.invitableFriends);
			friendsObj.put("psFriends", friends.psFriends);
			friendsObj.put("lastUpdate", friends.lastUpdate);
			friendsObj.put("lastPsUpdate", friends.lastPsUpdate);
			friendsObj.put("lastReqTo", friends.lastReqTo);
			friendsObj.put("lastInviteTo", friends.lastInviteTo);
			friendsObj.put("sentAtMap", friends.sentAtMap);
			GameSpecific.saveToLocalStorage("wf_friends.json", friendsObj.toString());
			return true;
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
	}

    public static void attemptUpdate() {
		if(friends == null) {
			try {
				friends = Friends.get();
			} catch (Exception e) {
				Analytics.logException(e);
				return;
			}
		}
		Log.i("WordTrek", "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
		long curTimestamp = PSUtil.getCurrentTimestamp();
		// The Facebook lists refresh only when more than 86400 has passed since lastUpdate on the
		// PSUtil timestamp scale; the psFriends check below runs either way.
		if(curTimestamp - friends.lastUpdate > 86400) {
			FacebookWrapper.getPlayingFriends();
		}
		else {
			Log.i("WordTrek", "DEBUG:: Unable to fetch friends right now " + friends.lastUpdate);
		}
		attemptPsFriendsUpdate();
	}

	public static void attemptPsFriendsUpdate() {
		if(friends == null) {
			try {
				friends = Friends.get();
			} catch (Exception e) {
				Analytics.logException(e);
				return;
			}
		}
		Log.i("WordTrek", "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
		long curTimestamp = PSUtil.getCurrentTimestamp();
		if(curTimestamp - friends.lastPsUpdate > 86400) {
			Friends.syncPsFriends();
		}
		else {
			Log.i("WordTrek", "DEBUG:: Unable to fetch friends right now ");
		}
	}

    public static void reset() {
        Log.d("WordTrek", "DEBUG:: reset friends called");
        // Clears memory only: wf_friends.json keeps the old data until the next save(), and a
        // load() before then brings it back.
        friends.invitableFriends = new JSONArray();
        friends.playingFriends = new JSONArray();
        friends.psFriends = new JSONArray();
        friends.lastUpdate = 0;
        friends.lastPsUpdate = 0;
        friends.lastReqTo = 0;
        friends.lastInviteTo = 0;
        friends.sentAtMap = new JSONObject();
    }

	public static void updatePlayingFriends(JSONObject friendsData) {
		try {
			if(friends == null) {
				try {
					friends = Friends.get();
				} catch (Exception e) {
					Analytics.logException(e);
					return;
				}
			}
			// Reloading first makes the stored file the base, so only playingFriends changes
			// before the save; lastUpdate is left for updateInvitableFriends.
			friends.load();
			friends.playingFriends = friendsData.getJSONArray("data");
			friends.save();
			FacebookWrapper.getInvitableFriends();
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	public static void updateInvitableFriends(JSONObject friendsData) {
		try {
			if(friends == null) {
				friends = get();
			}
			if(friends == null) {
				return;
			}
			friends.load();
			friends.invitableFriends = friendsData.getJSONArray("data");
			Log.i("WordTrek", "Invitable friends:" + friends.invitableFriends.length());
			// Stamped at the end of the two-step chain, so a failure earlier in either step leaves
			// lastUpdate old and the next attemptUpdate retries.
			friends.lastUpdate = PSUtil.getCurrentTimestamp();
			friends.save();
			Log.i("WordTrek", "DEBUG:: Friends fetched:" + friends.invitableFriends.length() + ";" + friends.playingFriends.length());
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	public static int getRandomInvitableIndex() {
		// -2: friends not synced
		// -3: friends length 0
		// -4: file does not exist
		if(friends == null) {
			return -2;
		}
		int numFriends = friends.invitableFriends.length();
		if(numFriends == 0) {
			return -3;
		}
		// A draw larger than the list size becomes 0: with 4 friends, a draw of 7 gives 0 while 3
		// stays 3.
		int rand = PSUtil.getRandomIntInRange(0, 10);
		if(rand > numFriends) {
			rand = 0;
		}
		return rand;
	}

	/**
	 * Fills names and images with count entries and returns the last index used, or a negative
	 * code: -2 or -3 passed through, -4 when a picture can't be decoded, -1 on a JSON error. The
	 * arrays must hold at least count entries.
	 */
	public static int getRandomInvitable(Bitmap[] images, String[] names, int count) {
		int randIndex = getRandomInvitableIndex();
		if(randIndex != -1 && randIndex != -2 && randIndex != -3) {
			int numFriends = friends.invitableFriends.length();
			JSONObject file = null;
			try {
				// Each step moves one on from the index last used, wrapping to 0. With 5 friends,
				// a start of 3 and count 4, the indices are 3, 4, 0, 1.
				for(int ix = 0; ix < count; ix++) {
					// The % 10 keeps steps within the first ten positions, matching the draw
					// range, so with 12 friends a start of 9 steps to 0, not 10.
					int nextIndex = (randIndex + (ix == 0 ? 0 : 1))%10;
					if(nextIndex < numFriends) {
						randIndex = nextIndex;
					}
					else {
						randIndex = 0;
					}
					file = friends.invitableFriends.getJSONObject(randIndex);
					names[ix] = file.getString("name");
					// Uses the same name plus .jpg file name that downloadTopKInvitableFriends
					// passes to GameSpecific.downloadFile.
					String filePath = PSUtil.getFilesDirPath() + "/" + names[ix] + ".jpg";
					images[ix] = BitmapFactory.decodeFile(filePath);
					if(images[ix] == null) {
						randIndex = -4;
						break;
					}
				}
			} catch (Exception e) {
				Analytics.logException(e);
				randIndex = -1;
			}
		}
		return randIndex;
	}

	public static void syncPsFriends() {
		Log.i("WordTrek", "Attempting to sync ps friends");
		try {
			User.get();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		HashMap<String, String> map = User.getBaseMap();
		// Stops unless the token, refId and fbid in the base map are all non-empty; a User.get()
		// failure above is logged and this check still runs.
		if(map.get("fbAccessToken").equals("") || map.get("refId").equals("") || map.get("fbid").equals("")) {
			Log.i("WordTrek", "Not yet ready to fetch ps friends");
			return;
		}
	}

	/**
	 * psfriends arrives as a JSON string that is parsed again to reach its Friends array. A failed
	 * or unparsable response leaves lastPsUpdate unchanged, so a later attemptPsFriendsUpdate
	 * tries again.
	 */
	public static void respHandler(String action, JSONObject data, boolean success) {
		if(action.equals("sync")) {
			if(!success) {
				return;
			}
			try {
				String psFriendsStr = data.getString("psfriends");
				JSONObject psFriendsObj = new JSONObject(psFriendsStr);
				friends.psFriends = psFriendsObj.getJSONArray("Friends");
				friends.lastPsUpdate = PSUtil.getCurrentTimestamp();
				friends.save();
			} catch (Exception e) {
				Analytics.logException(e);
			}
		}
	}

	/**
	 * Queues each of the first k invitable friends' picture.data.url to name.jpg; a k above the
	 * list length makes getJSONObject throw JSONException to the caller. downloadString is only
	 * logged.
	 */
	public static void downloadTopKInvitableFriends(int k) throws JSONException {
        Log.d("WordTrek", "starting download top k friends");
        String downloadString = "";
        JSONObject obj;
        for (int ix = 0; ix < k; ix++) {
            obj = friends.invitableFriends.getJSONObject(ix);
            String url = obj.getJSONObject("picture").getJSONObject("data").getString("url");
            downloadString += (url + "," + obj.getString("name") + ".jpg;");
            GameSpecific.downloadFile(obj.getString("name") + ".jpg", url, "", "", "");
        }
        Log.d("WordTrek", "downloading invitable friends " + downloadString);
    }

    public String getFbPicUrl(String fbid) {
		String accessToken = FacebookWrapper.getAccessToken();
		return "https://graph.facebook.com/" + fbid + "/picture?type=normal&width=200&height=200&access_token=" + accessToken;
	}

}
