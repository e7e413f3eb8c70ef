/*
 * Sends contact messages to Dart under the "contacts" route and passes Dart's replies on to the
 * JavaScript side. syncPsFriends and setUserConfig build JSON and post it through the
 * three-argument FlutterBridge call with true.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSContacts {

    public static final String CONTACT_SET_USER_CONFIG_ACTION = "setUserConfig";
    public static final String CONTACTS_SYNC_ACTION = "s";
    public static final String CONTACTS = "contacts";

    public static void syncPsFriends(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("route",CONTACTS);
            obj.put("action",CONTACTS_SYNC_ACTION);
        }catch (Exception e){
            Log.d("WordTrek","PSContacts -> control reached on Native side and calling syncPsFriends catch");
        }
        FlutterBridge.sendDataToFlutterModule(obj.toString(),false,true);
    }

    public static void setUserConfig(String userInfo){
        JSONObject obj = new JSONObject();
        try {
            obj.put("route",CONTACTS);
            obj.put("action",CONTACT_SET_USER_CONFIG_ACTION);
            obj.put("userInfo",userInfo);
        }catch (Exception e){
            Log.d("WordTrek","PSContacts -> control reached on Native side and calling setUserConfig catch");
        }
        FlutterBridge.sendDataToFlutterModule(obj.toString(),false,true);
    }

    /**
     * Every call, whatever its method, is passed on to psContactsObj.updateFriendsMap and reported
     * as handled; call.arguments must be non-null because toString is called on it.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean result = true;
        String action = "updateFriendsMap";
        Util.sendJSCallBack("psContactsObj."+action, call.arguments.toString());
        return result;
    }
}
