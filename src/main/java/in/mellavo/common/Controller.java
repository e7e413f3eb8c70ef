package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs form-encoded parameters to uri and hands a successful body to
 * GameSpecific.processResponse. Errors are only logged. setContext must be called before
 * sendHttpRequest.
 */
public class Controller {
	private String uri = null;
	private static Context context;
	private static RequestQueue queue;
	public Controller(String uri){
		this.uri = uri;
	}
	
	public static void setContext(Context c){
		context = c;
	}
	
	public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> map){
		try{
			// The first call builds the Volley queue from the static context; later calls share it.
			if (queue == null) {
				queue = Volley.newRequestQueue(context);
			}
			StringRequest sr = new StringRequest(Request.Method.POST,uri, new Response.Listener<String>() { 
			    @Override 
			    public void onResponse(String response) { 
			        Log.i("WordTrek", "Controller:"+controller+";Action:"+action+" success response"+response);
			        // Volley delivers this on the main thread, so processResponse runs there.
			        processResponse(response);
			    } 
			}, new Response.ErrorListener() { 
			     @Override 
			     public void onErrorResponse(VolleyError error) { 

			    	 Log.i("WordTrek", "Controller:"+controller+";Action:"+action+" error response:"+error.getMessage());
			     } 
			}
			
			) { 
				@Override 
				protected Map<String,String> getParams() {
				   // The caller's map is sent as the form body.
				   return map; 
				} 
				@Override 
				public Map<String, String> getHeaders() throws AuthFailureError { 
					Map<String, String> params = new HashMap<String, String>(); 
					params.put("Content-Type","application/x-www-form-urlencoded"); 
				   return params; 
				} 
		   }; 
			// Kept out of the shared queue's cache, so a post never waits for an earlier one to the
			// same uri nor is answered from the cache.
			sr.setShouldCache(false);
		    queue.add(sr);
		}catch(Exception e){
			Analytics.logException(e);
		}
	}


	public void processResponse(String strResp){
        GameSpecific.processResponse(strResp);
	}
}
