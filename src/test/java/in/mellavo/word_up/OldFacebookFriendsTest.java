/*
 * Tests the older Facebook bridge and Friends against recording Facebook SDK classes, whose
 * results are queued before each call. Each test resets those recorders and the current token,
 * clears Facebook.facebookObj so Facebook.get builds a new instance, starts the game and hands
 * Facebook the activity. A flow that opens an SDK screen is finished by answer(), which passes
 * that screen's request code to the callback manager. The JS side is checked through
 * OldSdkHarness.calls, the JSON arguments the callback got, and OldSdkHarness.scripts, the JS
 * strings evaluated.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;

import in.mellavo.Util;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The older Facebook bridge (results to facebookObj.jsbCallBack) and Friends. Nothing in the
 * program hands these classes the activity, nor forwards activity results to Facebook's callback
 * manager, so the tests do both, as the older AppActivity would have.
 */
@RunWith(RobolectricTestRunner.class)
public class OldFacebookFriendsTest {
    private static final String CALLBACK = "facebookObj.jsbCallBack";
    private AppActivity activity;

    @Before
    public void startGame() {
        // The recorders and the current token are static and carry over from earlier tests, so
        // they are reset before the game starts.
        LoginManager.reset();
        GraphRequest.reset();
        GameRequestDialog.reset();
        ShareDialog.reset();
        ShareApi.reset();
        AccessToken.setCurrentAccessToken(null);
        Facebook.facebookObj = null;
        activity = OldSdkHarness.startGame();
        Facebook.setActivity(activity);
        Facebook.get();
    }

    /** The SDK's screen answers: its result reaches Facebook's callback manager. */
    private void answer() {
        // Takes the next screen started for a result; if the code under test started none, started
        // is null and this throws.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Facebook.getCallbackManager().onActivityResult(started.requestCode, Activity.RESULT_OK, null);
    }

    @Test
    public void postWaitsForPublishLoginThenGoesOutAndAnswersJs() throws Exception {
        // The queued login grants publish_actions, and the Graph response for /me/feed is queued
        // ahead of the post.
        LoginManager.setNextResult(new AccessToken("tok", "u1", Arrays.asList("email", "publish_actions"), null));
        GraphRequest.setNextResponse("/me/feed", new JSONObject("{\"id\":\"p1\"}"));

        // A POST needs publish permission, so nothing is sent yet and a publish login starts. Only
        // after answer() does the post go out. The callback then gets the login result first and
        // the Graph response second, extended with type api, apiId 7 and toast taken from
        // toastMsg.
        Facebook.onApi("/me/feed", "POST", "{\"message\":\"hi\",\"toastMsg\":\"Posted\"}", 7);
        assertTrue(GraphRequest.getExecutedRequests().isEmpty());
        assertTrue(LoginManager.isLastLoginPublish());
        answer();

        GraphRequest post = GraphRequest.getExecutedRequests().get(0);
        assertEquals(HttpMethod.POST, post.getHttpMethod());
        assertEquals("hi", post.getParameters().getString("message"));
        List<JSONObject> calls = OldSdkHarness.calls(CALLBACK);
        assertEquals("{\"type\":\"login\",\"success\":0,\"accessToken\":\"tok\",\"permissions\":\"publish_actions\"}",
                calls.get(0).toString());
        assertEquals("{\"id\":\"p1\",\"type\":\"api\",\"apiId\":7,\"toast\":\"Posted\"}", calls.get(1).toString());
        assertEquals("tok", Facebook.getAccessToken());
    }

    @Test
    public void loginCancelledAnswersMinusOne() throws Exception {
        // With no login result queued, the answered screen counts as cancelled: success -1 and an
        // empty access token.
        Facebook.login("public_profile,email");
        answer();

        assertEquals(Arrays.asList("public_profile", "email"), LoginManager.getLastLoginPermissions());
        assertFalse(LoginManager.isLastLoginPublish());
        assertEquals("{\"type\":\"login\",\"success\":-1}", OldSdkHarness.calls(CALLBACK).get(0).toString());
        assertEquals("", Facebook.getAccessToken());
    }

    @Test
    public void appRequestReportsItsRecipientsOrToastsWhenThereAreNone() throws Exception {
        // The recipients in the result come back as a comma-joined to field. With an empty
        // recipient list, no callback is made and the no_friends toast is shown instead.
        GameRequestDialog.setNextResult(new GameRequestDialog.Result("req1", Arrays.asList("1", "2")));
        Facebook.appRequests("{\"message\":\"Play\",\"to\":\"1,2\",\"title\":\"Word Up\"}");
        answer();
        assertEquals("1,2", GameRequestDialog.getLastShown().getTo());
        assertEquals("{\"type\":\"appRequest\",\"request\":\"req1\",\"success\":0,\"to\":\"1,2\"}",
                OldSdkHarness.calls(CALLBACK).get(0).toString());

        GameRequestDialog.setNextResult(new GameRequestDialog.Result("req2", Collections.<String>emptyList()));
        Facebook.appRequests("{\"message\":\"Play\"}");
        answer();
        assertEquals(1, OldSdkHarness.calls(CALLBACK).size());
        assertEquals(activity.getString(R.string.no_friends), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkIsPostedWithPublishPermissionElseSharedThroughTheDialog() throws Exception {
        String link = "{\"link\":\"https://games.example/p\",\"title\":\"T\",\"text\":\"D\",\"image\":\"https://games.example/i.png\"}";
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1", Arrays.asList("email"), null));
        assertTrue(Facebook.checkIfPermissionGranted("email"));
        ShareDialog.setNextResult(new Sharer.Result("post1"));
        Facebook.shareLink(link);
        answer();
        assertEquals("https://games.example/p", ((ShareLinkContent) ShareDialog.getLastShown()).getContentUrl().toString());
        assertNull(ShareApi.getLastShared());

        AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1", Arrays.asList("publish_actions"), null));
        ShareApi.setNextResult(new Sharer.Result("post2"));
        Facebook.shareLink(link);
        assertNotNull(ShareApi.getLastShared());

        List<String> scripts = OldSdkHarness.scripts();
        assertEquals(Arrays.asList("utilObj.completedFBShare(\"false\")",
                CALLBACK + "(\"{\\\"type\\\":\\\"linkShare\\\",\\\"postId\\\":\\\"post1\\\",\\\"success\\\":0}\")",
                "utilObj.completedFBShare(\"false\")",
                CALLBACK + "(\"{\\\"type\\\":\\\"linkShare\\\",\\\"postId\\\":\\\"post2\\\",\\\"success\\\":0}\")"),
                scripts.subList(scripts.size() - 4, scripts.size()));
    }

    @Test
    public void friendsPicturesNotYetStoredAreDownloadedIntoTheImageFolder() throws Exception {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        // A separate HTTP server on a free port, because the picture URLs carry that port; it
        // returns one small JPEG for any path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = jpeg();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String pics = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // One playing friend, 42, and two invitable friends whose picture URLs point at this
            // server as /Ann and /Bob.
            Cocos2dxLocalStorage.setItem("wf_friends.json", "{\"playingFriends\":[{\"id\":\"42\"}],"
                    + "\"invitableFriends\":[" + friend("Ann", pics) + "," + friend("Bob", pics) + "],"
                    + "\"lastUpdate\":0,\"lastReqTo\":0,\"lastInviteTo\":0,\"sentAtMap\":{},\"psFriends\":[],\"lastPsUpdate\":0}");
            // The playing friend's and the stock pictures are on the device already.
            store("42.jpg");
            for (int i = 0; i < 19; i++) {
                store("friendly_" + i + ".jpg");
            }
            // Drops the cached JavaLocalStorage so Friends reads the wf_friends.json just written.
            ReflectionHelpers.setStaticField(JavaLocalStorage.class, "instance", null);
            Friends.setContext(activity);
            Friends.get();

            Friends.downloadFriendPics();
            File ann = new File(Util.getImageDirPath(), "Ann.jpg");
            File bob = new File(Util.getImageDirPath(), "Bob.jpg");
            for (int i = 0; i < 200 && !(ann.exists() && bob.exists()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(ann.exists() && bob.exists());
            // Sets compare without order; the size check then catches a repeated request, which
            // the set would collapse.
            assertEquals(new TreeSet<String>(Arrays.asList("/Ann", "/Bob")), new TreeSet<String>(asked));
            assertEquals(2, asked.size());
            // 42 is in playingFriends, so this check must be true for it.
            assertTrue(Friends.checkForNonInvitableFriends("42"));
        } finally {
            server.stop(0);
        }
    }

    private static String friend(String name, String pics) {
        // The picture URL is the base plus the name, so the request path is /Name and the file is
        // saved as Name.jpg.
        return "{\"name\":\"" + name + "\",\"picture\":{\"data\":{\"url\":\"" + pics + name + "\"}}}";
    }

    private static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A real 4×4 JPEG, encoded at quality 90, rather than arbitrary bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void store(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(Util.getImageDirPath(), name))) {
            out.write(jpeg());
        }
    }

    @Test
    public void aPublishLoginThatDeclinesThePermissionIsNotStartedAgain() throws Exception {
        // The publish login returns without publish_actions, so no second login screen may start
        // and nothing is posted.
        LoginManager.setNextResult(new AccessToken("tok", "u1", Arrays.asList("email"), null));
        Facebook.onApi("/me/feed", "POST", "{\"message\":\"hi\"}", 7);
        answer();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(GraphRequest.getExecutedRequests().isEmpty());
    }

    @Test
    public void aShareWithoutLinkOrImageLeavesThemOut() throws Exception {
        // With no link and no image, the shared content must have a null URL.
        Facebook.shareLink("{\"title\":\"T\"}");

        assertNull(((ShareLinkContent) ShareDialog.getLastShown()).getContentUrl());
    }

    @Test
    public void appRequestRecipientsAreSavedAsAnArrayOfIds() throws Exception {
        // Flags needs the activity first; the recipients must be saved as a JSON array of id
        // strings inside the appRequestsInfo string.
        Flags.setContext(activity);
        Flags.get().updateAppRequestInfo("req1", Arrays.asList("1", "2"));

        JSONObject info = new JSONObject(OldSdkHarness.storedFlags().getString("appRequestsInfo"));
        assertEquals("[\"1\",\"2\"]", info.getJSONArray("to").toString());
    }
}
