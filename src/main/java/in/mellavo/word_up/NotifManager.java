/*
 * Keeps two notification timestamps in a singleton stored as JSON in Cocos2d-x local storage, and
 * routes app-launch intents to the JavaScript game layer. get() reloads the stored values on each
 * call, while the setters change only memory until save() writes them back. handleIncomingIntent()
 * checks intent categories in a fixed order and calls into JS at once when JS is ready. Otherwise
 * it leaves the request in the public static fields, and in every case it reports one launch
 * source to analytics.
 */
package in.mellavo.word_up;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.gv;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class NotifManager {

    private static NotifManager notifManager = null;
    /**
     * Screen id for a local notification; the local branch resets it to 0 after sending it to JS,
     * so a nonzero value means one is still waiting.
     */
    public static int screenToShow = 0;
    /**
     * Set when a hint notification arrives before JS init, so the grant can happen with the load
     * game screen.
     */
    public static boolean grantHint = false;
    public static String wotdWord = "";
    public static String wotdWordDate = "";
    public static String LAUNCH_TYPE = "";
    /**
     * Stamped by save() and written alongside the timestamps.
     */
    private long lastWrite = 0;
    private long lastDailyNotif = 0;
    private long lastSenderNotif = 0;

    private NotifManager() {
    }

    /**
     * Creates the instance lazily but reloads from storage on every call, so values set through
     * the setters and not yet saved can be replaced by stored ones.
     */
    public static NotifManager get() {
        if (null == notifManager) {
            notifManager = new NotifManager();
        }
        notifManager.load();
        return notifManager;
    }

    /**
     * Returns false and logs to Crashlytics if reading or parsing fails; fields read before the
     * failure keep their new values, the rest keep their old ones.
     */
    public boolean load() {
        boolean status = true;

        try {
            String notifDataString = Cocos2dxLocalStorage.getItem("wf_notif_data.json");
            JSONObject data = new JSONObject(notifDataString);
            if (data.has("lastDailyNotif")) {
                this.lastDailyNotif = data.getLong("lastDailyNotif");
            } else {
                // Falls back to Flags only when the key is absent, and copies only a nonzero
                // value, so a missing key with a zero flag leaves the field as it was.
                try {
                    Flags flags = Flags.get();
                    if (flags.getLastDailyNotif() != 0) {
                        this.lastDailyNotif = flags.getLastDailyNotif();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (data.has("lastSenderNotif")) {
                this.lastSenderNotif = data.getLong("lastSenderNotif");
            } else {
                try {
                    Flags flags = Flags.get();
                    if (flags.getLastSenderNotif() != 0) {
                        this.lastSenderNotif = flags.getLastSenderNotif();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            status = false;
            Crashlytics.logException(e);
        }

        return status;
    }

    /**
     * Rebuilds and replaces the whole stored object, so only the keys put here survive a save.
     */
    public boolean save(String type) {
        boolean status = true;
        JSONObject data = new JSONObject();
        try {
            data.put("lastDailyNotif", this.lastDailyNotif);
            data.put("lastSenderNotif", this.lastSenderNotif);

            lastWrite = Util.getCurrentTimestampMs();
            data.put("lastWrite", lastWrite);

            Cocos2dxLocalStorage.setItem("wf_notif_data.json", data.toString());
        } catch (Exception e) {
            status = false;
            Crashlytics.logException(e);

        }
        return status;
    }

    public static void handleIncomingIntent(Intent intent) {
        String launchSource = "normal";

        // The branches are exclusive and tried in this order, so an intent with several of these
        // categories is handled only by the first match.
        if (intent.hasCategory("fromParse")) {
            // Passes the intent to the Parse library before tracking the click.
            gv.a(intent);

            Bundle bun = intent.getExtras();
            String refId = "";
            if (bun != null) {
                refId = bun.getString("refid", "");
            }
            Log.d("WordTrek/Push", refId);
            try {
                Track.trackCounter("push", "click", refId, "", "", "", "", "", "");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            launchSource = "parse";
        } else if (intent.hasCategory("launchType")) {
            // If the app is not yet open or the type is not dq_icon, the value stays in
            // LAUNCH_TYPE and the launch source stays normal.
            if (intent.hasExtra("launchType")) {
                // handle options from direct launch
                NotifManager.LAUNCH_TYPE = intent.getStringExtra("launchType");
                if (AppActivity.appAlreadyOpen && "dq_icon".equals(NotifManager.LAUNCH_TYPE)) {
                    Util.sendJSCallBack("gameObj.checkAndShowDailyQuest", "");
                    launchSource = "dq_icon";
                    NotifManager.LAUNCH_TYPE = "";
                }
            }
        } else if (intent.hasCategory("local")) {
            // pick the screen to open for this local notification
            if (intent.hasCategory("pesky_puzzle") ||
                    intent.hasCategory("brain_workout") ||
                    intent.hasCategory("daily_bonus") || intent.hasCategory("puzzle_preview")) {
                // When none of the categories below match, screenToShow keeps its previous value,
                // which is 0 after any earlier send.
                screenToShow = 4;
            } else if (intent.hasCategory("spinner")) {
                screenToShow = 23;
            } else if (intent.hasCategory("invite")) {
                Log.d("WordTrek", "invite called");
                screenToShow = 13;
            }

            // Before JS init the id stays in screenToShow instead of being sent.
            if (AppActivity.initJSComplete) {
                Util.sendJSCallBack(
                        "utilObj.showNotifTriggeredScreen",
                        "" + screenToShow);
                screenToShow = 0;
            }

            if (intent.hasCategory("hint")) {
                // hint granted now
                if (AppActivity.initJSComplete) {
                    Util.sendJSCallBack("gameObj.grantFreeHint", "");
                } else {
                    // grant with load game screen
                    grantHint = true;
                }
            }

            launchSource = "launchLocalNotif";
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String wotd = data.getQueryParameter("wotd");
                // For a view URI such as ?wotd=abc, wotd is "abc"; a missing or empty parameter
                // leaves the source as normal.
                if (wotd != null && !wotd.equals("")) {
                    Experiment experiment = null;
                    // A failed experiment lookup leaves experiment null, which skips the word of
                    // the day but still counts the launch as a deep link.
                    try {
                        ExperimentManager.setContext(AppActivity.getContext());
                        experiment = ExperimentManager.get().getExperiment("wotd");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    // Only users outside the control variant get the word stored and the page
                    // shown.
                    if (experiment != null && !experiment.getChosenVariant().equals("control")) {
                        wotdWord = wotd; //load wotd on cocos side
                        wotdWordDate = Util.getWotdDateFromWord(wotdWord);

                        if (AppActivity.initJSComplete) {
                            //show wotd page
                            Util.sendJSCallBack(
                                    "wotdLayerObj.showWotd",
                                    wotdWordDate);
                        }
                    }
                    launchSource = "deep_link";
                }
            }
        }
        // Runs once per call, with normal as the default when no branch changed the source.
        Analytics.customEventLaunchSource(launchSource);
    }

    public long getLastDailyNotif() {
        return this.lastDailyNotif;
    }

    public void setLastDailyNotif(long val) {
        this.lastDailyNotif = val;
    }

    public long getLastSenderNotif() {
        return this.lastSenderNotif;
    }

    public void setLastSenderNotif(long val) {
        this.lastSenderNotif = val;
    }
}
