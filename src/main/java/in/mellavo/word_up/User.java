/*
 * Holds the player's profile as a process-wide singleton read from the "user.json" entry in
 * Cocos2d-x local storage, and forwards profile choices to the JavaScript side or to the Flutter
 * module. setContext must run before get(), which creates the instance if needed and reloads it
 * from storage on every call. The static helpers getPurchaseToken and getBaseMap read that same
 * instance.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import in.mellavo.Util;
import in.mellavo.flutter.FlutterBridge;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class User {
	/**
	 * Profile fields start as empty strings and keep them until a load succeeds.
	 */
	private String refId = "", name = "", email = "", gender = "", fbid = "", curDevice = "",
			deviceHash = "", infoHash = "",  created= "";

	private static User user;
	private static Context context;
	/**
	 * Set by updateNameEmail and held in memory only; load never reads them.
	 */
	private String chosenName = "", chosenEmail = "";
	private int httpConnectionFailure = 0;

	private User() {
	}

	public static User get() throws Exception {
		if (context == null) {
			throw new Exception("User context must be initialized before asking for user object.");
		}

		if (user == null) {
			user = new User();
		}
		// Reloaded on every call, so get() picks up anything written to storage since the previous
		// call.
		user.load();
		return user;
	}

	public static void setContext(Context newContext) {
		context = newContext;
	}

	private boolean load() {
		try {
			// Retrieve the user info from local storage
			String dataStr = Cocos2dxLocalStorage.getItem("user.json");
			JSONObject dataObj = new JSONObject(dataStr);

			// Required keys are read in order, and a missing one throws; fields read before it
			// keep their new values, later fields keep their old ones, and load returns false.
			refId = dataObj.getString("refId");
			name = dataObj.getString("name");
			email = dataObj.getString("email");
			gender = dataObj.getString("gender");
			fbid = dataObj.getString("fbid");
			curDevice = dataObj.getString("curDevice");
			deviceHash = dataObj.getString("deviceHash");
			infoHash = dataObj.getString("infoHash");
			created = dataObj.getString("created");
			// httpConnectionFailure is optional and keeps its previous value when absent.
			if (dataObj.has("httpConnectionFailure")) {
				httpConnectionFailure  = dataObj.getInt("httpConnectionFailure");
			}
			return true;

		} catch (Exception e) {
			Log.i("WordTrek","No data for user yet.");
			return false;
		}
	}

	public String getRefId() {
		// An empty refId triggers a reload, so an id stored after startup is picked up without
		// calling get() again.
		if (refId == null || "".equals(refId)) {
			load();
		}
		return refId;
	}

	public boolean isLoggedIn() {
		return (fbid != null && !fbid.equals(""));
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getFbid() {
		return fbid;
	}

	public String getCurDevice() {
		return curDevice;
	}

	public String getDeviceHash() {
		return deviceHash;
	}

	public String getInfoHash() {
		return infoHash;
	}

	public String getCreated() {
		return created;
	}

	public static String getPurchaseToken(int offerNum) {
		// Before any user exists the token starts with "unknown"; otherwise refId r1, offer 3 and
		// timestamp 500 give "r1_3_500".
		String userRefId = "unknown";
		if (user != null) {
			userRefId = user.getRefId();
		}
		return userRefId + "_" + offerNum + "_" + Util.getCurrentTimestamp();
	}

	/**
	 * Reads the static instance, so get() must have created it first; fbAccessToken is always sent
	 * empty.
	 */
	public static HashMap<String,String> getBaseMap() {
		HashMap<String,String> retData = new HashMap<String, String>();

		retData.put("refId", user.getRefId());
		retData.put("name", user.getName());
		retData.put("email", user.getEmail());
		retData.put("gender", user.getGender());
		retData.put("fbid", user.getFbid());
		retData.put("fbAccessToken", "");
		retData.put("curDevice", user.getCurDevice());
		retData.put("infoHash", user.getInfoHash());
		retData.put("deviceHash", user.getDeviceHash());
		retData.put("createdAt", user.getCreated());

		return retData;
	}

	public void updateNameEmail(String chosenName, String chosenEmail) {
		this.chosenName = chosenName;
		this.chosenEmail = chosenEmail;
		JSONObject jobj = new JSONObject();

		// JSON errors are swallowed, so the callback may receive an object without these keys.
		try {
			jobj.put("cn", this.chosenName);
			jobj.put("ce", this.chosenEmail);
		} catch (Exception e) {}

		Util.sendJSCallBack("userObj.updateNameEmail", jobj.toString());
	}

	public static void showPrivacy(String theme, String refCode, String referFriends, String country, String numOffers) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("route", "privacy");
			jobj.put("theme",theme);
			jobj.put("r",refCode);
			jobj.put("tr", referFriends);
			// The fixed "4" and "0" are the same values Track sends as gameId and client.
			jobj.put("g","4");
			jobj.put("c","0");
			jobj.put("cc", country);
			jobj.put("su", numOffers);

		} catch (Exception e) {}
		FlutterBridge.sendDataToFlutterModule(jobj.toString());
	}

	public String getChosenName() {
		return this.chosenName;
	}
	public String getChosenEmail() {
		return this.chosenEmail;
	}

	public void updateChosenCountry(String cc){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("cc", cc);
		} catch (Exception e) {}
		Util.sendJSCallBack("userObj.updateChosenCountry", jobj.toString());
	}

	public void updateAgeRange(String cmin, String cmax) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("cmin", cmin);
			jobj.put("cmax", cmax);
		} catch (Exception e) {}
		Util.sendJSCallBack("userObj.updateAgeRange", jobj.toString());
	}

	public void acceptPrivacyPolicy(){
		Util.sendJSCallBack("userObj.acceptPrivacyPolicy", new JSONObject().toString());

	}

    public int getHttpConnectionFailure(){
		return httpConnectionFailure;
	}
}
