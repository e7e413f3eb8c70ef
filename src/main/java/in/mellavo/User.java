/*
 * Holds one User whose profile comes from the "user.json" item in Cocos2dx local storage.
 * setContext must run before get(), and every get() reloads that item into the shared instance.
 * Other methods forward the user's choices (name, email, country, age range, privacy acceptance)
 * to JS callbacks or send a privacy request through FlutterBridge, and they build purchase tokens
 * and request maps from the loaded fields.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class User {
	private String refId = "";
	private static User user;
	private static Context context;

	private String name = "";
	private String email = "";
	private String gender = "";
	private String fbid = "";
	private String curDevice = "";
	private String deviceHash = "";
	private String infoHash = "";
	private String created = "";
	private String chosenName = "";
	private String chosenEmail = "";
	private int httpConnectionFailure = 0;

	private User() {
	}

	/**
	 * Throws until setContext is called. The instance is created once but reloaded from storage on
	 * every call, so callers see the latest stored profile.
	 */
	public static User get() throws Exception {

		if (context == null) {
			throw new Exception("User context must be initialized before asking for user object.");
		}

		if (user == null) {
			user = new User();
		}
		user.load();
		return user;
	}

	public static void setContext(Context context) {
		User.context = context;
	}

	/**
	 * The nine required keys are read in order; a missing one stops the read, so fields read
	 * before it hold the new values, fields after it keep their old ones, and the method returns
	 * false. httpConnectionFailure is optional.
	 */
	private boolean load() {
		try {	
			String contents = Cocos2dxLocalStorage.getItem("user.json");
			JSONObject jsonObj = new JSONObject(contents);

			refId = jsonObj.getString("refId");
			name = jsonObj.getString("name");
			email = jsonObj.getString("email");
			gender = jsonObj.getString("gender");
			fbid = jsonObj.getString("fbid");
			curDevice = jsonObj.getString("curDevice");
			deviceHash = jsonObj.getString("deviceHash");
			infoHash = jsonObj.getString("infoHash");
			created = jsonObj.getString("created");
            if (jsonObj.has("httpConnectionFailure")) {
                httpConnectionFailure = jsonObj.getInt("httpConnectionFailure");
            }

            return true;

		} catch (Exception ex) {
			Log.i("WordTrek","No data for user yet.");
			return false;
		}
	}
	/**
	 * An empty refId triggers another read of storage before returning.
	 */
	public String getRefId() {
		if (refId == null || refId.isEmpty()) {
			load();
		}
		return refId;
	}

	public boolean isLoggedIn() {
		if (this.fbid != null && !fbid.equals("")) {
            return true;
        }
        else
        {
            return false;
        }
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

	/**
	 * Returns refId, gold and timestamp joined by underscores, e.g. refId "abc" and gold 50 give
	 * "abc_50_<timestamp>"; refId is "unknown" if get() has never created the user.
	 */
	public static String getPurchaseToken(int gold)
	{
		String refId = "unknown";
		if (user != null)
		{
			refId = user.getRefId();
		}
		return refId + "_" + gold + "_" + Util.getCurrentTimestamp();
	}

	/**
	 * Reads the static user, so get() must have succeeded first. fbAccessToken is always sent as
	 * an empty string.
	 */
	public static HashMap<String,String> getBaseMap()
	{
		HashMap<String, String> userMap = new HashMap<String,String>();
		userMap.put("refId",user.getRefId());
		userMap.put("name",user.getName());
		userMap.put("email",user.getEmail());
		userMap.put("gender",user.getGender());
		userMap.put("fbid",user.getFbid());
		userMap.put("fbAccessToken",""); //placeholder. Add fb access token if req.
		userMap.put("curDevice",user.getCurDevice());
		userMap.put("infoHash",user.getInfoHash());
		userMap.put("deviceHash",user.getDeviceHash());
		userMap.put("createdAt",user.getCreated());
		return userMap;
	}
	/**
	 * The chosen values are kept only in memory, not written to user.json. If a JSON put fails,
	 * the error is ignored and whatever was built is still sent.
	 */
	public void updateNameEmail(String chosenName,String chosenEmail){
		this.chosenName = chosenName;
		this.chosenEmail = chosenEmail;
		JSONObject param = new JSONObject();
		try {
			param.put("cn",this.chosenName);
			param.put("ce",this.chosenEmail);
		} catch (Exception ex) {}
		Util.sendJSCallBack("userObj.updateNameEmail",param.toString());
	}
	/**
	 * Sends a "privacy" route request with fixed g and c values together with the caller's theme,
	 * r, tr, cc and su.
	 */
	public static void showPrivacy(String theme, String r, String tr, String cc, String su)
	{
		JSONObject param = new JSONObject();
		try {
			param.put("route", "privacy");
			param.put("theme",theme);
			param.put("r",r);
			param.put("tr",tr);
			param.put("g","4");
			param.put("c","0");
			param.put("cc", cc);
			param.put("su", su);
		} catch (Exception ex) {}
		FlutterBridge.sendDataToFlutterModule(param.toString(), true, true);
	}

	public String getChosenName(){
		return this.chosenName;
	}
	public  String getChosenEmail(){
		return this.chosenEmail;
	}
	public void updateChosenCountry(String cc){
		JSONObject param = new JSONObject();
		try {
			param.put("cc", cc);
		}catch (Exception ex) {}
		Util.sendJSCallBack("userObj.updateChosenCountry",param.toString());
	}

	public void updateAgeRange(String cmin,String cmax){
		JSONObject param = new JSONObject();
		try {
			param.put("cmin",cmin);
			param.put("cmax",cmax);
		}catch (Exception ex) {}
		Util.sendJSCallBack("userObj.updateAgeRange",param.toString());
	}
	/**
	 * Sends an empty JSON object; the callback name alone carries the event.
	 */
	public void acceptPrivacyPolicy() {
		JSONObject param = new JSONObject();
		Util.sendJSCallBack("userObj.acceptPrivacyPolicy",param.toString());
	}

    public int getHttpConnectionFailure() {
        return httpConnectionFailure;
    }
}
