/*
 * Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest): reaches no server.
 * executeAsync records the request and delivers, on the main looper, a GraphResponse whose JSON is
 * the one a test handed in for that graph path with setNextResponse (used once), or a response
 * with null JSON (error) when none was handed in.
 * Test hooks: setNextResponse(path, json), getExecutedRequests(), reset().
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    private static final Map<String, JSONObject> nextResponses = new HashMap<String, JSONObject>();
    private static final List<GraphRequest> executed = new ArrayList<GraphRequest>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /**
     * Returns nothing, while the real executeAsync returns the GraphRequestAsyncTask it started.
     */
    public void executeAsync() {
        final JSONObject json;
        synchronized (GraphRequest.class) {
            executed.add(this);
            json = nextResponses.remove(graphPath);
        }
        final GraphResponse response = new GraphResponse(this, json);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /** Test hook: the next request for exactly this graph path (e.g. "/me") answers with json. */
    public static synchronized void setNextResponse(String graphPath, JSONObject json) {
        nextResponses.put(graphPath, json);
    }

    /** Test hook: every request executed since the last reset, oldest first. */
    public static synchronized List<GraphRequest> getExecutedRequests() {
        return new ArrayList<GraphRequest>(executed);
    }

    public static synchronized void reset() {
        nextResponses.clear();
        executed.clear();
    }
}
