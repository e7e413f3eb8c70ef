/*
 * Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse): the JSON body a
 * test handed to GraphRequest.setNextResponse, or null when the request got no answer (the
 * stand-in reaches no server, so that is its error response).
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Has no getError, unlike the SDK's response, so code here can spot a failure only by the null
 * JSON.
 */
public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject jsonObject;

    public GraphResponse(GraphRequest request, JSONObject jsonObject) {
        this.request = request;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String toString() {
        String path = request == null ? null : request.getGraphPath();
        if (jsonObject == null) {
            return "{Response: path: " + path + ", error: no response (stand-in reaches no server)}";
        }
        return "{Response: path: " + path + ", json: " + jsonObject + "}";
    }
}
