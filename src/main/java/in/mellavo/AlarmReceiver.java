/*
 * Handles alarm broadcasts for a word game. Each broadcast loads the game's saved singletons,
 * reads an integer type from the intent's "info" JSON extra, and sends control to a handler that
 * decides whether to post a local notification and which one. The main daily path, triggerNotifs
 * into handleDailyNotif, chooses content from the player's consecutive-login count or the days
 * since the last login, and records Flags for the game. It then builds the notification through
 * RemoteViews builders, most of which end in imageNotif or commonNotif. State is shared through
 * static fields (context, appLive, alarmNo, textOrImage, trackDayValue), so every handler depends
 * on onReceive having stored the context first. After handling, tracking is saved and synced, and
 * unless the app has marked itself live, the process is ended after a delay.
 */
package in.mellavo;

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

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Friends;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.word_up.FbRequest;
import in.mellavo.word_up.R;
import in.mellavo.word_up.ThemedQuestInfo;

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
 * The system creates an instance for each broadcast, but the context and several values the
 * handlers read live in static fields. Each method below therefore works with whatever the most
 * recent onReceive or triggerNotifs stored, not with state owned by this instance.
 */
public class AlarmReceiver extends BroadcastReceiver {
  /**
   * 8 * 60 * 1000 = 480000 ms. This is the delay exitApp waits before ending the process when the
   * app is not live.
   */
  private static final int NOTIFRESTART_INTERVAL = 8 * 60 * 1000;
  /**
   * Type codes. onReceive reads one from the info JSON to pick a handler, and handleDailyNotif
   * reuses them as notificationToSend to pick a builder. The daily path only ever chooses among 1
   * to 5 and 7.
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
   * Written from outside through init and setAppLive. When it is true, exitApp schedules nothing,
   * and the delayed task reads it again before exiting. A launch during the delay therefore
   * prevents the exit.
   */
  private static boolean appLive = false;
  private static boolean appPaused = false;
  private static int counter = 0;
  /**
   * Static, so the builders and handlers share one context. onReceive writes it before any handler
   * runs, and every builder reads it for resources, package name and system services.
   */
  private static Context context = null;
  /**
   * Latest day tag from handleDailyNotif, such as "C3" for a third consecutive day or "L7" for
   * seven lapsed days, read through the static getter.
   */
  public static String trackDayValue = "";
  /**
   * Static and reset to "image" at the start of handleDailyNotif and socialNotifRequest. It drops
   * to "text" on platforms before Jelly Bean, when a friend lookup fails, or when getSocialNotif
   * has no picture. The tracking calls read it after the notification is built, so they log what
   * was actually shown.
   */
  public static String textOrImage = "image";

  /**
   * Reason codes stored in notSent by handleDailyNotif and only written to the log on each early
   * return. The tracking calls pass their own reason strings, such as sent_recently or no_match.
   */
  public enum ERRORS {
    WOTD_NOT_ELIG, SENDER_THREE_DAY, C_SENT_RECENTLY, C_WOTD_NOT_SUB, C_NO_SPIN,
    C_LAST_LOGIN_CUR, C_NO_MATCH, L_SENT_RECENTLY, L_WOTD_NOT_L1, L_NO_SPIN, L_NO_MATCH
  }

  /**
   * Forwards all nine values in order to Track.trackCounter. Call sites fill the slots loosely:
   * the sent_recently calls put the last daily and sender timestamps in the textOrImage and
   * coinSpin positions, and the friend-lookup failure puts its fail reason in the textOrImage
   * position.
   */
  private void trackLocalNotifTracking(String sourceType, String status,
                                              String day, String reason, String alarm,
                                              String textOrImage, String coinSpin,
                                              String imageLabel, String referrer) {
    Track.trackCounter(sourceType, status, day, reason, alarm, textOrImage, coinSpin, imageLabel,referrer);
  }

  public static void setTrackDayValue(String messageVal) {
    trackDayValue = messageVal;
  }

  public static String getTrackDayValue() {
    return trackDayValue;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // Points Cocos local storage at this context and opens table "data" in jsb.sqlite. The result
    // is only logged, so a failed open does not stop the alarm.
    Cocos2dxLocalStorage.setContext(context);
    boolean status = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    Log.i("WordTrek", "Cocos local storage init:"+status);

    // Writes the static context that all later handlers and builders read; it must happen before
    // any of them run.
    this.context = context;
    // Each singleton gets the context before its get(), which loads it. The first exception stops
    // the rest from loading, is tracked as alarm_init, and execution goes on. Game, flags, track
    // or user may then be null, and a handler that touches them throws into the catch further
    // down.
    try {
      User.setContext(context);
      Game.setContext(context);
      Flags.setContext(context);
      Friends.setContext(context);
      Track.setContext(context);
      Experiment.setContext(context);
      Util.setContext(context);
      game = Game.get();
      flags = Flags.get();
      track = Track.get();
      Experiment.get();
      user = User.get();
      Friends.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.i("WordTrek", "Exception when attempting to init in alarm");
      trackLocalNotifTracking("local", "error", "", "alarm_init", "","","","0","");
    }

    Bundle bundle = intent.getExtras();
    // An intent without extras carries no type. It is tracked as bundle_missing and only the
    // delayed exit is scheduled; track.save is not called on this path.
    if (bundle == null) {
      Log.i("WordTrek", "Alarm triggered without bundle.");
      trackLocalNotifTracking("local", "not_sent", "", "bundle_missing", "","","","0","");
      exitApp();
      return;
    }
    String info = bundle.getString("info");
    // info must be a JSON object with an integer "type". A malformed string or a missing key
    // throws and is tracked as missing_type, and tracking is flushed before the delayed exit
    // because no handler will run.
    try {
      type = new JSONObject(info).getInt("type");
    } catch (Exception e) {
      e.printStackTrace();
      Log.i("WordTrek", "Type param missing from bundled info in AlarmReceiver");
      trackLocalNotifTracking("local", "not_sent", "", "missing_type", "","","", "0", "");
      if (track != null) {
        track.save();
        track.syncTracking();
      }
      exitApp();
      return;
    }
    try {
      // Type 3 goes to handleAlarmAfter, whose body is empty. Types 1 and 2 run the daily logic.
      // Type 6 calls showNotif(15) and type 7 calls showNotif(120), which differ only in day tag
      // and layout. Type 8 posts the themed quest. Type 2000 hands the whole bundle to
      // PSFirebaseMessagingService. Any other type, including 0, is only logged.
      switch (type) {
        case NOTIF_INVITE_FRIENDS:
          handleAlarmAfter();
          break;
        case NOTIF_PUZZLE_PREVIEW:
        case NOTIF_DAILY_BONUS:
          triggerNotifs(type);
          break;
        case NOTIF_PESKY_PUZZLE: {
          Log.d("WordTrek", "Day 0 user activity triggered");
          showNotif(15);
          break;
        }
        case NOTIF_INVITE_FRIENDS_TEXT: {
          Log.d("WordTrek", "120 min after notif triggered");
          showNotif(120);
          break;
        }
        case NOTIF_SOCIAL: {
          Log.d("WordTrek", "triggering themed quest notif");
          showThemedQuestNotif();
          break;
        }
        case 2000:
          new PSFirebaseMessagingService().processNotificaton(context.getApplicationContext(), bundle);
          break;
        default:
          Log.i("WordTrek", "NO-HANDLE:" + type);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("WordTrek", "error");
      Analytics.logException(e);
    }
    // track is null when the initialisation above failed before Track.get().
    if (track != null) {
      track.save();
      track.syncTracking();
    }
    exitApp();
  }

  /**
   * Stores the alarm number in the static alarmNo, which socialNotifRequest and
   * showSocialRequestNotif later reuse, and runs handleDailyNotif for types 1 and 2. Only a true
   * result stamps lastDailyNotif with the current timestamp and saves Flags. That stamp is what
   * the 12 * 60 * 60 window checks in handleDailyNotif compare against, and the save is what
   * persists the Flags changes that method made.
   */
  public void triggerNotifs(int alarmNumber) {
    Log.i("WordTrek", "Trigger Handling daily notif:" + alarmNumber);
    boolean presentNotifSent = false;
    Experiment.getChosenVariant("social_notif");

    alarmNo = alarmNumber;
    switch (alarmNumber) {
      case NOTIF_PUZZLE_PREVIEW:{
          Log.d("WordTrek","alarm_daily_notif case");
          presentNotifSent = handleDailyNotif(alarmNumber);
        break;
      }
      case NOTIF_DAILY_BONUS:
        Log.d("WordTrek", "alarm_daily_notif case");
        presentNotifSent = handleDailyNotif(alarmNumber);
        break;
    }
    long currentTimeMillis = Util.getCurrentTimestamp();
    if(presentNotifSent) {
      flags.setLastDailyNotif(currentTimeMillis);
      flags.save("alarm");
    }
  }

  /**
   * Ends the process 480000 ms later, unless appLive is true now or when the timer fires. Each
   * call starts its own Timer, so several alarms in a row leave several pending exit tasks, each
   * checking appLive on its own.
   */
  private void exitApp() {
    Log.i("WordTrek", "exit application :: appLive: " + appLive);
    if (!appLive) {
      Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          try {
            if (!appLive)
              System.exit(0);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, NOTIFRESTART_INTERVAL);
    }
  }

  /**
   * Loaded in onReceive; each stays null if loading threw before it was reached.
   */
  private User user = null;
  private Game game = null;
  private Flags flags = null;
  /**
   * Static and -1 until triggerNotifs runs in this process. The social path carries it into intent
   * extras and tracking and passes it back to handleDailyNotif.
   */
  static int alarmNo = -1;
  private Track track = null;
  /**
   * Integer type parsed from the info JSON. 0 until parsed, and 0 matches no handler case.
   */
  private int type = 0;

  public static void init() {
    appLive = true;
  }

  public static void setAppLive(boolean value) {
    appLive = value;
  }

  public static void setAppPaused(boolean value) {
    appPaused = value;
  }

  // daily notif - C:consecutive day version, L:lapsed notif version
  private boolean handleDailyNotif(int alarmNumber) {
    // Returns true only when a daily notification was posted. Every early return and the level-99
    // branch return false, so triggerNotifs does not stamp lastDailyNotif for them. The C branch
    // runs when the last login day of year is 0, today or yesterday, and the L branch otherwise.
    Log.d("WordTrek", "Attempting local notif");
    Log.i("WordTrek", "Handling daily notif:" + alarmNumber);
    int lastLoginDayOfYear = game.getLastLogin();
    int consecutiveDays = game.getConsecutiveLogins();
    int today = Util.getDayOfYear();
    long lastDailyNotif = flags.getLastDailyNotif();
    long lastSenderNotif = flags.getLastSenderNotif();
    long currentTimeMillis = Util.getCurrentTimestamp();
    ERRORS notSent = null;
    String notifSent = "";
    String name = "other";
    boolean presentNotifSent = false;
    // 12 * 60 * 60 = 43200 units of Util.getCurrentTimestamp. Inside that window only one case may
    // go on: day 1 of a streak on alarm 2, with the last sender notif at least 3 * 24 * 60 * 60 =
    // 259200 units old. Every other case is tracked as sent_recently and returns false.
    if (currentTimeMillis - lastDailyNotif < 12 * 60 * 60) {
      if (consecutiveDays == 1 && alarmNumber == NOTIF_DAILY_BONUS && currentTimeMillis - lastSenderNotif >= 3 * 24 * 60 * 60) {
        // the sender notif may still go out within the 12 hour window
      } else {
        Log.i("WordTrek", "Already checked for today's notif.");
        notSent = ERRORS.SENDER_THREE_DAY;
        trackLocalNotifTracking("local", "not_sent", consecutiveDays + "", "sent_recently", alarmNumber + "", lastDailyNotif + "", lastSenderNotif + "","0","");
        Log.i("WordTrek", "NO-NOTIF:" + notSent);
        return presentNotifSent;
      }
    }
    int levelToNotify = game.getLevel();
    Log.i("WordTrek", "Level = "+levelToNotify);
    // nc_99 in the WordupPref preferences records whether the new-content notification for level
    // 99 has been handled.
    SharedPreferences sp = context.getSharedPreferences("WordupPref", Context.MODE_PRIVATE);
    boolean notifSentForCurrentLevel = sp.getBoolean("nc_99", false);
    // At level 99 with the flag unset, the new-content notification is posted, the flag is set and
    // false is returned, so lastDailyNotif stays unchanged. At any level other than 99, the flag
    // is set to true if it was false.
    if(levelToNotify == 99){
      Log.i("WordTrek", "trying to send notif");

      if(!notifSentForCurrentLevel) {
        showNewDataNotif();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("nc_99", true);
        editor.apply();
        Log.i("WordTrek", "User in max level showing new world content");
        trackLocalNotifTracking("local", "sent", "", "new_world", alarmNumber + "", "", "","0","");
        return presentNotifSent;
      }
      else Log.i("WordTrek", "Not sending notif, already sent level:"+levelToNotify+", flag:"+sp.getBoolean("nc_99", false));
    }else {
      if(notifSentForCurrentLevel == false){
        Log.i("WordTrek", "Marking notif flag");
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("nc_99", true);
        editor.apply();
      }
    }
    Log.i("WordTrek", "Last login info:" + lastLoginDayOfYear + ";" + consecutiveDays);
    // From API 26 on, a notification needs a channel. Android accepts repeat creation of an
    // existing channel id, so each posting path here creates it without checking.
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", importance);
      nm.createNotificationChannel(mChannel);
    }
    Intent intentOpen = null;
    // With SINGLE_TOP, an AppActivity already on top receives the launch instead of getting a
    // second instance on top of it. The extras mark the launch as coming from a local notif. The
    // flag is set again below after the extras are added.
    intentOpen = new Intent(context, AppActivity.class);
    intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    intentOpen.addCategory("launchType");
    Bundle bundleOut = new Bundle();
    bundleOut.putString("from", "local");
    bundleOut.putString("launchType", "launchLocalNotif");
    // Defaults that each branch replaces in part; whatever a branch leaves alone keeps these
    // values. For example, the spin branches change only the small message and icon, so the action
    // text stays lets_play_caps.
    String title = context.getResources().getString(R.string.game_name);
    String smallViewMessage = context.getResources().getString(R.string.daily_notif_text);
    String bigViewMessage = smallViewMessage;
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    String actionText = context.getResources().getString(R.string.lets_play_caps);
    // Sized 4 to match the four friend picture slots in getInviteFriendsNotif, which falls back to
    // text for any other length.
    int numFriends = 4;
    Bitmap[] friendImages = new Bitmap[numFriends];
    String[] friendNames = new String[numFriends];
    Log.i("WordTrek", "Notif info:" + lastLoginDayOfYear + ";" + today);
    String trackDay = "";
    int notificationToSend = -1;

    // Reset on each call because the field is static. Before Jelly Bean, imageNotif falls back to
    // commonNotif, so the notification is tracked as text.
    textOrImage = "image";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      textOrImage = "text";
    }
    // Consecutive branch: last login is unset (0), today or yesterday by day of year. Yesterday is
    // tested as today - 1, so across a year boundary, for example last = 365 and today = 1, the
    // login counts as lapsed.
    if (lastLoginDayOfYear == 0 ||
        lastLoginDayOfYear == today ||
        lastLoginDayOfYear == today - 1
        ) {
      Log.i("WordTrek", "C:" + consecutiveDays);
      // Sender case: day 1 of a streak on the daily bonus alarm. A successful friend lookup gives
      // the picture invite, with the first friend's first name in %FRIEND% and that friend's
      // picture as the icon. An error code gives the text invite and tracks the fail reason as
      // sent_text before the notification is built.
      if (consecutiveDays == 1 && alarmNumber == NOTIF_DAILY_BONUS) {
        trackDay = "C" + consecutiveDays;
        trackDayValue = trackDay;
        int hres = Friends.getRandomInvitable(friendImages, friendNames, numFriends);
        Log.d("WordTrek", "hres: "+hres);
        name = "sender";
        if(!Util.isErrorCode(hres)) {
          String requestInvite = context.getResources().getString(R.string.notif_invite);
          bigViewMessage = context.getResources().getString(R.string.notif_invite_big);
          String firstName = Util.getFirstName(friendNames[0]);
          smallViewMessage = requestInvite.replace("%FRIEND%", firstName);
          largeIcon = friendImages[0];
          actionText = context.getResources().getString(R.string.invite_caps);
          notificationToSend = NOTIF_INVITE_FRIENDS;
        }
        else {
          Log.i("WordTrek", "Friend info not found");
          smallViewMessage = context.getResources().getString(R.string.notif_invite_big);
          bigViewMessage = smallViewMessage;
          textOrImage = "text";
          notificationToSend = NOTIF_INVITE_FRIENDS_TEXT;
          String hresReason = Util.getFailReason(hres);
          trackLocalNotifTracking("local", "sent_text", trackDay, name+"_img", alarmNumber + "", hresReason, "","0","");
        }

        // Variant var1 of notifs_optmization replaces the invite content with daily bonus content.
        // Only the other variants fill %COINS% with 100, record screen 13 and stamp
        // lastSenderNotif. Under var1, therefore, the 259200-unit sender check at the top keeps
        // measuring from an older stamp.
        String notifOpt = Experiment.getChosenVariant("notifs_optmization");
        Log.d("WordTrek", "The notif to be send is "+ notifOpt );
        if(notifOpt.equals("var1")) {
          smallViewMessage = context.getResources().getString(R.string.notif_daily_bonus);
          bigViewMessage = context.getResources().getString(R.string.notif_daily_bonus_big);
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
          actionText = context.getResources().getString(R.string.get_bonus_caps);
          notificationToSend = NOTIF_DAILY_BONUS;
          name = "sender";
          notifSent = "";
        }
        else{
          smallViewMessage = smallViewMessage.replace("%COINS%", "" + 100);
          bigViewMessage = bigViewMessage.replace("%COINS%", "" + 100);
          // Like every Flags change in this method, screen 13 reaches storage only through the
          // flags.save in triggerNotifs, after a notification has been posted.
          flags.setShowScreen(13);
          flags.setLastSenderNotif(currentTimeMillis);
        }
        presentNotifSent = true;
      } else {
        // Other consecutive days cycle on consecutiveDays % 3. For example, 3 and 6 give 0
        // (invite), 4 and 7 give 1 (spin), and 2 and 5 give 2 (bonus). Day 1 reaches case 1 only
        // on the puzzle preview alarm. Java's % keeps the sign, so a negative count gives -1 or -2
        // and ends in default.
        int consecDays = consecutiveDays % 3;
        trackDay = "C" + consecutiveDays;
        trackDayValue = trackDay;
        Log.i("WordTrek", "Cons day:" + consecDays);
        if (currentTimeMillis - lastDailyNotif < 12 * 60 * 60) {
          notSent = ERRORS.C_SENT_RECENTLY;
          trackLocalNotifTracking("local", "not_sent", trackDay, "sent_recently", alarmNumber + "", lastDailyNotif + "", lastSenderNotif + "","0","");
          Log.i("WordTrek", "NO-NOTIF:" + notSent);
          return presentNotifSent;
        }
        // Same friend lookup and var1 override as the sender case, but lastSenderNotif is not
        // stamped here, so this invite does not affect the sender timing.
        switch (consecDays) {
          case 0:
            name = "invite";
            int hres = Friends.getRandomInvitable(friendImages, friendNames, numFriends);
            if(!Util.isErrorCode(hres)) {
              String requestInvite = context.getResources().getString(R.string.notif_invite);
              bigViewMessage = context.getResources().getString(R.string.notif_invite_big);
              String firstName = Util.getFirstName(friendNames[0]);
              smallViewMessage = requestInvite.replace("%FRIEND%", firstName);
              largeIcon = friendImages[0];
              actionText = context.getResources().getString(R.string.invite_caps);
              notificationToSend = NOTIF_INVITE_FRIENDS;
            }
            else {
              Log.i("WordTrek", "Friend info not found");
              smallViewMessage = context.getResources().getString(R.string.notif_invite_big);
              bigViewMessage = smallViewMessage;
              textOrImage = "text";
              notificationToSend = NOTIF_INVITE_FRIENDS_TEXT;
              String hresReason = Util.getFailReason(hres);
              trackLocalNotifTracking("local", "sent_text", trackDay, name+"_img", alarmNumber + "", hresReason, "","0","");
            }

            presentNotifSent = true;
            String notifOpt = Experiment.getChosenVariant("notifs_optmization");
            Log.d("WordTrek", "The notif to be send is "+ notifOpt );

            if(notifOpt.equals("var1")) {
              smallViewMessage = context.getResources().getString(R.string.notif_daily_bonus);
              bigViewMessage = context.getResources().getString(R.string.notif_daily_bonus_big);
              largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
              actionText = context.getResources().getString(R.string.get_bonus_caps);
              notificationToSend = NOTIF_DAILY_BONUS;
              notifSent = "";
            }
            else{
              smallViewMessage = smallViewMessage.replace("%COINS%", "" + 100);
              bigViewMessage = bigViewMessage.replace("%COINS%", "" + 100);
              flags.setShowScreen(13);
            }
            break;
          case 1:
            // Posts only when game reports spins. Without them it tracks C_NO_SPIN and returns
            // false, and nothing is shown.
            name = "spin";
            boolean spinPresent = game.checkIfSpinsPresent();
            if (!spinPresent) {
              String notifOptVar = Experiment.getChosenVariant("notifs_optmization");

              if(notifOptVar.equals("var1")) {
                smallViewMessage = context.getResources().getString(R.string.notif_daily_bonus);
                bigViewMessage = context.getResources().getString(R.string.notif_daily_bonus_big);
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                actionText = context.getResources().getString(R.string.get_bonus_caps);
              }
              notSent = ERRORS.C_NO_SPIN;
              trackLocalNotifTracking("local", "not_sent", trackDay, name, alarmNumber + "","","","0","");
              Log.i("WordTrek", "NO-NOTIF:" + notSent);
              return presentNotifSent;
            } else {
              smallViewMessage = context.getResources().getString(R.string.notif_spin_short);
              largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon);
              notificationToSend = NOTIF_SPINNER;
              flags.setShowScreen(23);
            }
            presentNotifSent = true;
            break;
          case 2:
            name = "bonus";
              // The bonus is offered only when the last login was not today, which in this branch
              // means yesterday or unset. A login today returns C_LAST_LOGIN_CUR.
              if (lastLoginDayOfYear != today) {
                smallViewMessage = context.getResources().getString(R.string.notif_daily_bonus);
                bigViewMessage = context.getResources().getString(R.string.notif_daily_bonus_big);
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
                actionText = context.getResources().getString(R.string.get_bonus_caps);
                notificationToSend = NOTIF_DAILY_BONUS;
              } else {
                notSent = ERRORS.C_LAST_LOGIN_CUR;
                trackLocalNotifTracking("local", "not_sent", trackDay, name, alarmNumber + "","","","0","");
                Log.i("WordTrek", "NO-NOTIF:" + notSent);
                return presentNotifSent;
              }
              presentNotifSent = true;
            break;
          default:
            notSent = ERRORS.C_NO_MATCH;
            trackLocalNotifTracking("local", "not_sent", trackDay, "no_match", alarmNumber + "","","","0","");
            Log.i("WordTrek", "NO-NOTIF:" + notSent);
            return presentNotifSent;
        }
      }
    } else {
      // Lapsed branch: whole days missed between the last login and today, not counting today. For
      // example, last = 100 and today = 103 gives 2. A negative difference wraps by 365: today = 3
      // and last = 360 gives -358 + 365 = 7.
      int lapsedDays = 0;
      lapsedDays = (today - lastLoginDayOfYear) - 1;
      if (lapsedDays < 0) lapsedDays += 365;
      Log.i("WordTrek", "L:" + lapsedDays);
      Log.i("WordTrek", "Lapsed Days:" + lapsedDays);
      trackDay = "L" + lapsedDays;
      trackDayValue = trackDay;

      // Stops a user who passed the top window check only through the sender exception
      // (consecutiveDays 1 on alarm 2) but whose last login is older than yesterday.
      if (currentTimeMillis - lastDailyNotif < 12 * 60 * 60) {
        notSent = ERRORS.L_SENT_RECENTLY;
        trackLocalNotifTracking("local", "not_sent", trackDay, "sent_recently", alarmNumber + "", lastDailyNotif + "", consecutiveDays + "","0","");
        Log.i("WordTrek", "NO-NOTIF:" + notSent);
        return presentNotifSent;
      }
      // Fixed lapsed-day schedule. Days 1, 6, 12 and 23 get the gift hint; 2, 7 and 13 the reveal
      // hint; 3 and 8 the expiring bonus; 4, 9 and 22 the spin; 5 and 10 the brain workout; 11 the
      // coin win; 14 and 25 the new puzzles. Cases 5, 10, 14 and 25 leave name as "other" in
      // tracking and in the notifName extra.
      switch (lapsedDays) {
        case 1:
        case 6:
        case 12:
        case 23:
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
          smallViewMessage = context.getResources().getString(R.string.notif_gift);
          bigViewMessage = context.getResources().getString(R.string.notif_gift_big);
          // Records screen 4 and freeExposeOne in Flags for the game. These reach storage only
          // through the later flags.save in triggerNotifs.
          flags.setShowScreen(4);
          flags.setFreeExposeOne(true);
          notificationToSend = NOTIF_PUZZLE_PREVIEW;
          presentNotifSent = true;
          name = "hint";
          break;
        case 2:
        case 7:
        case 13:
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
          smallViewMessage = context.getResources().getString(R.string.notif_reveal);
          bigViewMessage = smallViewMessage;
          actionText = context.getResources().getString(R.string.get_hint_caps);
          flags.setShowScreen(4);
          flags.setFreeExposeOne(true);
          notificationToSend = NOTIF_PUZZLE_PREVIEW;
          presentNotifSent = true;
          name = "hint";
          break;
        case 3:
        case 8:
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
          smallViewMessage = context.getResources().getString(R.string.notif_db_expire);
          bigViewMessage = context.getResources().getString(R.string.notif_db_expire_big);
          actionText = context.getResources().getString(R.string.get_bonus_caps);
          notificationToSend = NOTIF_DAILY_BONUS;
          presentNotifSent = true;
          name = "bonus";
          break;
        case 4:
        case 9:
        case 22:
          name = "spin";
          // spinner
          boolean spinPresent = game.checkIfSpinsPresent();
          if (!spinPresent) {
            notSent = ERRORS.L_NO_SPIN;
            trackLocalNotifTracking("local", "not_sent", trackDay, name, alarmNumber + "","","","0","");
            Log.i("WordTrek", "NO-NOTIF:" + notSent);
            return presentNotifSent;
          } else {
            smallViewMessage = context.getResources().getString(R.string.notif_spin_short);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon);
            notificationToSend = NOTIF_SPINNER;
            flags.setShowScreen(23);
          }
          presentNotifSent = true;
          break;
        case 5:
        case 10:
          smallViewMessage = context.getResources().getString(R.string.notif_brain_workout);
          bigViewMessage = smallViewMessage;
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_brain);
          notificationToSend = NOTIF_BRAIN_WORKOUT;
          presentNotifSent = true;
          break;
        case 11:
          name = "bonus";
          // Both notif_won strings get 10 in %COINS%, unlike the 100 used by the consecutive-day
          // invite.
          smallViewMessage = context.getResources().getString(R.string.notif_won).replace("%COINS%","10");
          bigViewMessage = context.getResources().getString(R.string.notif_won_big).replace("%COINS%","10");
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin);
          actionText = context.getResources().getString(R.string.get_coins_caps);
          notificationToSend = NOTIF_DAILY_BONUS;
          presentNotifSent = true;
          break;
        case 14:
        case 25:
          smallViewMessage = context.getResources().getString(R.string.notif_new_puzzles);
          bigViewMessage = smallViewMessage;
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_brain);
          notificationToSend = NOTIF_BRAIN_WORKOUT;
          flags.setShowScreen(4);
          presentNotifSent = true;
          break;

        default:
          // Past the fixed days, the spin repeats every 14 days from 27 (27, 41, 55, ...) and the
          // reveal hint every 14 days from 48 (48, 62, ...), because 34 itself is excluded. 27 and
          // 34 differ modulo 14, so the two sequences never meet. Any other day, including 0 and
          // 15 to 21, returns L_NO_MATCH.
          if (lapsedDays >= 27 && (lapsedDays - 27) % 14 == 0) {
            name = "spin";
            boolean spinsAvailable = game.checkIfSpinsPresent();
            if (!spinsAvailable) {
              notSent = ERRORS.L_NO_SPIN;
              trackLocalNotifTracking("local", "not_sent", trackDay, name, alarmNumber + "","","","0","");
              Log.i("WordTrek", "NO-NOTIF:" + notSent);
              return presentNotifSent;
            } else {
              smallViewMessage = context.getResources().getString(R.string.notif_spin_short);
              largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon);
              notificationToSend = NOTIF_SPINNER;
              flags.setShowScreen(23);
            }
            presentNotifSent = true;
          } else if (lapsedDays >= 34 && (lapsedDays - 34) != 0 && (lapsedDays - 34) % 14 == 0) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
            smallViewMessage = context.getResources().getString(R.string.notif_reveal);
            bigViewMessage = smallViewMessage;
            actionText = context.getResources().getString(R.string.get_hint_caps);
            flags.setShowScreen(4);
            flags.setFreeExposeOne(true);
            notificationToSend = NOTIF_PUZZLE_PREVIEW;
            presentNotifSent = true;
            name = "hint";
          } else {
            notSent = ERRORS.L_NO_MATCH;
            trackLocalNotifTracking("local", "not_sent", trackDay, "no_match", alarmNumber + "","","","0","");
            Log.i("WordTrek", "NO-NOTIF:" + notSent);
            return presentNotifSent;
          }
          break;
      }
    }

    // Extras the opened activity receives. alarmNo appends notifSent, which this method only ever
    // sets to "", so it carries just the alarm number.
    Log.i("WordTrek", "Track day:" + trackDay);
    bundleOut.putString("day", trackDay);
    bundleOut.putString("notifName", name);
    bundleOut.putString("alarmNo", alarmNumber+notifSent);
    bundleOut.putString("textOrImage", textOrImage);
    intentOpen.putExtras(bundleOut);
    intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The timestamp cast to int becomes the request code. Intents built at different times then
    // get their own PendingIntents, instead of one slot whose extras FLAG_UPDATE_CURRENT would
    // overwrite.
    int iUniqueId = (int) (Util.getCurrentTimestamp());
    PendingIntent pIntentPlayNow = PendingIntent.getActivity(context, iUniqueId, intentOpen,
        PendingIntent.FLAG_UPDATE_CURRENT);
    Log.i("WordTrek", "DEBUG:" + notificationToSend);
    Notification notif = null;
    // notificationToSend picks the builder. 7, or an unset -1, falls to the plain commonNotif.
    // Each image builder can itself fall back to commonNotif when its image files are missing.
    switch (notificationToSend) {
      case NOTIF_DAILY_BONUS:
        notif = getDailyBonusNotif(pIntentPlayNow, title, smallViewMessage, bigViewMessage, largeIcon, actionText);
        Log.i("WordTrek", "DEBUG:" + notificationToSend);
        break;
      case NOTIF_PUZZLE_PREVIEW:
        notif = getPuzzlePreviewNotif(pIntentPlayNow, title, smallViewMessage, bigViewMessage, largeIcon, actionText);
        break;
      case NOTIF_SPINNER:
        notif = getSpinnerNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);
        break;
      case NOTIF_INVITE_FRIENDS:
        notif = getInviteFriendsNotif(pIntentPlayNow, title, smallViewMessage, bigViewMessage, largeIcon, actionText, friendImages);
        break;
      case NOTIF_BRAIN_WORKOUT:
        notif = getBrainWorkoutNotif(pIntentPlayNow, title, smallViewMessage, bigViewMessage, largeIcon, actionText);
        break;
      case NOTIF_PESKY_PUZZLE:
        notif = getPeskyPuzzleNotif(pIntentPlayNow, title, smallViewMessage, bigViewMessage, largeIcon, actionText);
        break;
      case NOTIF_INVITE_FRIENDS_TEXT:
      default:
        notif = commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);
    }
    // Id 123 is shared with showNotif, showSocialRequestNotif and showNewDataNotif, so whichever
    // of them posts last replaces the one showing. The themed quest uses 1234 and can stay
    // alongside.
    nm.notify(123, notif);
    Log.i("WordTrek", "NOTIF-TYPE:" + notificationToSend);
    trackLocalNotifTracking("local", "sent", trackDay, name, alarmNumber+notifSent, textOrImage, "","0","");
    return presentNotifSent;
  }

  /**
   * Treats each array as a multiset of sender names and reports a change when the counts differ;
   * order is ignored. For example, senders A, A, B against A, B, B give {A=2, B=1} and {A=1, B=2},
   * so the result is true. A length difference returns true at once, and entries without from.name
   * count under the empty string.
   */
  public static boolean isReqChanged(JSONArray array1, JSONArray array2) {
    if(array1.length() != array2.length())
      return true;
    Map<String, Integer> hm = new HashMap<String, Integer>();
    Map<String, Integer> hm2 = new HashMap<String, Integer>();
    for (int i = 0; i < array1.length(); i++) {
      String name = "";
      try {
        name = array1.getJSONObject(i).getJSONObject("from").getString("name");
      } catch (Exception e) {
        Log.d("WordTrek", "error getting the name of the sender of the request");
      }
      if (hm.get(name) != null) {
        int count = hm.get(name);
        count++;
        hm.remove(name);
        hm.put(name, count);
      } else {
        hm.put(name, 1);
      }
    }
    for (int i = 0; i < array2.length(); i++) {
      String name = "";
      try {
        name = array2.getJSONObject(i).getJSONObject("from").getString("name");
      } catch (Exception e) {
        Log.d("WordTrek", "error getting the name of the sender of the request");
      }

      if (hm2.get(name) != null) {
        int count = hm2.get(name);
        count++;
        hm2.remove(name);
        hm2.put(name, count);
      } else {
        hm2.put(name, 1);
      }
    }
    // HashMap.equals compares the name-to-count pairs regardless of insertion order, so reordered
    // but equal requests give false.
    boolean areEqual = hm.equals(hm2);
    Log.d("WordTrek", areEqual+"");
    return !areEqual;
  }
  public void socialNotifRequest(String requests) {
    boolean presentNotifSent = false;
    boolean psuedoTrue = false;
    String notifType = "";
    FbRequest fbPendingReq = new FbRequest();
    String apiType = "";
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(requests);
      apiType = jsonObject.getString("type");
    } catch (Exception e) {
      Analytics.logException(e);
    }
    textOrImage = "image";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      textOrImage = "text";
    }
    // Stays 0 when the key is missing or the JSON failed, which takes the else branch below.
    int apiId = 0;
    String reqToBeHandled = "";
    JSONArray currReqArray;
    if (apiType.equals("api")) {
      try {
        apiId = jsonObject.getInt("apiId");
        Log.d("api_id",String.valueOf(jsonObject.getInt("apiId")));
      } catch (Exception e) {
        Analytics.logException(e);
      }

      SharedPreferences sharedPreferences = context.getSharedPreferences("WordupPref", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      Date currentDate = new Date();
      // The cycle date is stored as a dd/MM/yyyy string with day precision. A parsed value is
      // local midnight of that day, while currentDate includes the time of day.
      DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
      String currentDateString = dateFormat.format(currentDate);
      Date oldDate;
      if (apiId == 3) {
        fbPendingReq.handleOpenRequests(jsonObject);
        // open request categories: 2 holds coin requests, 6 holds spin requests
        currReqArray = fbPendingReq.getOpenRequests(2);

        if (currReqArray.length() > 0) {
          reqToBeHandled = "coins";
        } else {
          currReqArray = fbPendingReq.getOpenRequests(6);
          reqToBeHandled = "spins";
        }
        Log.d("WordTrek", "currReqArray  "+currReqArray.toString());
        if (currReqArray.length() == 0) {
          Log.d("WordTrek","Can send pseudo notif");
          // Fallback start date for when no cycle date is stored or readable. The Calendar value
          // is replaced at once by the parsed literal, and both lie far enough back that the first
          // check sends.
          Calendar cal = Calendar.getInstance();
          cal.set(Calendar.MONTH, 1);
          cal.set(Calendar.DAY_OF_MONTH, 1);
          cal.set(Calendar.YEAR, 2017);
          oldDate = cal.getTime();
          try {
            String oldDateString = "01/01/2017";
            oldDate = dateFormat.parse(oldDateString);
          }catch (Exception e){
            Log.d("WordTrek","error getting dates");
          }
          String socialNotifCycle ="";

            // Returns the "" default when the key is absent. Parsing "" throws, which leaves the
            // fallback date in place.
            socialNotifCycle = sharedPreferences.getString("social_notif_cyc","");
            Log.d("WordTrek","date from shared pref:"+socialNotifCycle);

            if(socialNotifCycle != null ) {

              try {
                oldDate = dateFormat.parse(socialNotifCycle);
                Log.d("old date is ", String.valueOf(oldDate));
              } catch (Exception e) {
                Log.d("WordTrek", "error converting dates");
              }
            }
          Log.d("WordTrek", "current date and old date is"+currentDateString+ " and "+oldDate);
          long diff = currentDate.getTime() - oldDate.getTime();
          // TimeUnit conversion truncates to whole days. For example, a stored date seven days
          // back gives at least 7 × 24 hours from its midnight and so 7, while six days back plus
          // some hours gives 6.
          long datediff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
          Log.d("WordTrek", String.valueOf(datediff) + "value of difference of days");

          if(datediff > 6) {
            Log.d("WordTrek", "Sending the Pseudo notif");
            presentNotifSent = true;
            psuedoTrue = true;
            notifType = "pseudo_social";
            String[] friendNameInNotif = new String[1];
            Bitmap[] friendImageInNotif = new Bitmap[1];
            boolean friendPic;
            friendPic = false;
            Log.d("WordTrek", String.valueOf(friendPic));
            showSocialRequestNotif(friendNameInNotif[0], friendImageInNotif[0], -1, true, "coins");
            editor.putString("social_notif_cyc", currentDateString);
            editor.apply();
          }
          else
            Log.d("WordTrek","No need to send psedudo notif");
        }
        else {
          presentNotifSent = true;
          notifType = "social";
          // Counts distinct sender names, since each name maps to 1. For example, requests from A,
          // A and B give friendNum 2 and numOfReq 3.
          Map<String, Integer> hm = new HashMap<String, Integer>();
          for (int i = 0; i < currReqArray.length(); i++) {
            try {
              String currFriendName = currReqArray.getJSONObject(i).getJSONObject("from").getString("name");
              hm.put(currFriendName, 1);
            } catch (Exception e) {
              Log.d("WordTrek", "error getting the name of the sender of the request");
            }
          }

          int friendNum = hm.size();
          int numOfReq = currReqArray.length();
          Log.d("WordTrek", "Total Requests pending" + String.valueOf(friendNum));
          int rIndex = Util.getRandomIntInRange(0, numOfReq);
          String friendName = "";
          Bitmap friendFbPic = null;
          try {
            JSONObject obj = currReqArray.getJSONObject(rIndex);
            friendName = obj.getJSONObject("from").getString("name");
            String friendFbId = obj.getJSONObject("from").getString("id");
            boolean isAzureFriend = false;
                  Log.d("WordTrek", "whether friend is playing? "+String.valueOf(isAzureFriend));

            // With isAzureFriend false, the picture path is the image directory plus the sender's
            // full name and .jpg. A missing file gives a null bitmap, and getSocialNotif then
            // builds a text notification.
            String imagePath;
            if (isAzureFriend) {
              imagePath = Util.getImageDirPath() + friendFbId + ".jpg";
            } else {
              imagePath = Util.getImageDirPath() + friendName + ".jpg";
            }

            friendFbPic = BitmapFactory.decodeFile(imagePath);
            // Only the first space-separated word of the name is shown.
            friendName = friendName.split(" ")[0];
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // friendNum - 1 is the number of other distinct senders. For example, two senders give 1
          // and the "1 other has" wording.
          showSocialRequestNotif(friendName, friendFbPic, friendNum - 1, false, reqToBeHandled);
          editor.putString("social_notif_cyc", currentDateString);
          editor.apply();
        }

      } else {
        Log.d("WordTrek", "apiid is not assigned value");
      }
    } else {
      Log.d("WordTrek", "api_type not equal to api");
    }
    // Nothing was posted, so the daily logic runs with the last alarm number. Its result is not
    // used here, so this path neither stamps lastDailyNotif nor saves Flags.
    if (!presentNotifSent) {
      trackLocalNotifTracking("social", "not_sent", "social", "req_abs_date_diff", alarmNo + "", textOrImage, reqToBeHandled,"0","");
      Log.d("WordTrek", "Check for local notif");
      handleDailyNotif(alarmNo);
    }
    else {
      if (psuedoTrue == true)
        reqToBeHandled = "coins";

      trackLocalNotifTracking("social", "sent", notifType, "request", alarmNo + "", textOrImage, reqToBeHandled,"0","");
      // A posted social notification counts as the daily one, so later window checks in
      // handleDailyNotif measure from it.
      flags.setLastDailyNotif(Util.getCurrentTimestamp());
      flags.save("alarm");
    }
  }

  public boolean canSendSocialNotif() {
    return canSendSocialNotif(true);
  }
  /**
   * Returns false for either argument; the no-argument form passes strict = true.
   */
  public boolean canSendSocialNotif(boolean strict) {
    return false;
  }
/**
 * Plain text notification built with NotificationCompat. It is used directly and as the fallback
 * of the image builders. The sound is the bundled notif raw resource only for variant var1 of
 * notif_sound. setOnlyAlertOnce stops an update to a notification that is still showing from
 * alerting again.
 */
private Notification commonNotif(PendingIntent pIntentPlayNow, String title,
                                 String smallViewMessage, Bitmap largeIcon) {
  Log.d("WordTrek", "notif sound "+ R.raw.notif );
  Uri uri = Uri.parse("android.resource://" +
       context.getPackageName() + "/" + R.raw.notif);
  String notifOptVar = Experiment.getChosenVariant("notif_sound");

  NotificationCompat.Builder nb = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                                      .setContentTitle(title)
                                      .setContentText(smallViewMessage)
                                      .setContentIntent(pIntentPlayNow)
                                      .setLargeIcon(largeIcon)
                                      .setSmallIcon(R.mipmap.icon_notif)
                                      .setOnlyAlertOnce(true)
                                      .setWhen(System.currentTimeMillis())
                                      .setAutoCancel(true);
  if("var1".equals(notifOptVar)) nb.setSound(uri);
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nb.setChannelId(Constants.NOTIFICATION_CHANNEL);
  Notification notif = nb.build();
  return notif;
}

  /**
   * Before Jelly Bean, custom views are not used and commonNotif is returned. Otherwise the
   * framework builder shows smallViewMessage as its title, so the title argument only reaches the
   * fallback. The small RemoteViews replaces the collapsed content and the big one is set on the
   * built object, each only when non-null. Unlike commonNotif, no setOnlyAlertOnce or setWhen is
   * applied.
   */
  private Notification imageNotif(PendingIntent pIntentPlayNow, String title,
                                  String smallViewMessage, Bitmap largeIcon, RemoteViews bigView,
                                  RemoteViews smallView) {
    Log.d("WordTrek", "notif sound "+ R.raw.notif );
    Uri uri = Uri.parse("android.resource://" +
        context.getPackageName() + "/" + R.raw.notif);
    String notifOptVar = Experiment.getChosenVariant("notif_sound");
    Notification notif = null;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      notif = commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);
    } else {
      Notification.Builder nb = new Notification.Builder(context)
                                    .setContentTitle(smallViewMessage)
                                    .setContentIntent(pIntentPlayNow)
                                    .setAutoCancel(true)
                                    .setLargeIcon(largeIcon)
                                    .setSmallIcon(R.mipmap.icon_notif);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        nb.setChannelId(Constants.NOTIFICATION_CHANNEL);
      if (smallView != null) nb.setContent(smallView);
      if("var1".equals(notifOptVar)) nb.setSound(uri);

      notif = nb.build();
      if (bigView != null) notif.bigContentView = bigView;
    }
    return notif;
  }

  /**
   * Runs only for variant var1 of tq_notif. themedPuzzleState is a bit mask over four puzzles and
   * is treated as 0 when the last login is not today, so a new day starts again from puzzle 0.
   */
  public void showThemedQuestNotif(){
    String isTQVariant = Experiment.getChosenVariant("tq_notif");
    if(!"var1".equals(isTQVariant)) {
      return;
    }
    Game.setContext(context);
    ThemedQuestInfo.setContext(context);
    Boolean isPayer = false;
    Boolean hasResetOnce=false;
    String lastTqReplayDate="";
    int themedPuzzleState = 0;
    Game play = null;
    boolean shouldReset =false;
    boolean isTqActive = false;
    try {
      play= Game.get();
    }catch (Exception e){
      e.printStackTrace();
    }

    // If Game.get throws, play stays null and isTqActive stays false. The block below is then
    // skipped, which keeps its play.getLevel call from running on null.
    if(play != null){
      isPayer = play.isPayer();
      themedPuzzleState = play.getThemedPuzzleState();
      shouldReset = play.getThemedQuestPopupTriggered();
      isTqActive = play.isTqActive();
      int lastLogin=play.getLastLogin();
      hasResetOnce=play.hasResetOnce();
      lastTqReplayDate = play.getLastTqReplayDate();
      if(lastLogin != Util.getDayOfYear()) themedPuzzleState=0;
    }

    // first puzzle whose bit is not yet set; stays 4 when all four are done
    int showPuzzleIndex=4;
    // Example: state 0b0101 = 5 has bit 0 set and bit 1 clear, so index 1 is chosen. State 15
    // leaves the index at 4, and nothing is posted.
    for(int i=0;i<4;i++) {
      int val = themedPuzzleState & (1 << i);
      if(val == 0) {
        showPuzzleIndex = i;
        break;
      }
    }
    Log.d("WordTrek", "The is Payer is first"+isPayer+" "+ themedPuzzleState + " "+shouldReset + " " + isTqActive + " index to show " + showPuzzleIndex);

    if(showPuzzleIndex < 4 && isTqActive ){
      ThemedQuestInfo tqi=null;

      try {
        tqi = ThemedQuestInfo.get(showPuzzleIndex);
      }catch (Exception e){
        e.printStackTrace();
      }
      String puzzle = "";
      if(tqi != null)
        puzzle = tqi.getPuzzleForUser(isPayer, lastTqReplayDate,hasResetOnce);
      // getPuzzleForUser returns comma-separated letters. A null or empty result, also produced
      // when ThemedQuestInfo.get threw, ends the method without a notification.
      if(puzzle == null || puzzle.isEmpty()) {
        return;
      }
      Bitmap icon = null;
      icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);

      String smallViewMessage = context.getResources().getString(R.string.notif_reveal_word);
      // One split letter goes into each grid tile in getTQNotifPuzzle, and the letter count
      // decides the grid size.
      String[] letters = puzzle.split(",");
      Log.d("WordTrek", "The is Payer is sec"+isPayer+" "+ themedPuzzleState + " "+shouldReset + " " + letters.toString() + " index to show " + showPuzzleIndex);

      String bigViewMessage = smallViewMessage;
      String actionText = context.getResources().getString(R.string.get_hint_caps);
      String title = context.getResources().getString(R.string.game_name);
      Intent intentOpen = new Intent(context, AppActivity.class);

      Bundle bundleOut = new Bundle();
      bundleOut.putString("from", "local");
      bundleOut.putString("day", "tq");
      bundleOut.putString("notifName", "puzzle");
      bundleOut.putString("alarmNo", showPuzzleIndex+"");
      bundleOut.putString("textOrImage", "image");
      bundleOut.putString("coinSpin", "");
      bundleOut.putString("launchType", "launchLocalNotif");
      bundleOut.putString("themed_notif", Util.getCurDayRepres());

      intentOpen.putExtras(bundleOut);
      intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      int iUniqueId = (int) (Util.getCurrentTimestamp());
      PendingIntent pIntentPlayNow = PendingIntent.getActivity(context, iUniqueId, intentOpen,
          PendingIntent.FLAG_UPDATE_CURRENT);


      Notification notif = null;
      notif = getTQNotifPuzzle(pIntentPlayNow, title, smallViewMessage, bigViewMessage, icon, actionText,letters);
      notif.flags |= Notification.FLAG_AUTO_CANCEL;
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", importance);
        nm.createNotificationChannel(mChannel);
      }
      trackLocalNotifTracking("local", "sent", "tq", "puzzle", showPuzzleIndex+"", "image","" + play.getLevel()+","+play.getPuzzleNum(), "0", "");
      nm.notify(1234, notif);
    }
  }
  /**
   * Posts the word reveal for alarm types 6 (whichDay 15) and 7 (whichDay 120). Screen 4 and a
   * free word expose are saved to Flags before anything is built, so they are stored even if
   * building fails later.
   */
  public void showNotif(int whichDay) {
    flags.setShowScreen(4);
    flags.setFreeExposeWord(true);
    flags.save("alarm");
    Bitmap icon = null;
    icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);

    String smallViewMessage = context.getResources().getString(R.string.notif_reveal_word);
    String bigViewMessage = smallViewMessage;
    String actionText = context.getResources().getString(R.string.get_hint_caps);
    String title = context.getResources().getString(R.string.game_name);
    Intent intentOpen = new Intent(context, AppActivity.class);

    Bundle bundleOut = new Bundle();
    bundleOut.putString("from", "local");
    // Only 15 maps to d01 and the puzzle layout. Any other value is tracked as d02 and uses the
    // image layout.
    if(whichDay == 15)
      bundleOut.putString("day", "d01");
    else
      bundleOut.putString("day", "d02");
    bundleOut.putString("notifName", "word");
    // Here alarmNo carries the count of completed puzzles, not an alarm number.
    bundleOut.putString("alarmNo", game.getPuzCompleted()+"");
    bundleOut.putString("textOrImage", "image");
    bundleOut.putString("coinSpin", "");
    bundleOut.putString("launchType", "launchLocalNotif");

    intentOpen.putExtras(bundleOut);
    intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    int iUniqueId = (int) (Util.getCurrentTimestamp());
    PendingIntent pIntentPlayNow = PendingIntent.getActivity(context, iUniqueId, intentOpen,
        PendingIntent.FLAG_UPDATE_CURRENT);


    Notification notif = null;
    if(whichDay == 15) {
      notif = getWordRevealNotifPuzzle(pIntentPlayNow, title, smallViewMessage, bigViewMessage, icon, actionText);
      trackLocalNotifTracking("local", "sent", "d01", "word", "", "image", "" + game.getLevel()+","+game.getPuzzleNum(),"0","");
    }
    else {
      notif = getWordRevealNotifImage(pIntentPlayNow, title, smallViewMessage, icon);
      trackLocalNotifTracking("local", "sent", "d02", "word", "", "image", "" + game.getLevel()+","+game.getPuzzleNum(),"0","");
    }

    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", importance);
      nm.createNotificationChannel(mChannel);
    }
    nm.notify(123, notif);
    Log.i("WordTrek", "Sending local notif");
  }

  /**
   * Both views only wire the lets_play button to the pending intent; their text and art come from
   * the notif_nc layouts.
   */
  private Notification getNewContentNotif(PendingIntent pIntentPlayNow, String title,
                                          String smallViewMessage, Bitmap largeIcon) {
    RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_nc_large);
    bigView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);

    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_nc_small);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  /**
   * Without a friend picture, the text fallback is used and the static textOrImage becomes "text",
   * which socialNotifRequest then tracks. With a picture, both layouts show it with the message,
   * and spin requests replace the spaceship image with the large spin icon.
   */
  private Notification getSocialNotif(PendingIntent pIntentPlayNow, String title,
                                      String smallViewMessage, Bitmap largeIcon, Bitmap friendFbPic, String reqToBeHandled) {
    if (friendFbPic == null) {
      textOrImage = "text";
      return commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);
    }
    RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_social_large);
    bigView.setImageViewBitmap(R.id.img_friend, friendFbPic);
    bigView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    bigView.setTextViewText(R.id.notif_wotd, smallViewMessage);
    if("spins".equals(reqToBeHandled)){
      Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon_large);
      bigView.setImageViewBitmap(R.id.spaceship, img);
    }
    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_social_small);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    smallView.setTextViewText(R.id.notif_wotd, smallViewMessage);
    smallView.setImageViewBitmap(R.id.img_friend, friendFbPic);
    if("spins".equals(reqToBeHandled)){
      Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin_icon_large);
      smallView.setImageViewBitmap(R.id.spaceship, img);
    }
    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  public void showSocialRequestNotif(String friendName, Bitmap friendFbPic,
                                     int numOfOtherFriends, boolean isPseudoNotif, String handledReq) {
    Log.i("WordTrek", "Sending social request");
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_icon);
    String title = context.getResources().getString(R.string.game_name);
    Intent intentOpen = new Intent(context, AppActivity.class);
    Bundle bundleOut = new Bundle();
    bundleOut.putString("from", "social");
    if (isPseudoNotif) {
      bundleOut.putString("day", "pseudo_social");
    } else {
      bundleOut.putString("day", "social");
    }
    bundleOut.putString("notifName", "request");
    bundleOut.putString("alarmNo", alarmNo + "");
    if (friendFbPic == null) {
      bundleOut.putString("textOrImage", "text");
    } else {
      bundleOut.putString("textOrImage", "image");
    }
    bundleOut.putString("coinSpin", handledReq);
    intentOpen.putExtras(bundleOut);
    intentOpen.addCategory("launchType");
    // launchType "mfs" is added as its own extra after the bundle, so this launch says "mfs" where
    // the local notifications say launchLocalNotif.
    intentOpen.putExtra("launchType", "mfs");
    intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    int iUniqueId = (int) (Util.getCurrentTimestamp());
    PendingIntent pIntentPlayNow = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
    String message = "";
    Random rand = new Random();
    int n = rand.nextInt(2) + 2;
    int notifType = NOTIF_SOCIAL;
    if (isPseudoNotif) {
      message = context.getResources().getString(R.string.notif_social_coins_pseudo);
      message = message.replace("%NUM%", String.valueOf(n));
      message = message.replace("%ITEMS%", handledReq);
      notifType = NOTIF_SOCIAL_PSEUDO;
    }
    else if (numOfOtherFriends >= 1) {
      message = context.getResources().getString(R.string.notif_social_coins_2);
      message = message.replace("%NAME%", friendName);
      message = message.replace("%ITEMS%", handledReq);
      if(numOfOtherFriends > 1)
      message = message.replace("%COUNT%", numOfOtherFriends + " others have");
      else message = message.replace("%COUNT%", "1 other has");
    } else {
      message = context.getResources().getString(R.string.notif_social_coins_1);
      message = message.replace("%NAME%", friendName);
      message = message.replace("%ITEMS%", handledReq);
    }

    Notification notif = null;
    notif = getSocialNotif(pIntentPlayNow, title, message, largeIcon,
        friendFbPic, handledReq);
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", importance);
      nm.createNotificationChannel(mChannel);
    }
    nm.notify(123, notif);
    Log.i("WordTrek", "NOTIF-TYPE:" + notifType);
  }
  /**
   * Posted from handleDailyNotif at level 99. It shares id 123 and the local-notif launch extras
   * but sets no day, notifName or alarmNo extras.
   */
  public void showNewDataNotif() {
    Log.i("WordTrek", "Sending new notif");

    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.planets);
    String title = context.getResources().getString(R.string.game_name);
    Intent intentOpen = new Intent(context, AppActivity.class);
    Bundle bundleOut = new Bundle();
    bundleOut.putString("from", "local");
    bundleOut.putString("launchType", "launchLocalNotif");
    intentOpen.putExtras(bundleOut);
    intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    int iUniqueId = (int) (Util.getCurrentTimestamp());
    PendingIntent pIntentPlayNow = PendingIntent.getActivity(context, iUniqueId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification notif = getNewContentNotif(pIntentPlayNow, title, context.getResources().getString(R.string.notif_nc), largeIcon);

    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", importance);
      nm.createNotificationChannel(mChannel);
    }
    nm.notify(123, notif);
  }


  /**
   * Reads puzzle_preview.jpg from the image directory, falling back to puzzle_preview_old.jpg.
   * Levels above 56 use the alien layouts with the white hint icon, others the standard layouts
   * with the black hint icon; either way the largeIcon argument is replaced. The expanded view
   * gets its text, button, preview and icon only when an image decoded.
   */
  private Notification getPuzzlePreviewNotif(PendingIntent pIntentPlayNow, String title,
                                             String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText) {
    String imgDir = Util.getImageDirPath();
    String filename = imgDir + "puzzle_preview.jpg";
    Bitmap puzzlePreviewImg = BitmapFactory.decodeFile(filename);
    if (puzzlePreviewImg == null) {
      String filename_old = imgDir + "puzzle_preview_old.jpg";
      puzzlePreviewImg = BitmapFactory.decodeFile(filename_old);
    }
    RemoteViews bigView = null;
    RemoteViews smallView;
      if(game != null && game.getLevel() > 56) {
        bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview_alien);
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_white);
          smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small_alien);
        } else {
          bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview);
          smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
          largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_black);
    }
    if (puzzlePreviewImg != null) {
      bigView.setTextViewText(R.id.puzzle_preview_msg, bigViewMessage);
      bigView.setTextViewText(R.id.lets_play, actionText);
      bigView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
      bigView.setImageViewBitmap(R.id.puzzle_preview, puzzlePreviewImg);
      bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
    }
    smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
    smallView.setTextViewText(R.id.lets_play, actionText);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  /**
   * Uses the bundled d0_120 drawables rather than files, and falls back to text only when both
   * fail to decode. The expanded view exists only with the big image, while the small view is
   * always built.
   */
  private Notification getWordRevealNotifImage(PendingIntent pIntentPlayNow, String title,
                                          String smallViewMessage, Bitmap largeIcon) {

    Bitmap largeNotif = null;
    Bitmap smallNotif = null;
    RemoteViews bigView = null;
    largeNotif = BitmapFactory.decodeResource(context.getResources(), R.drawable.d0_120_big);
    smallNotif = BitmapFactory.decodeResource(context.getResources(), R.drawable.d0_120_small);
    if (largeNotif == null && smallNotif == null)
      return commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);

    if (largeNotif != null) {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
      bigView.setImageViewBitmap(R.id.spinner_info, largeNotif);
    }

    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);
      smallView.setImageViewBitmap(R.id.spinner_info, smallNotif);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }
  /**
   * Same image lookup and level-56 switch as getPuzzlePreviewNotif; only the non-alien icon
   * differs, d0_gift instead of hint_black.
   */
  private Notification getWordRevealNotifPuzzle(PendingIntent pIntentPlayNow, String title,
                                             String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText) {
    String imgDir = Util.getImageDirPath();
    String filename = imgDir + "puzzle_preview.jpg";
    Bitmap puzzlePreviewImg = BitmapFactory.decodeFile(filename);
    if (puzzlePreviewImg == null) {
      String filename_old = imgDir + "puzzle_preview_old.jpg";
      puzzlePreviewImg = BitmapFactory.decodeFile(filename_old);
    }
    RemoteViews bigView = null;
    RemoteViews smallView;
    if(game != null && game.getLevel() > 56) {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview_alien);
      largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint_white);
      smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small_alien);
    } else {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_puzzle_preview);
      smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
      largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.d0_gift);
    }
    if (puzzlePreviewImg != null) {
      bigView.setTextViewText(R.id.puzzle_preview_msg, bigViewMessage);
      bigView.setTextViewText(R.id.lets_play, actionText);
      bigView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
      bigView.setImageViewBitmap(R.id.puzzle_preview, puzzlePreviewImg);
      bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
    }

    smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
    smallView.setTextViewText(R.id.lets_play, actionText);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }
  /**
   * The grid side is the square root of the letter count, rounded down: 16 letters give 4, 25 give
   * 5, 36 give 6. Any other side, such as 3 from 9 letters, uses the x3 layout. Tile ids are
   * looked up by the name tqx<side>_<n> with n from 1, so the layout needs one id per letter. The
   * notification is then built like imageNotif, but always with both views.
   */
  private Notification getTQNotifPuzzle(PendingIntent pIntentPlayNow, String title,
                                                String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText, String[] word) {

    int layoutID;
    int gridWidth= (int)Math.sqrt(word.length);
    Log.d("WordTrek", "The width is "+ gridWidth +" "+word.length);
    switch (gridWidth){
      case 4:
        layoutID=R.layout.large_themed_quest_notifx4;
        break;
      case 5:
        layoutID=R.layout.large_themed_quest_notifx5;
        break;
      case 6:
        layoutID=R.layout.large_themed_quest_notifx6;
        break;
      default:
        layoutID=R.layout.large_themed_quest_notifx3;
    }
    RemoteViews bigView = new RemoteViews(context.getPackageName(), layoutID);
    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.small_themed_quest_notif);
    for(int i=0;i<word.length;i++) {
      String tileName = "tqx"+gridWidth+"_"+(i+1);
      int resId = context.getResources().getIdentifier(tileName, "id", context.getPackageName());
      bigView.setTextColor(resId, Color.BLACK);
      bigView.setTextViewText(resId,word[i].toUpperCase());
    }

    Uri uriSound = Uri.parse("android.resource://" +
        context.getPackageName() + "/" + R.raw.notif);
    String notifOptVar = Experiment.getChosenVariant("notif_sound");
    Notification notif = null;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      notif = commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);
    } else {
      Notification.Builder nb = new Notification.Builder(context)
                                    .setContentTitle(smallViewMessage)
                                    .setContentIntent(pIntentPlayNow)
                                    .setAutoCancel(true)
                                    .setLargeIcon(largeIcon)
                                    .setSmallIcon(R.mipmap.icon_notif);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        nb.setChannelId(Constants.NOTIFICATION_CHANNEL);
      nb.setContent(smallView);
      if("var1".equals(notifOptVar)) nb.setSound(uriSound);

      notif = nb.build();
      notif.bigContentView = bigView;
    }
    return notif;
  }
  /**
   * daily_bonus.jpg in the image directory enables the expanded layout. Without it, bigView stays
   * null and imageNotif attaches only the small view.
   */
  private Notification getDailyBonusNotif(PendingIntent pIntentPlayNow, String title,
                                          String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText) {
    String imgDir = Util.getImageDirPath();
    String filename = imgDir + "daily_bonus.jpg";
    Bitmap bonusImg = BitmapFactory.decodeFile(filename);
    RemoteViews bigView = null;
    if (bonusImg != null) {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_daily_bonus);
      bigView.setTextViewText(R.id.daily_bonus_msg, bigViewMessage);
      bigView.setTextViewText(R.id.get_coins, actionText);
      bigView.setOnClickPendingIntent(R.id.get_coins, pIntentPlayNow);
      bigView.setImageViewBitmap(R.id.daily_bonus, bonusImg);
    }
    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
    smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
    smallView.setTextViewText(R.id.lets_play, actionText);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  /**
   * Falls back to text only when neither spinner image decodes. With only the small image, bigView
   * stays null; with only the large one, the small view is still built.
   */
  private Notification getSpinnerNotif(PendingIntent pIntentPlayNow, String title,
                                       String smallViewMessage, Bitmap largeIcon) {
    String imgDir = Util.getImageDirPath();
    String filename = imgDir + "notif_spinner_large.jpg";
    String filename_2 = imgDir + "notif_spinner_small.jpg";
    Bitmap largeNotif = null;
    Bitmap smallNotif = null;
    RemoteViews bigView = null;
    largeNotif = BitmapFactory.decodeFile(filename);
    smallNotif = BitmapFactory.decodeFile(filename_2);
    if (largeNotif == null && smallNotif == null)
      return commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);

    if (largeNotif != null) {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
      bigView.setImageViewBitmap(R.id.spinner_info, largeNotif);
    }

    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);
    smallView.setImageViewBitmap(R.id.spinner_info, smallNotif);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  /**
   * The expanded layout shows four friend pictures, so any other array length falls back to text.
   * The collapsed view shows largeIcon, which handleDailyNotif sets to the first friend's picture.
   */
  private Notification getInviteFriendsNotif(PendingIntent pIntentPlayNow, String title,
                                             String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText, Bitmap[] friendImages) {
    if (friendImages.length != 4) {
      Log.i("WordTrek", "Invalid friend image info");
      return commonNotif(pIntentPlayNow, title, smallViewMessage, largeIcon);
    }
    RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_invite_friends);
    bigView.setTextViewText(R.id.invite_msg, bigViewMessage);
    bigView.setTextViewText(R.id.invite, actionText);
    bigView.setOnClickPendingIntent(R.id.invite, pIntentPlayNow);
    //set images for friends
    bigView.setImageViewBitmap(R.id.friend_0, friendImages[0]);
    bigView.setImageViewBitmap(R.id.friend_1, friendImages[1]);
    bigView.setImageViewBitmap(R.id.friend_2, friendImages[2]);
    bigView.setImageViewBitmap(R.id.friend_3, friendImages[3]);

    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
    smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
    smallView.setTextViewText(R.id.lets_play, actionText);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  /**
   * Reads level_char.png, falling back to level_char_old.png. A decoded image fills the expanded
   * layout and also replaces largeIcon in the collapsed view.
   */
  private Notification getPeskyPuzzleNotif(PendingIntent pIntentPlayNow, String title,
                                           String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText) {
    String imgDir = Util.getImageDirPath();
    String filename = imgDir + "level_char.png";
    Bitmap brainImg = BitmapFactory.decodeFile(filename);
    if (brainImg == null) {
      String filename_old = imgDir + "level_char_old.png";
      brainImg = BitmapFactory.decodeFile(filename_old);
    }
    RemoteViews bigView = null;
    if (brainImg != null) {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_brain_workout);
      bigView.setTextViewText(R.id.brain_workout_msg, bigViewMessage);
      bigView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
      bigView.setImageViewBitmap(R.id.brain_workout, brainImg);
      bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
    }
    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
    smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
    smallView.setTextViewText(R.id.lets_play, actionText);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    if (brainImg == null) smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);
    else smallView.setImageViewBitmap(R.id.notif_icon, brainImg);
    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  /**
   * Same layout use as getPeskyPuzzleNotif, but it reads brain_workout.png with no fallback file.
   */
  private Notification getBrainWorkoutNotif(PendingIntent pIntentPlayNow, String title,
                                            String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText) {
    String imgDir = Util.getImageDirPath();
    String filename = imgDir + "brain_workout.png";
    Bitmap brainImg = BitmapFactory.decodeFile(filename);
    RemoteViews bigView = null;
    if (brainImg != null) {
      bigView = new RemoteViews(context.getPackageName(), R.layout.notif_brain_workout);
      bigView.setTextViewText(R.id.brain_workout_msg, bigViewMessage);
      bigView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
      bigView.setImageViewBitmap(R.id.brain_workout, brainImg);
      bigView.setImageViewBitmap(R.id.notif_icon, largeIcon);
    }
    RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
    smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
    smallView.setTextViewText(R.id.lets_play, actionText);
    smallView.setOnClickPendingIntent(R.id.lets_play, pIntentPlayNow);
    if (brainImg == null) smallView.setImageViewBitmap(R.id.notif_icon, largeIcon);
    else smallView.setImageViewBitmap(R.id.notif_icon, brainImg);

    return imageNotif(pIntentPlayNow, title, smallViewMessage, largeIcon, bigView, smallView);
  }

  private void handleAlarmAfter() {
  }

}
