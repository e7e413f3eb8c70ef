/*
 * Builds small JSON messages that carry the data_privacy route and an action name, and passes them
 * as strings to FlutterBridge.sendDataToFlutterModule. It also takes the privacy data string that
 * comes back from Flutter, logs it and forwards it to GameSpecific.updateUserPrivacyDataFromDart.
 * No state is kept between calls.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

/**
 * Bridge for calling PSPrivacy functions across Flutter and Native Platforms
 */
public class PSPrivacy {

    /**
     * GLOBAL VARIABLES
     */
    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    /**
     * This function triggers the Flutter Method Channel call for the cancel deletion request.
     */
    public static void triggerCancelDeleteRequestOnDart() {
        JSONObject msgInfo = new JSONObject();
        // The keys are constant strings, so put is not expected to throw here; if it ever did, the
        // message would still be sent with the fields set so far.
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "sendCancelDeletionRequest");
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart() {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "updateDataRequestStatus");
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid) {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            // A null refId or gid leaves that key out of the message, because org.json put with a
            // null value removes the mapping.
            msgInfo.put("refId", refId);
            msgInfo.put("gid", gid);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Flutter to native callback to update status
     */
    public static void sendDataPrivacyStatesToGame(String privacyData) {
        Log.d("WordTrek", "Flutter call back to native:" + privacyData);
        GameSpecific.updateUserPrivacyDataFromDart(privacyData);
    }

}
