/*
 * Logs each dauTracker reply with its action and data, as acknowledged when status is true and as
 * failed otherwise; it has no other effect.
 */
package in.mellavo.word_up;

import android.util.Log;

import org.json.JSONObject;

/**
 * Handles the server's "dauTracker" replies that Controller routes here. Nothing on the Java side
 * sends a dauTracker request or keeps one pending, so a reply only has to be acknowledged: it is
 * logged, with its status.
 */
public class DauTracker {

    public static void respHandler(String action, JSONObject data, boolean status) {
        if (status) {
            Log.i("WordTrek", "dauTracker " + action + " acknowledged:" + data);
        } else {
            Log.i("WordTrek", "dauTracker " + action + " failed:" + data);
        }
    }
}
