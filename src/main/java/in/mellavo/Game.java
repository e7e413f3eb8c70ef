/*
 * Keeps the player's game state as one shared instance that rebuilds its fields from the "wf.json"
 * entry in Cocos2d-x local storage each time get() is called. setContext must run first; until
 * then get() throws. Constructor defaults stay in place when no stored data parses, and reward and
 * device-event methods write through to Flags by loading it, changing it and saving with the
 * "game" tag. The static download helpers build asset URLs from the stored puzzle number, level
 * and experiment variants. Before each download they move the previous image to an "_old" file
 * name.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Game {
	private int puzzleNum;
	private boolean wotdsub;
	private boolean isFirstLaunch;
	private String lastWotd;
	private boolean isPayer;
	private int buildNumber;
	private int httpConnectionFailure;
	private boolean showSocialNotif;
	private boolean themedQuestPopupTriggered;
	private boolean tqActive;
	private boolean hasResetOnce;
	private String lastTqReplayDate;
	private int invitometerCount;
	private boolean newUser;
	private int showDebugOptions;
	/**
	 * Static, so load() on the shared instance also sets the value that the static getter returns.
	 */
	private static String lastNotifTimestamp = "";
	private boolean isAmazonBannersEnabled;
	private boolean isAmazonInterstitialEnabled;
	private int newPurchaseFLow;
    private boolean privacyPolicyStatus;
    private boolean showPrivacyPolicy;
    private boolean userOptedOut;
	public int getMaxSolvedIndex() {
		return maxSolvedIndex;
	}

	public int getPuzzleNum() {
		return puzzleNum;
	}
	/**
	 * Created on the first get() and reused afterwards; private constructor keeps it the only
	 * instance.
	 */
	private static Game game = null;
	private int cash, themedPuzzleState, lastLogin, consecutiveLogins, puzCompleted, level, 
				numSpinsLeft, lastSpinAwarded, maxSolvedIndex;
	private boolean showAds;
	/**
	 * Checked by get() and handed to Runtime in checkIfSpinsPresent, so it must be set before
	 * either runs.
	 */
	private static Context context = null;
	private String referrer;
	/**
	 * Holds the stored "dl" object; downloadPuzzlePreview reads its "currDiff" value and falls
	 * back to 4 while this is still null.
	 */
	private JSONObject dlObj;
	/**
	 * These values remain in effect when load() fails, e.g. numSpinsLeft -1 makes
	 * checkIfSpinsPresent go on to its elapsed-time calculation.
	 */
	private Game() {
		cash = 0;
		themedPuzzleState = 0;
		lastLogin = 0;
		consecutiveLogins = 0;
		referrer = "";
		puzCompleted = 0;
		level = 1;
		numSpinsLeft = -1;
		lastSpinAwarded = -1;
		maxSolvedIndex = 0;
		showAds = true;
		puzzleNum = -1;
		wotdsub = false;
		isFirstLaunch = true;
		lastWotd = "";
		dlObj = null;
		isPayer = false;
		buildNumber = -1;
		httpConnectionFailure = 0;
		showSocialNotif = true;
		themedQuestPopupTriggered = false;
		tqActive = false;
		hasResetOnce = false;
		lastTqReplayDate = "";
		invitometerCount = 0;
		newUser = false;
		showDebugOptions = 0;
		isAmazonBannersEnabled = false;
		isAmazonInterstitialEnabled = false;
		newPurchaseFLow = 1;
        privacyPolicyStatus = false;
        showPrivacyPolicy = false;
        userOptedOut = false;
	}
	
	/**
	 * Reloads from storage on every call, so callers see the latest saved JSON. A failed load is
	 * logged and ignored, and the instance keeps its earlier or default values.
	 */
	public static Game get() throws Exception {
		if (context == null) 
			throw new Exception("Game context must be initialized before asking for game object.");
		
		
		if (game == null) 
			game = new Game();
		
		game.load();
		
		return game;
	}
	
	public static void setContext(Context con) {
		context = con;
	}
	
	public static boolean isContextSet() {
		return context != null;
	}
	
	public static  void init() {
	}
	
	public static void  onPause() {
		
	}
	
	/**
	 * If storage gives nothing that parses as JSON, the JSONObject constructor throws and no field
	 * changes. Keys up to isFirstLaunch are required: getInt, getBoolean, getString and
	 * getJSONObject throw when a key is missing or has the wrong type. Fields read before the
	 * failing key keep their new values. Keys checked with has() are optional and keep their
	 * current value when absent.
	 */
	private boolean load() {
		try {
			String gameData = Cocos2dxLocalStorage.getItem("wf.json");
			JSONObject gameObj = new JSONObject(gameData);
			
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
			// A successful pass always sets dlObj to a non-null object, because getJSONObject
			// throws rather than returning null.
			dlObj = gameObj.getJSONObject("dl");
			wotdsub = gameObj.getBoolean("wotdsub");;
			isFirstLaunch = gameObj.getBoolean("isFirstLaunch");
			if(gameObj.has("lastWotd"))
				lastWotd = gameObj.getString("lastWotd");
			if(gameObj.has("isPayer"))
				isPayer = gameObj.getBoolean("isPayer");
			if(gameObj.has("buildNumber"))
				buildNumber = gameObj.getInt("buildNumber");
			if(gameObj.has("showDebugOptions"))
				showDebugOptions = gameObj.getInt("showDebugOptions");
			if(gameObj.has("httpConnectionFailure"))
				httpConnectionFailure = gameObj.getInt("httpConnectionFailure");
			if(gameObj.has("showSocialNotif"))
				showSocialNotif = gameObj.getBoolean("showSocialNotif");
			Log.d("WordTrek", "Tq is active is " + gameObj.has("tqIsActive"));
			if(gameObj.has("tqIsActive"))
				tqActive = gameObj.getBoolean("tqIsActive");
			if(gameObj.has("hasResetOnce"))
				hasResetOnce = gameObj.getBoolean("hasResetOnce");
			if(gameObj.has("lastTqReplayDate"))
				lastTqReplayDate = gameObj.getString("lastTqReplayDate");
			if(gameObj.has("invitometerCount"))
				invitometerCount = gameObj.getInt("invitometerCount");
			if (gameObj.has("newUser"))
				newUser = gameObj.getBoolean("newUser");
			if(gameObj.has("lastNotifTimestamp"))
				lastNotifTimestamp = gameObj.getString("lastNotifTimestamp");
			if (gameObj.has("isAmazonBannersEnabled"))
				isAmazonBannersEnabled = gameObj.getBoolean("isAmazonBannersEnabled");
			if (gameObj.has("isAmazonInterstitialEnabled"))
				isAmazonInterstitialEnabled = gameObj.getBoolean("isAmazonInterstitialEnabled");
            if (gameObj.has("privacyPolicyStatus"))
                privacyPolicyStatus = gameObj.getBoolean("privacyPolicyStatus");
            if (gameObj.has("showPrivacyPolicy"))
                showPrivacyPolicy = gameObj.getBoolean("showPrivacyPolicy");
            if (gameObj.has("userOptedOut"))
                userOptedOut = gameObj.getBoolean("userOptedOut");
			// Reached only when every required key was read, and it is empty as written.
			checkAndResetUsersToC0Lte24();
			return true;
		} catch(Exception e) {
			Log.i("WordTrek", "No data for game yet. " + e.toString());
			return false;
		}
	}
	
	private void checkAndResetUsersToC0Lte24() {
	}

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
	/**
	 * Each Flags change here follows the same order: get the instance, load, apply one change,
	 * then save with the "game" tag. Exceptions go to the caller.
	 */
	public void incTapjoyVideosSeen() throws Exception {
		Flags flag = Flags.get();
		flag.load();
		flag.incrementTapjoyVideoSeen();
		flag.save("game");
	}
	public void grantVideoCoins() throws Exception {
		Flags flag = Flags.get();
		flag.load();
		flag.incrementVideoSeen();
		flag.save("game");
	}
	public void grantNumVideoCoins (int num) throws Exception{
		Flags flag = Flags.get();
		flag.load();
		flag.incrementNumVideoSeen(num);
		flag.save("game");
	}
	
	public void grantOfferwallCoins(int n) throws Exception{
		Flags flags = Flags.get();
		flags.load();
		flags.incrementOfferwallCoins(n);
		flags.save("game");
	}
	
	public void setSupersonicOfferwallCoins(int n) throws Exception{
		Flags flags = Flags.get();
		flags.load();
		flags.setSupersonicOfferwallCoins(n);
		flags.save("game");
	}
	
	/**
	 * Exits early when offline, or when Flags already records this puzzleNum as downloaded. A
	 * stored value of 0 or less never causes a skip. Any exception, including one from get()
	 * without a context, is logged to Analytics and not rethrown.
	 */
	public static void downloadPuzzlePreview() {
		try {
			if (!Util.isPingWorking()) {
				Log.i("WordTrek", "User is not online");
				return;
			}
			Game g = Game.get();
			Flags flags = Flags.get();
			int lastPuzDownload = flags.getLastPuzDownload();
			int downloadIndex = g.getPuzzleNum();
			Log.i("WordTrek", "Download puzzle preview:" + lastPuzDownload + ";" + downloadIndex);
			if (lastPuzDownload > 0 && lastPuzDownload == downloadIndex)
				return;
			
			String variant = Experiment.getChosenVariant("content");
			int variantNum = 4;
			// get() above has assigned the static game, so game and g are the same object here.
			if (game.dlObj != null)
				variantNum = game.dlObj.getInt("currDiff");
			// Only posts a JS callback; nothing here waits for it before building the URL.
			game.fetchAndSetContentVersion();
			String variant_easy_content = Experiment.getChosenVariant("easy_content");
			//URL for easy content puzzle preview
			String urlAppend = "";
			if(variant_easy_content.equals("variant1")) {
				urlAppend = "/exp_var1";
			} else if(variant_easy_content.equals("variant2")) {
				urlAppend = "/exp_var2";
			}
			// Easy content previews apply only to new users on early puzzles
			if(!game.isNewUser() || downloadIndex >= 110) {
				urlAppend = "";
			}
			// Worked example: variantNum 4, puzzle 12, no easy-content suffix gives
			// ".../puzzle_preview_" + PREVIEW_DIR_VERSION + "/variant4/puzzle_12.jpg". A new user
			// on variant1 with puzzle 12 takes the next branch and gets ".../puzzle_preview_" +
			// PREVIEW_DIR_VERSION + "/exp_var1/puzzle_12.jpg".
			String previewUrl = "https://assets.example/misc_web_server/wordtrek/puzzle_preview_"
					+ Constants.PREVIEW_DIR_VERSION + urlAppend + "/variant" + variantNum + "/puzzle_"
					+ downloadIndex + ".jpg";
			if (!urlAppend.equals("")) {
				// Easy content previews have no variant directory
				previewUrl = "https://assets.example/misc_web_server/wordtrek/puzzle_preview_"
						+ Constants.PREVIEW_DIR_VERSION + urlAppend + "/puzzle_" + downloadIndex + ".jpg";
			}
			Log.d("WordTrek", "content preview url = " + previewUrl);
			Log.i("WordTrek","Puzzle set:" + variant + ";" + variantNum + ";" + previewUrl);
			// Renaming first keeps the previous preview as puzzle_preview_old.jpg before the new
			// file takes its name.
			Util.renameImage("puzzle_preview.jpg", "puzzle_preview_old.jpg");
			Util.downloadImage(previewUrl, "puzzle_preview.jpg");
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}
	
	public void fetchAndSetContentVersion() {
		Util.sendJSCallBack("utilObj.fetchAndSetContentVersion", "");
	}
	
	/**
	 * Skips when Flags already holds the current level. After the download it records the level in
	 * Flags and saves it. Level 5, for example, fetches ".../characters/level_5.png".
	 */
	public static void downloadLevelCharacter() {
		try {
			if (!Util.isPingWorking()) {
				Log.i("WordTrek", "User is not online");
				return;
			}
			Game g = Game.get();
			Flags flags = Flags.get();
			int lastLevelDownload = flags.getLastLevelDownload();
			if (lastLevelDownload > 0 && lastLevelDownload == g.level)
				return;
			String charUrl = "https://assets.example/misc_web_server/wordtrek/images/characters/level_" + g.level + ".png";
			Util.renameImage("level_char.png", "level_char_old.png");
			Util.downloadImage(charUrl, "level_char.png");
			flags.setLastLevelDownload(g.level);
			flags.save("game");
		} catch(Exception e) {
			Analytics.logException(e);
		}
	}
	
	/**
	 * Marks the clock change in Flags and saves it; failures are logged, not thrown.
	 */
	public void adjustForTimeChange() {
		try {
			Flags flags = Flags.get();
			flags.setChangedSystemTime(true);
			flags.save("game");
		} catch(Exception e) {
			Analytics.logException(e);
		}
	}
	
	/**
	 * Same pattern as adjustForTimeChange, but for the phone-restart flag.
	 */
	public void adjustForPhoneRestart() {
		try {
			Flags flags = Flags.get();
			flags.setPhoneRestarted(true);
			flags.save("game");
		} catch(Exception e) {
			Analytics.logException(e);
		}
	}
	
	/**
	 * Returns true at once when stored spins remain. Otherwise it decides from elapsed time alone,
	 * and it never writes numSpinsLeft or lastSpinAwarded.
	 */
	public boolean checkIfSpinsPresent() {
		if (numSpinsLeft > 0) {
			return true;
		}
		int newSpins;
		try {
			// Runtime gets this class's context before its get() is called.
			in.mellavo.word_up.Runtime.setContext(context);
			in.mellavo.word_up.Runtime runtimeObj = in.mellavo.word_up.Runtime.get();
			long currentTimestamp = Util.getCurrentTimestamp();
			// The timestamp difference is divided by 60 to give minutes. With an interval of 30
			// and 95 elapsed minutes, newSpins is 95 / 30 = 3, so the method returns true. With 20
			// minutes, newSpins is 0.
			int minutesSinceLastAward = (int) ((currentTimestamp - lastSpinAwarded) / 60);
			if (minutesSinceLastAward >= runtimeObj.getSpinWheelInterval())
				newSpins = minutesSinceLastAward / runtimeObj.getSpinWheelInterval();
			else
				newSpins = 0;
		} catch (Exception e) {
			// Any failure, such as Runtime being unavailable, counts as no spins.
			Analytics.logException(e);
			return false;
		}

		if (newSpins > 0) {
			return true;
		} else {
			return false;
		}	
	}
	
	public int getPuzCompleted() {
		return puzCompleted;
	}
	
	public boolean isShowAds() {
		return showAds;
	}
	
	public boolean getThemedQuestPopupTriggered() {
		return themedQuestPopupTriggered;
	}
	
	public boolean isWotdsub() {
		return wotdsub;
	}
	
	public boolean getIsFirstLaunch() {
		return isFirstLaunch;
	}
	
	public String getLastWotd() {
		return lastWotd;
	}
	
	public boolean isPayer() {
		return isPayer;
	}
	
	public boolean hasResetOnce () {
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
	
	public int getShowDebugOptions() {
		return showDebugOptions;
	}

	public static String getLastNotifTimestamp() {
		return lastNotifTimestamp;
	}
	
	public boolean getIsAmazonBannersEnabled () {
		return isAmazonBannersEnabled;
	}
	
	public boolean getIsAmazonInterstitialEnabled() {
		return isAmazonInterstitialEnabled;
	}

	/**
	 * Returns the constructor value 1, because load() never reads this field.
	 */
	public int isNewPurchaseFlowEnabled() {
		return newPurchaseFLow;
	}

    public boolean getPrivacyPolicyStatus() {
        // The user opting out wins: userOptedOut true gives false even when both other flags are
        // true. Otherwise either flag being true is enough.
        return !userOptedOut && (privacyPolicyStatus || showPrivacyPolicy);
    }
}
