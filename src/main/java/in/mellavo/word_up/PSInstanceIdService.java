/*
 * When Firebase issues a new instance ID token, wraps it as a JSON object under the key "token"
 * and hands that string to the JavaScript side through Util.sendJSCallBack, naming the function
 * gameObj.setParseId.
 */
package in.mellavo.word_up;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.mellavo.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PSInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "PSInstanceIdService";
    private static final String funcName = "gameObj.setParseId";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        JSONObject obj=new JSONObject();
        String    params="";

        try {
            obj.put("token", token);
            params=obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("WordTrek", "making bridge call");
        // Sent even when building the JSON failed, in which case params is still the "" it started
        // as.
        Util.sendJSCallBack(funcName, params);
    }
}
