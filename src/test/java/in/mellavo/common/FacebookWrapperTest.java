/*
 * Drives FacebookWrapper's static entry points under Robolectric and checks what they send back to
 * JavaScript: login, game requests, shares, Graph calls and session queries. Each test first
 * queues the next result, response or error on the Facebook SDK classes, then calls the wrapper.
 * It then answers the activity the wrapper started for result, so the outcome flows back through
 * AppActivity.onActivityResult. Messages to JS are read back out of the log written under
 * Cocos2dxJavascriptJavaBridge.TAG and parsed by sentTo. startGame resets every shared static
 * first, because those statics outlive a single test in the same process.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import in.mellavo.AlarmReceiver;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
    /**
     * The JS function every wrapper outcome goes to; sentTo matches log lines that begin with this
     * name followed by an opening parenthesis and quote.
     */
    static final String FB_CALLBACK = "fbWrapperObj.jsbCallBack";

    /**
     * Built anew in startGame for every test; answer() looks on it for whatever the wrapper
     * started for result.
     */
    private AppActivity activity;

    @Before
    public void startGame() {
        AlarmReceiver.setAppLive(true);
        // Clears the static wrapper instance a previous test left behind.
        FacebookWrapper.fbWrapperObj = null;
        // The SDK classes keep queued results, shown content and executed requests in statics;
        // resetting all of them stops one test's leftovers from answering the next test's calls.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.reset();
        GraphRequest.reset();
        GameRequestDialog.reset();
        ShareDialog.reset();
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        // A missing or broken picture file decodes to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // setup() takes the activity through create, start, resume and visible, so it is fully up
        // before any wrapper call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Marks JS as initialised only for the test body; jsDownAndLoggedOut turns it back off so
        // the static does not carry into other test classes.
        Util.initJSComplete = true;
    }

    /**
     * Undoes the two statics a test can leave set: the JS-ready flag, and a current token set
     * directly or by a successful login.
     */
    @After
    public void jsDownAndLoggedOut() {
        Util.initJSComplete = false;
        AccessToken.setCurrentAccessToken(null);
    }

    /** Answers what a login or dialog started for result; the result comes back through AppActivity.onActivityResult. */
    static void answer(Activity activity) {
        // Takes the oldest intent started for result that has not yet been consumed, so each call
        // answers one login or dialog, in the order they were started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing was started for result", started);
        // Always RESULT_OK with no data; the outcome the wrapper sees comes from what the test
        // queued with setNextResult or setNextError, and with nothing queued the tests expect a
        // cancel.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Runs the work the result posted to the main looper, so the callbacks have fired before
        // the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The messages Java sent to the JS function fn, in order. */
    static List<JSONObject> sentTo(String fn) throws Exception {
        // Flushes the main looper first so messages that were posted but not yet delivered are in
        // the log.
        ShadowLooper.idleMainLooper();
        List<JSONObject> sent = new ArrayList<>();
        // Each log line has the form fn("escaped JSON"), and the prefix strips the function name
        // together with the opening parenthesis and quote.
        String prefix = fn + "(\"";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (!item.msg.startsWith(prefix)) continue;
            // Drops the closing quote and parenthesis, the last two characters; for example, the
            // line fbWrapperObj.jsbCallBack("{\"success\":0}") leaves {\"success\":0}.
            String quoted = item.msg.substring(prefix.length(), item.msg.length() - 2);
            StringBuilder msg = new StringBuilder();
            // Undoes the escaping by copying the character after each backslash as it is, so
            // {\"success\":0} becomes {"success":0}.
            for (int i = 0; i < quoted.length(); i++) {
                char c = quoted.charAt(i);
                msg.append(c == '\\' ? quoted.charAt(++i) : c);
            }
            // Each message must be a single JSON object, otherwise the constructor throws and the
            // test fails.
            sent.add(new JSONObject(msg.toString()));
        }
        return sent;
    }

    /**
     * Newest message sent to fn; it fails with a readable message instead of an index error when
     * nothing was sent.
     */
    static JSONObject lastSentTo(String fn) throws Exception {
        List<JSONObject> sent = sentTo(fn);
        assertFalse("nothing sent to " + fn, sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    /** A small real PNG: with invalid image data refused, only such a file decodes. */
    static byte[] png() throws Exception {
        // Encodes a 4x4 RGB image with ImageIO, which gives bytes that BitmapFactory accepts even
        // though startGame refuses invalid image data.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void readLoginFetchesMeAndSendsTheLoginCallback() throws Exception {
        // Queues both the token the next login returns and the /me body; the profile fields in the
        // login callback come from /me, and the last test below shows the callback fails without
        // it.
        LoginManager.setNextResult(new AccessToken("tok-1", "u1", Arrays.asList("email", "public_profile"), null));
        GraphRequest.setNextResponse("/me", new JSONObject("{\"id\":\"u1\",\"name\":\"Ann\",\"email\":\"ann@mail.example\","
                + "\"gender\":\"female\",\"token_for_business\":\"tfb\"}"));

        // Permissions arrive as one comma-separated string; with no publish permission in it the
        // wrapper takes the read-login path.
        FacebookWrapper.login("email,public_profile");
        assertFalse(LoginManager.isLastLoginPublish());
        answer(activity);

        // The first executed request is /me, and it asks for exactly the fields that the callback
        // later carries.
        GraphRequest me = GraphRequest.getExecutedRequests().get(0);
        assertEquals("/me", me.getGraphPath());
        assertEquals("id,name,email,gender,token_for_business", me.getParameters().getString("fields"));
        // success 0 means a successful login here, and permissions is the token's set joined back
        // with commas in its given order.
        JSONObject login = lastSentTo(FB_CALLBACK);
        assertEquals("login", login.getString("type"));
        assertEquals(0, login.getInt("success"));
        assertEquals("tok-1", login.getString("accessToken"));
        assertEquals("email,public_profile", login.getString("permissions"));
        assertEquals("u1", login.getString("id"));
        assertEquals("Ann", login.getString("name"));
        assertEquals("female", login.getString("gender"));
        assertEquals("ann@mail.example", login.getString("email"));
        assertEquals("tfb", login.getString("token_for_business"));
    }

    @Test
    public void loginCancelErrorAndUnansweredMeSendMinusOne() throws Exception {
        // Having publish_actions in the list switches the wrapper to a publish login, and the
        // permissions reach LoginManager split on commas, in order.
        FacebookWrapper.login("publish_actions,email");
        assertTrue(LoginManager.isLastLoginPublish());
        assertEquals(Arrays.asList("publish_actions", "email"), LoginManager.getLastLoginPermissions());
        // Nothing is queued, so the login comes back as a cancel and the callback reports success
        // -1.
        answer(activity);
        assertEquals(-1, lastSentTo(FB_CALLBACK).getInt("success"));

        // An SDK error gets the same -1 as a cancel, so JS cannot tell the two apart.
        LoginManager.setNextError(new FacebookException("denied"));
        FacebookWrapper.login("email");
        answer(activity);
        assertEquals(-1, lastSentTo(FB_CALLBACK).getInt("success"));

        // The login itself succeeds, but /me gets no answer.
        LoginManager.setNextResult(new AccessToken("tok-2", "u2", Collections.singleton("email"), null));
        FacebookWrapper.login("email");
        answer(activity);
        // Three logins give three callbacks: the login whose /me went unanswered still sends one,
        // with -1, instead of staying silent.
        List<JSONObject> sent = sentTo(FB_CALLBACK);
        assertEquals(3, sent.size());
        assertEquals("login", sent.get(2).getString("type"));
        assertEquals(-1, sent.get(2).getInt("success"));
    }

    @Test
    public void gameRequestShowsTheContentAndReportsTheRecipients() throws Exception {
        // appRequests takes a JSON string, and its message, to and title are copied into the
        // dialog content unchanged, with to still in comma form.
        FacebookWrapper.appRequests("{\"message\":\"Play with me\",\"to\":\"11,22\",\"title\":\"Word Up\"}");
        GameRequestContent shown = GameRequestDialog.getLastShown();
        assertEquals("Play with me", shown.getMessage());
        assertEquals("11,22", shown.getTo());
        assertEquals("Word Up", shown.getTitle());

        // Queued after the dialog is shown, which works because the outcome is read only when the
        // activity is answered.
        GameRequestDialog.setNextResult(new GameRequestDialog.Result("req-9", Arrays.asList("11", "22")));
        answer(activity);

        // The recipient list is joined back into to as 11,22, and the request id passes through
        // unchanged.
        JSONObject request = lastSentTo(FB_CALLBACK);
        assertEquals("appRequest", request.getString("type"));
        assertEquals("req-9", request.getString("request"));
        assertEquals(0, request.getInt("success"));
        assertEquals("11,22", request.getString("to"));
        // Every successful request also logs a Firebase invite event whose method is request.
        FirebaseAnalytics.LoggedEvent invite = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("invite", invite.name);
        assertEquals("request", invite.params.getString(FirebaseAnalytics.Param.METHOD));
    }

    @Test
    public void gameRequestCancelErrorAndNoRecipient() throws Exception {
        // With an empty object and nothing queued, the answer reads as a cancel: request is -2 and
        // success is 1.
        FacebookWrapper.appRequests("{}");
        answer(activity);
        JSONObject cancel = lastSentTo(FB_CALLBACK);
        assertEquals(-2, cancel.getInt("request"));
        assertEquals(1, cancel.getInt("success"));

        // On an error, request is still -2 and success is 2, and the exception message is passed
        // on as error.
        GameRequestDialog.setNextError(new FacebookException("no network"));
        FacebookWrapper.appRequests("{}");
        answer(activity);
        JSONObject error = lastSentTo(FB_CALLBACK);
        assertEquals(-2, error.getInt("request"));
        assertEquals(2, error.getInt("success"));
        assertEquals("no network", error.getString("error"));

        // A result with no recipients counts as neither success nor error: it shows only a toast
        // and sends no callback, so the count stays at the two messages from above.
        GameRequestDialog.setNextResult(new GameRequestDialog.Result("req-10", Collections.<String>emptyList()));
        FacebookWrapper.appRequests("{}");
        answer(activity);
        assertEquals("You have not selected any friends. Please select a friend to continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sentTo(FB_CALLBACK).size());
    }

    @Test
    public void linkShareSucceedsWithItsPostIdAndAToast() throws Exception {
        // The string is parsed into a Uri and becomes the link content's URL.
        FacebookWrapper.shareLink("https://word-up.example/invite");
        assertEquals(Uri.parse("https://word-up.example/invite"), ((ShareLinkContent) ShareDialog.getLastShown()).getContentUrl());

        // Success gives both a toast and a linkShare callback that carries the post id.
        ShareDialog.setNextResult(new Sharer.Result("post-5"));
        answer(activity);

        assertEquals("Post Shared Successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject share = lastSentTo(FB_CALLBACK);
        assertEquals("linkShare", share.getString("type"));
        assertEquals("post-5", share.getString("postId"));
        assertEquals(0, share.getInt("success"));
    }

    @Test
    public void videoAndPhotoShareTheFilesFolderFilesAndReportCancelAndError() throws Exception {
        // Both files go directly in the app's files folder under fixed names, since shareVideo and
        // sharePhotoOnFb read them from there.
        File video = new File(activity.getFilesDir(), "share_video.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A few bytes are enough, because the test only checks that the video enters the
            // content as a file Uri.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "share_photo.png"))) {
            // The photo has to decode, because invalid image data is refused and the shared
            // content carries a Bitmap.
            out.write(png());
        }

        FacebookWrapper.shareVideo();
        // shareVideo shares a list of two media items: the photo first, then the video.
        ShareMediaContent media = (ShareMediaContent) ShareDialog.getLastShown();
        assertNotNull(((SharePhoto) media.getMedia().get(0)).getBitmap());
        assertEquals(Uri.fromFile(video), ((ShareVideo) media.getMedia().get(1)).getLocalUrl());
        // Nothing is queued, so this is a cancel; video shares report under type linkShare with
        // success 1.
        answer(activity);
        JSONObject cancel = lastSentTo(FB_CALLBACK);
        assertEquals("linkShare", cancel.getString("type"));
        assertEquals(1, cancel.getInt("success"));

        // sharePhotoOnFb shares the photo alone, as a one-item media list.
        FacebookWrapper.sharePhotoOnFb();
        media = (ShareMediaContent) ShareDialog.getLastShown();
        assertEquals(1, media.getMedia().size());
        assertNotNull(((SharePhoto) media.getMedia().get(0)).getBitmap());
        // A share error follows the same pattern as a game request error: success 2 plus the
        // exception message.
        ShareDialog.setNextError(new FacebookException("upload failed"));
        answer(activity);
        JSONObject error = lastSentTo(FB_CALLBACK);
        assertEquals(2, error.getInt("success"));
        assertEquals("upload failed", error.getString("error"));
    }

    @Test
    public void graphCallStoresTheResponseAndHandsPlayingFriendsOn() throws Exception {
        // Graph calls need a current token; neither permissions nor an expiry are needed here.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-3", "u3", null, null));
        JSONArray data = new JSONArray("[{\"id\":\"7\",\"name\":\"Bea\"}]");
        // The wrapper asks for /me/friends, and the assertions below pin it to GET with limit 200.
        GraphRequest.setNextResponse("/me/friends", new JSONObject().put("data", data));

        // getPlayingFriends runs as Graph call id 1, and the stored file is named friendsData plus
        // the id plus .json, so id 1 gives friendsData1.json.
        FacebookWrapper.getPlayingFriends();
        // The response is handled on the main looper, so the looper is flushed before the requests
        // and the storage are read.
        ShadowLooper.idleMainLooper();

        GraphRequest friends = GraphRequest.getExecutedRequests().get(0);
        assertEquals(HttpMethod.GET, friends.getHttpMethod());
        assertEquals("200", friends.getParameters().getString("limit"));
        // The whole response plus apiId is written to local storage, and JS receives only the file
        // name and id, not the data.
        JSONObject stored = new JSONObject(GameSpecific.loadFromLocalStorage("friendsData1.json"));
        assertEquals(data.toString(), stored.getJSONArray("data").toString());
        assertEquals(1, stored.getInt("apiId"));
        JSONObject announced = lastSentTo(FB_CALLBACK);
        assertEquals("api", announced.getString("type"));
        assertEquals("friendsData1.json", announced.getString("data"));
        assertEquals(1, announced.getInt("apiId"));
        // The playing friends also get a file of their own, with the same array stored under
        // playingFriends.
        JSONObject friendsFile = new JSONObject(GameSpecific.loadFromLocalStorage("wf_friends.json"));
        assertEquals(data.toString(), friendsFile.getJSONArray("playingFriends").toString());
    }

    @Test
    public void graphCallWithoutTokenOrAnswerSendsNothing() throws Exception {
        // The arguments are path, method name, a JSON parameter string and the call id; with no
        // current token the call is dropped before any request is made.
        FacebookWrapper.onApi("/me/apprequests", "DELETE", "{}", 4);
        assertTrue(GraphRequest.getExecutedRequests().isEmpty());

        AccessToken.setCurrentAccessToken(new AccessToken("tok-4", "u4", null, null));
        // The method string DELETE becomes HttpMethod.DELETE.
        FacebookWrapper.onApi("/me/apprequests", "DELETE", "{}", 4);
        ShadowLooper.idleMainLooper();
        assertEquals(HttpMethod.DELETE, GraphRequest.getExecutedRequests().get(0).getHttpMethod());
        // No response is queued, so nothing is stored for id 4 and nothing reaches JS.
        assertNull(GameSpecific.loadFromLocalStorage("friendsData4.json"));
        assertTrue(sentTo(FB_CALLBACK).isEmpty());
    }

    @Test
    public void sessionQueriesFollowTheCurrentToken() {
        // With no token the user is logged out, and both getters return the empty string rather
        // than null.
        assertFalse(FacebookWrapper.isFacebookLoggedIn());
        assertEquals("", FacebookWrapper.getAccessToken());
        assertEquals("", FacebookWrapper.getUserID());

        AccessToken.setCurrentAccessToken(new AccessToken("tok-5", "u5", null, null));
        assertTrue(FacebookWrapper.isFacebookLoggedIn());
        assertEquals("tok-5", FacebookWrapper.getAccessToken());
        assertEquals("u5", FacebookWrapper.getUserID());

        // An expired token is not handed out.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-old", "u5", null, new Date(0)));
        // Date(0) lies in the past, so the token counts as expired and getAccessToken returns the
        // empty string.
        assertEquals("", FacebookWrapper.getAccessToken());

        // logout clears the session, so both the login state and the user id reset.
        FacebookWrapper.logout();
        assertFalse(FacebookWrapper.isFacebookLoggedIn());
        assertEquals("", FacebookWrapper.getUserID());
    }
}
