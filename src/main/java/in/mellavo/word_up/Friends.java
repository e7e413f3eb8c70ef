/*
 * Holds cached friend lists read from a JSON blob in local storage. It picks random playing or
 * invitable friends whose pictures are already on disk, and queues downloads for pictures not yet
 * stored. One instance is created lazily by get(), which needs setContext to have been called
 * first; the static helpers read that instance's lists directly, so they depend on get() having
 * run before them. Pictures are found by file name: playing friends by "<id>.jpg", invitable
 * friends by "<name>.jpg" and placeholders by a numbered pattern. Errors are logged to Crashlytics
 * rather than thrown.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Util;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class Friends {

    /**
     * The three arrays start empty, so the helpers can iterate over them even when nothing has
     * been loaded from storage.
     */
    private JSONArray invitableFriends = new JSONArray();
    private JSONArray psFriends = new JSONArray();
    private JSONArray playingFriends = new JSONArray();
    private long lastUpdate = 0L, lastPsUpdate = 0L;
    private int lastReqTo = 0;
    private int lastInviteTo = 0;
    private JSONObject sentAtMap = new JSONObject();
    /**
     * Lazily created singleton; it stays null until get() succeeds, and the static helpers treat
     * null as having no friends data.
     */
    private static Friends friends = null;
    private static Context context;

    /**
     * Placeholder pictures are numbered 0 to 18; each number replaces the %D% marker in the
     * pattern below.
     */
    private final static int NUM_DUMMY_IMAGES = 19;
    private final static String DUMMY_IMAGE = "friendly_%D%.jpg";

    private Friends() {}

    /**
     * Throws until setContext has supplied a context. Storage is loaded only when the instance is
     * first created, so later storage changes are seen only after an explicit load, such as the
     * one in checkAndTriggerDownloadFriends.
     */
    public static Friends get() throws Exception {
        if(context == null){
            throw new Exception("Friends context must be initialized before asking for friends object.");
        }
        if(friends == null) {
            friends = new Friends();
            friends.load();
        }
        return friends;
    }

    public static void setContext(Context contextVal){
        context = contextVal;
    }

    /**
     * Fields are assigned in order, so a missing key or invalid JSON stops the reads partway.
     * Earlier fields keep their new values, later ones keep their previous values, and false is
     * returned.
     */
    private boolean load() {
        try {
            String friendsStr = Cocos2dxLocalStorage.getItem("wf_friends.json");

            JSONObject friendsObj = new JSONObject(friendsStr);

            playingFriends = friendsObj.getJSONArray("playingFriends");
            invitableFriends = friendsObj.getJSONArray("invitableFriends");
            lastUpdate = friendsObj.getLong("lastUpdate");
            lastReqTo = friendsObj.getInt("lastReqTo");
            lastInviteTo = friendsObj.getInt("lastInviteTo");
            sentAtMap = friendsObj.getJSONObject("sentAtMap");
            psFriends = friendsObj.getJSONArray("psFriends");
            lastPsUpdate = friendsObj.getLong("lastPsUpdate");
            return true;
        } catch (Exception e) {
            Log.i("WordTrek", "Exception when reading friends data.");
            return false;
        }
    }


    /**
     * Returns -2 when the singleton was never created and -3 when the invitable list is empty.
     * Otherwise it returns a random index that falls back to 0 when it lands past the list end;
     * with 4 friends, a draw of 7 becomes 0.
     */
    public static int getRandomInvitableIndex(){
        //so if the invitable friends are less than 10 , the random function does not fail
        if(friends == null){
            return  -2;
        }
        int numFriends = friends.invitableFriends.length();
        if(numFriends==0){
            return -3;
        }

        int randIndex = Util.getRandomIntInRange(0,10);

        if(randIndex>=numFriends){
            randIndex=0;
        }
        return randIndex;
    }

    /**
     * Fills images[0] and, for invitable friends, names[0], so both arrays need at least one slot.
     */
    public static boolean getRandomFriend(Bitmap[] images, String[] names) {
        Bitmap ret = null;
        int randIndex=0;
        //use the image of a playing friend if one has been downloaded
        try {
            // Playing friends take priority: the first whose "<id>.jpg" is on disk is decoded and
            // returned at once, and names is left untouched.
            for (int i = 0; i < friends.playingFriends.length(); i++) {
                JSONObject currPlaying = friends.playingFriends.getJSONObject(i);
                String currID = currPlaying.getString("id");
                String currImgName = currID + ".jpg";

                if (Util.imageExists(currImgName)) {
                    Log.d("WordTrek", "App Friend Image is present");
                    ret = BitmapFactory.decodeFile(Util.getImageDirPath() + currImgName);
                    images[0] = ret;
                    return true;
                }
            }
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }


        int numFriends =0;
        // checking if the image associated with this present in the filesystem
        randIndex = getRandomInvitableIndex();
        // A negative value is an error code from getRandomInvitableIndex, meaning no invitable
        // friend can be offered.
        if(randIndex==-1 || randIndex==-2 || randIndex==-3) {
            Log.e("WordTrek", "no random index allocated");
            return false;
        }

        numFriends = friends.invitableFriends.length();
        Log.d("WordTrek", "randIndex and numFriends"+String.valueOf(randIndex)+"and"+String.valueOf(numFriends));

        int i=0;
        try {
            // Visits each invitable friend once, starting at the random index and wrapping to 0,
            // and stops at the first whose "<name>.jpg" exists. With 5 friends and a start of 3,
            // it tries 3, 4, 0, 1, 2.
            for (i = 0; i < numFriends; i++) {
                if(randIndex>=numFriends) {
                    randIndex = 0;
                }
                JSONObject currFriend = friends.invitableFriends.getJSONObject(randIndex);
                names[0] = currFriend.getString("name");
                Log.d("WordTrek", names[0]);
                String currImgName = names[0] + ".jpg";

                boolean imgExists = Util.imageExists(currImgName);
                Log.d("devtag",String.valueOf(imgExists));
                Log.d("WordTrek", "if image exists" + String.valueOf(imgExists));
                if (imgExists) {
                    Log.d("WordTrek", "Image is present");
                    ret = BitmapFactory.decodeFile(Util.getImageDirPath() + currImgName);
                    images[0] = ret;
                    break; // break at the first available friend
                }
                randIndex++;
            }
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
        // True is returned even when the loop found no picture; images[0] is then unchanged and
        // names[0] holds the last name tried.
        return true;
    }

    /**
     * Fills count entries of both arrays, so each needs at least count slots. It returns the last
     * index used, or a negative code: one from getRandomInvitableIndex, -4 when a picture fails to
     * decode (later slots stay unfilled), or -1 on any other exception.
     */
    public static int getRandomInvitable(Bitmap[] images, String[] names, int count) {
        Bitmap ret = null;
        int randIndex=0;
        int numFriends =0;
        // checking if the image associated with this present in the filesystem
        randIndex = getRandomInvitableIndex();
        if(randIndex==-1 || randIndex==-2 || randIndex==-3) {
            return randIndex;
        }
        numFriends = friends.invitableFriends.length();

        int i=0;
        try {
            for (i = 0; i < count; i++) {
                // Each step adds the loop counter and wraps at 10, so a start of 2 with count 3
                // visits 2, 3, 5. An index past the list end is then replaced by 0, which can
                // repeat a friend.
                randIndex = (randIndex+i)%10; //ensure that we do not get a -ve index. If it becomes greater than invitable length, set it to 0
                if(randIndex>=numFriends) {
                    randIndex = 0;
                }
                JSONObject currFriend = friends.invitableFriends.getJSONObject(randIndex);
                names[i] = currFriend.getString("name");

                // decode picture
                String currImgName = names[i] + ".jpg";
                images[i] = BitmapFactory.decodeFile(Util.getImageDirPath() + currImgName);
                if(images[i] == null){
                    return -4;
                }
            }
        }
        catch (Exception e){
            Crashlytics.logException(e);
            return -1;
        }
        return randIndex;
    }

    /**
     * Builds a 200 by 200 profile picture URL on the Facebook Graph API for the given id.
     */
    public String getFbPicUrl(String id){
        String url = "https://graph.facebook.com/" + id + "/picture?type=normal&width=200&height=200";
        return  url;
    }

    public String getDummyPicUrl(String fileName){
        String url = "https://games.example/misc_web_server/wordup/images/friends/" + fileName;
        return  url;
    }

    /**
     * Returns true when the id belongs to a playing friend; a missing singleton or a malformed
     * entry is logged and yields false.
     */
    public static boolean checkForNonInvitableFriends(String id){
        try {
            Log.d("WordTrek", "checking for playing friends");
            for (int i = 0; i < friends.playingFriends.length(); i++) {
                JSONObject currPlaying = friends.playingFriends.getJSONObject(i);
                String currID = currPlaying.getString("id");

                if (currID.equals(id)) {
                    return true;
                }
            }
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Reloads storage first so the lists match what the game last wrote. It then builds a
     * "url,fileName;" string for every picture not yet on disk.
     */
    public static void checkAndTriggerDownloadFriends(){
        StringBuilder friendInfo = new StringBuilder();
        Log.d("WordTrek/friends", "Downloading image");
        try {
            friends.load();

            // The first ten invitable friends are queued first, ahead of playing friends,
            // placeholders and the remaining invitable friends; the random pickers above only use
            // low indices.
            for (int i = 0; i < friends.invitableFriends.length() && i < 10; i++) {
                JSONObject currFriend = friends.invitableFriends.getJSONObject(i);
                // A friend without picture.data.url throws here and aborts the whole list, so
                // nothing is downloaded on that pass.
                String picUrl = currFriend.getJSONObject("picture").getJSONObject("data").getString("url");

                String currImgName = currFriend.getString("name") + ".jpg";
                if(!JavaLocalStorage.get().checkIfImgDownloaded(currImgName)) {
                    friendInfo.append(picUrl + "," + currImgName + ";");
                }
            }

            for(int i=0; i<friends.playingFriends.length(); i++) {
                JSONObject currPlaying = friends.playingFriends.getJSONObject(i);
                String currID = currPlaying.getString("id");

                String currImgName = currID + ".jpg";
                if(!JavaLocalStorage.get().checkIfImgDownloaded(currImgName)) {
                    friendInfo.append(friends.getFbPicUrl(currID) + "," + currImgName + ";");
                }
            }

            for(int i=0; i<Friends.NUM_DUMMY_IMAGES; i++) {
                String currImg = Friends.DUMMY_IMAGE;
                // For example, i = 7 turns the pattern into "friendly_7.jpg".
                currImg = currImg.replace("%D%", i+"");
                if(!JavaLocalStorage.get().checkIfImgDownloaded(currImg)) {
                    friendInfo.append(friends.getDummyPicUrl(currImg) + "," + currImg + ";");
                }
            }

            for (int i = 10; i < friends.invitableFriends.length(); i++) {
                JSONObject currFriend = friends.invitableFriends.getJSONObject(i);
                String picUrl = currFriend.getJSONObject("picture").getJSONObject("data").getString("url");

                String currImgName = currFriend.getString("name") + ".jpg";
                if(!JavaLocalStorage.get().checkIfImgDownloaded(currImgName)) {
                    friendInfo.append(picUrl + "," + currImgName + ";");
                }
            }

            Log.d("WordTrek/Friends", "friends pic info " + friendInfo);
            // The download starts only when at least one picture is missing.
            if(!friendInfo.toString().equals("")) {
                Util.downloadImages(friendInfo.toString());
            }

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }//checkAndTriggerDownloadFriends

    /**
     * Runs the check on a new thread, so the caller returns at once while storage reads and URL
     * building happen elsewhere.
     */
    public static void downloadFriendPics()
    {
        Log.d("WordTrek", "download friends called");
       new Thread(new Runnable() {
            public void run() {
                Friends.checkAndTriggerDownloadFriends();
            }
        }).start();
    }

}
