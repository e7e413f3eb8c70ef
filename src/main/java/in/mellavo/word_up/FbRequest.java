/*
 * Sorts the requests of one Graph reply into a JSON array per kind, read back with
 * getOpenRequests; each call to handleOpenRequests starts from empty.
 */
package in.mellavo.word_up;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The open Facebook app requests of a /me/apprequests reply ({"data":[{"id","from":{"name","id"},
 * "data",...},...]}), sorted by kind: 2 = coin requests, 6 = spin requests.
 *
 * A request's kind is its Graph "data" field, either a number ("2") or a JSON object with "type"
 * ({"type":2}). A request without a readable kind belongs to no kind. Each request is kept as the
 * reply gave it, so "from.name" and "from.id" stay readable.
 */
public class FbRequest {

    /**
     * Maps each kind to its requests, in reply order.
     */
    private final HashMap<Integer, JSONArray> openRequests = new HashMap<Integer, JSONArray>();

    public FbRequest() {
    }

    /**
     * Replaces what an earlier call sorted. A reply without "data" leaves every kind empty.
     */
    public void handleOpenRequests(JSONObject resp) {
        openRequests.clear();
        // A null reply is treated like one without "data".
        JSONArray data = resp == null ? null : resp.optJSONArray("data");
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject request = data.optJSONObject(i);
            if (request == null) {
                continue;
            }
            // A missing "data" field reads as "", which kindOf maps to -1.
            int kind = kindOf(request.optString("data", ""));
            // Negative kinds are skipped, whether they come from a missing field, unreadable text
            // or a value such as "-3".
            if (kind < 0) {
                Log.d("WordTrek", "FbRequest: request without a kind " + request.optString("id"));
                continue;
            }
            JSONArray ofKind = openRequests.get(kind);
            if (ofKind == null) {
                ofKind = new JSONArray();
                openRequests.put(kind, ofKind);
            }
            ofKind.put(request);
        }
    }

    /**
     * Never null: an empty array when no open request has that kind.
     */
    public JSONArray getOpenRequests(int kind) {
        JSONArray ofKind = openRequests.get(kind);
        // For a kind that has requests this is the stored array itself, so changes the caller
        // makes show in later calls until the next handleOpenRequests.
        return ofKind == null ? new JSONArray() : ofKind;
    }

    /**
     * e.g. " 2 " gives 2 and {"type":6} gives 6; "{}" and "abc" give -1 because getInt and
     * parseInt throw.
     */
    private static int kindOf(String data) {
        String value = data.trim();
        if (value.equals("")) {
            return -1;
        }
        try {
            if (value.startsWith("{")) {
                return new JSONObject(value).getInt("type");
            }
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }
}
