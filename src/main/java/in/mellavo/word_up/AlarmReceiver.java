/*
 * Handles scheduled alarms by loading the game's saved state, reading an integer type from the
 * intent's JSON "info" extra, and posting the matching local notification. The daily path checks
 * how recently a notification went out and the player's level, then sorts the player into a login
 * streak or a lapse by day of year. It picks text, icon, a target screen and a layout kind, builds
 * a PendingIntent into AppActivity, and hands off to a layout builder that falls back to a plain
 * notification when images are missing. The static context, alarmNo, textOrImage and trackDayValue
 * carry state between these methods. Every receive ends by flushing tracking and, when the app is
 * not live, scheduling a delayed process exit.
 */
package in.mellavo.word_up;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import in.mellavo.Constants;
import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Friends;
import in.mellavo.common.Track;
import in.mellavo.common.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each onReceive fills the instance fields game, flags, track and user, then dispatches on type.
 * The builder methods read the static context that onReceive sets, so they rely on onReceive
 * having run first in this process.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * These codes play two roles: as the alarm type read from the intent in onReceive, and as the
     * layout kind (notifType) that picks a builder at the end of handleDailyNotif. NOTIF_ORDINARY,
     * and any code that builder switch has no case for, yields a plain commonNotif.
     */
    private static final int NOTIF_ORDINARY = 0;
    private static final int NOTIF_PUZZLE_PREVIEW = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_INVITE_FRIENDS = 3;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_BRAIN_WORKOUT = 5;
    private static final int NOTIF_PESKY_PUZZLE = 6;
    private static final int NOTIF_INVITE_FRIENDS_TEXT = 7;
    private static final int NOTIF_SOCIAL = 8;
    private static final int NOTIF_SOCIAL_PSEUDO = 9;
    /**
     * 8 * 60 * 1000 = 480000 milliseconds, eight minutes, the delay Timer.schedule uses in exitApp
     * before it may end the process.
     */
    private static final int NOTIFRESTART_INTERVAL = 8 * 60 * 1000;

    /**
     * Static so the helpers, which take no Context parameter, can reach resources, shared
     * preferences and the notification service; onReceive overwrites it on each alarm.
     */
    private static Context context = null;
    /**
     * Read twice by exitApp, once when deciding to schedule and again when the timer fires, so a
     * later setAppLive(true) or init() stops a pending exit.
     */
    private static boolean appLive = false;
    private static boolean appPaused = false;
    private static int counter = 0;
    /**
     * Set only by triggerNotifs; socialNotifRequest and showSocialRequestNotif read it for
     * tracking and for the fallback daily notif, so it stays -1 until a daily alarm has run in
     * this process.
     */
    static int alarmNo = -1;

    /**
     * All stay null if their get() call in onReceive throws; later dereferences then throw and are
     * caught by the try around the dispatch in onReceive.
     */
    private Game game = null;
    private User user = null;
    private Flags flags = null;
    private Track track = null;
    /**
     * Parsed from the "info" JSON in onReceive; only the dispatch switch reads it.
     */
    private int type = 0;
    /**
     * Overwritten by handleDailyNotif with "C" plus the streak length or "L" plus the days missed,
     * so it holds the label of the most recent daily evaluation in this process.
     */
    public static  String trackDayValue = "";
    /**
     * Static and shared: handleDailyNotif and getSocialNotif only ever switch it to "text", while
     * socialNotifRequest resets it to "image", so a "text" value can carry over into a later daily
     * notif in the same process.
     */
    public static  String textOrImage = "image";


    /**
     * Forwards nine positional strings to Track.trackCounter: source, status, day label, notif
     * name, alarm number, text-or-image, coin-or-spin, score and misc. Some callers reuse slots
     * for diagnostics; the sent_recently calls, for example, pass lastDailyNotif and
     * lastSenderNotif in the sixth and seventh.
     */
    private void trackLocalNotifTracking(String from, String status, String day, String notifName, String alarmNo, String textOrImage, String coinOrSpin, String score, String misc){
        Track.trackCounter(from, status, day, notifName, alarmNo, textOrImage, coinOrSpin, score, misc);
    }

    public static void setTrackDayValue(String day)
    {
        trackDayValue = day;
    }

    public static String getTrackDayValue()
    {

        return trackDayValue;
    }


    /**
     * Reasons that appear only in "NO-NOTIF:" log lines. The C_ values come from the login-streak
     * branch of handleDailyNotif and the L_ values from the lapsed branch.
     */
    public enum ERRORS
    {
        WOTD_NOT_ELIG,
        SENDER_THREE_DAY,
        C_SENT_RECENTLY,
        C_WOTD_NOT_SUB,
        C_NO_SPIN,
        C_LAST_LOGIN_CUR,
        C_NO_MATCH,
        L_SENT_RECENTLY,
        L_WOTD_NOT_L1,
        L_NO_SPIN,
        L_NO_MATCH;
    }

    /**
     * The order matters: the Cocos local store is opened and every singleton gets its context
     * before any get() loads state. The alarm then runs, and tracking is saved and synced before
     * exitApp, so events recorded by a handler survive the process exit.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Cocos2dxLocalStorage.setContext(context);
        boolean ret = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Log.i("WordTrek","Cocos local storage init:"+ret);
        // Stored before the singletons load so every later helper in this class can use it.
        AlarmReceiver.context = context;
        try {
            // Each setContext must come before the matching get() below, since get() loads state
            // through that context.
            User.setContext(context);
            Game.setContext(context);
            Flags.setContext(context);
            Friends.setContext(context);
            Track.setContext(context);
            Util.setContext(context);
            Experiment.setContext(context);

            game = Game.get();
            flags = Flags.get();
            track = Track.get();
            Experiment.get();
            user = User.get();
            Friends.get();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("WordTrek","Exception when attempting to init in alarm");
            trackLocalNotifTracking("local", "error", "", "alarm_init", "", "", "", "0", "");
        }

        // With no extras there is no type to dispatch on. This path exits without the track.save
        // and syncTracking that the other exits do.
        Bundle b = intent.getExtras();
        if(b == null)
        {
            Log.i("WordTrek","Alarm triggered without bundle.");
            trackLocalNotifTracking("local", "not_sent", "", "bundle_missing", "", "", "", "0", "");
            exitApp();
            return;
        }
        // A missing or unparsable info string, or one with no integer "type", throws inside the
        // try below and goes to the missing_type exit.
        String info = b.getString("info");
        try
        {
            JSONObject jInfo = new JSONObject(info);
            type = jInfo.getInt("type");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("WordTrek","Type param missing from bundled info in AlarmReceiver");
            trackLocalNotifTracking("local", "not_sent", "", "missing_type", "", "", "", "0", "");
            // Null when the init above failed before Track.get; otherwise the missing_type event
            // is flushed before the exit.
            if(track!=null)
            {
                track.save();
                track.syncTracking();
            }
            exitApp();
            return;
        }

        try
        {
            // Types 1 and 2 run the daily logic. Types 6 and 7 both run showNotif, where 15 and
            // 120 only choose the d01 or d02 label and the layout. Type 8 runs the themed quest
            // path, type 3 calls handleAlarmAfter, and every other value, including 0, 4, 5 and 9,
            // is only logged.
            switch(type)
            {
                case NOTIF_INVITE_FRIENDS:
                    handleAlarmAfter();
                    break;
                case NOTIF_PUZZLE_PREVIEW:
                case NOTIF_DAILY_BONUS:
                    triggerNotifs(type);
                    break;
                case NOTIF_PESKY_PUZZLE:
                    Log.d("WordTrek","Day 0 user activity triggered");
                    showNotif(15);
                    break;
                case NOTIF_INVITE_FRIENDS_TEXT:
                    Log.d("WordTrek","120 min after notif triggered");
                    showNotif(120);
                    break;
                case NOTIF_SOCIAL:
                    Log.d("WordTrek","triggering themed quest notif");
                    showThemedQuestNotif();
                    break;
                default:
                    Log.i("WordTrek","NO-HANDLE:"+type);
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("WordTrek","error");
            Analytics.logException(e);
        }
        if(track!=null)
        {
            track.save();
            track.syncTracking();
        }
        exitApp();
    }


    /**
     * Records alarm_no in the static alarmNo, runs the daily decision, and stamps lastDailyNotif
     * only when that decision returns true. handleDailyNotif returns false for the one-time
     * level-99 notification even though it posts it, so that post does not reset the 12-hour
     * window.
     */
    public void triggerNotifs(int alarm_no)
    {
        Log.i("WordTrek","Trigger Handling daily notif:"+alarm_no);
        Experiment.getChosenVariant("social_notif");
        boolean localNotifSent = false;
        alarmNo= alarm_no;

        // Both cases call the same method; any other alarm_no leaves localNotifSent false and
        // nothing is stamped.
        switch(alarm_no)
        {
            case NOTIF_DAILY_BONUS:
                Log.d("WordTrek","alarm_daily_notif case");
                localNotifSent = handleDailyNotif(alarm_no);
                break;
            case NOTIF_PUZZLE_PREVIEW:
                Log.d("WordTrek","alarm_daily_notif case");
                localNotifSent = handleDailyNotif(alarm_no);
                break;
        }

        long curTimestamp = Util.getCurrentTimestamp();
        // flags.save persists the timestamp along with any setShowScreen and setFreeExpose changes
        // handleDailyNotif made, since handleDailyNotif itself never saves flags.
        if(localNotifSent)
        {
            flags.setLastDailyNotif(curTimestamp);
            flags.save("alarm");
        }
    }

    /**
     * When the app is not live, schedules a one-shot timer that calls System.exit(0) eight minutes
     * later, but only if appLive is still false then. If the app is live at call time nothing is
     * scheduled. A new Timer runs on a non-daemon thread, which keeps the process alive until the
     * task has run.
     */
    private void exitApp()
    {
        Log.i("WordTrek","exit application :: appLive: "+appLive);
        if(!appLive)
        {
            Timer timer = new Timer();

            TimerTask timerTask = new TimerTask()
            {
                public void run()
                {
                    try
                    {
                        if(!appLive)
                            System.exit(0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            timer.schedule(timerTask, NOTIFRESTART_INTERVAL);
        }
    }

    /**
     * Returns true exactly when it posts a notification under id 123; each return-false path
     * either posts nothing or, at level 99, posts the new-world notification. It gates on recency
     * and level, then picks content by streak or lapse. It sets flags and static tracking fields
     * as side effects but leaves saving flags to the caller.
     */
    private boolean handleDailyNotif(int alarm_no) {
        Log.d("WordTrek","Attempting local notif");
        Log.i("WordTrek", "Handling daily notif:" + alarm_no);

        // Both lastLogin and day are day-of-year numbers; lastLogin 0 is counted as a streak
        // below.
        int lastLogin = game.getLastLogin();
        int consLogins = game.getConsecutiveLogins();
        int day = Util.getDayOfYear();
        // The length of last year, for a last login in last year's days seen from this year.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        int lastYearDays = lastYear.getActualMaximum(Calendar.DAY_OF_YEAR);
        String trackDay = "";
        boolean res = false;
        boolean sentRecently = false;
        // Timestamps in the same unit as Util.getCurrentTimestamp. The existing three-day comment
        // pairs 259200 with three days, which makes the unit seconds.
        long lastDailyNotif = flags.getLastDailyNotif();
        long lastSenderNotif = flags.getLastSenderNotif();
        long curTimestamp = Util.getCurrentTimestamp();

        // 43200 is 12 hours in seconds, so a daily notif within the last 12 hours marks this one
        // as recent. For example, now 100000 and last 70000 give 30000, which is under 43200, so
        // it is recent. The one exception, streak day 1 on the daily-bonus alarm with the last
        // sender notif at least 259200 (three days) old, passes this gate. sentRecently stays
        // true, though, so the exception only yields a notification when the player also lands in
        // the streak branch; the lapsed branch still returns on it.
        if ((curTimestamp - lastDailyNotif) < 43200L)
        {
            sentRecently = true;
            if(consLogins == 1 && alarm_no == NOTIF_DAILY_BONUS && (curTimestamp - lastSenderNotif) >= 259200L) {
                //let it go - atleast 3 days gap after last sender notif
            }
            else
            {
                Log.i("WordTrek","Already checked for today's notif.");
                trackDay = "" + consLogins;
                trackLocalNotifTracking("local", "not_sent", trackDay, "sent_recently", "" + alarm_no, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");
                Log.i("WordTrek", "NO-NOTIF:" + ERRORS.SENDER_THREE_DAY);
                return false;
            }
        }

        int level = game.getLevel();
        Log.i("WordTrek","Level = "+level);
        // "WordupPref" also holds social_notif_cyc, which socialNotifRequest reads.
        SharedPreferences sp = context.getSharedPreferences("WordupPref", Context.MODE_PRIVATE);

        // At level 99 the new-content notification is posted once, guarded by nc_99, and false is
        // returned so lastDailyNotif is not stamped. Below 99 the flag is set straight away. The
        // new-world notification therefore only appears if the player is already at level 99 the
        // first time any alarm gets past the recency gate; after that, level 99 falls through to
        // the normal logic.
        if(level == 99)
        {
            Log.i("WordTrek","trying to send notif");

            if(!sp.getBoolean("nc_99", false))
            {
                showNewDataNotif();

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("nc_99", true);
                editor.apply();

                Log.i("WordTrek","User in max level showing new world content");
                trackLocalNotifTracking("local", "sent", "", "new_world", "" + alarm_no, "", "", "0", "");
                return false;
            }
            else
            {
                Log.i("WordTrek","Not sending notif, already sent level:"+level+", flag:"+sp.getBoolean("nc_99", false));
            }
        }
        else
        {
            if(!sp.getBoolean("nc_99", false))
            {
                Log.i("WordTrek","Marking notif flag");
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("nc_99", true);
                editor.apply();
            }
        }


        Log.i("WordTrek", "Last login info:"+lastLogin+";"+consLogins);

        // On Android O and later a notification needs a channel; creating one with an existing id
        // updates it instead of adding a second, so repeating this on every alarm is harmless.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(mChannel);
        }

        // The extras tell AppActivity that the launch came from a local notification;
        // FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on top.
        Intent intentOpen = new Intent(context, AppActivity.class);
        intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intentOpen.addCategory("launchType");

        Bundle bOut = new Bundle();
        bOut.putString("from", "local");
        bOut.putString("launchType", "launchLocalNotif");
        String popupText = null;
        String actionText = null;
        Bitmap largeIcon = null;
        // Sized 4 to match the count passed to Friends.getRandomInvitable and the length that
        // getInviteFriendsNotif checks before using the friend layout.
        Bitmap imgArr[] = new Bitmap[4];
        String nameArr[] = new String[4];
        String notifName = "other";
        int notifType = NOTIF_ORDINARY;

        // Defaults used when a branch leaves a field alone: the game name as title, the daily
        // text, the lets-play action and the launcher icon. notifType NOTIF_ORDINARY routes to
        // commonNotif.
        String title = context.getResources().getString(R.string.game_name);
        String message = context.getResources().getString(R.string.daily_notif_text);
        popupText = message;
        actionText = context.getResources().getString(R.string.lets_play_caps);
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        Log.i("WordTrek","Notif info:"+lastLogin+";"+day);

        // Before Jelly Bean imageNotif drops custom layouts, so tracking reports these as text.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            textOrImage = "text";

        // lastLogin and day are day-of-year values. Zero, today or yesterday (also December 31
        // seen from January 1) counts as a consecutive streak ("C" tracking); anything else counts
        // as lapsed ("L").
        if(lastLogin == 0 || lastLogin == day || lastLogin == day - 1 || lastLogin - lastYearDays == day - 1)
        {
            Log.i("WordTrek","C:"+consLogins);
            // On streak day 1, with the daily-bonus alarm, the player gets the invite (sender)
            // notification. An error code from getRandomInvitable gives a text-only invite,
            // tracked as sent_text with the failure reason, and NOTIF_INVITE_FRIENDS_TEXT, which
            // the builder switch sends to commonNotif. Otherwise %FRIEND% becomes the first name
            // of the first friend and that friend's image is the large icon.
            if(consLogins == 1 && alarm_no == NOTIF_DAILY_BONUS)
            {

                trackDay = "C"+consLogins;
                trackDayValue = trackDay;
                int nameAndImage = Friends.getRandomInvitable(imgArr, nameArr, 4);
                Log.d("WordTrek", "hres: " + nameAndImage);
                notifName = "sender";
                if(Util.isErrorCode(nameAndImage))
                {
                    Log.i("WordTrek","Friend info not found");
                    message = context.getResources().getString(R.string.notif_invite_big);
                    textOrImage = "text";
                    popupText = message;
                    String reason = Util.getFailReason(nameAndImage);
                    trackLocalNotifTracking("local", "sent_text", trackDay, notifName+"_img", "" + alarm_no, reason, "", "0", "");
                    notifType = NOTIF_INVITE_FRIENDS_TEXT;
                }
                else
                {
                    message = context.getResources().getString(R.string.notif_invite);
                    String bigMessage = context.getResources().getString(R.string.notif_invite_big);
                    String firstName = Util.getFirstName(nameArr[0]);
                    message = message.replace("%FRIEND%", firstName);
                    popupText = bigMessage;
                    largeIcon = imgArr[0];
                    actionText = context.getResources().getString(R.string.invite_caps);
                    notifType = NOTIF_INVITE_FRIENDS;
                }
                // Under variant var1 the invite content is replaced by the daily-bonus content.
                // Otherwise %COINS% becomes 100 in both texts, screen 13 is queued, and
                // lastSenderNotif is stamped; that stamp feeds the three-day check near the top,
                // which lets only this branch through a recent daily notif.
                String notifExp = Experiment.getChosenVariant("notifs_optmization");
                Log.d("WordTrek","The notif to be send is "+notifExp);

                boolean sendExpNotif = false;
                if(notifExp.equals("var1"))
                    sendExpNotif = true;

                    if(sendExpNotif)
                    {
                        message = context.getResources().getString(R.string.notif_daily_bonus);
                        popupText = context.getResources().getString(R.string.notif_daily_bonus_big);
                        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                        actionText = context.getResources().getString(R.string.get_bonus_caps);
                        notifType = NOTIF_DAILY_BONUS;
                    }
                    else
                    {
                        message = message.replace("%COINS%", "100");
                        popupText = popupText.replace("%COINS%","100");
                        flags.setShowScreen(13);
                        flags.setLastSenderNotif(curTimestamp);
                    }
                res = true;
            }
            else
            {
                // consecutive login days cycle through invite, spin and bonus notifs
                int newDay = (consLogins)%3;
                trackDay = "C"+consLogins;
                trackDayValue = trackDay;
                Log.i("WordTrek", "Cons day:"+newDay);
                // Checked after the day-1 branch, so the three-day exception above applies only
                // there; every other streak day respects the 12-hour window.
                if(sentRecently)
                {
                    trackLocalNotifTracking("local", "not_sent", trackDay, "sent_recently", "" + alarm_no, ""+lastDailyNotif, ""+lastSenderNotif, "0", "");
                    Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_SENT_RECENTLY);
                    return false;
                }

                switch(newDay)
                {
                    // Same content rules as the day-1 invite, except lastSenderNotif is not
                    // stamped here, so this invite does not reset the three-day sender gap.
                    case 0:
                        notifName = "invite";
                        int nameAndImage = Friends.getRandomInvitable(imgArr, nameArr, 4);
                        if(Util.isErrorCode(nameAndImage))
                        {
                            Log.i("WordTrek","Friend info not found");
                            message = context.getResources().getString(R.string.notif_invite_big);
                            textOrImage = "text";
                            popupText = message;
                            String reason = Util.getFailReason(nameAndImage);
                            trackLocalNotifTracking("local", "sent_text", trackDay, notifName+"_img", "" + alarm_no, reason, "", "0", "");
                            notifType = NOTIF_INVITE_FRIENDS_TEXT;
                        }
                        else
                        {
                            message = context.getResources().getString(R.string.notif_invite);
                            String bigMessage = context.getResources().getString(R.string.notif_invite_big);
                            String firstName = Util.getFirstName(nameArr[0]);
                            message = message.replace("%FRIEND%", firstName);
                            popupText = bigMessage;
                            largeIcon = imgArr[0];
                            actionText = context.getResources().getString(R.string.invite_caps);
                            notifType = NOTIF_INVITE_FRIENDS;
                        }
                        String notifExp = Experiment.getChosenVariant("notifs_optmization");
                        Log.d("WordTrek","The notif to be send is "+notifExp);

                        boolean sendExpNotif = false;
                        if(notifExp.equals("var1"))
                            sendExpNotif = true;

                            if(sendExpNotif)
                            {
                                message = context.getResources().getString(R.string.notif_daily_bonus);
                                popupText = context.getResources().getString(R.string.notif_daily_bonus_big);
                                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                                actionText = context.getResources().getString(R.string.get_bonus_caps);
                                notifType = NOTIF_DAILY_BONUS;
                            }
                            else
                            {
                                message = message.replace("%COINS%", "100");
                                popupText = popupText.replace("%COINS%","100");
                                flags.setShowScreen(13);
                            }


                        res = true;
                        break;
                    case 1:
                        notifName = "spin";
                        // A spin notification is sent only if spins are available; otherwise the
                        // method returns false without posting, so lastDailyNotif is not stamped.
                        if(game.checkIfSpinsPresent())
                        {
                            message = context.getResources().getString(R.string.notif_spin_short);
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon);
                            notifType = NOTIF_SPINNER;

                            res = true;
                            // Screen 23 is queued for the next launch; the caller's flags.save
                            // persists it once true is returned.
                            flags.setShowScreen(23);
                        }
                        else
                        {
                            notifExp = Experiment.getChosenVariant("notifs_optmization");

                            if(notifExp.equals("var1"))
                            {
                                message = context.getResources().getString(R.string.notif_daily_bonus);
                                popupText = context.getResources().getString(R.string.notif_daily_bonus_big);
                                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                                actionText = context.getResources().getString(R.string.get_bonus_caps);
                            }
                            trackLocalNotifTracking("local", "not_sent", trackDay, notifName, "" + alarm_no, "", "", "0", "");
                            Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_NO_SPIN);
                            return false;
                        }
                        break;
                    case 2:
                        notifName = "bonus";
                        // Reached only when lastLogin is yesterday, last year's final day or 0,
                        // because lastLogin == day means the player already came in today and gets
                        // no bonus reminder.
                        if (lastLogin != day)
                        {
                                message = context.getResources().getString(R.string.notif_daily_bonus);
                                popupText = context.getResources().getString(R.string.notif_daily_bonus_big);
                                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                                actionText = context.getResources().getString(R.string.get_bonus_caps);
                                notifType = NOTIF_DAILY_BONUS;

                            res = true;
                        }
                        else //lastlogin == day
                        {
                            trackLocalNotifTracking("local", "not_sent", trackDay, notifName, "" + alarm_no, "", "", "0", "");
                            Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_LAST_LOGIN_CUR);
                            return false;
                        }
                        break;
                    default:
                        trackLocalNotifTracking("local", "not_sent", trackDay, "no_match", "" + alarm_no, "", "", "0", "");
                        Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_NO_MATCH);
                        return false;
                }
            }
        }
        else //if lastlogin != cur and lastlogin != day - 1
        {
            // oldDay is the number of whole days missed. For example, day 100 with lastLogin 95
            // gives 4. Across a year boundary it wraps by last year's length: day 3 with lastLogin
            // 360 after a 365-day year gives 3 - 360 - 1 = -358, plus 365, which is 7.
            int oldDay = day - lastLogin - 1;
            // oldDay is at least 1 within a year, since the streak branch has taken lastLogin
            // equal to day or day - 1; the wrap only applies when lastLogin is a day number from
            // last year.
            if(oldDay < 0)
            {
                oldDay += lastYearDays;
            }

            Log.i("WordTrek", "L:"+oldDay);
            Log.i("WordTrek","Lapsed Days:"+oldDay);
            trackDay = "L"+oldDay;
            trackDayValue = trackDay;
            if(sentRecently)
            {
                trackLocalNotifTracking("local", "not_sent", trackDay, "sent_recently", "" + alarm_no, "" + lastDailyNotif, "" + consLogins, "0", "");
                Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_SENT_RECENTLY);
                return false;
            }

            // The lapse schedule by days missed: 1, 6, 12 and 23 give the gift hint; 2, 7 and 13
            // the reveal hint; 3 and 8 the bonus-expiry coins; 4, 9 and 22 a spin if available; 5
            // and 10 the brain workout; 11 won coins; 14 and 25 new puzzles. Days 15 to 21, 24 and
            // 26 fall to default and send nothing.
            switch(oldDay)
            {
                case 1:
                case 6:
                case 12:
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
                    message = context.getResources().getString(R.string.notif_gift);
                    popupText = context.getResources().getString(R.string.notif_gift_big);
                    // Screen 4 and a free expose are queued for the next launch; like all flag
                    // changes here, they are saved only by the caller after a true return.
                    flags.setShowScreen(4);
                    flags.setFreeExposeOne(true);
                    // With no actionText set, this builds the puzzle preview with the default
                    // lets-play label.
                    notifType = NOTIF_PUZZLE_PREVIEW;
                    notifName = "hint";
                    res = true;
                    break;
                case 2:
                case 7:
                case 13:
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
                    message = context.getResources().getString(R.string.notif_reveal);
                    popupText = message;
                    actionText = context.getResources().getString(R.string.get_hint_caps);
                    flags.setShowScreen(4);
                    flags.setFreeExposeOne(true);
                    notifType = NOTIF_PUZZLE_PREVIEW;
                    notifName = "hint";
                    res = true;
                    break;
                case 3:
                case 8:
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                    message = context.getResources().getString(R.string.notif_db_expire);
                    popupText = context.getResources().getString(R.string.notif_db_expire_big);
                    actionText = context.getResources().getString(R.string.get_bonus_caps);
                    notifType = NOTIF_DAILY_BONUS;
                    notifName = "bonus";
                    res = true;
                    break;
                case 4:
                case 9:
                case 22:
                    notifName = "spin";
                    if(game.checkIfSpinsPresent())
                    {
                        message = context.getResources().getString(R.string.notif_spin_short);
                        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon);
                        notifType = NOTIF_SPINNER;
                        flags.setShowScreen(23);
                        res = true;
                    }
                    else
                    {
                        trackLocalNotifTracking("local", "not_sent", trackDay, notifName, "" + alarm_no, "", "", "0", "");
                        Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_SPIN);
                        return false;
                    }
                    break;
                case 5:
                case 10:
                    message = context.getResources().getString(R.string.notif_brain_workout);
                    popupText = message;
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_brain);
                    notifType = NOTIF_BRAIN_WORKOUT;
                    res = true;
                    break;
                case 11:
                    message = context.getResources().getString(R.string.notif_won);
                    // Both texts get %COINS% replaced by 10, while the streak invite above uses
                    // 100.
                    message = message.replace("%COINS%","10");
                    popupText = context.getResources().getString(R.string.notif_won_big);
                    popupText = popupText.replace("%COINS%","10");
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                    actionText = context.getResources().getString(R.string.get_coins_caps);
                    notifType = NOTIF_DAILY_BONUS;
                    notifName = "bonus";
                    res = true;
                    break;
                case 14:
                case 25:
                    message = context.getResources().getString(R.string.notif_new_puzzles);
                    popupText = message;
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_brain);
                    notifType = NOTIF_BRAIN_WORKOUT;
                    flags.setShowScreen(4);
                    res = true;
                    break;
                case 23:
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
                    message = context.getResources().getString(R.string.notif_gift);
                    popupText = context.getResources().getString(R.string.notif_gift_big);
                    flags.setShowScreen(4);
                    flags.setFreeExposeOne(true);
                    notifType = NOTIF_PUZZLE_PREVIEW;
                    notifName = "hint";
                    res = true;
                    break;
                default:
                    // Worked values: oldDay 27 and 41 give spin ((41 - 27) % 14 = 0), 48 gives the
                    // reveal hint ((48 - 34) % 14 = 0), and 34 gives nothing, since (34 - 27) % 14
                    // is 7 and the hint test needs oldDay above 34.
                    if(oldDay >= 27)
                    {
                        // from day 27 on: spin every 14 days, hint every 14 days offset by 7
                        int newDay = (oldDay-27)%14;
                        if(newDay == 0)
                        {
                            notifName = "spin";
                            if(game.checkIfSpinsPresent())
                            {
                                message = context.getResources().getString(R.string.notif_spin_short);
                                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon);
                                notifType = NOTIF_SPINNER;
                                flags.setShowScreen(23);
                                res = true;
                            }
                            else
                            {
                                trackLocalNotifTracking("local", "not_sent", trackDay, notifName, "" + alarm_no, "", "", "0", "");
                                Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_SPIN);
                                return false;
                            }
                        }
                        else if((oldDay) > 34 && (oldDay-34)%14 == 0)
                        {
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
                            message = context.getResources().getString(R.string.notif_reveal);
                            popupText = message;
                            actionText = context.getResources().getString(R.string.get_hint_caps);
                            flags.setShowScreen(4);
                            flags.setFreeExposeOne(true);
                            notifType = NOTIF_PUZZLE_PREVIEW;
                            notifName = "hint";
                            res = true;
                        }
                        else
                        {
                            trackLocalNotifTracking("local", "not_sent", trackDay, "no_match", "" + alarm_no, "", "", "0", "");
                            Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_MATCH);
                            return false;
                        }
                    }
                    else
                    {
                        trackLocalNotifTracking("local", "not_sent", trackDay, "no_match", "" + alarm_no, "", "", "0", "");
                        Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_MATCH);
                        return false;
                    }
            }
        }

        Log.i("WordTrek","Track day:"+trackDay);

        // AppActivity receives the same day label, notif name and alarm number that the tracking
        // call below records.
        bOut.putString("day", trackDay);
        bOut.putString("notifName", notifName);
        bOut.putString("alarmNo", "" + alarm_no);
        bOut.putString("textOrImage", textOrImage);
        intentOpen.putExtras(bOut);
        intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current timestamp, cast to int, is the request code, so PendingIntents made at
        // different times stay distinct. FLAG_UPDATE_CURRENT replaces the extras if a code does
        // repeat.
        int iUniqueId = (int) (Util.getCurrentTimestamp());
        PendingIntent contentIntent = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.i("WordTrek","DEBUG:"+notifType);

        Notification notif = null;

        // NOTIF_INVITE_FRIENDS_TEXT and NOTIF_ORDINARY have no case and go to default, so they
        // become plain commonNotif notifications.
        switch(notifType)
        {

            case NOTIF_INVITE_FRIENDS:
                notif = getInviteFriendsNotif(contentIntent, title, message, popupText,
                        largeIcon, actionText, imgArr);
                break;
            case NOTIF_DAILY_BONUS:
                notif = getDailyBonusNotif(contentIntent, title, message, popupText,
                        largeIcon, actionText);
                Log.i("WordTrek","DEBUG:"+notifType);
                break;
            case NOTIF_SPINNER:
                notif = getSpinnerNotif(contentIntent, title, message, largeIcon);
                break;
            case NOTIF_PUZZLE_PREVIEW:
                notif = getPuzzlePreviewNotif(contentIntent, title, message, popupText,
                        largeIcon, actionText);
                break;
            case NOTIF_BRAIN_WORKOUT:
                notif = getBrainWorkoutNotif(contentIntent, title, message, popupText,
                        largeIcon, actionText);
                break;
            case NOTIF_PESKY_PUZZLE:
                notif = getPeskyPuzzleNotif(contentIntent, title, message, popupText,
                        largeIcon, actionText);
                break;
            default:
                notif = commonNotif(contentIntent, title, message, largeIcon);
                break;
        }

        // Id 123 is shared with showNotif, showSocialRequestNotif and showNewDataNotif, so each of
        // these replaces whichever of them is still shown; the themed quest uses 1234.
        nm.notify(123, notif);

        Log.i("WordTrek","NOTIF-TYPE:"+notifType);

        trackLocalNotifTracking("local", "sent", trackDay, notifName, "" + alarm_no, textOrImage, "", "0", "");
        return res;
    }

    /**
     * Treats the two arrays as multisets of sender names and returns true when they differ. Length
     * is checked first; then each array's names are counted, and entries whose name cannot be read
     * count under "". For example, senders [A, A, B] and [A, B, B] have equal length, but counts
     * {A:2, B:1} and {A:1, B:2} differ, so the result is true; order alone never counts as a
     * change.
     */
    public static boolean isReqChanged(JSONArray reqsA, JSONArray reqsB)
    {
        if(reqsA.length() != reqsB.length())
        {
            return true;
        }

        Map<String, Integer> countsA = new HashMap<>();
        Map<String, Integer> countsB= new HashMap<>();
        for(int i=0;i<reqsA.length();i++)
        {
            String name = "";
            try
            {
                JSONObject currReq = reqsA.getJSONObject(i);
                name = currReq.getJSONObject("from").getString("name");
            }
            catch (Exception e)
            {
                Log.d("WordTrek","error getting the name of the sender of the request");
            }
            if(countsA.get(name)!=null)
            {
                int val = countsA.get(name);
                val++;
                // The remove before put gives the same map as a plain put, which overwrites the
                // old count.
                countsA.remove(name);
                countsA.put(name,val);
            }
            else
            {
                countsA.put(name,1);
            }
        }

        for(int i=0;i<reqsB.length();i++)
        {
            String name = "";
            try
            {
                JSONObject currReq = reqsB.getJSONObject(i);
                name = currReq.getJSONObject("from").getString("name");
            }
            catch (Exception e)
            {
                Log.d("WordTrek","error getting the name of the sender of the request");
            }
            if(countsB.get(name)!=null)
            {
                int val = countsB.get(name);
                val++;
                countsB.remove(name);
                countsB.put(name,val);
            }
            else
            {
                countsB.put(name,1);
            }
        }
        boolean ret = countsA.equals(countsB);
        Log.d("WordTrek",String.valueOf(ret));
        return !ret;
    }

    /**
     * Expects a JSON response whose "type" is "api" and whose apiId is 3; anything else, including
     * an unparsable response that leaves jsonObject null, falls through to the daily fallback at
     * the end. Open requests of kind 2 are preferred (coins), then kind 6 (spins). A real request
     * gives a social notif naming one sender. With none, a pseudo notif goes out at most once per
     * seven days, keyed by the social_notif_cyc date in WordupPref.
     */
    public void socialNotifRequest(String resp)
    {

        boolean notifSent =false;
        boolean pseudoNotifSent = false;
        String trackDay ="";
        FbRequest currReq = new FbRequest();
        int apiid = 0;
        String api_type = "";
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(resp);
            api_type = jsonObject.getString("type");
        }
        catch(Exception e)
        {
            Analytics.logException(e);
        }
        // Reset here because the daily and social builders only ever switch this static to "text".
        textOrImage = "image";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            textOrImage = "text";
        String coinSpin = "";
        if(api_type.equals("api"))
        {

            try
            {
                apiid = jsonObject.getInt("apiId");
                Log.d("api_id",String.valueOf(jsonObject.getInt("apiId")));
            }
            catch(Exception e)
            {
                Analytics.logException(e);
            }

            SharedPreferences sp;
            sp= context.getSharedPreferences("WordupPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Date currentDate = new Date();
            // Dates are stored in social_notif_cyc as day-level strings, so the time of day is
            // lost when read back.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String currentDateString = df.format(currentDate);
            String dateVal="01/01/2017";
            Date oldDate;
            if(apiid == 3)
            {
                currReq.handleOpenRequests(jsonObject);
                JSONArray currReqArray;
                currReqArray = currReq.getOpenRequests(2);
                if(currReqArray.length()>0)
                {
                    coinSpin = "coins";
                }
                else
                {
                    currReqArray = currReq.getOpenRequests(6);
                    coinSpin = "spins";
                }
                Log.d("WordTrek","currReqArray  "+currReqArray.toString());

                if(currReqArray.length()==0)
                {
                    Log.d("WordTrek","Can send pseudo notif");
                    // The calendar date is only a default. The parse of dateVal replaces it with
                    // 01/01/2017, and the stored preference replaces that when it parses.
                    // getString returns "" when the key is absent, so on the first run the parse
                    // fails and the 2017 date stays, giving a large gap and a pseudo notif.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.MONTH,1);
                    cal.set(Calendar.DAY_OF_MONTH,1);
                    cal.set(Calendar.YEAR,2017);
                    oldDate = cal.getTime();
                    try
                    {
                        oldDate = df.parse(dateVal);
                    }
                    catch(Exception e)
                    {
                        Log.d("WordTrek","error getting dates");
                    }
                    dateVal = sp.getString("social_notif_cyc","");
                    Log.d("WordTrek","date from shared pref:"+dateVal);
                    if(dateVal!=null)
                    {
                        try
                        {
                        oldDate = df.parse(dateVal);
                        Log.d("old date is ",oldDate.toString());
                        }
                        catch(Exception e)
                        {
                            Log.d("WordTrek","error converting dates");
                        }
                    }

                    Log.d("WordTrek","current date and old date is"+currentDateString+" and "+oldDate);
                    // currentDate keeps the time of day while oldDate is midnight, and TimeUnit
                    // truncates to whole days. For example, stored 01/03 and now 08/03 at 10:00 is
                    // 7 days 10 hours, so datediff is 7. The test datediff > 6 then sends on the
                    // seventh calendar day.
                    long diff = (currentDate).getTime() - (oldDate).getTime();
                    long datediff = TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS);
                    Log.d("WordTrek",String.valueOf(datediff)+"value of difference of days");
                    int val=7;
                    if(datediff>val-1)
                    {
                        Log.d("WordTrek","Sending the Pseudo notif");
                        notifSent =true;
                        pseudoNotifSent = true;
                        trackDay = "pseudo_social";
                        // The fresh arrays pass a null name and image, so getSocialNotif takes its
                        // text-only fallback; the -1 extra count is unused for pseudo messages.
                        Bitmap imgArr[] = new Bitmap[1];
                        String nameArr[] = new String[1];
                        boolean randomInvitable = false;
                        Log.d("WordTrek",String.valueOf(randomInvitable));
                        showSocialRequestNotif(nameArr[0],imgArr[0],-1,true,"coins");
                        editor.putString("social_notif_cyc",currentDateString);
                        editor.apply();
                    }
                    else
                    {
                        Log.d("WordTrek","No need to send psedudo notif");
                    }
                }
                else
                {
                    trackDay = "social";
                    notifSent =true;
                    // Dedups senders by name, so friendCount counts distinct people while
                    // randomFriendCount counts requests.
                    Map<String, Integer> senderNames = new HashMap<>();
                    for(int i=0;i<currReqArray.length();i++)
                    {
                        JSONObject openReq = null;
                        try
                        {
                            openReq = currReqArray.getJSONObject(i);
                            String name = openReq.getJSONObject("from").getString("name");
                            senderNames.put(name,1);
                        }
                        catch (Exception e)
                        {
                            Log.d("WordTrek","error getting the name of the sender of the request");
                        }
                    }
                    int friendCount = senderNames.size();
                    int randomFriendCount = currReqArray.length();
                    Log.d("WordTrek","Total Requests pending"+String.valueOf(friendCount));
                    int randomFriend = Util.getRandomIntInRange(0, randomFriendCount);
                    JSONObject friendObj = null;
                    String friendName ="";
                    Bitmap friendImg = null;
                    // A JSONException while reading the chosen request leaves friendName empty and
                    // friendImg null, and the notif is still posted in its text form.
                    try
                    {
                        friendObj = currReqArray.getJSONObject(randomFriend);
                        friendName = friendObj.getJSONObject("from").getString("name");
                        String fbId = friendObj.getJSONObject("from").getString("id");

                        boolean isFriendPlaying = false;
                        Log.d("WordTrek","whether friend is playing? "+String.valueOf(isFriendPlaying));

                        String filePath="";

                        if(isFriendPlaying)
                        {
                            filePath = Util.getImageDirPath();
                            filePath+=fbId+".jpg";
                        }
                        else
                        {
                            // The image is looked up by the sender's full name plus ".jpg" in the
                            // image folder; a missing or unreadable file makes decodeFile return
                            // null and leads to the text layout.
                            filePath = Util.getImageDirPath();
                            filePath+=friendName+".jpg";
                        }

                            friendImg = BitmapFactory.decodeFile(filePath);

                        // Only the first space-separated token goes into the message.
                        String[] names = friendName.split(" ");
                        friendName = names[0];
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                        // The extra count is distinct senders minus one. For example, requests
                        // from A, A and B give two senders and extraFriend 1, rendered as "1 other
                        // has".
                        showSocialRequestNotif(friendName,friendImg,friendCount-1,false,coinSpin);
                        editor.putString("social_notif_cyc",currentDateString);
                        editor.apply();
                }
            }
            else
            {
                Log.d("WordTrek","apiid is not assigned value");
            }


        }
        else
        {
            Log.d("WordTrek","api_type not equal to api");
        }

        // With no social notif, this falls back to the daily notif for the last alarm. As in
        // triggerNotifs, lastDailyNotif is stamped when that notif is sent.
        if(!notifSent)
        {
            trackDay = "social";
            trackLocalNotifTracking("social", "not_sent", trackDay, "req_abs_date_diff", "" + alarmNo, textOrImage, coinSpin, "0", "");
            Log.d("WordTrek","Check for local notif");
            if(handleDailyNotif(alarmNo))
            {
                flags.setLastDailyNotif(Util.getCurrentTimestamp());
                flags.save("alarm");
            }
        }
        else
        {
            // A pseudo notif happens only when both request lists were empty, which left coinSpin
            // as "spins"; it is reset to "coins" to match the value passed to
            // showSocialRequestNotif.
            if(pseudoNotifSent)
                coinSpin = "coins";
            trackLocalNotifTracking("social", "sent",trackDay, "request", "" + alarmNo, textOrImage, coinSpin, "0", "");
            // Stamped so the next daily alarm sees a notif within the 12-hour window, as
            // triggerNotifs does after a daily send.
            flags.setLastDailyNotif(Util.getCurrentTimestamp());
            flags.save("alarm");
        }
    }

    public boolean canSendSocialNotif()
    {
        return canSendSocialNotif(true);
    }

    public boolean canSendSocialNotif(boolean track)
    {
        return false;
    }

    /**
     * Builds the plain fallback used by every image builder when images or custom views are
     * missing. The custom sound is attached only under the notif_sound variant var1;
     * setOnlyAlertOnce keeps updates under the same id from alerting again.
     */
    private Notification commonNotif(PendingIntent contentIntent, String notifTitle, String
            notifMessage, Bitmap largeIcon)
    {

        NotificationCompat.Builder builder=null;
        Log.d("WordTrek", "notif sound 2131558400");
        Uri uriSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131558400");
        String notifExp = Experiment.getChosenVariant("notif_sound");
        builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(notifTitle)
                .setContentText(notifMessage)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                        .setSmallIcon(R.mipmap.icon_notif)
                        .setOnlyAlertOnce(true)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);
                if("var1".equals(notifExp))
                    builder.setSound(uriSound);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        builder.setChannelId(Constants.NOTIFICATION_CHANNEL);



        Notification notif = builder.build();

        return notif;
    }

    /**
     * Before Jelly Bean returns the plain notification and ignores both views. Otherwise a
     * non-null smallView becomes the collapsed content, and a non-null bigView is assigned to
     * bigContentView after build as the expanded layout; either view left null keeps the
     * platform's standard layout for that state.
     */
    private Notification imageNotif(PendingIntent contentIntent, String notifTitle, String
            notifMessage, Bitmap largeIcon, RemoteViews bigView, RemoteViews smallView)
    {
        Notification notif = null;
        Notification.Builder notifBuilder = null;
        Log.d("WordTrek", "notif sound 2131558400");
        Uri uriSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131558400");
        String notifExp = Experiment.getChosenVariant("notif_sound");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            notif = commonNotif(contentIntent, notifTitle, notifMessage, largeIcon);
        }
        else
        {
            notifBuilder = new Notification.Builder(context)
                    .setContentTitle(notifMessage)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.mipmap.icon_notif);
                    if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        notifBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);

            if(smallView!=null)
            {
                notifBuilder.setContent(smallView);
            }

            if("var1".equals(notifExp))
                notifBuilder.setSound(uriSound);

            notif = notifBuilder.build();

            if(bigView!=null)
            {
                notif.bigContentView = bigView;
            }
        }

        return notif;
    }

    /**
     * Runs only under the tq_notif variant var1. It reads the themed-quest state from Game, finds
     * the first puzzle of four not yet marked done, asks ThemedQuestInfo for that puzzle's
     * comma-separated letters, and posts them as a grid under id 1234. If the quest is inactive,
     * all four are done, or no puzzle comes back, nothing is posted.
     */
    public void showThemedQuestNotif()
    {

        String notifExp = Experiment.getChosenVariant("tq_notif");
        if(!"var1".equals(notifExp))
            return;

        Game.setContext(context);
        ThemedQuestInfo.setContext(context);
        Game gameObj = null;
        Boolean isPayer = false;
        String puzzle = "";
        int currentPuzzle = 0;
        int lastLogin = 0;
        Boolean themedQuestTriggered = false;
        Boolean questActive = false;
        Boolean byReset = false;
        String replayDate = "";
        try
        {
            gameObj = Game.get();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        ThemedQuestInfo themedQuestObj = null;
        if(gameObj!=null)
        {
            isPayer = gameObj.isPayer();
            currentPuzzle = gameObj.getThemedPuzzleState();
            themedQuestTriggered = gameObj.getThemedQuestPopupTriggered();
            questActive = gameObj.isTqActive();
            lastLogin = gameObj.getLastLogin();
            byReset = gameObj.hasResetOnce();
            replayDate = gameObj.getLastTqReplayDate();
        }

        // The bit state only counts for today; on any other login day every puzzle is treated as
        // not done.
        if(lastLogin!=Util.getDayOfYear())
        {
            currentPuzzle = 0;
        }

        // first puzzle whose bit is not yet set in the state
        int i=0;
        // << binds tighter than &, so each pass tests bit i. For example, state 3 (bits 0 and 1)
        // stops at i = 2, and state 15 runs to i = 4, which returns below.
        for(i = 0; i <4; i++)
        {
            int val = 1<<i & currentPuzzle;
            if(val==0)
                break;
        }
        Log.d("WordTrek","The is Payer is first"+isPayer +" "+currentPuzzle +" "+themedQuestTriggered+" "+questActive+" index to show "+i);
        // If Game.get threw, questActive stays false and this returns, so gameObj is non-null in
        // the tracking call further down.
        if(i>=4 || !questActive)
        {
            return;
        }

        try
        {
            themedQuestObj = ThemedQuestInfo.get(i);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(themedQuestObj!=null)
            puzzle = themedQuestObj.getPuzzleForUser(isPayer,replayDate,byReset);

        // isEmpty and length()==0 test the same thing; the null check guards a null result from
        // getPuzzleForUser.
        if(puzzle == null || puzzle.isEmpty()||puzzle.length()==0)
            return;

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
        String message = context.getResources().getString(R.string.notif_reveal_word);
        // Each comma-separated cell becomes one grid cell in getTQNotifPuzzle, which derives the
        // grid width from the cell count.
        String puzzleCells[] = puzzle.split(",");
        Log.d("WordTrek","The is Payer is sec"+isPayer +" "+currentPuzzle +" "+themedQuestTriggered+" "+puzzleCells.toString()+" index to show "+i);
        String popupText = message;
        String actionText = context.getResources().getString(R.string.get_hint_caps);
        String title = context.getResources().getString(R.string.game_name);
        Intent intentOpen = new Intent(context, AppActivity.class);

        Bundle bOut = new Bundle();
        bOut.putString("from", "local");
        bOut.putString("day", "tq");
        bOut.putString("notifName", "puzzle");
        bOut.putString("alarmNo", "" + i);
        bOut.putString("textOrImage", "image");
        bOut.putString("coinSpin", "");
        bOut.putString("launchType", "launchLocalNotif");
        // themed_notif carries Util.getCurDayRepres() so AppActivity can tell which day's quest
        // the tap belongs to.
        bOut.putString("themed_notif", Util.getCurDayRepres());
        intentOpen.putExtras(bOut);
            intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int iUniqueId = (int) (Util.getCurrentTimestamp());
        PendingIntent contentIntent = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = getTQNotifPuzzle(contentIntent, title, message, popupText, largeIcon, actionText,puzzleCells);
        // Set on the built notification because the pre-Jelly Bean path returns commonNotif, which
        // sets it through the builder instead.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager nm = null;
        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel(
                        Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(mChannel);
            }
        trackLocalNotifTracking("local", "sent", "tq", "puzzle", "" + i, "image",gameObj.getLevel()+","+gameObj.getPuzzleNum(), "0", "");
        nm.notify(1234, notif);

    }

    /**
     * Queues screen 4 and a free word reveal, saving flags before posting so the next launch sees
     * them. dayInterval 15 gives day label d01 and the puzzle-preview layout; any other value
     * gives d02 and the bundled image layout. The alarmNo extra carries the count of completed
     * puzzles rather than an alarm number.
     */
    public void showNotif(int dayInterval) {
        String notifName = "word";
        flags.setShowScreen(4);
        flags.setFreeExposeWord(true);
        flags.save("alarm");


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
        String message = context.getResources().getString(R.string.notif_reveal_word);


        String popupText = message;
        String actionText = context.getResources().getString(R.string.get_hint_caps);
        String title = context.getResources().getString(R.string.game_name);
        Intent intentOpen = new Intent(context, AppActivity.class);

        Bundle bOut = new Bundle();
        bOut.putString("from", "local");
        if(dayInterval==15)
        {
            bOut.putString("day", "d01");
        }
        else
        {
            bOut.putString("day", "d02");
        }

        bOut.putString("notifName", notifName);
        bOut.putString("alarmNo", "" + game.getPuzCompleted());
        bOut.putString("textOrImage", "image");
        bOut.putString("coinSpin", "");
        bOut.putString("launchType", "launchLocalNotif");
        intentOpen.putExtras(bOut);

        intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int iUniqueId = (int) (Util.getCurrentTimestamp());
        PendingIntent contentIntent = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = null;

        if(dayInterval==15)
        {
            notif = getWordRevealNotifPuzzle(contentIntent, title, message, popupText, largeIcon, actionText);
            trackLocalNotifTracking("local", "sent", "d01", notifName, "", "image",game.getLevel()+","+game.getPuzzleNum(), "0", "");
        }
        else
        {
            notif = getWordRevealNotifImage(contentIntent, title, message, largeIcon);
            trackLocalNotifTracking("local", "sent", "d02", notifName, "", "image",game.getLevel()+","+game.getPuzzleNum(), "0", "");
        }

        NotificationManager nm = null;
        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(
                    Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(mChannel);
        }
        // Id 123 replaces any daily, social or new-content notification still shown.
        nm.notify(123, notif);
        Log.i("WordTrek","Sending local notif");


    }

    /**
     * Both layouts wire their lets_play view to the same PendingIntent as the notification body,
     * so tapping either opens the app the same way.
     */
    private Notification getNewContentNotif(PendingIntent contentIntent, String title, String
            notifMessage, Bitmap largeIcon)
    {
        RemoteViews bigView = null;
        RemoteViews smallView = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.notif_nc_large);
        bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);

        smallView = new RemoteViews(context.getPackageName(), R.layout.notif_nc_small);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    /**
     * Without a friend image this returns the plain notification and marks the static textOrImage
     * as "text". With one, both layouts show the friend image and message, and for spins the
     * spaceship view gets the large spin icon in both.
     */
    private Notification getSocialNotif(PendingIntent contentIntent, String title, String
            notifMessage, Bitmap largeIcon, Bitmap friendImg,String coinSpin)
    {
        RemoteViews bigView = null;
        RemoteViews smallView = null;

        if(friendImg==null)
        {
            textOrImage = "text";
            return commonNotif(contentIntent, title, notifMessage, largeIcon);
        }


        bigView = new RemoteViews(context.getPackageName(), R.layout.notif_social_large);
        bigView.setImageViewBitmap(R.id.img_friend,friendImg);
        bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        bigView.setTextViewText(R.id.notif_wotd,notifMessage);
        if("spins".equals(coinSpin))
        {
            Bitmap spinImg = null;
            spinImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon_large);
            bigView.setImageViewBitmap(R.id.spaceship,spinImg);
        }
        smallView = new RemoteViews(context.getPackageName(), R.layout.notif_social_small);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        smallView.setTextViewText(R.id.notif_wotd,notifMessage);
        smallView.setImageViewBitmap(R.id.img_friend,friendImg);
        if("spins".equals(coinSpin))
        {
            Bitmap spinImg = null;
            spinImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon_large);
            smallView.setImageViewBitmap(R.id.spaceship,spinImg);
        }


        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);

    }

    /**
     * Builds the message from resource templates. A pseudo notif fills %NUM% with 2 or 3
     * (nextInt(2) + 2) and %ITEMS% with coinSpin. A real one fills %NAME% and %ITEMS%; with
     * extraFriend 1 %COUNT% becomes "1 other has", with 2 or more "N others have", and with 0 or
     * less the single-name template is used. notifType is only logged.
     */
    public void showSocialRequestNotif(String friendName, Bitmap friendImg, int extraFriend,boolean pseudoNotif, String coinSpin)
    {
        Log.i("WordTrek","Sending social request");
        Bitmap largeIcon = null;
        int notifType = -1;

            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_icon);

        String title = context.getResources().getString(R.string.game_name);
        Intent intentOpen = new Intent(context, AppActivity.class);

        Bundle bOut = new Bundle();
        bOut.putString("from", "social");
        if(pseudoNotif)
            bOut.putString("day", "pseudo_social");
        else
            bOut.putString("day", "social");

        bOut.putString("notifName", "request");
        bOut.putString("alarmNo", String.valueOf(alarmNo));
        // Mirrors getSocialNotif, which falls back to text exactly when friendImg is null.
        if(friendImg==null)
            bOut.putString("textOrImage", "text");
        else
            bOut.putString("textOrImage", "image");

        bOut.putString("coinSpin",coinSpin);

        intentOpen.putExtras(bOut);
        intentOpen.addCategory("launchType");
        // The launchType here is "mfs", set directly on the intent, while the other notifications
        // pass "launchLocalNotif" inside their bundle.
        intentOpen.putExtra("launchType", "mfs");

        intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int iUniqueId = (int) (Util.getCurrentTimestamp());
        PendingIntent contentIntent = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);

        Random rand = new Random();

        int randomNum = rand.nextInt(2) + 2;
        String finalMessage ="";
        if(pseudoNotif)
        {
            finalMessage = context.getResources().getString(R.string.notif_social_coins_pseudo);
            finalMessage = finalMessage.replace("%NUM%", String.valueOf(randomNum));
            finalMessage = finalMessage.replace("%ITEMS%",coinSpin);
            notifType = NOTIF_SOCIAL_PSEUDO;
        }
        else
        {
            if(extraFriend>=1)
            {

                if(extraFriend==1) {
                    finalMessage = context.getResources().getString(R.string.notif_social_coins_2);
                    finalMessage = finalMessage.replace("%NAME%", friendName);
                    finalMessage = finalMessage.replace("%ITEMS%",coinSpin);
                    finalMessage = finalMessage.replace("%COUNT%", "1 other has");
                }
                else
                {
                    finalMessage = context.getResources().getString(R.string.notif_social_coins_2);
                    finalMessage = finalMessage.replace("%NAME%", friendName);
                    finalMessage = finalMessage.replace("%ITEMS%",coinSpin);
                    finalMessage = finalMessage.replace("%COUNT%", extraFriend+" others have");
                }
            }
            else {
                finalMessage = context.getResources().getString(R.string.notif_social_coins_1);
                finalMessage = finalMessage.replace("%NAME%", friendName);
                finalMessage = finalMessage.replace("%ITEMS%",coinSpin);

            }
            notifType = NOTIF_SOCIAL;

        }


        Notification notif = null;
            notif = getSocialNotif(contentIntent, title, finalMessage, largeIcon, friendImg,coinSpin);

        NotificationManager nm = null;
        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel(
                        Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(mChannel);
            }
        nm.notify(123, notif);
        Log.i("WordTrek","NOTIF-TYPE:"+notifType);
    }

    /**
     * Posts the new-content notification that handleDailyNotif sends once at level 99; its extras
     * carry only the source and launch type, with no day or notif name.
     */
    public void showNewDataNotif()
    {

        Log.i("WordTrek","Sending new notif");
        Bitmap largeIcon = null;
        String message = null;
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.planets);
        message = context.getResources().getString(R.string.notif_nc);
        String title = context.getResources().getString(R.string.game_name);
        Intent intentOpen = new Intent(context, AppActivity.class);

        Bundle bOut = new Bundle();
        bOut.putString("from", "local");
        bOut.putString("launchType", "launchLocalNotif");
        intentOpen.putExtras(bOut);

        intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int iUniqueId = (int) (Util.getCurrentTimestamp());
        PendingIntent contentIntent = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = getNewContentNotif(contentIntent, title, message, largeIcon);

        NotificationManager nm = null;
        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(
                    Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(mChannel);
        }
        nm.notify(123, notif);


    }

    /**
     * The preview image is read from the image folder, falling back to the _old file. Above level
     * 56 the alien layouts and white hint icon are used, otherwise the standard layouts and black
     * hint icon, so the caller's largeIcon is always replaced. The big view's texts, button and
     * images are filled only when a preview image was found; the small view is always filled.
     */
    private Notification getPuzzlePreviewNotif(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText)
    {
        String imageFolder = Util.getImageDirPath();
        String largeIconName = imageFolder+"puzzle_preview.jpg";
        Bitmap largeIconTemp = BitmapFactory.decodeFile(largeIconName);
        if(largeIconTemp==null)
        {
            largeIconName = imageFolder+"puzzle_preview_old.jpg";
            largeIconTemp = BitmapFactory.decodeFile(largeIconName);
        }
        RemoteViews bigView = null;
        RemoteViews smallView = null;
        Game tempGame = game;
        if(tempGame!=null&&tempGame.getLevel()>56)
        {
            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview_alien);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_white);
            smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small_alien);
        }
        else
        {

            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview);
            smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
        }


        if(largeIconTemp != null)
        {
            bigView.setTextViewText(R.id.puzzle_preview_msg, bigViewMessage);
            bigView.setTextViewText(R.id.lets_play, actionText);
            bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
            bigView.setImageViewBitmap(R.id.puzzle_preview, largeIconTemp);
            bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
        }

        smallView.setTextViewText(R.id.notif_msg, notifMessage);
        smallView.setTextViewText(R.id.lets_play, actionText);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    /**
     * Uses bundled drawables on the spinner layouts. If both decode to null it returns the plain
     * notification; if only the large one is missing, bigView stays null and the standard expanded
     * layout is used.
     */
    private Notification getWordRevealNotifImage(PendingIntent contentIntent, String title,String notifMessage, Bitmap largeIcon)
    {
        Bitmap noNetlarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.d0_120_big);
        Bitmap noNetsmall = BitmapFactory.decodeResource(context.getResources(), R.drawable.d0_120_small);

        if(noNetlarge != null||noNetsmall != null)
        {
            RemoteViews bigView = null;
            RemoteViews smallView = null;

            if(noNetlarge != null)
            {
                bigView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
                bigView.setImageViewBitmap(R.id.spinner_info, noNetlarge);
            }

            smallView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);
            smallView.setImageViewBitmap(R.id.spinner_info, noNetsmall);

            return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
        }

        return commonNotif(contentIntent, title, notifMessage, largeIcon);
    }

    /**
     * Same flow as getPuzzlePreviewNotif, except that at level 56 and below the icon is the d0
     * gift drawable instead of the black hint.
     */
    private Notification getWordRevealNotifPuzzle(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText)
    {
        String imageFolder = Util.getImageDirPath();
        String largeIconName = imageFolder+"puzzle_preview.jpg";
        Bitmap largeIconTemp = BitmapFactory.decodeFile(largeIconName);
        if(largeIconTemp==null)
        {
            largeIconName = imageFolder+"puzzle_preview_old.jpg";
            largeIconTemp = BitmapFactory.decodeFile(largeIconName);
        }
        RemoteViews bigView = null;
        RemoteViews smallView = null;
        Game tempGame = game;
        if(tempGame!=null&&tempGame.getLevel()>56)
        {
            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview_alien);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_white);
            smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small_alien);
        }
        else
        {

            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview);
            smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.d0_gift);
        }


        if(largeIconTemp != null)
        {
            bigView.setTextViewText(R.id.puzzle_preview_msg, bigViewMessage);
            bigView.setTextViewText(R.id.lets_play, actionText);
            bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
            bigView.setImageViewBitmap(R.id.puzzle_preview, largeIconTemp);
            bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
        }

        smallView.setTextViewText(R.id.notif_msg, notifMessage);
        smallView.setTextViewText(R.id.lets_play, actionText);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    /**
     * The width is the square root of the cell count cast to int: 16 cells give 4, 25 give 5, 36
     * give 6, and any other count uses the 3-wide layout. Cell views are looked up by name as
     * tqx<width>_<n>, 1-based, so 16 cells fill tqx4_1 to tqx4_16. Before Jelly Bean it returns
     * the plain notification without the grid.
     */
    private Notification getTQNotifPuzzle(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText,String[] puzzle)
    {
        Notification notif = null;
        int cellId;
        int width = (int) Math.sqrt(puzzle.length);
        Log.d("WordTrek","The width is "+width+" "+puzzle.length);
        int resource = 0;
        switch(width)
        {
            case 4:
                resource = R.layout.large_themed_quest_notifx4;
                break;
            case 5:
                resource = R.layout.large_themed_quest_notifx5;
                break;
            case 6:
                resource = R.layout.large_themed_quest_notifx6;
                break;
            default:
                resource = R.layout.large_themed_quest_notifx3;
        }
        RemoteViews bigView = new RemoteViews(context.getPackageName(), resource);
        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.small_themed_quest_notif);

        for(int i=0;i<puzzle.length ;i++)
        {
            // getIdentifier returns 0 when no view of that name exists, for example when a
            // non-square count is placed on the 3-wide layout.
            cellId = context.getResources().getIdentifier("tqx"+width+"_"+(i+1), "id", context.getPackageName());
            bigView.setTextColor(cellId,Color.BLACK);
            bigView.setTextViewText(cellId,puzzle[i].toUpperCase());
        }
        Uri uriSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131558400");
        String notifExp = Experiment.getChosenVariant("notif_sound");
        Notification.Builder notifBuilder = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            notif = commonNotif(contentIntent, title, notifMessage, largeIcon);
        }
        else
        {
            notifBuilder = new Notification.Builder(context)
                    .setContentTitle(notifMessage)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                   .setSmallIcon(R.mipmap.icon_notif);
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                notifBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);

            notifBuilder.setContent(smallView);
                    if("var1".equals(notifExp))
                        notifBuilder.setSound(uriSound);

            notif = notifBuilder.build();
            notif.bigContentView = bigView;

        }
        return notif;
    }

    /**
     * The expanded view exists only if daily_bonus.jpg decodes from the image folder; the
     * collapsed view is always built with the message, action label and large icon.
     */
    private Notification getDailyBonusNotif(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText)
    {
        String imageFolder = Util.getImageDirPath();
        String largeIconName = imageFolder+"daily_bonus.jpg";
        Bitmap largeIconTemp = BitmapFactory.decodeFile(largeIconName);

        RemoteViews bigView = null;
        RemoteViews smallView = null;



        if(largeIconTemp != null)
        {
            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_daily_bonus);
            bigView.setTextViewText(R.id.daily_bonus_msg, bigViewMessage);
            bigView.setTextViewText(R.id.get_coins, actionText);
            bigView.setOnClickPendingIntent(R.id.get_coins, contentIntent);
            bigView.setImageViewBitmap(R.id.daily_bonus, largeIconTemp);
        }

        smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        smallView.setTextViewText(R.id.notif_msg, notifMessage);
        smallView.setTextViewText(R.id.lets_play, actionText);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    /**
     * Uses the spinner images from the image folder when either decodes. A missing large file
     * leaves bigView null, while the small view is always built and may get a null bitmap; with
     * neither file present it returns the plain notification.
     */
    private Notification getSpinnerNotif(PendingIntent contentIntent, String title, String
            notifMessage, Bitmap largeIcon)
    {
        String imageFolder = Util.getImageDirPath();
        String bigViewName = imageFolder+"notif_spinner_large.jpg";
        String smallViewName = imageFolder+"notif_spinner_small.jpg";
        Bitmap largeIconTemp = BitmapFactory.decodeFile(bigViewName);
        Bitmap smallBitmap = BitmapFactory.decodeFile(smallViewName);

        if(largeIconTemp != null||smallBitmap!=null)
        {
            RemoteViews bigView = null;
            RemoteViews smallView = null;

            if(largeIconTemp != null)
            {
                bigView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
                bigView.setImageViewBitmap(R.id.spinner_info, largeIconTemp);
            }

            smallView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);
            smallView.setImageViewBitmap(R.id.spinner_info, smallBitmap);

            return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
        }

        return commonNotif(contentIntent, title, notifMessage, largeIcon);
    }

    /**
     * The expanded layout shows the first four entries of imgArr as friend images, in order; any
     * length other than 4 returns the plain notification instead.
     */
    private Notification getInviteFriendsNotif(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText,
                                               Bitmap[] imgArr)
    {
        if(imgArr.length != 4)
        {
            Log.i("WordTrek", "Invalid friend image info");
            return commonNotif(contentIntent, title, notifMessage, largeIcon);
        }

        RemoteViews bigView = null;
        RemoteViews smallView = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.notif_invite_friends);
        bigView.setTextViewText(R.id.invite_msg, bigViewMessage);
        bigView.setTextViewText(R.id.invite, actionText);
        bigView.setOnClickPendingIntent(R.id.invite, contentIntent);
        bigView.setImageViewBitmap(R.id.friend_0, imgArr[0]);
        bigView.setImageViewBitmap(R.id.friend_1, imgArr[1]);
        bigView.setImageViewBitmap(R.id.friend_2, imgArr[2]);
        bigView.setImageViewBitmap(R.id.friend_3, imgArr[3]);

        smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        smallView.setTextViewText(R.id.notif_msg, notifMessage);
        smallView.setTextViewText(R.id.lets_play, actionText);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    /**
     * Uses the level character image, falling back to the _old file, for both the expanded layout
     * and the collapsed icon; without one there is no expanded view and the collapsed icon is the
     * caller's largeIcon.
     */
    private Notification getPeskyPuzzleNotif(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText)
    {
        Bitmap levelCharTemp;
        String imageFolder = Util.getImageDirPath();

        String levelCharName = imageFolder+"level_char.png";
        levelCharTemp = BitmapFactory.decodeFile(levelCharName);
        if(levelCharTemp==null)
        {
            levelCharName = imageFolder+"level_char_old.png";
            levelCharTemp = BitmapFactory.decodeFile(levelCharName);
        }

        RemoteViews bigView = null;
        RemoteViews smallView = null;

        if(levelCharTemp != null)
        {
            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_brain_workout);
            bigView.setTextViewText(R.id.brain_workout_msg, bigViewMessage);
            bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
            bigView.setImageViewBitmap(R.id.brain_workout, levelCharTemp);
            bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
        }

        smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        smallView.setTextViewText(R.id.notif_msg, notifMessage);
        smallView.setTextViewText(R.id.lets_play, actionText);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        if(levelCharTemp == null)
            smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);
        else
            smallView.setImageViewBitmap(R.id.notif_icon, levelCharTemp);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    /**
     * Like getPeskyPuzzleNotif, but it reads brain_workout.png with no fallback file.
     */
    private Notification getBrainWorkoutNotif(PendingIntent contentIntent, String title, String
            notifMessage, String bigViewMessage, Bitmap largeIcon, String actionText)
    {
        String imageFolder = Util.getImageDirPath();

        String levelCharName = imageFolder+"brain_workout.png";
        Bitmap levelCharTemp = BitmapFactory.decodeFile(levelCharName);


        RemoteViews bigView = null;
        RemoteViews smallView = null;

        if(levelCharTemp != null)
        {
            bigView = new RemoteViews(context.getPackageName(), R.layout.notif_brain_workout);
            bigView.setTextViewText(R.id.brain_workout_msg, bigViewMessage);
            bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
            bigView.setImageViewBitmap(R.id.brain_workout, levelCharTemp);
            bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
        }

        smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        smallView.setTextViewText(R.id.notif_msg, notifMessage);
        smallView.setTextViewText(R.id.lets_play, actionText);
        smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
        if(levelCharTemp == null)
            smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);
        else
            smallView.setImageViewBitmap(R.id.notif_icon, levelCharTemp);

        return imageNotif(contentIntent, title, notifMessage, largeIcon, bigView, smallView);
    }

    private void handleAlarmAfter()
    {
    }

    /**
     * Marks the app as live so exitApp schedules no exit and any timer already pending skips
     * System.exit.
     */
    public static void init()
    {
        appLive = true;
    }

    public static void setAppLive(boolean status)
    {
        appLive = status;
    }

    public static void setAppPaused(boolean status)
    {
        appPaused = status;
    }

}
