/*
 * Holds the player's identity and profile, read from user.json in local storage, as one lazily
 * created object that needs setContext before get. Each get call reloads the fields, and the id
 * getters reload again when their value is empty. Derived ids fall back to refId or trackingRefId
 * when their keys are absent. The remaining methods build JSON payloads and forward them to the
 * script layer or to a Flutter module.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class User {
    private static Context context = null;
    private static User user = null;
    /**
     * Set to true only when storage returns no user data; nothing in this class sets it back to
     * false.
     */
    public static boolean isFirstLaunch = false;
    private String refId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private String gpsid = "";
    private String xpromoId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    private String isPayer = "0";
    private String curDevice = "";
    private String deviceId = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String gameUserInfoHash = "";
    private String xpromoHash = "";
    private String created = "";
    private String chosenName = "";
    private String chosenEmail = "";
    private User() {
        // nothing here, make sure nothing ends up here.
    }

    /**
     * The object is created once, but load runs on every call, so each get reflects the current
     * contents of user.json.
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

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    private boolean load() {
        try{
            String userData = GameSpecific.loadFromLocalStorage("user.json");
            if(userData == null){
                isFirstLaunch = true;
            }
            // refId, name, email, gender, fbid, curDevice, deviceHash, infoHash and created are
            // required; a missing key ends the load early, which keeps the fields already set and
            // leaves the later ones as they were.
            JSONObject userObj = new JSONObject(userData);
            refId = userObj.getString("refId");
            name = userObj.getString("name");
            email = userObj.getString("email");
            gender = userObj.getString("gender");
            fbid = userObj.getString("fbid");
            curDevice = userObj.getString("curDevice");
            if(userObj.has("deviceId")){
                deviceId = userObj.getString("deviceId");
            }
            deviceHash = userObj.getString("deviceHash");
            infoHash = userObj.getString("infoHash");
            created = userObj.getString("created");
            if(userObj.has("gi")){
                gameUserInfoHash = userObj.getString("gi");
            }
            if(userObj.has("xh")){
                xpromoHash = userObj.getString("xh");
            }

            // A missing trackingRefId falls back to refId, and gpsid in turn falls back to
            // trackingRefId, so with only refId="u1" all four ids become "u1".
            if(userObj.has("trackingRefId")){
                trackingRefId = userObj.getString("trackingRefId");
            }else{
                trackingRefId = refId;
            }
            if(userObj.has("chosenName")){
                chosenName = userObj.getString("chosenName");
            }
            if(userObj.has("chosenEmail")){
                chosenEmail = userObj.getString("chosenEmail");
            }
            if(userObj.has("isPayer")){
                isPayer = userObj.getString("isPayer");
            }
            if(userObj.has("syncId")){
                syncId = userObj.getString("syncId");
            }else{
                syncId = refId;
            }
            if(userObj.has("xpromoId")){
                xpromoId = userObj.getString("xpromoId");
            }else{
                xpromoId = refId;
            }
            if(userObj.has("gpsid")){
                gpsid = userObj.getString("gpsid");
            }else{
                gpsid = trackingRefId;
            }

            // Reached only after a full parse, so analytics gets the ids only when the load
            // succeeds.
            Analytics.setUserId(trackingRefId, refId);
        }catch (Exception e){
            Log.i("WordTrek", "No data for user yet.");
            // A failed load returns false instead of throwing, so getters that retry the load may
            // still return "".
            return false;
        }
        return true;
    }

    /**
     * Returns syncId, the same value as getSyncId, and not the refId field; getPsId is the one
     * that returns refId.
     */
    public String getRefId() {
        if (syncId == null || syncId.isEmpty()) {
            load();
        }
        return syncId;
    }

    public String getPsId() {
        if (refId == null || refId.isEmpty()) {
            load();
        }
        return refId;
    }

    public String getSyncId() {
        if (syncId == null || syncId.isEmpty()) {
            load();
        }
        return syncId;
    }

    public String getTrackingRefId() {
        if (trackingRefId == null || trackingRefId.isEmpty()) {
            load();
        }
        return trackingRefId;
    }

    public String getXpromoId() {
        if (xpromoId == null || xpromoId.isEmpty()) {
            load();
        }
        return xpromoId;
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

    public String getDeviceId() {
        return deviceId;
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

    public String getIsPayer() {
        return isPayer;
    }

    public String getGameUserInfoHash() {
        return gameUserInfoHash;
    }

    public String getXpromoHash() {
        return xpromoHash;
    }

    /**
     * refId "abc" with gold 50 gives "abc_50_" followed by the timestamp; "unknown" is used before
     * any get() has created the user.
     */
    public static String getPurchaseToken(int gold) {
        String refId = User.user != null ? User.user.getRefId() : "unknown";
        return refId + "_" + gold + "_" + PSUtil.getCurrentTimestamp();
    }
    /**
     * Reads the static user, so User.get must have run first; "gi" and "xh" use the same short
     * keys that load reads.
     */
    public static HashMap<String, String> getBaseMap(){
        HashMap<String, String> map = new HashMap<String, String>();
        String fbAccessToken = FacebookWrapper.getAccessToken();

        // Each id getter may reload from storage when its value is empty, so this map can pick up
        // data saved after the last get.
        map.put("refId", user.getPsId());
        map.put("syncId", user.getSyncId());
        map.put("xpromoId", user.getXpromoId());
        map.put("trackingRefId", user.getTrackingRefId());
        map.put("name", user.getName());
        map.put("email", user.getEmail());
        map.put("gender", user.getGender());
        map.put("fbid", user.getFbid());
        map.put("fbAccessToken", fbAccessToken);
        map.put("curDevice", user.getCurDevice());
        map.put("deviceId", user.getDeviceId());
        map.put("infoHash", user.getInfoHash());
        map.put("deviceHash", user.getDeviceHash());
        map.put("gi", user.getGameUserInfoHash());
        map.put("xh", user.getXpromoHash());
        map.put("createdAt", user.getCreated());
        return map;
    }

    public String getChosenName() {
        return this.chosenName;
    }

    public String getChosenEmail() {
        return this.chosenEmail;
    }

    /**
     * The chosen values are held in memory here and forwarded as "cn"/"ce"; a failed put is
     * ignored and the callback is still sent.
     */
    public void updateNameEmail(String name, String email) {
        this.chosenName = name;
        this.chosenEmail = email;

        JSONObject jObj = new JSONObject();
        try{
            jObj.put("cn", this.chosenName);
            jObj.put("ce", this.chosenEmail);
        }catch (Exception e){}
        GameSpecific.sendCallBack("userObj.updateNameEmail", jObj.toString());
    }

    /**
     * Builds the privacy route payload, with fixed "g" and "c" values and the given ids, theme and
     * region fields, and sends it to the Flutter module.
     */
    public static void showPrivacy(String bkColor, String refId, String trackingRefId, String countryCode, String subDivision, String law){
        JSONObject flutterData = new JSONObject();
        try{
                flutterData.put("route", "privacy");
                flutterData.put("theme",bkColor);
                flutterData.put("r", refId);
                flutterData.put("tr", trackingRefId);
                flutterData.put("g", "4");
                flutterData.put("c", "0");
                flutterData.put("cc", countryCode);
                flutterData.put("su", subDivision);
                flutterData.put("law", law);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(flutterData.toString(),true,true);
    }

    /**
     * Only forwards the code to the script layer as "cc"; this object keeps no copy of it.
     */
    public void updateChosenCountry(String code){
        JSONObject jObj = new JSONObject();
            try{
                jObj.put("cc", code);
            }catch (Exception e){}
            GameSpecific.sendCallBack("userObj.updateChosenCountry", jObj.toString());
    }


    public void updateAgeRange(String min, String max){
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("cmin", min);
            jObj.put("cmax", max);
        }catch (Exception e){}
        GameSpecific.sendCallBack("userObj.updateAgeRange", jObj.toString());
    }

    /**
     * Sends an empty JSON object, so the callback name alone carries the acceptance.
     */
    public void acceptPrivacyPolicy(){
        JSONObject jObj = new JSONObject();
        GameSpecific.sendCallBack("userObj.acceptPrivacyPolicy",jObj.toString());
    }
}
