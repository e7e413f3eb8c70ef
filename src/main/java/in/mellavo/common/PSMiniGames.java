/*
 * Relays mini-game commands between the native host and a Flutter module. Each outbound method
 * builds a JSON object whose "route" names the target game and whose "action" names the command,
 * then passes its text to FlutterBridge.sendDataToFlutterModule. Most inputs arrive as
 * colon-separated strings that are split and read by position, so callers must keep each method's
 * field order. Inbound Dart calls enter through handleDartCall, which copies known arguments into
 * one JSON object and dispatches on the "a" argument to GameSpecific or Util callbacks. Most
 * builders catch JSON or parse errors with a log line and still send whatever fields were set
 * before the failure.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSMiniGames {

    /**
     * Lowercase content keys that getContentNameFromGameName maps game names onto; SHOW_TOASTER
     * and LB_LITE are used as action values instead.
     */
    public static final String GUESS_RIGHT_WORD = "guess_right_word";
    public static final String TRIVIA_FOR_CONTENT = "trivia";
    public static final String BOGGLE_FOR_CONTENT = "boggle";
    public static final String WORD_SEARCH_FOR_CONTENT = "word_search";
    public static final String WORD_HUNT_CONTENT = "word_hunt";
    public static final String SHOW_TOASTER = "showToaster";
    public static final String LB_LITE = "lbLite";
    public static final String UPDATE_USER_VARIANT = "updateUserVariant";

    /**
     * Game names used as Flutter routes, matched exactly and case-sensitively by the switches and
     * equals checks below.
     */
    public static final String LETTER_RUSH = "LetterRush";
    public static final String WORD_HUNT = "WordHunt";
    public static final String ANAGRAM = "anagram";
    public static final String TRIVIA = "Trivia";
    public static final String LETTER_HUNT = "LetterHunt";
    public static final String SPELLBINDER = "SpellBinder";
    public static final String WORD_SEARCH = "WordSearch";
    public static final String BOGGLE = "Boggle";
    /**
     * Action values for the three relay messages, each of which is always routed to LETTER_RUSH.
     */
    public static final String ACTION_REFRESH_REQUEST = "refreshRequest";
    public static final String ACTION_FETCH_REQUEST = "fetchRequest";
    public static final String ACTION_SYNC_USER_SCORE = "syncUserScore";
    public static final String PSCONTENT = "PSContent";




    /**
     * Sends a single init message to the PSContent route, with one key per listed game set to 1.
     * For example, "LetterRush:Trivia" yields
     * {"route":"PSContent","action":"init","anagram":1,"trivia":1}. Names without a mapping are
     * used unchanged as keys, and a repeated name collapses into one key.
     */
    public static void initPSContent(String miniGamesStr) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side initPSContent");

        // String.split drops trailing empty pieces, so "Boggle:" behaves like "Boggle".
        String[] miniGames = miniGamesStr.split(":");
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("route", "PSContent");
            jObj.put("action", "init");

            for(int i = 0; i < miniGames.length; ++i) {
                jObj.put(getContentNameFromGameName(miniGames[i]), 1);
            }
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling initPSContent catch");
        }

        // This is outside the try block, so if a put fails partway, Flutter still receives the
        // keys added before the failure.
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false, true);
    }

    /**
     * Translates a host game name into its content key by reassigning the parameter. Names with no
     * case, such as LETTER_HUNT, ANAGRAM or an unknown string, are returned unchanged. A null name
     * throws NullPointerException from the string switch.
     */
    public static String getContentNameFromGameName(String gameName) {
        switch(gameName) {
            case LETTER_RUSH:
                gameName = ANAGRAM;
                break;
            case BOGGLE:
                gameName = BOGGLE_FOR_CONTENT;
                break;
            case WORD_SEARCH:
                gameName = WORD_SEARCH_FOR_CONTENT;
                break;
            case WORD_HUNT:
                gameName = WORD_HUNT_CONTENT;
                break;
            case TRIVIA:
                gameName = TRIVIA_FOR_CONTENT;
                break;
            case SPELLBINDER:
                gameName = GUESS_RIGHT_WORD;
                break;
        }
        return gameName;
    }

    /**
     * Sends a separate updateUserVariant message to each colon-separated route, each carrying the
     * same variant number. Unlike initPSContent, the names are used directly as routes and are not
     * mapped to content keys.
     */
    public static void updateUserVariant(String miniGamesStr, int userVariant) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling updateUserVariant " + userVariant);
        String[] miniGames = miniGamesStr.split(":");

        for(int i = 0; i < miniGames.length; ++i) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("route", miniGames[i]);
                jObj.put("action", "updateUserVariant");
                jObj.put("updatedUserVariant", userVariant);
            } catch (Exception e) {
                Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling updateUserVariant catch");
            }

            // Sent once per game inside the loop, so N names produce N separate messages.
            FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
        }
    }

    /**
     * Sends a bare init action to each listed route, one message per name.
     */
    public static void initMiniGames(String miniGamesStr) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling initMiniGames");

        String[] miniGames = miniGamesStr.split(":");

        for(int i = 0; i < miniGames.length; ++i) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("route", miniGames[i]);
                jObj.put("action", "init");
            } catch (Exception e) {
                Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
            }

            FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
        }
    }

    /**
     * Returns the integer after the first hyphen: "t-3" gives 3, and "3-5-7" gives 5. Input
     * without a hyphen throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException; both propagate to the caller.
     */
    public static int getRequiredTicketCount(String ticketStr){
        String[] requiredTickeStrings = ticketStr.split("-");
        return Integer.parseInt(requiredTickeStrings[1]);
    }

    /**
     * Sends a config message for one game. LetterHunt, SpellBinder and WordHunt receive the raw
     * string under "config". Other games expect five colon-separated fields: ticket spec,
     * tournament name, coin cost, event time and FTUE delay. For example, "t-2:Weekly:50:3600:5"
     * gives ticketsRequiredToPlay 2, tournamentName Weekly, coinsRequiredToPlay 50, eventTime 3600
     * and ftuePlayDelay 5.
     */
    public static void configData(String gameName, String paramsStr) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling configData " + paramsStr);
        // Split up front even for the raw-string games, where the pieces go unused.
        String[] params = paramsStr.split(":");

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("route", gameName);
            jObj.put("action", "config");
            if(gameName.equals(LETTER_HUNT) || gameName.equals(SPELLBINDER) || gameName.equals(WORD_HUNT)) {
                jObj.put("config", paramsStr);
            }
            else{
                // A missing or non-numeric field throws here or on a later put, which stops
                // filling at that point; the partial object is still sent below.
                jObj.put("ticketsRequiredToPlay", getRequiredTicketCount(params[0]));
                jObj.put("tournamentName", params[1]);
                jObj.put("coinsRequiredToPlay", Integer.parseInt(params[2]));
                jObj.put("eventTime", Integer.parseInt(params[3]));
                jObj.put("ftuePlayDelay", Integer.parseInt(params[4]));

            }
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling configData catch");
        }

        // The send uses the three-argument overload, as initPSContent does, while most other
        // messages use the two-argument one.
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false, true);
    }

    /**
     * Expects "route:icon:coins". For example, "Boggle:4:120" sends an update_data action to route
     * Boggle with icon 4 and curCoins 120.
     */
    public static void sendIconForOutro(String paramsStr) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling sendIconForOutro " + paramsStr);
        String[] params = paramsStr.split(":");

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("route", params[0]);
            jObj.put("action", "update_data");
            jObj.put("icon", Integer.parseInt(params[1]));
            jObj.put("curCoins", Integer.parseInt(params[2]));
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }

        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }
    
    /**
     * Tells the named route that a rewarded video finished; the name is used as the route without
     * mapping.
     */
    public static void onRewardVideoComplete(String gameName) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("route", gameName);
            jObj.put("action", "onreward_complete");
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete catch");
        }

        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Same shape as onRewardVideoComplete, but with the onreward_close action.
     */
    public static void onRewardVideoClose(String gameName) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling onRewardVideoClose");
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("route", gameName);
            jObj.put("action", "onreward_close");
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling onRewardVideoClose catch");
        }

        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Opens a game, marking the send with the activity and banner flags. The three raw-string
     * games get paramsStr under "info". Others expect "tickets:endTime:eventId:theme:screen", for
     * example "3:1700000:ev1:forest:home".
     */
    public static void playGame(String gameName, String paramsStr) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling playGame " + gameName + paramsStr);
        JSONObject jObj = new JSONObject();
        String[] params = paramsStr.split(":");

        try {
            jObj.put("route", gameName);
            jObj.put("action", "open");

            if(gameName.equals(LETTER_HUNT) || gameName.equals(SPELLBINDER) || gameName.equals(WORD_HUNT)){
                jObj.put("info", paramsStr);
            } else {
                jObj.put("currentTickets", Integer.parseInt(params[0]));
                // Integer.parseInt throws for values above 2147483647. The fields after this one
                // would then be missing, but the message is still sent.
                jObj.put("endTimeStamp", Integer.parseInt(params[1]));
                jObj.put("miniEventID", params[2]);
                jObj.put("puzzleTheme", params[3]);
                jObj.put("screenName", params[4]);
            }
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling playGame catch");
        }

        // The banner follows the PSAds flag, except that it is forced off for LetterHunt.
        boolean showFlutterBanner = PSAds.getShouldShowFlutterBanner();
        if(gameName.equals(LETTER_HUNT)){
            showFlutterBanner = false;
        }
        // The banner position is set before the open message is sent.
        setFlutterBannerPosition(gameName);
        FlutterBridge.sendDataToFlutterModule(jObj.toString(),true, false, showFlutterBanner);
    }

    /**
     * Only the first colon-separated field is read. Boolean.parseBoolean gives true only for
     * "true" in any letter case, and false for anything else.
     */
    public static void updatePlayAnotherStatus(String gameName, String paramsStr) {
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");
        JSONObject jObj = new JSONObject();
        String[] params = paramsStr.split(":");

        try {
            jObj.put("route", gameName);
            jObj.put("action", "updatePlayAnotherStatus");
            jObj.put("enablePlayAnother", Boolean.parseBoolean(params[0]));
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
        }

        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Relays a fetch request to the LetterRush route, passing the data string through unchanged
     * along with the staging flag.
     */
    public static void sendRequestDataToFlutterForFetch(String data, boolean isStaging){
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch" + data);
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("route", LETTER_RUSH);
            jObj.put("action", ACTION_FETCH_REQUEST);
            jObj.put("data", data);
            jObj.put("isStaging", isStaging);
        }catch(Exception e){
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
        }
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Same as the fetch relay, but also carries the refresh endpoint.
     */
    public static void sendRequestDataToFlutterForRefresh(String data, String refreshEndPoint, boolean isStaging){
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh" + data);
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("route", LETTER_RUSH);
            jObj.put("action", ACTION_REFRESH_REQUEST);
            jObj.put("data", data);
            jObj.put("refreshEndPoint", refreshEndPoint);
            jObj.put("isStaging", isStaging);
        }catch (Exception e){
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
        }
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Relays a score sync to the LetterRush route; unlike the other relays, it writes no entry
     * log.
     */
    public static void sendRequestDataToFlutterForSyncScore(String data, boolean isStaging){
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("route", LETTER_RUSH);
            jObj.put("action", ACTION_SYNC_USER_SCORE);
            jObj.put("data", data);
            jObj.put("isStaging", isStaging);
        }catch (Exception e){
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForSyncScore catch");
        }
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Forwards data under the LB_LITE action to the given route.
     */
    public static void checkAndShowLBLiteOnFlutter(String gameName, String data){
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter" + data);
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("route", gameName);
            jObj.put("action", LB_LITE);
            jObj.put("data", data);
        }catch (Exception e){
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
        }
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Forwards data under the SHOW_TOASTER action to the given route.
     */
    public static void showTicketGrantToasterOnFlutter(String gameName, String data){
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter" + data);
        JSONObject jObj = new JSONObject();
        try{
            jObj.put("route", gameName);
            jObj.put("action", SHOW_TOASTER);
            jObj.put("data", data);
        }catch (Exception e){
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
        }
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Entry point for Dart method calls. It first copies any of fourteen optional arguments that
     * are present into one JSON object, then dispatches on the "a" argument. Most branches forward
     * that object or a single argument to a GameSpecific or Util callback. It returns true for
     * every action, including unknown ones, which fall through the switch untouched. A null action
     * throws NullPointerException at the switch.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");

        JSONObject jObj = new JSONObject();
        try {
            // Checking hasArgument leaves absent arguments out of the JSON rather than writing
            // them as null.
            if(call.hasArgument("eventType")) {
                jObj.put("eventType", call.argument("eventType"));
            }

            if (call.hasArgument("ticketsLeft")) {
                jObj.put("ticketsLeft", call.argument("ticketsLeft"));
            }

            if (call.hasArgument("score")) {
                jObj.put("score", call.argument("score"));
            }

            if (call.hasArgument("wordsSolved")) {
                jObj.put("wordsSolved", call.argument("wordsSolved"));
            }

            if (call.hasArgument("longestWordFound")) {
                jObj.put("longestWordFound", call.argument("longestWordFound"));
            }

            if (call.hasArgument("invalidWordsCount")) {
                jObj.put("invalidWordsCount", call.argument("invalidWordsCount"));
            }

            if (call.hasArgument("objectIndex")) {
                jObj.put("objectIndex", call.argument("objectIndex"));
            }

            if (call.hasArgument("objectsRevealedInSceneCount")) {
                jObj.put("objectsRevealedInSceneCount", call.argument("objectsRevealedInSceneCount"));
            }

            if (call.hasArgument("objectsRevealedInStageCount")) {
                jObj.put("objectsRevealedInStageCount", call.argument("objectsRevealedInStageCount"));
            }

            if (call.hasArgument("gameOver")) {
                jObj.put("gameOver", call.argument("gameOver"));
            }

            if (call.hasArgument("gameCompleted")) {
                jObj.put("gameCompleted", call.argument("gameCompleted"));
            }
                
            if (call.hasArgument("puzzlesPlayed")) {
                jObj.put("puzzlesPlayed", call.argument("puzzlesPlayed"));
            }

            if (call.hasArgument("contentVariant")) {
                jObj.put("contentVariant", call.argument("contentVariant"));
            }

            if (call.hasArgument("puzzlesSuccessfullyCompletedInLifetime")) {
                jObj.put("puzzlesSuccessfullyCompletedInLifetime", call.argument("puzzlesSuccessfullyCompletedInLifetime"));
            }

        } catch (Exception e) {
        }

        // The JSON object is built before dispatch, so branches that ignore it still pay for
        // building it.
        switch(action) {
            case "handleMiniGamesData":
                handleMiniGamesData(jObj);
                break;
            case "initComplete":
                initComplete((String)call.argument("gameName"));
                break;
            case "updatePSContentCheckAndDownloadStatus":
                updatePSContentCheckAndDownloadStatus();
                break;
            case "objectRevealed":
                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", jObj.toString());
                break;
            case "assetsDownloaded":
                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", jObj.toString());
                break;
            case "startRewardedVideo":
                // Passes call.method, the Dart method name, rather than any argument value.
                startRewardedVideo(call.method);
                break;
            case "video_availability":
                Log.d("WordTrek", "minigames log: updating video avail: native side received");
                // Sends the raw eventType argument as a string instead of the assembled JSON
                // object.
                GameSpecific.sendCallBack("minigamesCommonObj.updateVideoAvailableStatus", (String)call.argument("eventType"));
                break;
            case "onPlayAnotherAction":
                onPlayAnotherAction();
                break;
            case "playInterstitial":
                playInterstitial();
                break;
            case "closeGame":
                closeGame(jObj);
                break;
            case "respHandler":
                // The resp argument goes through respHandler, which escapes backslashes before
                // forwarding.
                String data = (String)call.argument("resp");
                respHandler(data);
                break;
            case "contentAllocationDone":
                updateContentAllocation(jObj);
                break;
            case "firePuzzleClearAdjustEvent":
                GameSpecific.sendCallBack("minigamesCommonObj.sendSpellBinderPuzzleCompleteAdjustEvent", jObj.toString());
                break;
        }
        return true;
    }

    /**
     * Forwards the collected argument object as JSON text to the matching JS-side handler.
     * closeGame and updateContentAllocation below work the same way with their own handler names.
     */
    public static void handleMiniGamesData(JSONObject jObj) {
        Log.i("WordTrek", "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
        Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", jObj.toString());
    }

    public static void closeGame(JSONObject jObj) {
        Log.i("WordTrek", "PSMiniGames -> control reached on Native side and calling closeGame");
        Util.sendJSCallBack("psMiniGamesObj.closeGame", jObj.toString());
    }

    public static void startRewardedVideo(String paramStr) {
        Log.i("WordTrek", "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
        Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", paramStr);
    }


    /**
     * Forwards the game name exactly as Dart sent it.
     */
    public static void initComplete(String gameName){
        Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameName);
    }

    /**
     * The callbacks here and below carry an empty payload; only the handler name matters.
     */
    public static void updatePSContentCheckAndDownloadStatus(){
        Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
    }

    public static void onPlayAnotherAction(){
        Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
    }

    public static void playInterstitial(){
        Util.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
    }

    /**
     * Expects "route:flag". For example, "Trivia:true" sends update_data with isVideoAvailable
     * true; any flag text other than "true" in any letter case gives false.
     */
    public static void updateVideoAvailableStatus(String paramsStr){
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling updateVideoAvailableStatus " + paramsStr);
        String[] params = paramsStr.split(":");
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("route", params[0]);
            jObj.put("action", "update_data");
            jObj.put("isVideoAvailable", Boolean.parseBoolean(params[1]));
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling updateVideoAvailableStatus catch");
        }
        FlutterBridge.sendDataToFlutterModule(jObj.toString(), false);
    }

    /**
     * Each backslash is doubled before forwarding, so a response holding a\b reaches
     * Util.sendJSCallBack as a\\b. A null data argument throws NullPointerException here, before
     * the try block.
     */
    public static void respHandler(String data) {
        data = data.replace("\\", "\\\\");
        Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling respHandler " + data);

        try {
            Util.sendJSCallBack("psMiniGamesObj.respHandler", data);
        } catch (Exception e) {
            Log.d("WordTrek", "PSMiniGames -> control reached on Native side and calling respHandler catch " + e.toString());
        }
    }

    public static void updateContentAllocation(JSONObject jObj){
        Log.i("WordTrek", "PSMiniGames -> control reached on Native side and calling updateContentAllocation");
        Util.sendJSCallBack("psMiniGamesObj.updateContentAllocation", jObj.toString());
    }

    /**
     * Puts the banner at the top for LetterRush, Boggle, WordSearch and Trivia. Every other name,
     * including LetterHunt, SpellBinder and WordHunt, leaves it false.
     */
    public static void setFlutterBannerPosition(String gameName){
        boolean showBannerTop = false;

        switch(gameName) {
            case LETTER_RUSH:
                showBannerTop = true;
                break;
            case BOGGLE:
                showBannerTop = true;
                break;
            case WORD_SEARCH:
                showBannerTop = true;
                break;
            case TRIVIA:
                showBannerTop = true;
                break;
        }
        FlutterBridge.setFlutterBannerPositionTop(showBannerTop);
    }

    /**
     * Unlike most builders, the send is inside the try block, so a JSON failure sends nothing and
     * is not logged.
     */
    public static void initLetterHunt(String data){
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("route", LETTER_HUNT);
            jObj.put("action", "init");
            jObj.put("config", data);
            Log.d("WordTrek", "initLetterHunt init call ");
            FlutterBridge.sendDataToFlutterModule(jObj.toString(), false, true);
        } catch (Exception e) {

        }
    }

    /**
     * Passes an already formatted message through unchanged, with the caller's activity flag.
     */
    public static void passMinigamesDataToFlutter(String data, boolean isActivity) {
        FlutterBridge.sendDataToFlutterModule(data, isActivity);
    }
}
