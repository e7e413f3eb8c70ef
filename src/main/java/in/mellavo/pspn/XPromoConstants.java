/*
 * Shared keys, request ids and the default list of sibling games used for cross-promotion and data
 * sharing.
 */
package in.mellavo.pspn;

import in.mellavo.word_up.R;

public class XPromoConstants {
    //pref
    public final static String GLOBAL_SHARED_PREF = "wotr_pref";
    public final static String PREF_CONTACTS_PERM = "contacts_permission";
    public final static String GAME_ID_AS_STRING = "game_id"; // If retrieving game_id as string
    public final static String ALL_GAMES_DATA = "allGamesData";
    public final static String LAST_UPDATE = "last_update";
    public final static String CROSS_GAME_PROGRESS = "crossGameProgress";
    public final static int CONTACTS_REQUEST_ID = 3224;
    /**
     * Resource array of comma-separated entries parsed by GetCountryZipCode as dial code first,
     * country code second.
     */
    public final static int CountryCodes = R.array.CountryCodes;

    /**
     * Paired by index with PSGAMEIDS and must stay the same length; e.g. in.mellavo.wordtrip goes
     * with game id 9. gettingSharedData uses both as defaults.
     */
    public final static String[] PSGamesPackageIds = {"in.mellavo.wordtrip","in.mellavo.tripcross","in.crossy.daily_crossword","in.WordSearch.WordBliss","in.cardgame.solitaire","com.littleengine.wordpal","in.crossword.wordplanet"};
    public final static int[] PSGAMEIDS = {9,11,8,14,16,10,15};

    /**
     * These channel values are not final, so other code can reassign them.
     */
    public static String NOTIFICATION_CHANNEL_PUSH = "push_notif";
    public static String NOTIFICATION_CHANNEL_PUSH_NAME = "others";


}
