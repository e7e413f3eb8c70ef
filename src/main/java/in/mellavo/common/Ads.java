/*
 * Keeps static Tapjoy state: the Activity whose application context is used to connect, and the
 * offerwall content handle. setActivity has to run before initializeTapjoy. A successful connect
 * loads the "offer_wall" content and checks cash. showTapjoyOfferWall displays the offerwall and
 * records a view in Analytics only once that content is ready.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import in.mellavo.GameSpecific;

import java.util.Hashtable;

public class Ads {
    private static Activity activity = null;
    private static TapjoyContent offerwall = null;
    public static String screen = "";

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void updateTapjoyCash(int amount) {
        GameSpecific.sendCallBack("adsObj.updateTapjoyCash", amount + "");
    }

    /**
     * Replaces any earlier handle with a new one for the same placement.
     */
    public static void loadTapjoyContent() {
        // Create Tapjoy Content Objects
        offerwall = TapjoyContent.get(activity, "offer_wall");
    }

    public static boolean hasTapjoyOfferWall() {
        return (offerwall != null && offerwall.isContentReady());
    }

    public static void showTapjoyOfferWall() {
        Log.i("WordTrek", "Offerwall show attempt");
        if(hasTapjoyOfferWall()) {
            offerwall.showContent();
            Analytics.offerwallEventFor("view", "Tapjoy");
        } else {
            Log.i("WordTrek", "Offerwall not available when attempting to show");
        }
    }

    public static void initializeTapjoy() {
        // A null activity throws NullPointerException here, and the catch passes it to
        // Analytics.logException; connect failures arrive only through onConnectFailure and are
        // just logged.
        try {
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");

            Tapjoy.setDebugEnabled(false);
            Tapjoy.activateInstallReferrerClient(activity.getApplicationContext());
            Tapjoy.connect(activity.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    Log.i("WordTrek", "Tapjoy connected successfully");
                    Ads.loadTapjoyContent();
                    TapjoyContent.checkTapjoyCash();
                }

                @Override
                public void onConnectFailure() {
                    Log.i("WordTrek", "Tapjoy connection failure");
                }
            });
        } catch(Exception e) {
                Analytics.logException(e);
        }
    }

    public static void checkAndAddUserTagsForTapjoyOfferwall(String tag) {
        try {
            // If the tag is missing, all existing tags are dropped so it becomes the only one; if
            // it is already present, the other tags are left as they are.
            if(!Tapjoy.getUserTags().contains(tag)) {
                Tapjoy.clearUserTags();
                Tapjoy.addUserTag(tag);
                Log.d("WordTrek", "tapjoy user tags: clearing and setting tag: " + tag);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
