/*
 * Mirrors the game state stored as JSON in local storage into fields, reloading it on every get()
 * so callers see what was last written. Required keys are read first and optional keys only when
 * present. Static helpers download a puzzle preview and a level character image when the device is
 * online and the image was not already fetched, keeping the previous file under an "_old" name.
 * Reward and device-event methods update the separate Flags store, and checkIfSpinsPresent decides
 * from timestamps whether a spin is available.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Constants;
import in.mellavo.Util;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Game {
    /**
     * Fields keep these initial values until a load succeeds, so with no stored data the game
     * reports level 1, no cash, ads shown and puzzle -1.
     */
    private int cash = 0;
    private int themedPuzzleState = 0;
    private int lastLogin = 0;
    private int consecutiveLogins = 0;
    private String referrer = "";
    private int puzCompleted = 0;
    private int level = 1;
    private int numSpinsLeft = -1;
    private int lastSpinAwarded = -1;
    private int maxSolvedIndex = 0;
    private boolean showAds = true;
    private int puzzleNum = -1;
    private boolean wotdsub = false;
    private boolean isFirstLaunch = true;
    private String lastWotd = "";
    private JSONObject dlObj = null;
    private boolean isPayer = false;
    private int buildNumber = -1;
    private int httpConnectionFailure = 0;
    private boolean showSocialNotif = true;
    private boolean themedQuestPopupTriggered = false;
    private boolean tqActive = false;
    private boolean hasResetOnce = false;
    private String lastTqReplayDate = "";
    private int invitometerCount = 0;
    private boolean newUser = false;
    /**
     * Shared singleton; get() creates it once but reloads it from storage on every call.
     */
    private static Game game = null;
    private static Context context;

    public int getMaxSolvedIndex() {
        return maxSolvedIndex;
    }

    public int getPuzzleNum() {
        return puzzleNum;
    }

    /**
     * Throws until setContext has been called. A failed load is swallowed, so the returned object
     * may hold defaults or partly loaded data.
     */
    public static Game get() throws Exception {
        if(context == null){
            throw new Exception("Game context must be initialized before asking for game object.");
        }
        if (game == null) {
            game = new Game();
        }
        game.load();
        return game;
    }

    public static void setContext(Context contextVal){
        context = contextVal;
    }

    private Game() {
    }

    /**
     * Every key up to isFirstLaunch is required. If one is missing, the exception skips the rest,
     * leaving earlier fields updated and later ones unchanged, and false is returned.
     */
    private boolean load() {
        try {
            String gameStr = Cocos2dxLocalStorage.getItem("wf.json");

            JSONObject gameObj = new JSONObject(gameStr);

            cash = gameObj.getInt("cash");
            themedPuzzleState = gameObj.getInt("themedPuzzleState");
            lastLogin = gameObj.getInt("lastLogin");
            themedQuestPopupTriggered = gameObj.getBoolean("themedQuestPopupTriggered");
            consecutiveLogins = gameObj.getInt("consecutiveLogins");
            referrer = gameObj.getString("referrer");
            puzCompleted = gameObj.getInt("puzCompleted");
            level = gameObj.getInt("level");
            numSpinsLeft = gameObj.getInt("numSpinsLeft");
            lastSpinAwarded = gameObj.getInt("lastSpinAwarded");
            maxSolvedIndex = gameObj.getInt("maxSolvedIndex");
            showAds = gameObj.getBoolean("showAds");
            puzzleNum = gameObj.getInt("puzzleNum");
            dlObj = gameObj.getJSONObject("dl");
            wotdsub = gameObj.getBoolean("wotdsub");
            isFirstLaunch = gameObj.getBoolean("isFirstLaunch");

            // Keys from here on are optional and keep their current value when absent.
            if(gameObj.has("lastWotd")){
                lastWotd = gameObj.getString("lastWotd");
            }
            if(gameObj.has("isPayer")){
                isPayer = gameObj.getBoolean("isPayer");
            }
            if(gameObj.has("buildNumber")) {
                buildNumber = gameObj.getInt("buildNumber");
            }

            if(gameObj.has("httpConnectionFailure")){
                httpConnectionFailure = gameObj.getInt("httpConnectionFailure");
            }

            if(gameObj.has("showSocialNotif")){
                showSocialNotif = gameObj.getBoolean("showSocialNotif");
            }

            Log.d("WordTrek","Tq is active is "+gameObj.has("tqIsActive"));

            if(gameObj.has("tqIsActive")){
                tqActive = gameObj.getBoolean("tqIsActive");
            }

            if(gameObj.has("hasResetOnce")){
                hasResetOnce = gameObj.getBoolean("hasResetOnce");
            }

            if(gameObj.has("lastTqReplayDate")){
                lastTqReplayDate = gameObj.getString("lastTqReplayDate");
            }


            if(gameObj.has("invitometerCount")){
                invitometerCount = gameObj.getInt("invitometerCount");
            }
            if(gameObj.has("newUser")){
                newUser = gameObj.getBoolean("newUser");
            }

            checkAndResetUsersToC0Lte24();
            return true;
        } catch (Exception e) {
            Log.i("WordTrek", "No data for game yet. " + e.toString());
            return false;
        }
    }


    private void checkAndResetUsersToC0Lte24(){
    }//checkAndResetUsersToC0Lte24

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isTqActive() {
        return tqActive;
    }
    public void setTqActive(boolean tqActive) {
        this.tqActive = tqActive;
    }

    public int getNumSpinsLeft() {
        return numSpinsLeft;
    }

    public int getCash() {
        return cash;
    }

    public int getThemedPuzzleState() {
        return themedPuzzleState;
    }

    public int getLastLogin() {
        return lastLogin;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public int getConsecutiveLogins() {
        return consecutiveLogins;
    }

    public String getReferrer() {
        return referrer;
    }

    public int getLevel() {
        return level;
    }

    public void incTapjoyVideosSeen() throws Exception {
        Flags flags = Flags.get();
        flags.load(); //need to load here otherwise all variables that are being saved into flags.json will be overwritten
        flags.incrementTapjoyVideoSeen();
        flags.save("game");
    }

    public void grantVideoCoins() throws Exception {
        Flags flags = Flags.get();
        flags.load(); //need to load here otherwise all variables that are being saved into flags.json will be overwritten
        flags.incrementVideoSeen();
        flags.save("game");
    }

    public void grantNumVideoCoins(int amount) throws Exception {
        Flags flags = Flags.get();
        flags.load(); //need to load here otherwise all variables that are being saved into flags.json will be overwritten
        flags.incrementNumVideoSeen(amount);
        flags.save("game");
    }

    public void grantOfferwallCoins(int amount) throws Exception {
        Flags flags = Flags.get();
        flags.load(); //need to load here otherwise all variables that are being saved into flags.json will be overwritten
        flags.incrementOfferwallCoins(amount);
        flags.save("game");
    }

    public void setSupersonicOfferwallCoins(int coins) throws  Exception{
        Flags flags = Flags.get();
        flags.load(); //need to load here otherwise all variables that are being saved into flags.json will be overwritten
        flags.setSupersonicOfferwallCoins(coins);
        flags.save("game");
    }

    /**
     * Downloads the preview image for the current puzzle, choosing the URL from the difficulty and
     * experiment variants; any failure is logged and ignored.
     */
    public static void downloadPuzzlePreview(){
        try {
            //check if network connectivity exists
            if(!Util.isPingWorking()) {
                Log.i("WordTrek", "User is not online");
                return;
            }

            Game game = Game.get();
            Flags flags = Flags.get();
            ExperimentManager expManager = ExperimentManager.get();

            //check if image already downloaded
            int lastDlPuz = flags.getLastPuzDownload();
            int currPuz = game.getPuzzleNum();
            Log.i("WordTrek", "Download puzzle preview:" + lastDlPuz + ";" + currPuz);

            // A positive last-downloaded puzzle equal to the current one means the preview is
            // already on disk. A stored value of 0 or less always leads to a download.
            if (lastDlPuz > 0 && lastDlPuz == currPuz)
                return;

            // The content experiment's variant is used only in the log line below.
            Experiment contentExp = expManager.getExperiment("content");
            String variant = null;
            if (contentExp != null) {
                variant = contentExp.getChosenVariant();
            }

            // Difficulty defaults to 4 unless the stored "dl" object supplies currDiff. A dl
            // object without that key throws and aborts the download.
            int currDiff = 4;
            // Game.game is the same instance that get() returned above.
            if(Game.game.dlObj != null){
                currDiff = Game.game.dlObj.getInt("currDiff");
            }

            Game.game.fetchAndSetContentVersion();

            String img = null;



            Experiment easy_contentExp = expManager.getExperiment("easy_content");
            String currentExperiment = "";
            // Without the easy_content experiment the variant stays empty, so no experiment folder
            // is chosen.
            if(easy_contentExp!=null){
                currentExperiment = easy_contentExp.getChosenVariant();
            }

            String dir_string = "";

            if(currentExperiment.equals("variant1")){
                dir_string = "/exp_var1";
            }
            else if(currentExperiment.equals("variant2")){
                dir_string = "/exp_var2";
            }

            // Experiment folders apply only to new users before puzzle 110; everyone else uses the
            // standard path.
            if(!Game.game.isNewUser() || (Game.game.isNewUser() && currPuz>=110)){
                dir_string = "";
            }




            // With no experiment folder, difficulty 4 and puzzle 50, the path ends in
            // "/variant4/puzzle_50.jpg". With "/exp_var1" it ends in "/exp_var1/puzzle_50.jpg" and
            // drops the difficulty folder.
            img = "https://games.example/misc_web_server/wordtrek/puzzle_preview_" + Constants.PREVIEW_DIR_VERSION + dir_string + "/variant" + currDiff + "/puzzle_" + currPuz + ".jpg";
            if(!dir_string.equals("")){
                img = "https://games.example/misc_web_server/wordtrek/puzzle_preview_" + Constants.PREVIEW_DIR_VERSION + dir_string  + "/puzzle_" + currPuz + ".jpg";
            }

            Log.d("WordTrek", "content preview url = " + img);

            Log.i("WordTrek", "Puzzle set:" + variant + ";" + currDiff + ";" + img);

            // The existing preview is renamed before the download, so the previous image survives
            // under the "_old" name.
            Util.renameImage("puzzle_preview.jpg", "puzzle_preview_old.jpg");
            Util.downloadImage(img, "puzzle_preview.jpg");
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }//downloadPuzzlePreview

    /**
     * Fetches the character image for the current level unless flags show it was already
     * downloaded. With a last download of 3 and level 3 it returns early; at level 4 it fetches
     * level_4.png.
     */
    public static void downloadLevelCharacter() {
        try {
            //check if network connectivity exists
            if(!Util.isPingWorking()) {
                Log.i("WordTrek", "User is not online");
                return;
            }

            Game game = Game.get();
            Flags flags = Flags.get();
            int lastLevelDl = flags.getLastLevelDownload();
            int currLevel = game.getLevel();
            if(lastLevelDl > 0 && lastLevelDl == currLevel)
                return;

            String url = "https://games.example/misc_web_server/wordtrek/images/characters/level_" + currLevel + ".png";

            Util.renameImage("level_char.png", "level_char_old.png");
            Util.downloadImage(url, "level_char.png");
            // The level is recorded right after the download call, and the early-return check
            // compares against this value.
            flags.setLastLevelDownload(currLevel);
            flags.save("game");
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void fetchAndSetContentVersion(){
        // Passes the request to the JavaScript side through a callback with no arguments.
        Util.sendJSCallBack("utilObj.fetchAndSetContentVersion", "");
    }

    /**
     * Marks in the Flags store that the system time changed and saves it at once.
     */
    public void adjustForTimeChange(){
        try {
            Flags flags = Flags.get();
            flags.setChangedSystemTime(true);
            flags.save("game");
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void adjustForPhoneRestart(){
        try {
            Flags flags = Flags.get();
            flags.setPhoneRestarted(true);
            flags.save("game");
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * A stored positive spin count answers at once; otherwise spins are earned by the time elapsed
     * since the last award.
     */
    public boolean checkIfSpinsPresent(){
        long currTime = Util.getCurrentTimestamp();
        int spinsPresent = 0;

        if(numSpinsLeft > 0){
            return true;
        }

        try {
            // Runtime needs its context set before get(), following the same pattern as this
            // class.
            Runtime.setContext(context);
            Runtime rt = Runtime.get();
            // The timestamp difference is divided by 60, so it is treated as seconds. With a
            // 30-minute interval, 95 elapsed minutes gives 3 spins and true, while 20 minutes
            // gives 0 and false.
            int minutesElapsed = (int) ((currTime - lastSpinAwarded) / 60);
            // An interval of 0 with non-negative elapsed time makes the division throw, and the
            // catch turns that into false.
            if(minutesElapsed >= rt.getSpinWheelInterval()){
                spinsPresent = minutesElapsed / rt.getSpinWheelInterval();
            }
        }
        catch (Exception e){
            // Any failure reading the runtime settings is logged and reported as no spins.
            Crashlytics.logException(e);
            return false;
        }

        if(spinsPresent > 0)
            return true;

        return false;
    }

    public int getPuzCompleted() {
        return puzCompleted;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public boolean getThemedQuestPopupTriggered(){
        return themedQuestPopupTriggered;
    }

    public boolean isWotdsub() {
        return wotdsub;
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public String getLastWotd() {
        return lastWotd;
    }

    public boolean isPayer() {
        return isPayer;
    }

    public boolean hasResetOnce() {
        return hasResetOnce;
    }

    public String getLastTqReplayDate() {
        return lastTqReplayDate;
    }

    public int getHttpConnectionFailure() {
        return httpConnectionFailure;
    }

    public boolean isShowSocialNotif() {
        return showSocialNotif;
    }

    public int getInvitometerCount() {
        return invitometerCount;
    }
}
