/*
 * Connects the Facebook SDK to a script layer: static entry points start login, game requests,
 * link and media shares and Graph API calls, and results return as JSON strings handed to
 * GameSpecific.sendCallBack for fbWrapperObj.jsbCallBack. setActivity must be called first; get()
 * then builds the single instance, whose constructor initializes the SDK and registers the request
 * dialog, share dialog and login manager on one shared CallbackManager. Login works in two steps:
 * a successful login only stores the LoginResult and calls /me, and that response decides the
 * login callback. Other Graph responses are saved to local storage as friendsData plus apiId plus
 * ".json", and the callback carries only that file name.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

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
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {

    final static String TAG = "WordTrek/FB";

    /**
     * Script-side function that receives each JSON message built here.
     */
    private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";
    /**
     * These codes are passed to onApi as apiId; they select the branch taken on the response and
     * name the saved file.
     */
    private static final int REQ_FRIENDS = 1;
    private static final int REQ_INVITABLE_FRIENDS = 2;
    private static final int REQ_ALL_OPEN = 3;
    private static final int REQ_DELETE_OPEN = 4;
    private static final int REQ_PHOTO_UPLOAD = 5;
    private static final int REQ_LEVELUP_COGS = 6;
    private static final int REQ_SPINNER_COGS = 7;
    private static final int USER_INFO = 8;


    //data keys
    public static final String TYPE = "type";
    public static final String TYPE_APP_REQUEST = "appRequest";
    public static final String TYPE_LOGOUT = "logout";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LINK_SHARE = "linkShare";
    public static final String GRANTED_PERMISSIONS = "permissions";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String KEY_TO = "to";
    public static final String KEY_REQ_ID = "request";
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_ERROR = "error";
    public static final String API_ID = "apiId";
    public static final String TYPE_API = "api";
    public static final String SUCCESS = "success";
    /**
     * Sent as the request id when a game request is cancelled or fails, so the script can tell it
     * from a real id.
     */
    public static final int FBERROR = -2;

    //login callback status
    enum LOGIN_RESULT {
        /**
         * getValue() is written into the SUCCESS field: 0 for success, 1 for cancel, 2 for error.
         * sendLoginCallBack writes -1 instead for every non-success login.
         */
        SUCCESS(0), CANCEL(1), ERROR(2);
        private int value;

        LOGIN_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Needed by every dialog, by login and by runOnUiThread in onApi; get() refuses to build the
     * instance while it is null.
     */
    private static Activity activity = null;

    /**
     * Set when a login succeeds and read later by sendLoginCallBack; it keeps the last result
     * after that.
     */
    private static LoginResult loginResult = null;

    public static void setActivity(Activity ctx) {
        activity = ctx;
    }

    public GameRequestDialog getGrd() {
        return grd;
    }

    /**
     * Created lazily by get(). The static entry points call get() when this is still null.
     */
    static FacebookWrapper fbWrapperObj = null;
    public GameRequestDialog grd;

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The dialogs and the login manager all report through this one manager, exposed by
     * getCallbackManager.
     */
    private static CallbackManager callbackManager;

    private ShareDialog shareDialog;
    public LoginManager loginManager;

    /**
     * login uses the publish path when the comma-separated permission string contains this text.
     */
    static final String PUBLISH_ACTIONS = "publish_actions";

    private FacebookWrapper() {
        initFbSDK();
    }

    /**
     * Returns null, with an error log, while no activity is set; otherwise returns the same
     * instance on every call.
     */
    public static FacebookWrapper get() {

        if (activity == null) {
            Log.e("WordTrek", "Please set activity b4 init");
            return null;
        }
        if (fbWrapperObj == null) {
            fbWrapperObj = new FacebookWrapper();
        }
        return fbWrapperObj;
    }

    /**
     * The SDK is initialized before the dialogs and LoginManager are built, and each of them
     * registers on the same callbackManager. Any exception is only logged, so the fields not yet
     * assigned stay null.
     */
    public void initFbSDK() {
        try {
            Log.i("WordTrek", "Setting activity in FB sdk:" + this.activity);
            this.setActivity(activity);
            FacebookSdk.sdkInitialize(this.activity);

            callbackManager = CallbackManager.Factory.create();

            grd = new GameRequestDialog(this.activity);
            grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                public void onSuccess(GameRequestDialog.Result result) {
                    JSONObject jObj = new JSONObject();
                    try {
                        String id = result.getRequestId();
                        // A result with no request id ends here, and no callback is sent.
                        if (id == null) return;
                        Log.i("WordTrek/GRD", "" + result.getRequestRecipients());
                        Log.i("WordTrek/GRD", "" + id);
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, id);
                        jObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                        List<String> arr = result.getRequestRecipients();
                        String toStr = "";
                        for (String to : arr) {
                            toStr += to + ",";
                        }
                        int toLen = toStr.length();
                        boolean noFriends = false;
                        // toLen is the length of the joined string. For recipients "12" and "345",
                        // toStr is "12,345," and is trimmed to "12,345"; Analytics.invite gets the
                        // recipient count, 2.
                        if (toLen > 0) {
                            toStr = toStr.substring(0, toLen - 1);
                            jObj.put(KEY_TO, toStr);
                            Analytics.invite("request", "any", arr.size());
                        } else if (toLen == 0) {
                            noFriends = true; //no friends selected
                        }
                        // With an empty recipient list, the user sees a prompt and no callback is
                        // sent.
                        if (noFriends) {
                            PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
                            return;
                        }

                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    // On a JSONException, whatever fields were already put are still sent.
                    GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());

                }

                // The script receives type appRequest, request -2 and success 1.
                public void onCancel() {
                    // send error
                    Log.e("WordTrek", "error cancel");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, FBERROR);
                        jObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (JSONException e1) {
                        Analytics.logException(e1);
                    }

                    GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
                }

                public void onError(FacebookException error) {
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, FBERROR);
                        jObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                        jObj.put(KEY_ERROR, error.getLocalizedMessage());
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }

                    GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
                }
            });

            shareDialog = new ShareDialog(this.activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                public void onSuccess(Sharer.Result result) {

                    Log.d(TAG, "share link success");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(KEY_POST_ID, result.getPostId());
                        jObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    // The toast is shown before the script is told; the post id may be null, and
                    // put then leaves the key out.
                    PSUtil.showMessage("Post Shared Successfully!");
                    GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
                }

                public void onCancel() {
                    Log.d(TAG, "share link cancel");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }

                    GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
                }

                public void onError(FacebookException error) {
                    Log.d(TAG, "share link error");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(KEY_ERROR, error.getLocalizedMessage());
                        jObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
                }
            });

            loginManager = LoginManager.getInstance();

            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                // Sends no callback itself. It stores the result and asks /me for the profile, and
                // onApi's USER_INFO branch then sends the login callback with those fields.
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "login success");
                    FacebookWrapper.loginResult = loginResult;
                    getUserInformation();
                }

                public void onCancel() {
                    Log.d(TAG, "login cancel");
                    sendLoginCallBack(LOGIN_RESULT.CANCEL, null);
                }

                public void onError(FacebookException error) {
                    Log.d(TAG, "login error");
                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                }
            });

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * info must be a JSON object, or this throws. Its optional "message", "to" and "title" keys
     * fill the dialog; for example {"to":"12,345"} preselects two recipients. The outcome arrives
     * through the grd callback registered in initFbSDK.
     */
    public static void appRequests(String info) throws JSONException {

        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        JSONObject obj = new JSONObject(info);

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        Analytics.sendReport("Sending FB Game Requests");

        if (obj.has("message")) {
            builder.setMessage(obj.getString("message"));
        }

        if (obj.has(KEY_TO)) {
            String to_str = obj.getString(KEY_TO);
            builder.setTo(to_str);
            // Logs the recipient count by splitting on commas: "12,345" gives 2.
            Log.d("WordTrek", "to = " + to_str.split(",").length + "," + to_str);
        }

        if (obj.has("title")) {
            builder.setTitle(obj.getString("title"));
        }

        fbWrapperObj.grd.show(builder.build());

    }

    /**
     * The permission string is split on commas into one list. For example, "email,publish_actions"
     * goes to the publish call with both names. The check is a substring match on the whole
     * string, not on each name.
     */
    public static void login(String commaPermissions) {

        Log.d(TAG, "login attempt");
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }

        Analytics.sendReport("Attempting FB Login");

        String[] permissionList = commaPermissions.split(",");

        if (commaPermissions.contains(PUBLISH_ACTIONS)) {
            fbWrapperObj.loginManager.logInWithPublishPermissions(
                    activity,
                    Arrays.asList(permissionList));
        } else {
            fbWrapperObj.loginManager.logInWithReadPermissions(
                    activity,
                    Arrays.asList(permissionList));

        }
    }

    /**
     * Reports success only when code is SUCCESS and a LoginResult has been stored; any other case
     * sends success -1 with no token. Profile fields from data are copied only when present.
     */
    public static void sendLoginCallBack(LOGIN_RESULT code, JSONObject data) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(TYPE, TYPE_LOGIN);
            Analytics.sendReport("FBLogin Call back" + code);

            if (code == LOGIN_RESULT.SUCCESS && loginResult != null) {
                jobj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());

                jobj.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
                Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();

                // Permissions are joined with commas and the trailing comma is cut off, so
                // {"email","public_profile"} becomes "email,public_profile" in set order. An empty
                // set gives "".
                String permissions = "";
                for (String perm : grantedPermissions) {
                    permissions += perm + ",";
                }
                if (permissions.length() > 0) {
                    permissions = permissions.substring(0, permissions.length() - 1);
                }
                jobj.put(GRANTED_PERMISSIONS, permissions);
                /**
                 * data is not null when we do a me api call after login.
                 */
                if (data != null) {
                    if (data.has("id")) {
                        jobj.put("id", data.get("id"));
                    }
                    if (data.has("name")) {
                        jobj.put("name", data.get("name"));
                    }
                    if (data.has("gender")) {
                        jobj.put("gender", data.get("gender"));
                    }
                    if (data.has("email")) {
                        jobj.put("email", data.get("email"));
                    }

                    if (data.has("token_for_business")) {
                        jobj.put("token_for_business", data.get("token_for_business"));
                    }
                }

            } else {
                jobj.put(SUCCESS, -1);
            }
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        String msg = jobj.toString();
        GameSpecific.sendCallBack(CALLBACK_FUNCTION, msg);

    }

    /**
     * Returns the token only while it is current and unexpired. An expired token starts an
     * asynchronous refresh whose result is only logged, so this call returns "". It also returns
     * "" when no token exists.
     */
    public static String getAccessToken() {

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        String accessToken = "";
        if (isFacebookLoggedIn()) {
            if (!currentAccessToken.isExpired()) {
                accessToken = currentAccessToken.getToken();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(
                        new AccessToken.AccessTokenRefreshCallback() {
                            public void OnTokenRefreshed(AccessToken accessToken) {
                                Log.d("WordTrek", "access token refreshed");
                            }

                            public void OnTokenRefreshFailed(FacebookException exception) {
                                Log.d("WordTrek", "access token failed to refresh");
                            }
                        }
                );
            }

        }
        Log.d(TAG, "returning access token");
        return accessToken;

    }

    public static boolean isFacebookLoggedIn() {
        boolean isLoggedIn = false;
        try {
            // This counts any stored token as logged in, even an expired one.
            isLoggedIn = (AccessToken.getCurrentAccessToken() != null);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return isLoggedIn;
    }

    /**
     * Asks for up to 200 friends with 200x200 pictures. onApi saves the response as
     * friendsData1.json and passes it to Friends.updatePlayingFriends.
     */
    public static void getPlayingFriends() {

        // onApi expects the params as a JSON string
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);

    }

    /**
     * Goes through onApi with USER_INFO. That branch turns the response into the login callback
     * instead of saving a file.
     */
    public static void getUserInformation() {

        JSONObject params = new JSONObject();
        try {
            params.put("fields", "id,name,email,gender,token_for_business");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onApi("/me", "GET", params.toString(), USER_INFO);

    }

    public static void getInvitableFriends() {
    }

    /**
     * params is a JSON object string whose values become request parameters. With no current
     * token, or with params that fail to parse, this returns before any request and sends no
     * callback, not even for USER_INFO.
     */
    public static void onApi(String graphPath, String mode, String params, int apiId) {
        try {
            //mode can be POST, DELETE or GET
            Analytics.sendReport("Getting FB Request " + graphPath);
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();

            final String fileName = "friendsData" + apiId + ".json";

            if (accessToken == null) {
                Log.i("WordTrek", "DEBUG:: Not making api call as access token is null");
                return;
            }

            HttpMethod httpMode;
            // A null or unrecognised mode falls back to GET.
            if (mode == null) {
                httpMode = HttpMethod.GET;
            } else {
                switch (mode) {
                    case ("POST"):
                        httpMode = HttpMethod.POST;
                        break;
                    case ("GET"):
                        httpMode = HttpMethod.GET;
                        break;
                    case ("DELETE"):
                        httpMode = HttpMethod.DELETE;
                        break;
                    default:
                        httpMode = HttpMethod.GET;
                        break;
                }
            }

            Bundle paramsBundle = new Bundle();
            JSONObject oldParamsJSON;
            try {
                oldParamsJSON = new JSONObject(params);
            } catch (JSONException e1) {
                Log.e("WordTrek", "Json exception while parsing in onApi:" + params);
                return;
            }
            Iterator<String> iter = oldParamsJSON.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // Each value is read as a string, so {"limit":200} is sent as limit "200".
                    String value = oldParamsJSON.getString(key);
                    paramsBundle.putString(key, value);
                } catch (JSONException e) {
                    Analytics.logException(e);
                }
            }


            if (graphPath.contains("/me")) {
            } else {
            }

            new GraphRequest(accessToken, graphPath, paramsBundle, httpMode, new GraphRequest.Callback() {
                public void onCompleted(final GraphResponse response) {

                    // The response is handled on the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            JSONObject resp = null;
                            resp = response.getJSONObject();

                            // A response with no JSON body ends here; only USER_INFO reports it,
                            // as a login error.
                            if (resp == null) {//some error occurred in API so stopping
                                if (apiId == USER_INFO) {
                                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                }
                                return;
                            }
                            try {
                                // The response is tagged with type and apiId before use, so the
                                // saved file carries them too.
                                resp.put(TYPE, TYPE_API);
                                resp.put(API_ID, apiId);
                                switch (apiId) {
                                    case REQ_FRIENDS:
                                        Analytics.sendReport("FB Response - Playing Friends");
                                        Friends.updatePlayingFriends(resp);
                                        break;
                                    case REQ_INVITABLE_FRIENDS:
                                        Analytics.sendReport("FB Response - Invitable Friends");
                                        Friends.updateInvitableFriends(resp);
                                        break;
                                    case REQ_ALL_OPEN:
                                        Analytics.sendReport("FB Response - Open Requests");
                                        break;
                                    case REQ_DELETE_OPEN:
                                        Analytics.sendReport("FB Response - Delete Requests");
                                        break;
                                    // This returns before the file is saved. A body with an
                                    // "error" key is reported as a failed login; otherwise its
                                    // fields go into the success callback.
                                    case USER_INFO:
                                        if (resp.has("error")) {
                                            sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                        } else {
                                            sendLoginCallBack(LOGIN_RESULT.SUCCESS, resp);
                                        }
                                        return;
                                    default:
                                        break;
                                }

                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                            // If saving or building the message fails, the callback still goes out
                            // with an empty string.
                            String msg = "";

                            try {
                                // Each apiId always writes the same file, so apiId 1 overwrites
                                // friendsData1.json on every call.
                                GameSpecific.saveToLocalStorage(fileName, resp.toString());
                                JSONObject json = new JSONObject();
                                json.put(TYPE, TYPE_API);
                                json.put("data", fileName);
                                json.put(API_ID, apiId);
                                msg = json.toString();
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }

                            GameSpecific.sendCallBack(CALLBACK_FUNCTION, msg);

                        }
                    });

                }
            }).executeAsync();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Logs out through the LoginManager and sends no callback to the script.
     */
    public static void logout() {

        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        try {
            fbWrapperObj.loginManager.logOut();
        } catch (Exception e) {
            Log.e("WordTrek", "Logging out had exception");
            e.printStackTrace();
            Analytics.logException(e);
        }


    }

    public static String getUserID() {

        String ID = "";
        try {
            // Without a current token this throws; the exception is logged and "" is returned.
            ID = AccessToken.getCurrentAccessToken().getUserId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return ID;
    }

    public static void shareLink(String link) {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        // When the dialog cannot show link content, nothing is shown and no callback is sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
            Analytics.sendReport("FB Share");
            fbWrapperObj.shareDialog.show(content);
        }
    }

    public static void shareVideo() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }

        try {
            // The video and photo are read from fixed names in the app's files directory and
            // shared together in one media post. Any exception while building or showing ends in a
            // toast instead of a callback.
            ShareVideo shareVideo1 = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(PSUtil.getFilesDirPath() + "/share_video.mp4")))
                    .build();

            Bitmap photo1 = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto sharePhoto1 = new SharePhoto.Builder()
                    .setBitmap(photo1)
                    .build();

            ShareContent shareContent = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto1)
                    .addMedium(shareVideo1)
                    .build();

            fbWrapperObj.shareDialog.show(shareContent);

        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordTrek", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    public static void sharePhotoOnFb() {

        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }

        try {
            // Shares only the fixed photo file from the files directory; an exception ends in the
            // same toast and no callback.
            Bitmap photo1 = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto sharePhoto1 = new SharePhoto.Builder()
                    .setBitmap(photo1)
                    .build();

            ShareContent shareContent = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto1)
                    .build();

            fbWrapperObj.shareDialog.show(shareContent);

        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordTrek", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

}
