/*
 * Connects the Facebook SDK to the game's JavaScript layer. Static entry points that take plain or
 * JSON strings start logins, game requests, Graph API calls and link shares, and the SDK callbacks
 * registered in initFbSDK turn each outcome into a JSON object sent to facebookObj.jsbCallBack.
 * setActivity has to run before get, which lazily builds the single instance whose constructor
 * initialises the SDK and the shared CallbackManager; appRequests, shareLink and onApi's
 * permission path use that instance, so they need get to have succeeded. A POST made without
 * publish permission is parked in apiCallObj and replayed by the login success callback.
 */
package in.mellavo.word_up;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.Util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	static final String TAG = "WordTrek/FB";

	private static Activity activity;

	/**
	 * Keys of the JSON sent to JavaScript; game request and share results put a LOGIN_RESULT value
	 * (0, 1 or 2) under "success", while sendLoginCallBack puts 0 or -1 there.
	 */
	public static final String TYPE = "type";
	public static final String TOAST_MSG = "toast";
	public static final String API_ID = "apiId";
	public static final String SUCESS = "success";

	public static final String KEY_TO = "to";
	public static final String KEY_REQ_ID = "request";
	public static final String KEY_ERROR = "error";
	public static final String KEY_POST_ID = "postId";
	
	private static final String CALLBACK_FUNCTION = "facebookObj.jsbCallBack";	
	
	/**
	 * Numeric request identifiers; REQ_ALL_OPEN is the apiId that getPendingFbRequests attaches to
	 * its result.
	 */
	private static final int REQ_FRIENDS = 1;	
	private static final int REQ_INVITABLE_FRIENDS = 2;
	public static final int REQ_ALL_OPEN = 3;	
	private static final int REQ_DELETE_OPEN = 4;	
	private static final int REQ_PHOTO_UPLOAD = 5;
	
	public static final String TYPE_LINK_SHARE = "linkShare";
	public static final String TYPE_API = "api";
	public static final String TYPE_APP_REQUEST = "appRequest";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_LOGOUT = "logout";
	/**
	 * Sent as the request id when a game request is cancelled or fails, in place of a real id.
	 */
	public static final int FBERROR = -2;

	public static final String ACCESS_TOKEN = "accessToken";
	public static final String GRANTED_PERMISSIONS = "permissions";
	
	/**
	 * Static and replaced each time initFbSDK runs; the game request dialog, login manager and
	 * share dialog all register on it, and the activity has to forward its results to it through
	 * getCallbackManager for any callback here to fire.
	 */
	private static CallbackManager callbackManager;

	/**
	 * The single instance, created on the first successful get.
	 */
	static Facebook facebookObj;

	// Graph API call waiting for publish permissions before it is retried
	static JSONObject apiCallObj;
	/**
	 * Set when onApi parks a POST and cleared at the start of the next request onApi actually
	 * sends, including the replay.
	 */
	static boolean pendingApiCall;

	public LoginManager loginManager;
	
	private ShareDialog shareDialog;
	public GameRequestDialog grd;
	private FacebookCallback<Sharer.Result> shareApiCallback;

	public static void setActivity(Activity activityObj)
	{
		activity = activityObj;
	}

	public GameRequestDialog getGrd() {
		return grd;
	}
	
	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}
	
	private Facebook()
	{		
		initFbSDK();
	}

	public static Facebook get()
	{
		// Without an activity the SDK cannot be initialised, so get returns null and leaves
		// facebookObj unset, letting a later call after setActivity build it.
		if(activity == null)
		{
			Log.e("WordTrek", "Please set activity b4 init");
			return null;
		}
		
		if( facebookObj == null)
			facebookObj = new Facebook();
		return facebookObj;
	}
	
	/**
	 * Set by login when the attempt starts, before the SDK reports any result.
	 */
	private static long lastFBLogin;

	public static long getlastFBLogin() {
		return lastFBLogin;
	}
	
	static final String PUBLISH_ACTIONS = "publish_actions";

    private static Flags flags;
    
    /**
     * The number each result puts under "success" in the JSON for JavaScript.
     */
    enum LOGIN_RESULT {
    	SUCCESS(0),CANCEL(1),ERROR(2);
    	
    	private int value;
    	
    	LOGIN_RESULT(int value) {
			this.value = value;
		}
    	public int getValue() {
    		return value;
    	}
    }
    
    public void initFbSDK(){
    	try
		{
			setActivity(activity);
			
			FacebookSdk.sdkInitialize(activity);

			callbackManager = CallbackManager.Factory.create();			
			
			//Initialize Game request dialog wrapper
			grd = new GameRequestDialog(activity);
			grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			    public void onSuccess(GameRequestDialog.Result result) {
			    	
			        String id = result.getRequestId();
			        
			        Log.i("WordTrek/GRD","" + result.getRequestRecipients());
			        Log.i("WordTrek/GRD",id + "");

			        JSONObject fbCallBackObj = new JSONObject();
					boolean noFriends = false;
			        try {
						fbCallBackObj.put(TYPE, TYPE_APP_REQUEST);
						fbCallBackObj.put(KEY_REQ_ID, id);
						fbCallBackObj.put(SUCESS, LOGIN_RESULT.SUCCESS.getValue());
						// Recipient ids are joined with commas and the trailing comma cut, e.g.
						// ["11","22"] gives "11,22"; an empty list shows the no_friends message
						// and sends JavaScript no callback at all.
						List<String> toList = result.getRequestRecipients();
						StringBuilder toString = new StringBuilder();
						for(String str: toList) {
							toString.append(str);
							toString.append(",");
						}
						String friendsStr = toString.toString();
						if(friendsStr.length() > 0) {
							friendsStr = friendsStr.substring(0, (friendsStr.length() - 1));
							fbCallBackObj.put("to", friendsStr);
						}else {
							noFriends = true;
						}
					} catch (JSONException e) {
						Crashlytics.logException(e);
					}
			        if(noFriends) {
			        	Util.showMessage(activity.getResources().getString(R.string.no_friends));
			        }else {
			        	Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
			        }
			        
			    }

			    public void onCancel() {
			    	Log.e("WordTrek","error cancel");
			    	JSONObject fbCallBackObj = new JSONObject();
			        try {
			        	fbCallBackObj.put(TYPE, TYPE_APP_REQUEST);
			        	// Cancel and error put the number FBERROR (-2) where success puts the
			        	// request id string.
			        	fbCallBackObj.put(KEY_REQ_ID, FBERROR);
			        	fbCallBackObj.put(SUCESS, LOGIN_RESULT.CANCEL.getValue());
					} catch (JSONException e) {
						Crashlytics.logException(e);
					}
			        Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
			    }

			    public void onError(FacebookException error) {
			    	JSONObject fbCallBackObj = new JSONObject();
			        try {
			        	fbCallBackObj.put(TYPE, TYPE_APP_REQUEST);
			        	fbCallBackObj.put(KEY_REQ_ID, FBERROR);
			        	fbCallBackObj.put(SUCESS, LOGIN_RESULT.ERROR.getValue());
			        	fbCallBackObj.put(KEY_ERROR, error.getLocalizedMessage());
					} catch (JSONException e) {
						Crashlytics.logException(e);
					}
			        Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
			    }
			});

			//register facebook login callbacks
			loginManager = LoginManager.getInstance();
			
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d("WordTrek/FB", "login success");
					// JavaScript gets the login result before any parked POST is replayed.
					sendLoginCallBack(loginResult, LOGIN_RESULT.SUCCESS);
					// Replays the POST that onApi deferred while waiting for publish permission. A
					// cancelled or failed login, or one that declined the permission, leaves it
					// pending, so the next login that grants it replays it.
					if (pendingApiCall && apiCallObj!= null && checkIfPermissionGranted(PUBLISH_ACTIONS)) {
		            	try {
							// Replays with the four values onApi stored; now that publish
							// permission is held, onApi sends the request and clears the pending
							// state.
							onApi(apiCallObj.getString(FB_API_INPUT.GRAPHPATH.toString()), apiCallObj.getString(FB_API_INPUT.MODE.toString()), apiCallObj.getString(FB_API_INPUT.PARAMS.toString()), apiCallObj.getInt(FB_API_INPUT.APIID.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
				}
				
				@Override
				public void onError(FacebookException exception) {
					Log.d("WordTrek/FB", "login error");
					sendLoginCallBack(null, LOGIN_RESULT.ERROR);
				}
				
				@Override
				public void onCancel() {
					Log.d("WordTrek/FB", "login cancel");
					sendLoginCallBack(null, LOGIN_RESULT.CANCEL);
				}
			});			
			
			//Initialize callback for share via api
			shareApiCallback = new FacebookCallback<Sharer.Result>() {
		        @Override
		        public void onSuccess(Sharer.Result result) {
		            Log.d("WordTrek/FB", "share link success"); 
		            JSONObject fbCallBackObj = new JSONObject();
		            try {
			            fbCallBackObj.put(TYPE, TYPE_LINK_SHARE);
			            fbCallBackObj.put(KEY_POST_ID, result.getPostId());
			            fbCallBackObj.put(SUCESS, LOGIN_RESULT.SUCCESS.getValue());
			            // Only the success path makes this extra call, ahead of the generic
			            // linkShare callback.
			            Util.sendJSCallBack("utilObj.completedFBShare","false");
		            } catch (Exception e) {
						Crashlytics.logException(e);
		            }
		            Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
		        }

		        @Override
		        public void onCancel() {
		            Log.d("WordTrek/FB", "share link cancel");
		            JSONObject fbCallBackObj = new JSONObject();
	            	try {
		            	fbCallBackObj.put(TYPE, TYPE_LINK_SHARE);
		            	fbCallBackObj.put(SUCESS, LOGIN_RESULT.CANCEL.getValue());
	            	} catch (Exception e) {
						Crashlytics.logException(e);
	            	}
	            	Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
		        }

		        @Override
		        public void onError(FacebookException error) {
		            Log.d("WordTrek/FB", "share link error");
		            JSONObject fbCallBackObj = new JSONObject();
	            	try {
		            	fbCallBackObj.put(TYPE, TYPE_LINK_SHARE);
		            	fbCallBackObj.put(KEY_ERROR, error.getLocalizedMessage());
		            	fbCallBackObj.put(SUCESS, LOGIN_RESULT.ERROR.getValue());
	            	} catch (Exception e) {
						Crashlytics.logException(e);
	            	}
	            	Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
		        }
		    };
		    //Initialize sharedialog wrapper for situations when api call would fail e.g., when no publish permissions granted
			shareDialog = new ShareDialog(activity);
			// ShareApi and this dialog both report through shareApiCallback, so JavaScript gets
			// the same "linkShare" format either way.
			shareDialog.registerCallback(callbackManager, shareApiCallback);
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
    }
    
    /**
     * Optional "message", "to" (comma-separated ids) and "title" keys fill the request; invalid
     * JSON throws to the caller, and the outcome arrives later through the grd callback.
     */
    public static void appRequests(String requestDataJsonStr) throws JSONException
    {
    	JSONObject requestDataJsonObj = new JSONObject(requestDataJsonStr);
    	GameRequestContent.Builder requestDataObj = new GameRequestContent.Builder();
    	if(requestDataJsonObj.has("message")) {
    		requestDataObj.setMessage(requestDataJsonObj.getString("message"));
    	}
    	if(requestDataJsonObj .has("to")) {
    		String to = requestDataJsonObj.getString("to");
    		requestDataObj.setTo(to);
    		Log.d("WordTrek", "to = "+to.split(",").length +"," + to);
    	}
    	if(requestDataJsonObj.has("title")) {
    		requestDataObj.setTitle(requestDataJsonObj.getString("title"));
    	}
    	facebookObj.grd.show(requestDataObj.build());
    }
    

    /**
     * permissions is a comma-separated list; if "publish_actions" appears anywhere the whole list
     * goes to a publish login, e.g. "email,publish_actions" asks for both that way.
     */
    public static void login(String permissions) {
    	Log.d("WordTrek/FB", "login attempt");
    	if( facebookObj == null)
    		facebookObj = get();
    	String[] permissionsList = permissions.split(",");
		lastFBLogin = Util.getCurrentTimestamp();
    	if(permissions.contains(PUBLISH_ACTIONS)) {
    		facebookObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(permissionsList));
    	}else {
    		facebookObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(permissionsList));
    	}
    }
    
    /**
     * Success sends the token and the recently granted permissions joined with commas, e.g.
     * {email, user_friends} gives "email,user_friends" in the set's iteration order; error and
     * cancel both send only success -1.
     */
    public static void sendLoginCallBack(LoginResult loginResult, LOGIN_RESULT status) {
    	JSONObject fbCallBackObj = new JSONObject();
        try {
        	fbCallBackObj.put(TYPE, TYPE_LOGIN);
        	if(status == LOGIN_RESULT.SUCCESS) {
        		fbCallBackObj.put(SUCESS, 0);
        		// loginResult must be non-null for SUCCESS; the error and cancel callers pass
        		// null.
        		fbCallBackObj.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
        		Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
        		String grantedPermissions = "";
        		Iterator<String> permissionsIt = permissions.iterator();
        		while(permissionsIt.hasNext()) {
        			grantedPermissions += permissionsIt.next() + ",";
        		}
        		if(grantedPermissions.length()>0)
        			grantedPermissions = grantedPermissions.substring(0, grantedPermissions.length() -1);
        		fbCallBackObj.put(GRANTED_PERMISSIONS, grantedPermissions);
        	}else {
        		fbCallBackObj.put(SUCESS, -1);
        	}
        	
        } catch (JSONException e) {
        	Crashlytics.logException(e);
		}
        Util.sendJSCallBack(CALLBACK_FUNCTION, fbCallBackObj.toString());
    }
    
    public static void refreshAccessToken() {
    	AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
			
			@Override
			public void OnTokenRefreshed(AccessToken accessToken) {
				Log.d("WordTrek", "access token refreshed");
			}
			
			@Override
			public void OnTokenRefreshFailed(FacebookException exception) {
				Log.d("WordTrek", "access token failed to refresh");	
			}
		});
    }
    
    /**
     * Returns "" when there is no token or it has expired; in the expired case it also starts an
     * asynchronous refresh, so a later call can return the new token.
     */
    public static String getAccessToken() {
    	String accessTokenStr = "";
    	AccessToken accessTokenObj = AccessToken.getCurrentAccessToken();
    	if(isFacebookLoggedIn()) {
    		if(!accessTokenObj.isExpired()) {
    			accessTokenStr = accessTokenObj.getToken();	
    		}
    		else
    		{
    			refreshAccessToken();
    		}
    	}
    	Log.d(TAG, "returning access token");
    	return accessTokenStr;
    }
    
    /**
     * Only tests that a current token exists, so an expired token still counts as logged in.
     */
    public static boolean isFacebookLoggedIn()
    {
    	AccessToken accessTokenObj = AccessToken.getCurrentAccessToken();
    	return (accessTokenObj != null);
    }
	
    /**
     * method may be "GET", "POST" or "DELETE"; null or anything else, such as "PUT", falls back to
     * GET.
     */
    public static void onApi(final String graphPath, String method, String paramsJsonStr, final int apiId)
	{
		HttpMethod httpMethod = HttpMethod.GET;
		if(method != null) {
			switch(method) {
				case("GET"):
					httpMethod = HttpMethod.GET;
					break;
				case("POST"):
					httpMethod = HttpMethod.POST;
					break;
				case("DELETE"):
					httpMethod = HttpMethod.DELETE;
					break;
			}
		}
		// A POST without publish_actions is stored instead of sent and a publish login is started;
		// JavaScript hears nothing now, and the replay after a granting login produces the
		// callback.
		if(httpMethod == HttpMethod.POST) {
			if(!checkIfPermissionGranted(PUBLISH_ACTIONS)) {
				String[] permissions = new String[1];
				permissions[0] = PUBLISH_ACTIONS;
				pendingApiCall = true;
				apiCallObj = new JSONObject();
				try {
					apiCallObj.put(FB_API_INPUT.GRAPHPATH.toString(),graphPath);
					apiCallObj.put(FB_API_INPUT.MODE.toString(), method);
					apiCallObj.put(FB_API_INPUT.PARAMS.toString(), paramsJsonStr);
					apiCallObj.put(FB_API_INPUT.APIID.toString(), apiId);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				facebookObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(permissions));
				return;
			}
		}
		// A sent request ends any pending state; a newer parked POST would already have replaced
		// the older apiCallObj above.
		pendingApiCall = false;
		apiCallObj = null;
		Bundle paramsBundle = new Bundle();
		JSONObject paramsJsonObj = null;
		try {
			// Invalid params JSON is logged and the request still goes out with an empty bundle
			// and no toast text.
			paramsJsonObj = new JSONObject(paramsJsonStr);
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
		String toastMsgStr = "";
		if(paramsJsonObj != null){
			// toastMsg is not removed, so it is sent to the Graph API as a parameter too and
			// echoed back under "toast".
			if(paramsJsonObj.has("toastMsg")) {
				try {
					toastMsgStr = paramsJsonObj.getString("toastMsg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Iterator<String> keyIt = paramsJsonObj.keys();
			while(keyIt.hasNext()) {
				String key = keyIt.next();
				try {
					// getString coerces each value to text, so numbers and nested objects reach
					// the bundle as strings.
					paramsBundle.putString(key, paramsJsonObj.getString(key));
				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			}
		}
		final String toastMsg = toastMsgStr;
		
		GraphRequest graphRequestObj = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, paramsBundle, httpMethod, new GraphRequest.Callback() {
			
			@Override
			public void onCompleted(GraphResponse graphResponse) {
				Log.d(TAG, "" + graphResponse.toString());
				// A response without a JSON body sends nothing to JavaScript.
				final JSONObject apiCallBackObj = graphResponse.getJSONObject();

				if (apiCallBackObj== null) {
					Log.d("WordTrek", "response from graph request is null");
					return;
				}

				try {
					// The Graph response is tagged in place with type "api", the caller's apiId
					// and the toast text so JavaScript can match it to its request.
					apiCallBackObj.put(TYPE, TYPE_API);
					apiCallBackObj.put(API_ID, apiId);
					apiCallBackObj.put(TOAST_MSG, toastMsg);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
				
				String postRespJsonStr = "";
				
				try {
					postRespJsonStr = apiCallBackObj.toString();
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
				
				Util.sendJSCallBack(CALLBACK_FUNCTION, postRespJsonStr);
			}
		});
		graphRequestObj.executeAsync();
	}
    
    /**
     * Keys under which onApi parks a deferred POST; toString gives the JSON key, e.g. GRAPHPATH
     * becomes "path".
     */
    enum FB_API_INPUT {
    	GRAPHPATH("path"),
    	MODE("mode"),
    	PARAMS("params"),
    	APIID("apiid");
    	
    	final String name;
    	FB_API_INPUT(String name) {
			this.name = name;
		}
    	@Override
    	public String toString() {
    		return name;
    	}
    }
    
    /**
     * Static and independent of facebookObj: fetches the user's open app requests with the current
     * token, tags the response as onApi does with REQ_ALL_OPEN (3) and an empty toast, and hands
     * it to the AlarmReceiver instead of JavaScript.
     */
    public static void getPendingFbRequests(final AlarmReceiver receiverObj) {
        GraphRequest graphRequestObj = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                final JSONObject apiCallBackObj = graphResponse.getJSONObject();

                if (apiCallBackObj == null) {
                    Log.d("WordTrek", "response from graph request is null");
                    return;
                }

                try {
                    apiCallBackObj.put(TYPE, TYPE_API);
                    apiCallBackObj.put(API_ID, REQ_ALL_OPEN);
                    apiCallBackObj.put(TOAST_MSG, "");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                String postRespJsonStr = "";

                try {
                    postRespJsonStr = apiCallBackObj.toString();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                receiverObj.socialNotifRequest(postRespJsonStr);
            }
        });
        graphRequestObj.executeAsync();
    }

    public static void logout() {
    	try {
    		facebookObj.loginManager.logOut();
    	}catch(Exception e) {
    		Crashlytics.logException(e);
    	}
    }
    
    /**
     * Returns false when there is no current token (the resulting exception is caught) or when the
     * permission is absent.
     */
    public static boolean checkIfPermissionGranted(String permission) {
    	Set<String> permissionsSet = null;
    	try {
    		permissionsSet = AccessToken.getCurrentAccessToken().getPermissions();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	if(permissionsSet == null || !permissionsSet.contains(permission))
    		return false;
    	return true;
    }
    
    /**
     * Returns "" when there is no current token, after logging the exception.
     */
    public static String getUserID() {
    	String userId = "";
    	try {
    		userId = AccessToken.getCurrentAccessToken().getUserId();
    	}catch(Exception e) {
    		Crashlytics.logException(e);
    	}
    	return userId;
    }
    
    /**
     * Each missing key is logged and left null except the title, which falls back to app_name;
     * unparsable JSON leaves an empty object, so every key falls back.
     */
    public static void shareLink(String jsonStr) {
    	JSONObject paramsJsonObj = new JSONObject();
    	try {
    		paramsJsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
    	String link = null;
    	try {
    		link = paramsJsonObj.getString("link");
    	} catch (JSONException e) {
			Crashlytics.logException(e);
		}
    	String title = activity.getResources().getString(R.string.app_name);
    	try {
    		title = paramsJsonObj.getString("title");
    	} catch (JSONException e) {
			Crashlytics.logException(e);
		}
    	String description = null;
    	try {
    		description = paramsJsonObj.getString("text");
    	} catch (JSONException e) {
			Crashlytics.logException(e);
		}
    	String img = null;
    	try {
    		img = paramsJsonObj.getString("image");
    	} catch (JSONException e) {
			Crashlytics.logException(e);
		}
    	// If the dialog cannot show link content nothing is shared and no callback is sent; with
    	// publish permission the link is posted directly through ShareApi, otherwise the share
    	// dialog opens.
    	if(ShareDialog.canShow(ShareLinkContent.class)) {
    		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(link == null ? null : Uri.parse(link))
    		.setContentTitle(title).setContentDescription(description).setImageUrl(img == null ? null : Uri.parse(img)).build();
    		if(Facebook.checkIfPermissionGranted(Facebook.PUBLISH_ACTIONS)) {
    			ShareApi.share(content, facebookObj.shareApiCallback);
    		}else {
    			facebookObj.shareDialog.show(content);
    		}
    	}
    }
}
