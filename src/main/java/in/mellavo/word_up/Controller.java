/*
 * Turns requests into JSON text of the form {"c":controller,"a":action,"d":{key:value}} and hands
 * it to Connection, which sends or queues it. Replies come back through processResponse and are
 * dispatched on their "c" field to Track or DauTracker. Any exception while building, pruning or
 * dispatching is logged to Crashlytics and not rethrown.
 */
package in.mellavo.word_up;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Controller is the class through which the application communicates with the backend.
 * It uses Connection to send the messages and delegates the responses to a particular controller - track, dauTracker etc.
 */
public class Controller {

    private Connection mConn = null;
    
    public Controller(String wsuri) {
        mConn = new Connection(wsuri,this);
    }

    /**
     * Each entry in dataHash becomes a string field of "d". A null dataHash throws in the loop,
     * and nothing is sent.
     */
    public void sendRequest(String cname,String action,HashMap<String,String> dataHash) {
        //create the json
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("c",cname);
            requestJSON.put("a",action);

            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> param : dataHash.entrySet()) {
                data.put(param.getKey(),param.getValue());
            }
            requestJSON.put("d",data);

            mConn.sendMsg(requestJSON.toString());

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Like sendRequest, but it first removes queued, unsent messages with the same action,
     * whatever their controller. Only the newest request per action waits. Example: with two
     * queued "sync" messages and one "ping", a new "sync" removes both syncs, keeps the ping, then
     * sends or queues itself.
     */
    public void checkAndSendRequest(String cname,String action,HashMap<String,String> dataHash){
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("c",cname);
            requestJSON.put("a",action);

            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> param : dataHash.entrySet()) {
                data.put(param.getKey(),param.getValue());
            }
            requestJSON.put("d",data);

            Iterator<String> itr =  mConn.msgQ.iterator();
            ArrayList<String> remove = new ArrayList<>();
            // Matches are collected and removed together after the loop, which avoids changing the
            // queue while iterating over it.
            while (itr.hasNext()){
                String json = itr.next();
                JSONObject jsonObject = new JSONObject(json);
                // A queued message without an "a" key makes getString throw. The catch then skips
                // both the removal and the send.
                if(jsonObject.getString("a").equals(action))
                    remove.add(json);
            }
            mConn.msgQ.removeAll(remove);
            mConn.sendMsg(requestJSON.toString());

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    
    /**
     * All four keys s, c, a and d are required; if any is missing, the JSONException is logged and
     * no handler runs.
     */
    public void processResponse(String response){
        try {
            JSONObject jsonResponse = new JSONObject(response);
            boolean status = jsonResponse.getBoolean("s");
            String controllerName = jsonResponse.getString("c");
            String action = jsonResponse.getString("a");
            JSONObject data = jsonResponse.getJSONObject("d");

            if(controllerName.equals("track")){
               Track.respHandler(action,data,status);
            } else if(controllerName.equals("psfriends")) {
                // psfriends responses are ignored
            } else if(controllerName.equals("dauTracker")) {
                DauTracker.respHandler(action,data,status);
            }
            else {
                Log.i("WordTrek", "Unknown controller received from server:" + response);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    public void clearPreviousMessages() {
        mConn.clearMsqQueue();
    }
}
