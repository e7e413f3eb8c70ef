/*
 * Checks Friends on top of FacebookWrapper and the GraphRequest class: the friends fetch made by
 * attemptUpdate, the invitable list from the invitable-friends call, the top-K picture downloads
 * saved in the files dir under each friend's name, and the codes getRandomInvitable answers.
 * Before each test the app is marked live, the wrapper and the graph requests are cleared, an
 * activity is built, a token is set, and Friends is got and reset. After each test the token is
 * removed.
 */
package in.mellavo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.mellavo.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsTest {
    private AppActivity activity;

    @Before
    public void startGame() throws Exception {
        AlarmReceiver.setAppLive(true);
        FacebookWrapper.fbWrapperObj = null;
        GraphRequest.reset();
        // Only real image bytes then decode to a Bitmap, so an image is found only when a friend's
        // picture file holds a real PNG.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "me", null, null));
        Friends.get();
        // Clears what an earlier test left, so the first attemptUpdate in each test fetches.
        Friends.reset();
    }

    @After
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The invitable list as the graph call for invitable friends (api id 2) hands it to Friends. */
    private void invitable(String friendsJson) throws Exception {
        // The response is queued for this path, and onApi with api id 2 delivers it to Friends
        // once the looper is idled.
        GraphRequest.setNextResponse("/me/invitable_friends", new JSONObject().put("data", new JSONArray(friendsJson)));
        FacebookWrapper.onApi("/me/invitable_friends", "GET", "{}", 2);
        ShadowLooper.idleMainLooper();
    }

    private static String friend(String name, String url) {
        // Builds one friend in the graph's shape: a name and a picture URL under picture.data.url.
        return "{\"name\":\"" + name + "\",\"picture\":{\"data\":{\"url\":\"" + url + "\"}}}";
    }

    private int friendRequests() {
        int n = 0;
        for (GraphRequest request : GraphRequest.getExecutedRequests()) {
            if (request.getGraphPath().equals("/me/friends")) n++;
        }
        return n;
    }

    @Test
    public void attemptUpdateFetchesFriendsOnceADayUntilReset() throws Exception {
        Friends.attemptUpdate();
        assertEquals(1, friendRequests());

        invitable("[" + friend("Ann", "http://127.0.0.1:1/a") + "]");
        Friends.attemptUpdate();
        // A second attempt after a fetch makes no new friends request; the invitable call between
        // them uses another path and is not counted.
        assertEquals(1, friendRequests());

        Friends.reset();
        Friends.attemptUpdate();
        // After reset the next attempt fetches again, so the count rises to 2.
        assertEquals(2, friendRequests());
    }

    @Test
    public void topKPicturesAreFetchedEachUnderItsFriendsName() throws Exception {
        byte[] png = FacebookWrapperTest.png();
        List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port; the handler records each path it is asked for
        // and answers with the PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic/", exchange -> {
            paths.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/";
            invitable("[" + friend("Ann", base + "ann") + "," + friend("Bob", base + "bob") + "]");

            Friends.downloadTopKInvitableFriends(2);
            File ann = new File(activity.getFilesDir(), "Ann.jpg");
            File bob = new File(activity.getFilesDir(), "Bob.jpg");
            // The downloads finish on other threads, so this polls up to 200 times, 50 ms apart,
            // about 10 seconds, idling the main looper each round until both files have the full
            // PNG length.
            for (int i = 0; i < 200 && !(ann.length() == png.length && bob.length() == png.length); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertArrayEquals(png, Files.readAllBytes(ann.toPath()));
            assertArrayEquals(png, Files.readAllBytes(bob.toPath()));
            // Sorted because the two fetches can finish in either order.
            Collections.sort(paths);
            assertEquals(List.of("/pic/ann", "/pic/bob"), paths);
        } finally {
            server.stop(0);
        }

        // With the pictures in place, the invite notification gets a name and a picture.
        Bitmap[] images = new Bitmap[1];
        String[] names = new String[1];
        // Asks for one entry and answers the list index of the friend chosen, filling that
        // friend's name and picture.
        int index = Friends.getRandomInvitable(images, names, 1);
        assertTrue(index == 0 || index == 1);
        assertTrue(names[0], names[0].equals("Ann") || names[0].equals("Bob"));
        assertNotNull(images[0]);
    }

    @Test
    public void randomInvitableAnswersItsFailureCodes() throws Exception {
        // Before any invitable list has arrived the answer is -3.
        assertEquals(-3, Friends.getRandomInvitable(new Bitmap[1], new String[1], 1));

        invitable("[" + friend("Dee", "http://127.0.0.1:1/d") + "]");
        String[] names = new String[1];
        // A friend is chosen and the name is filled, but no picture file exists yet, so the answer
        // is -4.
        assertEquals(-4, Friends.getRandomInvitable(new Bitmap[1], names, 1));
        assertEquals("Dee", names[0]);

        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "Dee.jpg"))) {
            out.write(FacebookWrapperTest.png());
        }
        Bitmap[] images = new Bitmap[1];
        // With Dee.jpg written, the only friend is found at index 0 and the picture decodes.
        assertEquals(0, Friends.getRandomInvitable(images, new String[1], 1));
        assertNotNull(images[0]);

        // Asked for more entries than the arrays hold.
        assertEquals(-1, Friends.getRandomInvitable(new Bitmap[1], new String[1], 2));
    }
}
