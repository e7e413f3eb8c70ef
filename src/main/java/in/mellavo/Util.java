/*
 * Static helpers that the game's native and script layers call for device facts, connectivity
 * checks, share intents, local alarms, file and image downloads, and callbacks into the JavaScript
 * engine. Call setActivity or setContext first, because most methods read the static activity and
 * context fields, and many return a fallback (empty string, zero, false) or do nothing while those
 * are null. Downloads run through AsyncTask subclasses or a shared Volley queue. Finished image
 * writes are recorded in the JavaLocalStorage cache, which imageExists consults before reading the
 * disk. Push-notification alarms are kept as a JSON array under push_data.json in
 * Cocos2dxLocalStorage so setupPushNotifsAlarm can re-arm them. sendJSCallBack only queues script
 * evaluation on the GL thread once initJSComplete has been called.
 */
package in.mellavo;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.safedk.android.utils.Logger;

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.TapjoyContent;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.payments.Base64;
import in.mellavo.word_up.JavaLocalStorage;
import in.mellavo.word_up.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    private EditText write;
    /**
     * Activity set by setActivity, used for UI work (toasts, dialogs, starting intents) and
     * display metrics; being static, it holds whichever activity was set last.
     */
    private static Activity activity = null;
    /**
     * Set by both setActivity and setContext; setContext alone leaves activity untouched, so
     * methods that need activity still see null after only setContext.
     */
    private static Context context = null;
    /**
     * Epoch seconds of the last ping attempt in isPingWorkingCall; attempts within 30 seconds of
     * it reuse the isPingWorking flag.
     */
    static long lastPingCheck = 0;
    /**
     * Flag returned by isPingWorkingCall; that method sets it false when hasNetworkConnectivity
     * reports no network and otherwise returns whatever value it holds at the time.
     */
    public static boolean isPingWorking = true;
    /**
     * Epoch seconds of the last real ConnectivityManager query; hasNetworkConnectivity serves its
     * cached answer for 5 seconds from this point.
     */
    static long lastNetworkCheck = 0;
    /**
     * Cached connectivity answer; it starts true, but lastNetworkCheck starts at 0, so the first
     * call always queries.
     */
    static boolean userIsNetworkConnected = true;
    /**
     * Changed only by activityResumed and activityPaused; BulkDownloadImage raises its per-run
     * image limits to 250 while this is false.
     */
    static boolean activityVisible = false; // Variable that will check the
    // current activity state
    private static String notifString = "";
    /**
     * Holds the value from setPushNotifType for getPushNotifTypeV1; it starts empty.
     */
    private static String pushNotifType = "";
    /**
     * When non-null, the gzip branch of the five-argument downloadFile records each decompressed
     * file name in it with the value true.
     */
    private static JSONObject filesStored = null;

    /**
     * Sets both static references; an Activity is also a Context, so context-only methods work
     * after this call too.
     */
    public static void setActivity(Activity act) {
        activity = act;
        context = act;
    }
    /**
     * Replaces only context, which is enough for methods such as getDeviceId,
     * hasNetworkConnectivity and the alarm setup, but leaves activity as it was.
     */
    public static void setContext(Context con) {
        context = con;
    }

    /**
     * Writes the shared Constants field; setContentVersion writes the same field, so whichever
     * runs last wins.
     */
    public static void initPreviewDownloadDir(String version) {
        Constants.PREVIEW_DIR_VERSION = version;
    }

    /**
     * Linear scan of the package names of every installed application, returning at the first
     * exact match. context is dereferenced without a null check here, so setContext or setActivity
     * must already have run.
     */
    public static boolean isAppInstalled(String pkgName) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * These two flip activityVisible; BulkDownloadImage reads it on every pass of its loop, so a
     * change takes effect within the current run.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-512 and passes the
     * 64-byte digest to bytesToBase64. Any exception is reported to Analytics and the empty string
     * is returned instead of a hash.
     */
    public static String getSha512HashOf(String input) {
        byte[] byteData;
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(input.getBytes());
            byteData = md.digest();
            hash = bytesToBase64(byteData);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return hash;
    }

    /**
     * Adding 0x100 forces a three-digit hex string for every byte, and substring(1) drops the
     * leading 1, so each byte becomes exactly two lowercase digits. Example: byte 0x0a gives
     * 0x10a, then '10a', then '0a'; byte 0xff masked to 255 gives '1ff', then 'ff'.
     */
    static public String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (byte byt : bytes)
            result.append(Integer.toString((byt & 0xff) + 0x100, 16).substring(1));
        return result.toString();
    }

    /**
     * Encodes with the payments Base64 web-safe variant, passing false as its second argument,
     * then appends two '=' characters whatever the encoded length.
     */
    public static String bytesToBase64(byte[] data) {
        return Base64.encodeWebSafe(data, false) + "==";
    }

    /**
     * Only '%20' is turned back into a space; other percent escapes are left as they are. Example:
     * 'a%20b%21' becomes 'a b%21'.
     */
    public static String replaceSpecialChars(String text) {
        String res = text.replace("%20", " ");
        return res;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the content resolver; returns the empty string and
     * logs when context has not been set.
     */
    public static String getDeviceId() {
        String deviceId;
        if (context == null) {
            Log.i("WordTrek",
                    "Context not set in getDeviceId");
            return "";
        }
        ContentResolver cr = context.getContentResolver();
        deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * Returns 0 both when context is unset and when the package lookup throws, so a caller cannot
     * tell those two cases apart from the value.
     */
    public static int getVersionCode() {
        if (context == null) {
            Log.i("WordTrek",
                    "Context not set in getVersionCode");
            return 0;
        }
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // do nothing
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionCode but for versionName, with '0' as the fallback on both failure
     * paths.
     */
    public static String getVersionName() {
        if (context == null) {
            Log.i("WordTrek","Context not set in getVersionCode");
            return "0";
        }
        String versionCode = "0";
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // do nothing
        }
        return versionCode;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width in pixels from the default display's metrics; 0 when activity is unset.
     */
    public static int getDeviceWidth() {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in getDeviceWidth");
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * Physical width in inches, pixel width divided by horizontal dots per inch. Example: 1080 px
     * at 432 xdpi gives 2.5. activity must already be set, because there is no null guard here.
     */
    public static double getDeviceRealWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width / dm.xdpi;
    }

    /**
     * Physical height in inches, pixel height divided by vertical dots per inch. Example: 1920 px
     * at 480 ydpi gives 4.0. Like the width variant, it needs activity set.
     */
    public static double getDeviceRealHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height / dm.ydpi;
    }

    /**
     * Height in pixels from the default display's metrics; 0 when activity is unset.
     */
    public static int getDeviceHeight() {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in getDeviceHeight");
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Cache for getCountry; once assigned, even to an empty string, the telephony lookup is not
     * repeated.
     */
    public static String deviceCountry = null;

    /**
     * The first call with activity set asks TelephonyManager for the SIM country ISO and caches
     * it, including an empty result. A call before activity is set returns the empty string
     * without caching, so a later call can still look the country up.
     */
    public static String getCountry() {
        if (deviceCountry == null) {
            String country = "";

            if (activity == null) {
                Log.i("WordTrek", "Activity not set in getCountry");
                return country;
            }

            try {
                TelephonyManager telephonyManager = (TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                country = telephonyManager.getSimCountryIso();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            deviceCountry = country;
        }
        return deviceCountry;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Queries ConnectivityManager at most once per 5 seconds of wall-clock time and serves the
     * cached flag in between. Example: a query at 1000 s stores lastNetworkCheck 1000; calls up to
     * 1004 s return the cached value and a call at 1005 s queries again. A null active network
     * counts as offline, and any non-null NetworkInfo counts as online.
     */
    public static boolean hasNetworkConnectivity() {
        long curTimestamp = getCurrentTimestamp();
        if (curTimestamp - lastNetworkCheck < 5) {
            return userIsNetworkConnected;
        } else {
            // Returning before lastNetworkCheck is updated means the next call queries again
            // instead of serving a cached value.
            if (context == null) {
                Log.i("WordTrek",
                        "Context not set in hasNetworkConnectivity");
                return false;
            }
            lastNetworkCheck = curTimestamp;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                userIsNetworkConnected = false;
            } else {
                userIsNetworkConnected = true;
            }
            return userIsNetworkConnected;
        }
    }
    /**
     * Wrapper over the cached connectivity check, so it also changes at most once every 5 seconds.
     */
    public static boolean isOnline(){
        if (!hasNetworkConnectivity())
            return false;
        return true;
    }

    /**
     * Returns false at once without network. Otherwise it starts a CheckHostAvailability task at
     * most once per 30 seconds and returns the flag as it stands now, without waiting for the
     * started task.
     */
    public static boolean isPingWorkingCall() {
        if (!hasNetworkConnectivity()) {
            isPingWorking = false;
            return false;
        }
        long curTimestamp = getCurrentTimestamp();
        if (curTimestamp - lastPingCheck < 30) {
            return isPingWorking;
        }
        // The attempt is stamped before the task starts, so calls in the next 30 seconds reuse the
        // flag whatever the task's outcome.
        lastPingCheck = curTimestamp;
        CheckHostAvailability ha = new CheckHostAvailability();
        ha.execute("ping1.net-check.example");
        // this will set the flag isPingWorking;
        return isPingWorking;
    }
    /**
     * Returns isOnline, the cached connectivity answer, not the isPingWorking field; the download
     * helpers in this class use this method as their connectivity gate.
     */
    public static boolean isPingWorking(){
        return  isOnline();
    }

    public static void log(String msg) {
        Log.i("WordTrek", msg);
    }

    /**
     * Logs the text, then posts a centred short toast to the UI thread, so it can be called from
     * any thread, including the GL thread.
     */
    public static void showMessage(final String msg) {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in showMessage");
            return;
        }
        Log.d("WordTrek", "TOAST: " + msg);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Each offset is in tenths of half the screen: it is multiplied by half the screen size and
     * divided by 10. Example: on a 1080x1920 screen, xOffAnd '2' gives 2*540/10 = 108 px right of
     * centre and yOffAnd '-3' gives -3*960/10 = -288. Non-numeric offsets throw
     * NumberFormatException from parseInt before the activity check runs.
     */
    public static void showMessageAt(final String msg, String xOffAnd,String yOffAnd) {
        final int finalX = Integer.parseInt(xOffAnd);
        final int finalY = Integer.parseInt(yOffAnd);
        final int screenHeight = getDeviceHeight()/2;
        final int screenWidth = getDeviceWidth()/2;
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in showMessage");
            return;
        }
        Log.d("WordTrek", "TOAST: " + msg);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, finalX * screenWidth /10, finalY * screenHeight /10);
                toast.show();
            }
        });
    }

    /**
     * Builds a mailto: ACTION_SENDTO intent addressed to the support address resource. Its body
     * holds diagnostic pairs (user id, version name, OS release, issue tag, game progress when
     * Game.get succeeds, online flag, display language, SIM country) and then a divider under
     * which the user types. The intent is opened through a chooser.
     */
    public static void askSupport(String refId, String issueTag, String subjectIssue) {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in askSupport");
            return;
        }
        // Finding out the version and the game
        String version = "0";
        try {
            version = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        // A failure of Game.get is swallowed; the puzzle, level and payer fields are then left out
        // of the body.
        Game game = null;
        try {
            game = Game.get();
        } catch (Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String body = "UserId: " + refId + ", ";
        body += "Version: " + version + ", ";
        body += "GameId: 4" + ", ";
        body += " OS: " + Build.VERSION.RELEASE + ", ";
        // The Client field is always reported as '0'.
        String config = "0";
        body += "Client: " + config + ", ";
        body += "Issue: " + issueTag;
        if (game != null) {
            body += ", Puzzle Solved: " + game.getPuzCompleted() + ", ";
            body += "Level: " + game.getLevel();
            body += ", PNP: " + game.isPayer();
        }
        // The online flag comes from the cached check, so it can lag real connectivity by up to 5
        // seconds.
        int isInternetOn = 0;

        if(Util.isOnline()){
            isInternetOn = 1;
        }

        body += ", Internet: " + isInternetOn;
        body += ", Language: " + Locale.getDefault().getDisplayLanguage();
        // The SIM country is read directly here, not through the cached getCountry.
        TelephonyManager telephonyManager = ((TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE));
        body += ", Country: " + telephonyManager.getSimCountryIso();

        body = body
                + "\n-----------------------\nPlease write below this line\n-----------------------\n";
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectIssue);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] {activity.getResources().getString(R.string.game_support_email)});
        // createChooser with a null title lets the system use its default chooser title.
        Intent mailer = Intent.createChooser(intent, null);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, mailer);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
    }

    /**
     * Returns a value from min inclusive to max exclusive: Math.random() in [0,1) is scaled by the
     * span and truncated toward zero. Example: (0, 60) yields 0..59. If max equals min the result
     * is always min.
     */
    public static int getRandomIntInRange(int min, int max) {
        int rand = (int) (Math.random() * (max - min)) + min;
        return rand;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Whole seconds since the epoch; the throttles in this class (5 s network cache, 30 s ping, 60
     * s video cooldown) all compare against this value.
     */
    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000;
    }

    /**
     * Seconds since boot, including deep sleep, from elapsedRealtime and truncated to int; unlike
     * the wall-clock timestamp it does not jump when the user changes the clock.
     */
    public static int getCurrentTimestampSystemAlive() {
        return (int) (SystemClock.elapsedRealtime() / 1000L);
    }

    /**
     * Schedules three inexact daily repeating RTC broadcasts to AlarmReceiver at about 14:00,
     * 19:00 and 20:00 local time. They share one random minute, use request codes 1, 2 and 8, and
     * carry an 'info' JSON extra whose type equals the code. Each PendingIntent is cancelled
     * before it is re-armed, so repeated calls replace the alarms rather than stacking them. With
     * no context the method only sends an error counter.
     */
    public static void setupDailyAlarm() {

        AlarmManager alarmManager;
        if (context == null) {
            Log.i("WordTrek",
                    "Context not set in setupDailyAlarm");
            Track.trackCounter("local", "error", "", "setup_daily", "", "", "", "0", "");
            return;
        }
        Log.i("WordTrek", "Setting up daily alarm");
        // One Intent and one Bundle serve all three alarms. The distinct request codes keep the
        // three PendingIntents separate although they target the same receiver; with a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the extras of the existing one.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject info = new JSONObject();
        try{
            info.put("type",1);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        Bundle b = new Bundle();
        b.putString("info", info.toString());
        intent.putExtras(b);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int randomMin = Util.getRandomIntInRange(0, 60);
        Log.i("WordTrek", "next alarm minutes:: " + randomMin);
        // The slot counts as passed when it is 14:xx with the minute at or past randomMin, or when
        // the hour is later than 14. Example: at 14:40 with randomMin 25 the first trigger is
        // tomorrow at 14:25; at 13:50 it is today at 14:25.
        if ((curHour == 14 && calendar.get(Calendar.MINUTE) >= randomMin)
                || curHour > 14) {
            // time already passed today, start from tomorrow
            calendar.add(Calendar.DATE, 1);
        }

        // Trigger for 2pm
        calendar.set(Calendar.HOUR, 2);
        // HOUR 2 with PM and HOUR_OF_DAY 14 name the same hour, so the trigger is on the chosen
        // day at 14:randomMin:00 whichever field the Calendar resolves last.
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, randomMin);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any earlier alarm registered with an equal PendingIntent before
        // the new schedule is set.
        alarmManager.cancel(pendingIntent);

        // RTC does not wake a sleeping device, and setInexactRepeating lets the system shift
        // delivery, so the times are approximate; INTERVAL_DAY repeats the alarm from the first
        // trigger.
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);


        // The same info object and Bundle are changed to type 2 before the second PendingIntent is
        // built with request code 2.
        try{
            info.put("type",2);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        b.putString("info", info.toString());
        intent.putExtras(b);

        pendingIntent = PendingIntent.getBroadcast(context,
                2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A fresh Calendar supplies today's date and the current minute, while curHour is the hour
        // read for the first alarm; the same passed-slot rule is applied for 19:00.
        Calendar calendar1 = Calendar.getInstance();
        if ((curHour == 19 && calendar1.get(Calendar.MINUTE) >= randomMin)
                || curHour > 19) {
            // time already passed today, start from tomorrow
            calendar1.add(Calendar.DATE, 1);
        }


        // Trigger for 7 pm
        calendar1.set(Calendar.HOUR, 7);
        calendar1.set(Calendar.HOUR_OF_DAY, 19);
        calendar1.set(Calendar.MINUTE, randomMin);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.AM_PM, Calendar.PM);

        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);

        try{
            info.put("type",8);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        b.putString("info", info.toString());
        intent.putExtras(b);

        pendingIntent = PendingIntent.getBroadcast(context,
                8, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Third alarm, type and request code 8, with the passed-slot rule applied for 20:00.
        Calendar calendar2 = Calendar.getInstance();
        if ((curHour == 20 && calendar2.get(Calendar.MINUTE) >= randomMin)
                || curHour > 20) {
            // time already passed today, start from tomorrow
            calendar2.add(Calendar.DATE, 1);
        }
        // Trigger for 8pm
        calendar2.set(Calendar.HOUR, 8);
        calendar2.set(Calendar.HOUR_OF_DAY, 20);
        calendar2.set(Calendar.MINUTE, randomMin);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.AM_PM, Calendar.PM);

        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);

        // The counter is sent only after all three alarms have been set.
        Track.trackCounter("local", "schedule_notif", "", "", "", "", "", "", "");
    }

    /**
     * Parses 'yyyy/MM/dd HH:mm:ss' in the device's default time zone and returns epoch
     * milliseconds, not seconds. Example: a string one minute later than another gives a value
     * 60000 larger.
     */
    public static long getSecFromDateFormat(String dateFormat){
        String notifDate = dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(notifDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date.getTime();
        return millis;
    }

    /**
     * True on API level 23 and above.
     */
    public static boolean droidAdwallCheck(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Re-arms each stored push notification whose time is still ahead and rewrites push_data.json
     * with only those entries, dropping expired ones. Request codes restart at 2000 on each run,
     * because the counter preference is reset before the loop and each setUpAlarmForPushNotif call
     * advances it by one. A JSON error, from a malformed file or a key missing in any entry, stops
     * the whole pass and leaves the file as it was.
     */
    public static void setupPushNotifsAlarm(Context context){
        Log.d("WordTrek","setting push notif alarm main");
        String gameData = Cocos2dxLocalStorage.getItem("push_data.json");

        try {
            if(gameData == null || gameData.equals("")){
                Log.d("WordTrek","SKIPPING RESET OF ALARM");
                return;
            }

            JSONArray pendingPushNotifs = new JSONArray(gameData);
            JSONArray pendingPushNotifsRemaining = new JSONArray();
            // After this reset the re-armed alarms take request codes 2000, 2001 and so on in
            // array order; an existing alarm with the same code gets its extras replaced because
            // of FLAG_UPDATE_CURRENT.
            SharedPreferences lastAlarmNoPref = context.getSharedPreferences("lastPushNotifAlarmNo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = lastAlarmNoPref.edit();
            editor.putInt("lastAlarmNo", 2000);
            editor.apply();
            for (int i = 0; i < pendingPushNotifs.length(); i++) {
                JSONObject obj = pendingPushNotifs.getJSONObject(i);
                String timestamp = obj.getString("timestamp");
                long timestampLong = getSecFromDateFormat(timestamp);
                Log.d("WordTrek","The timestamp in file is " + Util.getCurrentTimestampMs() + " " + timestampLong + " " + timestamp);
                // Both sides are epoch milliseconds, since getSecFromDateFormat returns millis; an
                // entry whose time equals now is still re-armed.
                if(Util.getCurrentTimestampMs() > timestampLong){
                    //expired ones
                    Log.d("WordTrek","Skipping the file");
                }else{
                    // Each stored JSON key is mapped back to the Bundle key that
                    // savePushNotifBundledDataToFile read it from, for example 'message' back to
                    // 'body' and 'coins' back to 'coin_value'.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", obj.getString("title"));
                    bundle.putString("body", obj.getString("message"));
                    bundle.putString("deep_link", obj.getString("deepLink"));
                    bundle.putString("notif_type", obj.getString("notifType"));
                    bundle.putString("package_id",obj.getString("packageId"));
                    bundle.putString("quest_name",obj.getString("questName"));
                    bundle.putString("quest_id",obj.getString("questId"));
                    bundle.putString("schedule_name",obj.getString("schedule_name"));
                    bundle.putString("redirect",obj.getString("redirect"));
                    bundle.putString("notif_category", obj.getString("notifCategory"));
                    bundle.putString("image_small", obj.getString("smallImage"));
                    bundle.putString("image_big", obj.getString("bigImage"));
                    bundle.putString("timestamp", obj.getString("timestamp"));
                    bundle.putString("isScheduled", obj.getString("isScheduled"));
                    bundle.putString("coin_value", obj.getString("coins"));
                    pendingPushNotifsRemaining.put(obj);
                    // shouldSave is false here: the entry is kept through
                    // pendingPushNotifsRemaining instead, so the file is not appended to while it
                    // is being rebuilt.
                    setUpAlarmForPushNotif(context,timestamp,bundle, false);
                }
            }
            Log.d("WordTrek","Resaving the pus notif file");
            // Overwrites the file with only the entries that are still pending.
            Cocos2dxLocalStorage.setItem("push_data.json", pendingPushNotifsRemaining.toString());

        } catch (JSONException e) {
            Log.d("WordTrek","fail for push notif restart " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry to the JSON array, starting a new array when the stored value is missing
     * or empty. Absent Bundle keys are saved as empty strings, so the reader's getString calls
     * find every key.
     */
    public static void savePushNotifBundledDataToFile(Bundle bundle){
        // Kept in the keys setupPushNotifsAlarm reads back, so the alarm can be set again after a
        // reboot.
        try {
            String gameData = Cocos2dxLocalStorage.getItem("push_data.json");
            JSONArray pendingPushNotifs = (gameData == null || gameData.equals("")) ? new JSONArray() : new JSONArray(gameData);
            JSONObject obj = new JSONObject();
            obj.put("timestamp", bundle.getString("timestamp", ""));
            obj.put("title", bundle.getString("title", ""));
            obj.put("message", bundle.getString("body", ""));
            obj.put("deepLink", bundle.getString("deep_link", ""));
            obj.put("notifType", bundle.getString("notif_type", ""));
            obj.put("packageId", bundle.getString("package_id", ""));
            obj.put("questName", bundle.getString("quest_name", ""));
            obj.put("questId", bundle.getString("quest_id", ""));
            obj.put("schedule_name", bundle.getString("schedule_name", ""));
            obj.put("redirect", bundle.getString("redirect", ""));
            obj.put("notifCategory", bundle.getString("notif_category", ""));
            obj.put("smallImage", bundle.getString("image_small", ""));
            obj.put("bigImage", bundle.getString("image_big", ""));
            obj.put("isScheduled", bundle.getString("isScheduled", ""));
            obj.put("coins", bundle.getString("coin_value", ""));
            pendingPushNotifs.put(obj);
            Cocos2dxLocalStorage.setItem("push_data.json", pendingPushNotifs.toString());
        } catch (JSONException e) {
            Log.d("WordTrek","fail for push notif save " + e.toString());
        }
    }

    /**
     * Arms a one-shot RTC broadcast to AlarmReceiver at time ('yyyy/MM/dd HH:mm:ss' in the device
     * time zone), carrying passOverBundle plus an info extra of type 2000. Each call takes its
     * request code from the lastPushNotifAlarmNo preference (default 2000) and stores the code
     * plus one, so consecutive notifications get distinct PendingIntents. With shouldSave true the
     * bundle is also appended to push_data.json for later re-arming.
     */
    public static void setUpAlarmForPushNotif(Context c, String time, Bundle passOverBundle, boolean shouldSave){
        if(c == null){
            return;
        }

        Intent intent = new Intent(c, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject info = new JSONObject();
        try{
            info.put("type",2000);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        // The caller's Bundle is changed here: 'info' is added before the Bundle is attached to
        // the intent and before it is saved.
        passOverBundle.putString("info", info.toString());
        intent.putExtras(passOverBundle);
        int lastAlarmNo = 2000;
        SharedPreferences lastAlarmNoPref = c.getSharedPreferences("lastPushNotifAlarmNo",Context.MODE_PRIVATE);
        // Example: stored value 2003 means this alarm uses request code 2003 and 2004 is written
        // for the next call.
        lastAlarmNo = lastAlarmNoPref.getInt("lastAlarmNo",2000);
        Log.d("WordTrek","The last used alarm no for push " + lastAlarmNo + " ");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c,
                lastAlarmNo, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences.Editor editor = lastAlarmNoPref.edit();
        editor.putInt("lastAlarmNo", lastAlarmNo + 1);
        editor.apply();
        AlarmManager alarmManager;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // cal is cleared and later set entirely from the parsed millis, so its earlier
        // current-time value has no effect on the trigger.
        cal.clear();
        alarmManager = (AlarmManager) c
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        String notifDate = time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(notifDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date.getTime();
        Log.d("WordTrek", "The time left is " + millis);
        cal.setTimeInMillis(millis);
        // AlarmManager.set is inexact on current platforms, so the system may batch the alarm and
        // deliver it later than the given time.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        if(shouldSave){
            savePushNotifBundledDataToFile(passOverBundle);
        }
    }

    public static void setPushNotifType(String type){
        pushNotifType = type;
    }

    public static String getPushNotifTypeV1(){
        return pushNotifType;
    }

    public static void setNotifString(String val){
        Log.d("WordTrek", "setting notif string");
        notifString = val;
    }

    public static String getNotifString(){
        return  notifString;
    }

    /**
     * Cancels the two one-shot reminders (request codes 6 and 7, info types 6 and 7). Unless
     * isDelete is exactly 'true', it then re-arms them at 15 minutes and 2 hours from now. context
     * is used without a null check, so setContext or setActivity must have run.
     */
    public static void setUpDailyZeroAlarm(String isDelete) {
        AlarmManager alarmManager;
        Log.d("WordTrek","Set up Daily zero alarm triggered 1" + isDelete);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject info = new JSONObject();
        try{
            info.put("type",6);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        Bundle b = new Bundle();
        b.putString("info", info.toString());
        intent.putExtras(b);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                6, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pendingIntent120Min;

        Intent intent120 = new Intent(context, AlarmReceiver.class);
        intent120.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject info120 = new JSONObject();
        try{
            info120.put("type",7);
        }catch (Exception e) {
            Analytics.logException(e);
        }
        Bundle b120 = new Bundle();
        b120.putString("info", info120.toString());
        intent120.putExtras(b120);

        pendingIntent120Min = PendingIntent.getBroadcast(context,
                7, intent120,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling before the branch means a 'true' call only clears the reminders, and any
        // other value restarts both timers from the present moment.
        alarmManager.cancel(pendingIntent);
        alarmManager.cancel(pendingIntent120Min);

        if(isDelete.equals("true")){
            Log.d("WordTrek","dissabling notif");
            alarmManager.cancel(pendingIntent);
            alarmManager.cancel(pendingIntent120Min);
        }else{
            Log.d("WordTrek","making notif");
            // The first alarm fires 15 minutes from now, the second 2 hours from now.
            calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
            calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 2);
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent120Min);
        }
    }

    /**
     * Day of the current year, starting at 1, in the default time zone, so 1..365 or 366.
     */
    public static int getDayOfYear(){
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return dayOfYear;
    }

    /**
     * Calendar day constants: 1 is Sunday and 7 is Saturday.
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Day of year for yesterday; on the first day of a year this gives 365 or 366 from the
     * previous year, not 0.
     */
    public static int getYesterdaysDayOfYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Alias for getImageDirPath, so game files and images share one directory.
     */
    public static String getGameDirPath() {
        return Util.getImageDirPath();
    }

    /**
     * ABI line followed by the raw /proc/cpuinfo text when that file exists. A read error is
     * reported and whatever was collected so far is returned.
     */
    public static String getCpuInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(
                        "/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                br.close();
            } catch (IOException e) {
                Analytics.logException(e);
            }
        }

        return sb.toString();
    }

    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    /**
     * Always returns 0.
     */
    public static float readCpuUsage() {
        return 0;
    }

    /**
     * Hidden .WordUp folder on external storage; the trailing slash lets callers append file names
     * directly.
     */
    public static String getExternalStoragePath() {
        String dirPath = Environment.getExternalStorageDirectory().toString()
                + "/.WordUp/";
        return dirPath;
    }

    /**
     * Each non-empty result ends in '/', so callers such as writeBitmapToFile join it with a file
     * name by plain concatenation; the result is empty on API 23 and above when context is unset.
     */
    public static String getImageDirPath() {
        // below android 6 images go to external storage, otherwise to the internal files dir
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return getExternalStoragePath();
        }
        else if(context != null){
            return context.getFilesDir().getAbsolutePath() + "/";
        } else {
            return "";
        }
    }

    /**
     * Starts the package's launcher activity through the static context; returns false without
     * side effects when the package has no launch intent. context must be set here.
     */
    public static boolean launchAnotherGame(String pkgName){
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(pkgName);
        if(launchIntent != null){
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, launchIntent);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * No trailing slash here, unlike getImageDirPath; the empty string when context is unset.
     */
    public static String getFilesDirPath() {
        if (context != null) {
            return context.getFilesDir().getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Strips the directory part from names containing 'staging' or 'production' and checks the
     * game directory for the bare name. Example: 'production/tq.json' is looked up as 'tq.json',
     * while 'a/b.json', which contains neither word, is looked up as the relative path 'a/b.json'.
     */
    public static boolean fileExists(String fileName) {
        // Remove any staging/production prefix as the actual file name
        // will not have that.
        if (fileName.contains("staging")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        String baseName = fileName;
        if (fileName.contains("production")) {
            baseName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        String gameDir = Util.getGameDirPath();
        File output = new File(gameDir, baseName);
        if (output.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only if the file exists and BitmapFactory can decode it, so a truncated or
     * non-image file counts as missing. A name that already contains one of the storage directory
     * paths is used as given; any other name is resolved under the external or internal image
     * directory.
     */
    public static boolean imageExistsExternalOrInternal(String fileName,
                                                        boolean external) {
        // For internal storage, trust the downloaded-images cache, and skip
        // checking the disk if the cache was loaded less than 30 seconds ago.
        if (!external) {
            if (JavaLocalStorage.get().checkIfImgDownloaded(fileName)) {
                return true;
            }
            else{
                long lastLoaded = JavaLocalStorage.get().getLastLoaded();
                long currentTime = Util.getCurrentTimestamp();
                // Example: cache loaded at 1000 s and now 1020 s gives false without a disk check;
                // at 1030 s the disk is checked.
                if(currentTime - lastLoaded < 30) {
                    return false;
                }
            }
        }

        File output;
        if(fileName.contains(Util.getExternalStoragePath()) || fileName.contains(Util.getImageDirPath())){
            output = new File(fileName);
        } else {
            String imgDir;
            if (external) {
                imgDir = Util.getExternalStoragePath();
            } else {
                imgDir = Util.getImageDirPath();
            }
            output = new File(imgDir, fileName);
        }
        boolean success = false;
        if (output.exists()) {
            Bitmap imageBitmap = BitmapFactory.decodeFile(output.getAbsolutePath());
            if (imageBitmap != null) {
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Internal-storage form that the download helpers here use to skip images that are already
     * present.
     */
    public static boolean imageExists(String fileName) {
        return imageExistsExternalOrInternal(fileName, false);
    }

    /**
     * Fills the three placeholders with String.replace, so every occurrence of each is replaced; a
     * null argument throws NullPointerException.
     */
    public static String formatShareText(String msg, String link, String refId,
                                         String cash) {

        return msg.replace("%GAME_LINK%", link).replace("%REF_ID%", refId)
                .replace("%CASH_AMT%", cash);
    }

    /**
     * Indicates whether any installed activity can handle the given intent.
     *
     * @param intent
     *            The intent to check.
     * @param context
     *            The application's environment.
     *
     * @return True if at least one activity can respond to the intent,
     *         false otherwise.
     */
    public static boolean isCallable(Intent intent, Context context) {
        // A null context is reported as not callable rather than throwing.
        if (context == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null) {
            return false;
        }
        return list.size() > 0;
    }

    public static String checkAndCreateGameDir() {
        return Util.checkAndCreateImageDir();
    }

    public static String checkAndCreateImageDir() {
        return Util.checkAndCreateDir(Util.getImageDirPath());
    }

    /**
     * mkdir creates only the last path segment, so the parent must already exist; its result is
     * not checked and the path is returned either way.
     */
    public static String checkAndCreateDir(String dirPath) {
        File f = new File(dirPath);
        if (!f.isDirectory()) {
            f.mkdir();
        }
        return dirPath;
    }

    /**
     * For each fixed base name it forms '<base>_<theme>.png' and starts a separate DownloadImage
     * task only when imageExists reports it missing. Example: theme 'winter' and base 'icon1' give
     * 'icon1_winter.png'. A failure for one name is printed and the loop goes on.
     */
    public static void downloadThemedQuestImages(String themename){
        String[] imgBaseNames = {"basket1" , "basket2" , "icon","icon1","icon2","icon3","icon4","ftue","cont","pclear"};
        for(String img : imgBaseNames){
            try{
                img = img + "_" + themename +  ".png";
                if(!Util.imageExists(img)){
                    String imgUrl = "https://cdn.studio-games.example/misc_web_server/wordtrek/images/" + img;
                    Log.d("WordTrek","tqv1 download" + img + imgUrl);
                    Util.downloadImage(imgUrl,img);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Same loop as downloadThemedQuestImages with a longer list that adds icon5, end_mile and
     * tab_1 to tab_7.
     */
    public static void downloadThemedQuestImagesV2(String themename){
        String[] imgBaseNames = {"basket1" , "basket2" , "icon","icon1","icon2","icon3","icon4","icon5","ftue","cont","end_mile","pclear","tab_1","tab_2","tab_3","tab_4","tab_5","tab_6","tab_7"};
        for(String img : imgBaseNames){
            try{
                img = img + "_" + themename +  ".png";
                if(!Util.imageExists(img)){
                    String imgUrl = "https://cdn.studio-games.example/misc_web_server/wordtrek/images/" + img;
                    Log.d("WordTrek","tqv2 download" + img + imgUrl);
                    Util.downloadImage(imgUrl,img);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * link is joined directly to '<theme>_effect.plist' and '<theme>_sound.mp3', and
     * downloadFile(String) then puts its own base URL in front, so link is a relative path under
     * that base ending in its separator. Each file is fetched only when fileExists does not find
     * its bare name in the game directory.
     */
    public static void downloadThemedQuestAssets(String link, String themeName) {
        String animFileName = themeName + "_effect.plist";
        String animFile = link + animFileName;
        if(!Util.fileExists(animFileName)){
            Util.downloadFile(animFile);
        }

        String soundFileName = themeName + "_sound.mp3";
        String soundFile = link + soundFileName;

        Log.e("The l is ", soundFile + " effect l is " + animFile);

        if(!Util.fileExists(soundFileName)){
            Util.downloadFile(soundFile);
        }
    }


    public static String checkAndCreateExternalDir() {
        return Util.checkAndCreateDir(Util.getExternalStoragePath());
    }

    /**
     * Reads 30000-byte chunks until the end of the stream; on error the bytes read so far are
     * returned. The stream is left open for the caller.
     */
    public static byte[] getByteArrayFromInputStream(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            int nRead;
            byte[] data = new byte[30000];
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return buffer.toByteArray();
    }

    /**
     * First whitespace-separated token, cut to 10 characters, with ';' and ',' removed after the
     * cut. Example: 'Alexandrina Q' gives 'Alexandrin' and 'Jo, Ann' gives 'Jo'. A name with
     * leading whitespace yields an empty first token and so an empty result.
     */
    public static String getFirstName(String fullName) {
        String firstName = fullName.split("\\s+")[0];
        if (firstName.length() > 10) {
            firstName = firstName.substring(0, 10);
        }
        return firstName.replace(";", "").replace(",", "");
    }

    /**
     * Returns early when the connectivity gate fails; otherwise it starts one DownloadImage task
     * for each listed notification image (from the notifs path) and each misc image that
     * imageExists does not find.
     */
    public static void downloadMiscImages(){
        if(!Util.isPingWorking()){
            return;
        }
        Log.d("WordTrek", "Download misc images");
        String[] notifArrImg = {"daily_bonus.jpg", "notif_spinner_large.jpg" , "notif_spinner_small.jpg" , "brain_workout.png"};
        for(String img : notifArrImg){
            if(!Util.imageExists(img)){
                String dailyBonusUrl = "https://cdn.studio-games.example/misc_web_server/wordtrek/images/notifs/" + img;
                Util.downloadImage(dailyBonusUrl, img);
            }
        }

        String[] miscArrImg = {"bottom_banner_v1.png" , "bottom_banner_v2.png" , "bottom_banner_v3.png" , "bottom_banner_v4.png" , "character_bunch.png" , "earth_back.png" , "new_world_space.png" , "spaceship_fogg.png" , "rocket.png" , "tv_off.png" , "tv_on.png" , "fbshare_top.png" , "fbshare_bottom.png" , "penguin.png" , "no_ads_1.png","xpromo_main_in_wtc.png","xpromo_main_ni_wtc.png","xpromo_st_in_wtc.png","xpromo_st_ni_wtc.png","xpromo_dq_in_wtc.png","xpromo_dq_ni_wtc.png"};

        for(String img : miscArrImg){
            if(!Util.imageExists(img)){
                String imgUrl = "https://cdn.studio-games.example/misc_web_server/wordtrek/images/" + img;
                Util.downloadImage(imgUrl,img);
            }
        }
    }

    /**
     * Returns the result of File.delete, or false when fileExists does not find the name in the
     * game directory.
     */
    public static boolean removeFile(String curName) {
        if (Util.fileExists(curName)) {
            String fileDir = Util.getGameDirPath();
            File curFile = new File(fileDir, curName);
            Log.d("WordTrek", "deleting?");
            return curFile.delete();
        }
        return false;
    }

    /**
     * Renames within the image directory and moves the cache entry: the old name is removed as a
     * deleted file and the new full path is added.
     */
    public static void renameImage(String curName, String newName) {
        if (Util.imageExists(curName)) {
            String imgDir = Util.getImageDirPath();
            File curFile = new File(imgDir, curName);
            File renamedFile = new File(imgDir, newName);
            curFile.renameTo(renamedFile);
            JavaLocalStorage.get().removeImageFromCacheForDeletedFile(curName);
            JavaLocalStorage.get().addImageToCache(renamedFile.getPath());
        }
    }

    /**
     * Stops downloadImages from starting overlapping bulk runs; it is set before the task starts
     * and cleared at the end of BulkDownloadImage.doInBackground. downloadAllImages neither checks
     * nor sets it.
     */
    static boolean downloadImageInProgress = false;
    /**
     * Per-run limits for BulkDownloadImage, this one for mode 0 and the next for mode 1; the task
     * rewrites both on each loop pass, to 10 and 100 while the activity is visible and to 250 and
     * 250 while it is not.
     */
    static int maxAtOneTime = 10;
    static int maxAtOneTimeLarge = 100;

    /**
     * Starts one BulkDownloadImage run over 'url,name;url,name;…' text with mode all: 0 uses the
     * small limit, 1 the large limit with a 2-second pause per image. Nothing starts when the
     * connectivity gate fails or a run started here is still going.
     */
    public static void downloadImages(String urlImgNameInfo, int all) {

        if(!Util.isPingWorking()){
            return;
        }
        if (downloadImageInProgress) {
            Util.log("Download already in progress");
            return;
        }
        Log.d("WordTrek", "download image started");
        downloadImageInProgress = true;
        BulkDownloadImage bulkDownload = new BulkDownloadImage();
        bulkDownload.execute(urlImgNameInfo, ""+all);
    }
    /**
     * Mode-1 run that bypasses the in-progress guard, so it can overlap another run; that run
     * still clears downloadImageInProgress when it ends.
     */
    public static void  downloadAllImages(String urlImgNameInfo){
        Log.d("WordTrek", "downloading images all" + urlImgNameInfo);
        if(!Util.isPingWorking()){
            return;
        }
        Log.d("WordTrek", "download image started");
        BulkDownloadImage bulkDownload = new BulkDownloadImage();
        bulkDownload.execute(urlImgNameInfo, ""+1);
    }
    public static void downloadImages(String urlImgNameInfo) {
        Util.downloadImages(urlImgNameInfo, 0);
    }

    /**
     * Walks a semicolon-separated list of 'url,fileName' pairs on a background thread, skips names
     * that imageExists already finds, and queues a Volley ImageRequest for each missing image up
     * to the per-run limit.
     */
    private static class BulkDownloadImage extends AsyncTask<String, String, String> {
        /**
         * Volley queue shared by every instance of this task, created on the first onPreExecute;
         * it is separate from the queue that getRequestQueue builds.
         */
        static RequestQueue rq;

        @Override
        protected void onPreExecute() {
            // onPreExecute finishes before doInBackground starts, so rq exists by the time any
            // download is queued.
            if (rq == null) {
                rq = Volley.newRequestQueue(context);
            }
        }

        @Override
        protected String doInBackground(String... info) {
            // info[0] is the pair list and the optional info[1] the mode; a non-numeric mode
            // throws NumberFormatException from parseInt.
            String urlImgNameInfo = info[0];
            int downloadAll = 0;
            if (info.length > 1) {
                downloadAll = Integer.parseInt(info[1]);
            }

            // Example: 'u1,a.png;u2,b.png' gives the pairs 'u1,a.png' and 'u2,b.png'; an entry
            // without a comma is skipped by the length check below.
            String pairs[] = urlImgNameInfo.split(";");
            // localCount signifies the number of images being downloaded in
            // this execution.
            // Otherwise this executor might be trying to do much in one go and
            // that is not good.
            int localCount = 0;
            for (int i = 0; i < pairs.length; i++) {
                // The run stops once the limit for its mode is reached: mode 0 after maxAtOneTime
                // new downloads, mode 1 after maxAtOneTimeLarge. Any other mode fails both tests
                // and stops at once. Example: mode 0 with the activity visible has limit 10, so
                // the eleventh missing image ends the run.
                if (!(downloadAll == 0 && localCount < maxAtOneTime)
                        && !(downloadAll == 1 && localCount < maxAtOneTimeLarge)) {
                    break;
                }
                // The limits are refreshed after the check, so a change in visibility applies from
                // the next pass.
                if(!Util.isActivityVisible()){
                    maxAtOneTime = 250;
                    maxAtOneTimeLarge = 250;
                }else{
                    maxAtOneTime = 10;
                    maxAtOneTimeLarge = 100;
                }
                String[] pair = pairs[i].split(",");
                if (pair != null && pair.length > 1) {
                    // Images already present do not count toward localCount, so they never use up
                    // the limit.
                    if (imageExists(pair[1])) {
                        continue;
                    }
                    localCount++;
                    try {
                        Util.log("Downloading " + localCount + "th image"
                                + pair[0] + "," + downloadAll);
                        downloadImage(pair[0], pair[1]);
                        // Mode 1 sleeps 2 seconds after each queued image to space the requests;
                        // the sleep blocks only this task's background thread.
                        if (downloadAll == 1) {
                            Thread.sleep(2000);
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }

            // Every run ends by clearing the in-progress flag that downloadImages sets.
            downloadImageInProgress = false;
            return null;
        }

        protected void onPostExecute(String info) {
        }

        /**
         * Queues a Volley ImageRequest and returns at once; the bitmap is written and the cache
         * updated later in the response listener. Max width and height of 0 ask for the image at
         * its own size, decoded as RGB_565.
         */
        public String downloadImage(String... info) {
            try {
                final String urlPath = info[0];
                final String fileName = info[1];
                // Creates the image directory if needed, before the output file is opened in the
                // listener.
                Util.checkAndCreateImageDir();
                String imgDir = Util.getImageDirPath();
                if (Util.imageExists(fileName)) {
                    return null;
                }
                Util.log("VOLLEY: attempt download :" + urlPath);
                final File output = new File(imgDir, fileName);

                ImageRequest ir = new ImageRequest(urlPath,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(output.getPath());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (response != null) {
                                    try {
                                        // Saved as JPEG at quality 100 whatever the source format
                                        // or the file extension; RGB_565 and JPEG carry no alpha,
                                        // so transparent areas of a PNG source are not kept.
                                        response.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        // The cache entry is added only after compress returns, so
                                        // imageExists reports the image present from that point
                                        // on.
                                        JavaLocalStorage.get().addImageToCache(output.getPath());
                                        Util.log("VOLLEY: Downloaded image complete :" + urlPath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The stream is closed on every path, including when response was
                                // null and nothing was written; an empty file left that way counts
                                // as missing in imageExists because it cannot be decoded.
                                try {
                                    if (fos != null) fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER,
                        Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("WordTrek", "VOLLEY: error downloading image");
                    }
                });
                rq.add(ir);
            } catch (Exception e1) {
                Analytics.logException(e1);
            }
            return null;
        }
    }

    public static String getLocalePriceInfo() {
        return "";
    }

    /**
     * Starts a DownloadImage task with URL and file name; the overload below adds '1' or '0' as a
     * third argument for external storage.
     */
    public static void downloadImage(String urlPath, String fileName) {
        Log.d("WordTrek", "download image = " + urlPath);
        DownloadImage downloadImage = new DownloadImage();
        downloadImage.execute(urlPath, fileName);
    }

    public static void downloadImage(String urlPath, String fileName, boolean external) {
        DownloadImage downloadImage = new DownloadImage();
        downloadImage.execute(urlPath, fileName, external ? "1" : "0");
    }

    /**
     * Asks isCallable whether any activity in packageId can take an ACTION_SEND intent that has no
     * type set; false when context is unset.
     */
    public static boolean checkIfApplicationExists(String packageId) {
        Intent appIntent = new Intent(Intent.ACTION_SEND);
        appIntent.setPackage(packageId);
        if (isCallable(appIntent, context)) {
            return true;
        }
        return false;
    }

    /**
     * Sends one app_tracking counter for each installed package that has a launch intent; context
     * must be set.
     */
    public static void getAllInstalledApplications() {
        Log.d("WordTrek", "getAllInstalledApplications called");
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> validApplications = checkForLaunchIntent(list);
        for (ApplicationInfo x : validApplications) {
            Track.trackCounter("app_tracking", x.packageName, "", "", "", "", "", "", "");
        }
    }

    /**
     * Keeps only entries that have a launcher intent; a lookup that throws is reported and that
     * entry is skipped.
     */
    private static List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            try {
                if (null != context.getPackageManager().getLaunchIntentForPackage(info.packageName)) {
                    applist.add(info);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return applist;
    }

    /**
     * Invite share to the package set on the intent. It attaches wa_share.jpg from external
     * storage when that file exists and decodes; otherwise it sends text only and starts
     * downloading the image for later. The text is the ref_text resource with the link (labelled
     * with the user's ref id), the ref id and the amount 100 filled in. On success the script
     * layer gets gameObj.incrementWaInvite; when nothing can take the intent, a toast and a
     * not_installed counter follow.
     */
    public static boolean shareOnWhatsapp() {

        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareOnWhatsapp");
            return false;
        }

    // Asks for storage read permission unless the user denied it before; the share goes on without
    // waiting for the answer.
    if (!JavaLocalStorage.get().isUserDeniedStoragePerm()){
        AppActivity.checkAndAskForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.read_storage));
    }
        // Track and User get the activity before User.get; a User.get failure aborts the share
        // with false before any counter is sent.
        Track.setContext(activity);
        User.setContext(activity);
        User user;
        try {
            user = User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }

        Track.trackCounter("free_cash", "invite", "whatsapp", "", "", "", "", "1", "");

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setPackage("com.whatsapp");

        if (imageExistsExternalOrInternal("wa_share.jpg", true)) {
            waIntent.setType("image/jpg");
            String imgDir = getExternalStoragePath();
            Uri imageUri = Uri.parse(imgDir + "wa_share.jpg");
            waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            waIntent.setType("text/plain");
            downloadImage("https://cdn.studio-games.example/wordup/images/wa_share.jpg", "wa_share.jpg", true);
        }

        String message = activity.getResources().getString(R.string.ref_text);
        String msg = "https://app.adjust.com/ADJUST_TRACKER_TOKEN?campaign=invite_free_coins&adgroup=whatsapp&label=%LABEL%";
        String label = user.getRefId();
        // Putting the ref id into %LABEL% makes the shared link carry the inviter's id.
        msg = msg.replace("%LABEL%", label);
        message = formatShareText(message, msg, user.getRefId(), "100");

        waIntent.putExtra(Intent.EXTRA_TEXT, message);

        if (isCallable(waIntent, activity)) {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, waIntent);
            Util.sendJSCallBack("gameObj.incrementWaInvite", "");
            return true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_whatsapp));
            Track.trackCounter("free_cash", "invite", "whatsapp", "not_installed", "", "", "", "0", "");
            return false;
        }
    }

    /**
     * Text-only share of a ready message. When the target package cannot take it, this shows a
     * toast and falls back to the shareAnywhere chooser, still returning false.
     */
    public static boolean shareOnWhatsapp(String message) {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareOnWhatsapp");
            return false;
        }

        if (!JavaLocalStorage.get().isUserDeniedStoragePerm()){
            AppActivity.checkAndAskForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.read_storage));
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }


        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        waIntent.putExtra(Intent.EXTRA_TEXT, message);

        waIntent.setPackage("com.whatsapp");

        if (isCallable(waIntent, activity)) {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, waIntent);
            return true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_whatsapp));
            shareAnywhere(message);
            return false;
        }
    }

    /**
     * Opens the SMS app with ACTION_VIEW on 'sms:' and puts the invite text in both EXTRA_TEXT and
     * sms_body. A failure to start shows the generic error toast and returns false.
     */
    public static boolean shareOnSms() {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareOnSms");
            return false;
        }

        Track.setContext(activity);
        User.setContext(activity);
        User user;
        try {
            user = User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }

        Track.trackCounter("free_cash", "invite", "sms", "", "", "", "", "1", "");

        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            String message = activity.getResources().getString(R.string.ref_text);
            message = formatShareText(message, "https://www.studio-games.example/wordup/?ref=sms", user.getRefId(), "100");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra("sms_body", message);

            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
            return true;
        } catch (Exception e) {
            showMessage(activity.getResources().getString(R.string.error_generic));
            return false;
        }
    }

    /**
     * Formats the invite text with the 'others' link and shows the system chooser through
     * shareStringAnywhere.
     */
    public static void shareAnywhere() {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in shareAnywhere");
            return;
        }

        Track.setContext(activity);
        User.setContext(activity);
        User user;
        try {
            user = User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }

        Track.trackCounter("free_cash", "invite", "others", "", "", "", "", "1", "");

        String message = activity.getResources().getString(R.string.ref_text);
        shareStringAnywhere(formatShareText(message, "https://www.studio-games.example/wordup/?ref=others", user.getRefId(), "100"));
    }

    /**
     * Sends the 'others' invite counter and shares message unchanged; User.get is called only so
     * that a failure aborts the share.
     */
    public static void shareAnywhere(String message) {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in shareAnywhere");
            return;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }

        Track.trackCounter("free_cash", "invite", "others", "", "", "", "", "1", "");

        shareStringAnywhere(message);
    }

    /**
     * Shows an ACTION_SEND text chooser titled 'Share with'; a failure to start it shows the
     * generic error toast.
     */
    public static void shareStringAnywhere(String message) {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in shareAnywhere");
            return;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(sendIntent, "Share with"));
        } catch (Exception e) {
            showMessage(activity.getResources().getString(R.string.error_generic));
        }
    }

    /**
     * k is the first counter field, so callers choose the category, such as 'levelup' or
     * 'free_cash'. The result goes to the script through achieveLayerObj.istwtrShare: '1' after
     * the share starts and '0' when no activity in the package can take the intent.
     */
    public static boolean shareTweet(String k, String msg) {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareTwitter");
            return false;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setPackage("com.twitter.android");

        if (isCallable(sendIntent, activity)) {
            Track.trackCounter(k, "invite", "twtr", "", "", "", "", "0", "");
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
            Util.sendJSCallBack("achieveLayerObj.istwtrShare", "1");
            return true;
        } else {
            // user can not do share by twitter app
            showMessage(activity.getResources().getString(
                    R.string.not_installed_twtr));
            Track.trackCounter(k, "invite", "twtr", "not_installed", "", "", "", "0", "");
            Util.sendJSCallBack("achieveLayerObj.istwtrShare", "0");
            return false;
        }
    }

    public static boolean levelUpShareTwtr(String msg) {
        return shareTweet("levelup", msg);
    }

    /**
     * Builds the invite text from twitter_share_text with the twitter link and shares it under the
     * free_cash category.
     */
    public static boolean shareTwtr() {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareTwitter");
            return false;
        }

        Track.setContext(activity);
        User.setContext(activity);
        User user;
        try {
            user = User.get();
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }

        String message = activity.getResources().getString(R.string.twitter_share_text);

        message = formatShareText(message, "https://www.studio-games.example/wordup/?ref=twitter", user.getRefId(), "100");
        return shareTweet("free_cash", message);
    }

    /**
     * Shares a ready message, sending a start counter before the availability test and a
     * not_installed counter when it fails; unlike shareTweet it sends no script callback.
     */
    public static boolean shareTwtrv1(String message) {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareOnTwtr");
            return false;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Track.trackCounter("free_cash", "invite", "twitter", "", "", "", "", "1", "");

        Intent twtrIntent = new Intent(Intent.ACTION_SEND);
        twtrIntent.setPackage("com.twitter.android");
        twtrIntent.setType("text/plain");

        twtrIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (isCallable(twtrIntent, activity)) {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, twtrIntent);
            return true;
        } else {
            // user can not do share by twitter app
            showMessage(activity.getResources().getString(
                    R.string.not_installed_twtr));
            Track.trackCounter("free_cash", "invite", "twitter", "not_installed", "", "", "", "0", "");
            return false;
        }
    }

    /**
     * Text share to the package set below; falls back to the shareAnywhere chooser when no
     * activity there can take it, and returns false in that case.
     */
    public static boolean shareOnMessenger(String message) {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareOnMessenger");
            return false;
        }

        Track.setContext(activity);
        User.setContext(activity);

        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Intent fmIntent = new Intent(Intent.ACTION_SEND);
        fmIntent.setType("text/plain");
        fmIntent.putExtra(Intent.EXTRA_TEXT, message);
        fmIntent.setPackage("com.facebook.orca");
        if (isCallable(fmIntent, activity)) {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, fmIntent);
            return true;
        } else {
            // messenger app is not available, fall back to the generic share
            showMessage(activity.getResources().getString(
                    R.string.not_installed_messenger));
            Util.shareAnywhere(message);
            return false;
        }
    }

    /**
     * Text share to the package set below; when that package cannot take it, the method only shows
     * a toast and returns false.
     */
    public static boolean shareOnGooglePlus(String message) {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in shareOnTumblr");
            return false;
        }

        Track.setContext(activity);
        User.setContext(activity);

        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Intent gpIntent = new Intent(Intent.ACTION_SEND);
        gpIntent.setType("text/plain");
        gpIntent.putExtra(Intent.EXTRA_TEXT, message);
        gpIntent.setPackage("com.google.android.apps.plus");
        if (isCallable(gpIntent, activity)) {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, gpIntent);
            return true;
        } else {
            // user can not do share by google+ app
            showMessage(activity.getResources().getString(
                    R.string.not_installed_googleplus));
            return false;
        }
    }

    /**
     * Opens the app's store page with ACTION_VIEW after the connectivity check; when offline it
     * shows the not_online toast instead.
     */
    public static boolean plusOneGoogle() {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in plusOneGoogle");
            return false;
        }

        if(!Util.isOnline()){
            Util.showMessage(activity.getResources().getString(R.string.not_online));
            return false;
        }

        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=in.mellavo.word_up");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        return true;
    }

    /**
     * Firebase instance token, or the empty string while none is available yet.
     */
    public static String getParseId() {
        String parseId = FirebaseInstanceId.getInstance().getToken();
        if (parseId == null) {
            parseId = "";
        }
        return parseId;
    }

    public static void showChartboostInterstitial() {
    }

    public static void showVideoAd(String bucketId, String puzzleId) {
    }

    public static void showFacebookRewardedAd(String placementName, String bucketId, String puzzleId) {
    }

    public static boolean isFacebookInterstitialAvailable(){
        return AppActivity.isFacebookInterstitialAvailable();
    }

    public static void showFacebookInterstitial(){
        AppActivity.showFacebookInterstitial();
    }

    public static void showVideoWithPlacementId(String placementName, String bucketId, String puzzleId){

    }

    /**
     * Epoch seconds of the last accepted video start, for the 60-second cooldown.
     */
    static long lastVideoStartedAt = 0;

    /**
     * Accepts a start only when 60 s have passed since the last accepted one, and then records the
     * current time. Example: accepted at 500 s; a call at 540 s is refused with a toast and leaves
     * the stamp at 500; a call at 560 s is accepted.
     */
    public static boolean minuteCooldownFinished() {
        long currTimestamp = Util.getCurrentTimestamp();
        if (currTimestamp - lastVideoStartedAt < 60) {
            Util.showMessage("Please wait while we fetch your video.");
            return false;
        }
        lastVideoStartedAt = currTimestamp;
        return true;
    }

    /**
     * Exceptions, including a failure inside Flags.get, are reported to Analytics rather than
     * thrown.
     */
    public static void rewriteNativeFlags() {
        try {
            Flags.get().save("rewriteNativeFlags");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Offline shows a toast; a parse or start failure is reported to Analytics instead of
     * escaping.
     */
    public static void openUrl(String url){
        if (!isOnline() ) {
            showMessage(activity.getResources().getString(R.string.not_online));
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        }
        catch (Exception e){
            Analytics.logException(e);
        }
    }

    public static boolean checkIfVideoAvailable(){
        getShowVideoOfferwallProvider();
        return false;
    }

    /**
     * Width and height are converted to inches by integer division by densityDpi, so each is
     * truncated to a whole number before the diagonal is taken. Example: 1600x2560 at 320 dpi
     * gives 5 and 8, diagonal about 9.43, so true; 1080x1920 at 480 dpi gives 2 and 4, diagonal
     * about 4.47, so false.
     */
    public static boolean isTablet() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width=displayMetrics.widthPixels/displayMetrics.densityDpi;
        int height=displayMetrics.heightPixels/displayMetrics.densityDpi;

        double screenDiagonal = Math.sqrt( (width*width) + (height*height) );
        // Consider devices with diagonal >= 5.7 inches as tablets
        if(screenDiagonal >= 5.7){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Uses the configuration's screen-size bucket instead of measuring the display, so it also
     * works without activity.
     */
    public static boolean isTablet(Context context) {
        // Either large or xlarge counts as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Decodes saveAs from the Cocos2d-x writable path and writes it again as PNG into the image
     * directory under the same name; the source file is left in place.
     */
    public static boolean moveScreenshot(String saveAs) {
        Bitmap imageBitmap = BitmapFactory.decodeFile(Cocos2dxHelper
                .getCocos2dxWritablePath() + "/" + saveAs);
        if (imageBitmap == null) {
            Util.log("Bitmap got read as null:" + saveAs);
            return false;
        }
        return Util.writeBitmapToFile(imageBitmap, saveAs);
    }

    /**
     * Writes a PNG into the image directory and adds it to the image cache; any failure is
     * reported and false returned. The directory is not created here, unlike
     * writeBitmapToExternalStorage.
     */
    public static boolean writeBitmapToFile(Bitmap imageBitmap, String saveAs) {

        String dirPath = Util.getImageDirPath();
        String sPath = dirPath + saveAs;
        File file = new File(sPath);
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
            JavaLocalStorage.get().addImageToCache(file.getPath());
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Creates the external folder if needed and writes a PNG there; these files are not added to
     * the image cache.
     */
    public static boolean writeBitmapToExternalStorage(Bitmap imageBitmap, String saveAs) {

        String dirPath = Util.checkAndCreateExternalDir();
        String sPath = dirPath + saveAs;
        File file = new File(sPath);
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Experiment variant name, kept as 'control' if the lookup throws.
     */
    public static String getShowVideoOfferwallProvider(){
        String videoOfferwallProvider ="control";
        try {
            videoOfferwallProvider = Experiment.getChosenVariant("video_offerwall_provider_android");
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return videoOfferwallProvider;
    }

    public static void showOfferWall(String bucketId, String puzzleId) {
    }

    public static void allocateUserToExperiment(String experimentConfig) {

    }

    public static void allocateUserToExperiment(int gaDim, String chosenVariant) {

    }

    /**
     * Joins the six fields with commas into one report string; commas inside a field are not
     * escaped, so the parts cannot be told apart afterwards.
     */
    public static void sendCrashlyticsTracking(String k, String p, String c, String o, String f, String g) {
        Analytics.sendReport(k + "," + p + "," + c + "," + o + "," + f + "," + g);
    }

    /**
     * Wraps the text in a new Exception so it is logged like a caught error.
     */
    public static void sendCrashlyticsError(String message) {
        Analytics.logException(new Exception(message));
    }

    /**
     * Downloads fileName relative to the fixed base URL. It saves the file under its bare name
     * when the name contains staging or production, after deleting any existing copy. On success
     * the bytes are saved, and names containing tq.json, themed_quest.json or quest.json make the
     * script layer load the file.
     */
    public static void downloadFile(String fileName) {
        if(!Util.isPingWorking()){
            return;
        }
        final String url = "https://cdn.studio-games.example/misc_web_server/wordtrek/" + fileName;
        final String localFile = fileName;
        // For staging files:
        if(fileName.contains("staging") || fileName.contains("production")){
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        try{
            // Remove existing files.
            if(fileExists(fileName)){
                removeFile(localFile);
            }
        } catch (Exception e){
            Analytics.logException(e);
        }

        final String saveAs = fileName;
        try {

            Request request = new VolleyFileRequest(url, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    Util.log("Response success for byte resp:"
                            + saveAs + "in " + getFilesDirPath());
                    // When saveAs has no '/', saveFileAs writes into the app's files directory; a
                    // name that still contains '/' is opened as a plain File path.
                    saveFileAs(saveAs, response);

                    final String fName = saveAs;
                    // The tq.json test is independent of the other two; themed_quest.json is
                    // tested before quest.json, which would also match it.
                    if (fName.contains("tq.json")) {
                        sendJSCallBack("themedQuestObj.loadDownloadedTextContent", fName);
                    }
                    if (fName.contains("themed_quest.json")) {
                        sendJSCallBack("themedQuestObj.loadDownloadedContent", fName);
                    }
                    else if(fName.contains("quest.json")){
                        sendJSCallBack("dqLayerObj.loadDownloadedContent",fName);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Analytics.logException(error);
                }
            }, null);
            Util.log("Volley request: " + fileName);
            getRequestQueue().add(request);
        } catch (Exception e){
            Analytics.logException(e);
        }
        Util.log("download file  = " + fileName);
    }

    // One queue serves the file downloads and HTTP requests: each queue keeps its dispatcher
    // threads running until it is stopped.
    private static RequestQueue requestQueue;

    /**
     * Builds the queue lazily on the application context with a HurlStack; synchronized so
     * concurrent first callers get the same queue. context must be set by then.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return requestQueue;
    }

    /**
     * Names with a '/' are opened as a File path and bare names go to the app-private files
     * directory. If opening fails the helper returns null, the write then throws, and that is
     * caught and logged, leaving no new file.
     */
    public static void saveFileAs(String fileName, byte[] data) {
        FileOutputStream fos;
        try {
            if (fileName.contains("/")) {
                fos = getOutputStream(new File(fileName));
            } else {
                fos = getOutputStream(fileName);
            }
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            Analytics.logException(e);
            Log.e("WordTrek", "Failed to save fileName:" + fileName);
        }
    }

    /**
     * Returns null when the file cannot be opened; the failure is reported, not thrown.
     */
    private static FileOutputStream getOutputStream(File fileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return fos;
    }

    /**
     * Opens the bare name in the app-private files directory, replacing its content; null when
     * that fails.
     */
    private static FileOutputStream getOutputStream(String fileName) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return fos;
    }

    /**
     * Downloads puzzles_<version>/wf_puzzles_<variant>.json into the local file
     * wf_puzzles_<version>_<variant>.json after removing any old copy. Example: variant 'b' and
     * version '7' give the remote puzzles_7/wf_puzzles_b.json and the local wf_puzzles_7_b.json.
     * %s is replaced first, so a variant containing '%v' would also be rewritten with the version.
     */
    public static void downloadContentFile(String chosenVariant,
            String contentVersion) {
        String filePath = "puzzles_" + contentVersion + "/wf_puzzles_"
                + chosenVariant + ".json";
        String urlPath = "https://cdn.studio-games.example/misc_web_server/wordtrek/" + filePath;
        DownloadFile cd = new DownloadFile();
        String localFile = "wf_puzzles_%v_%s.json".replace("%s", chosenVariant)
                .replace("%v", contentVersion);
        // Remove existing files.
        try {
            if (fileExists(localFile)) {
                Util.removeFile(localFile);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        cd.execute(urlPath, localFile, "content", chosenVariant);
    }

    /**
     * Keeps only the last path segment and reads that file from the image directory. Lines are
     * joined without newlines, and a missing file or read error yields the empty string.
     */
    public static String getContentFile(String filePath) {
        String temp = "";
        String arr[] = filePath.split("/");
        String fileName = arr[arr.length - 1];

        String contentPath = getImageDirPath();
        File input = new File(contentPath, fileName);

        if (input.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(input));
                String line = "";
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                temp = sb.toString();
                br.close();
            } catch (FileNotFoundException e) {
                Analytics.logException(e);
            } catch (IOException e) {
                Analytics.logException(e);
            }
        }
        return temp;
    }

    /**
     * Same read as getContentFile but with fileName used as given, so a name with '/' resolves to
     * a subpath of the image directory.
     */
    public static String loadTextFile(String fileName){
        String temp = "";
        String contentPath = getImageDirPath();
        File input = new File(contentPath, fileName);

        if (input.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(input));
                String line = "";
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                temp = sb.toString();
                br.close();
            } catch (FileNotFoundException e) {
                Analytics.logException(e);
            } catch (IOException e) {
                Analytics.logException(e);
            }
        }
        return temp;
    }

    /**
     * Passes URL, file name, compression and processed name to a DownloadFile task in that order.
     */
    public static void downloadCompressedFile(String urlPath, String fileName, String compression, String processedName) {
        Util.log("Attempting download for:" + urlPath);
        DownloadFile fd = new DownloadFile();
        fd.execute(urlPath, fileName, compression, processedName);
    }

    /**
     * Silent and vibrate ringer modes mean no sound. Normal mode, any other mode, and any failure
     * such as an unset activity leave the default true.
     */
    public static boolean isSoundPlayable() {
        boolean isSoundPlayable = true;
        try {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    isSoundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSoundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isSoundPlayable = true;
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            Analytics.logException(e);
        }
        return isSoundPlayable;
    }

    /**
     * Terminates the process with status 1; nothing after this call runs.
     */
    public static void endGame() {
        System.exit(1);
    }

    public static boolean isTriggeredFromPushNotif(){
        return AppActivity.checkIfTriggerFromPushNotif();
    }

    public static boolean isTriggerdFromPushCoinGrant(){
        return AppActivity.checkHasTriggerFromPushNotifCoinGrant();
    }

    /**
     * Starts a fresh AppActivity in a new task and then exits the process; without activity and
     * context it only exits.
     */
    public static void restartGame() {
        if (activity != null && context != null) {
            Intent intent = new Intent(context, AppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            Util.endGame();
        } else {
            Util.log("Activity is null when attempting to restart game");
            Util.endGame();
        }
    }

    /**
     * Writes the body to output on a 2xx answer only; any other answer leaves no file.
     */
    public static void downloadFile(File output, String urlPath) {
        if (!isPingWorking()){
            return;
        }
        try {
            // The body is streamed to output only on a 2xx code, and writeToStream closes both
            // streams; the FileOutputStream creates or truncates the file only after the status
            // check, so any other code leaves an existing file untouched.
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(urlPath).openConnection();
            int statusCode = conn.getResponseCode();
            if (statusCode / 100 != 2) {
                Log.i("WordTrek", "Error:" + statusCode + " while retrieving file from " + urlPath);
                conn.disconnect();
                return;
            }
            writeToStream(conn.getInputStream(), new FileOutputStream(output));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Copies in 30000-byte chunks and closes both streams in finally, so callers must not reuse
     * them. A failure mid-copy leaves a partial output file behind.
     */
    public static void writeToStream(InputStream is, OutputStream os) {
        try {
            int bufferSize = 30000;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Analytics.logException(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Analytics.logException(e);
                }
            }
        }
    }
    /**
     * Reads the showthemed flag from pushNotifPref, false when absent; resetShowThemedPuzzle
     * clears it. activity must be set.
     */
    public static boolean shouldShowThemedPuzzle(){
        SharedPreferences pref = activity.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
        boolean val = pref.getBoolean("showthemed",false);
        Log.d("WordTrek","should show themed puzzle");
        return val;
    }

    /**
     * Soft-keys flag as stored by setNativeSoftKeysButton, false by default; it takes its own
     * Context and does not depend on the static activity.
     */
    public static boolean showNativeSoftKeysButton(Context c){
        boolean val;
        SharedPreferences pref = c.getSharedPreferences("prefSoftKeys", Context.MODE_PRIVATE);
        val = pref.getBoolean("isSoftKeys",false);
        Log.d("WordTrek","should show themed puzzle " + val);
        return val;
    }

    /**
     * Only the exact string '1' stores true; anything else, including 'true', stores false.
     */
    public static void setNativeSoftKeysButton(String val){
        Log.d("WordTrek","set soft kes button " + val);
        boolean setVal = false;
        if(val.equals("1")){
            setVal = true;
        }
        SharedPreferences setting = activity.getSharedPreferences("prefSoftKeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("isSoftKeys",setVal);
        editor.apply();
    }

    public static void resetShowThemedPuzzle(){
        SharedPreferences setting = activity.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("showthemed",false);
        editor.apply();
    }

    public static void screenTraceStart(String screen) {
    }

    public static void screenTraceStop() {
    }

    public static void setRewardedVideoNotif() {
    }

    /**
     * The four codes -1 to -4 that getFailReason names; any other value, such as 0 or -5, is not
     * an error.
     */
    public static boolean isErrorCode(int res){
        if (res == -1 || res == -2 || res == -3 || res == -4){
            return true;
        }
        return false;
    }

    /**
     * Maps -2, -3 and -4 to reason keys; -1 and any unknown code give 'not_defined'.
     */
    public static String getFailReason(int res){
        String key = "not_defined";
        switch (res) {
            case -2:
                key = "no_fbconnect";
                break;
            case -3:
                key = "no_invitable";
                break;
            case -4:
                key = "no_image";
                break;
            case -1:
            default:
                key = "not_defined";
                break;
        }
        return key;
    }

    public static void logMessageOnScreen(String message){
    }

    public static void trackWebSocketError(String source) {
        Track.trackCounter("debug", "web_socket", "fail", source, "", "", "", "", "");
    }

    /**
     * Puts the code as text and the path into the counter fields after source.
     */
    public static void trackWebSocketError(String source, int code, String path) {
        Track.trackCounter("debug", "web_socket", "fail", source, "" + code, path, "", "", "");
    }

    /**
     * Get the network info
     */
    public static int getDataStatus(){
        // Needs activity set. The result is one of the TYPE_ constants declared after this method.
        android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = connMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo mobile = connMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
        int data_status;

        // Prefer wifi, then mobile data, otherwise report no data. A device without one of them
        // has no info for it.
        if (wifi != null && wifi.isConnectedOrConnecting()) {
            data_status = TYPE_WIFI;
        } else if (mobile != null && mobile.isConnectedOrConnecting()) {
            data_status = TYPE_MOBILE;
        } else {
            data_status = TYPE_NO_DATA;
        }
        return data_status;
    }

    /**
     * Shared preferences file read by initJSComplete and triggerCustomInstallAdjustEvent.
     */
    public static final String PREFS_NAME = "WordupPref";
    /**
     * Return values of getDataStatus.
     */
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NO_DATA = 3;


    private static final String VIDEO_KEY = "video";

    /**
     * Queues a fixed debug-log call into the script engine on the GL thread; it does not show a
     * native dialog.
     */
    public static void showAlertDialog()
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("WordTrek", "showLoggerMessage");
                Cocos2dxJavascriptJavaBridge.evalString("loggerObj.debugLog(\"check123\")");

            }
        });
    }

    /**
     * Builds functionName("msg") as script source. Backslashes are doubled before quotes are
     * escaped, so each quote gets exactly one escaping backslash. Example: msg a"b becomes
     * functionName("a\"b"). Newlines and other control characters are not escaped.
     */
    private static String getEvalString(String functionName, String msg){
        String encodedMsg = msg.replace("\\", "\\\\").replace("\"", "\\\"");
        final String evalString = functionName + "(" + "\"" + encodedMsg + "\"" + ")";
        return evalString;
    }

    /**
     * Unlike sendJSCallBack, this does not check initJSComplete, so the call is queued whatever
     * the start-up state, and it always returns true.
     */
    public static boolean sendJSCallbackBeforeJSInit(final String functionName, final String msg){
        final String evalString = getEvalString(functionName, msg);
        return sendJSCallbackBeforeJSInit(evalString);
    }

    public static boolean sendJSCallbackBeforeJSInit(final String msg){
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("WordTrek", "JS callback:" + msg);
                Cocos2dxJavascriptJavaBridge.evalString(msg);
            }
        });
        return true;
    }
    /**
     * Returns false and drops the call until initJSComplete has run; nothing is buffered or
     * retried.
     */
    public static boolean sendJSCallBack(final String functionName, final String msg){
        final String evalString = getEvalString(functionName, msg);
        return sendJSCallBack(evalString);
    }
    /**
     * Evaluation goes on the GL surface view's event queue and runs later on the GL thread; the
     * calling thread returns at once.
     */
    public static boolean sendJSCallBack(final String msg){
        if (!initJSComplete){
            return false;
        }
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("WordTrek", "sendJSCallBack - " + msg);
                Cocos2dxJavascriptJavaBridge.evalString(msg);
            }
        });
        return true;
    }

    /**
     * Opens a mailto: chooser with a fixed subject and message as the body; no recipient is set.
     */
    public static boolean shareOnMail(String message) {
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in contactUs");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String body = "";
        body = body + message;
        String subject = "Let's go on a WordTrek!";

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        Intent mailer = Intent.createChooser(intent, null);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, mailer);
        return true;
    }

    /**
     * Collects payer status and the solved-puzzle count when Game.get succeeds and passes them to
     * PSUtil.contactUs with the fixed 'blue' value. game is non-null only when User.get also
     * succeeded, so user is set whenever the branch runs; isPayer stays '0' when the user's value
     * is empty.
     */
    public static void contactUs(String refId, String issueTag, String subjectIssue) {
        Game game = null;
        User user = null;
        try {
            user = User.get();
            game = Game.get();
        } catch (Exception e) {
        }
        String isPayer = "0";
        String puzzlesSolved = "";
        if (game != null) {
            if (!user.getIsPayer().equals("")){
                isPayer = user.getIsPayer();
            }
            puzzlesSolved = "" + game.getPuzCompleted();
        }
        PSUtil.contactUs(refId, issueTag, subjectIssue, "blue" ,isPayer, puzzlesSolved);
    }

    /**
     * Advertising id from AdvertisingIdClient; any failure, including a call from the main thread,
     * which that client rejects, leaves the empty string.
     */
    public static String getAdvertiserId(){
        String advertiserId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertiserId = adInfo.getId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return advertiserId;
    }

    /**
     * Drops the name from the downloaded-image cache; exceptions are reported.
     */
    public static void invalidateImageFile(String image){
        try {
            JavaLocalStorage.get().removeImageFromCache(image);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Cache removal used once the file itself is deleted, as renameImage and the theme cleanup
     * task do.
     */
    public static void removePerticularFile(String name){

        try {
            JavaLocalStorage.get().removeImageFromCacheForDeletedFile(name);
        } catch (Exception e) {
            Analytics.logException(e);
        }


    }

    /**
     * Splits on '_' and, for the listed prefixes, counts the file as a stale themed image when the
     * second part does not contain '<presentTheme>.png' and is longer than 7 characters. Example
     * with theme 'winter': 'icon1_summer.png' (part 'summer.png', 10 characters) gives true,
     * 'icon1_winter.png' gives false, and 'cont_a.png' (5 characters) gives false.
     */
    public static boolean isThemedQuestImage(String name,String presentThemeName){
        if(!name.contains("_")){
            return false;
        }
        String[] partsOfName = name.split("_");
        switch (partsOfName[0]) {
            case "icon":
            case "icon1":
            case "icon2":
            case "icon3":
            case "icon4":
            case "basket1":
            case "basket2":
            case "cont":
            case "ftue":
            case "pclear":
            case "themedBanner":
                Log.d("WordTrek","The theme part check is " + partsOfName[1] + " " + presentThemeName + " " + partsOfName[1].equals(presentThemeName));
                // Only the segment after the first '_' is tested; any later segments are ignored.
                if(!partsOfName[1].contains(presentThemeName + ".png") && partsOfName[1].length() > 7){
                    Log.d("WordTrek","The file is " + name);
                    return true;
                }else{
                    break;
                }

        }
        return false;
    }

    /**
     * Deletes stale themed images in the background; the directory scanned is getImageDirPath,
     * whatever the method name says.
     */
    public static void listExternalDirectoryFiles(String presentThemeName){
        ListAndDeleteFileInBackground list = new ListAndDeleteFileInBackground();
        list.execute(presentThemeName);
    }
    /**
     * AsyncTask whose one argument is the theme to keep; listing, filtering and deleting all run
     * on its background thread.
     */
    static class ListAndDeleteFileInBackground extends AsyncTask<String,Void,Void>{
        @Override
        protected Void doInBackground(final String... params){
            String dir = getImageDirPath();
            File folder = new File(dir);
            // The filter runs once per directory entry; params[0] is the theme whose images are
            // kept.
            File[] files = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    Log.d("WordTrek","The images in external are " + name);
                    String tqName = params[0];
                    return isThemedQuestImage(name,tqName);
                }
            });
            // listFiles returns null when the directory is missing or cannot be read, in which
            // case nothing is deleted.
            if(files != null){
                for (File f : files) {
                    // The cache entry is removed before the file is deleted, so the cache does not
                    // report an image that is gone.
                    removePerticularFile(f.getName());
                    System.out.println("File in external directory: " + dir + File.separator + f.getName() + " " + JavaLocalStorage.get().checkIfImgDownloaded(f.getName()));
                    f.delete();
                }
            }
            return null;
        }

    }

    /**
     * First non-loopback IPv4 address (4-byte address) across all interfaces, in enumeration
     * order; the empty string when there is none or on error.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress.getAddress().length == 4) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Analytics.logException(ex);
        }
        return "";
    }

    /**
     * The wifi address is an int whose lowest byte is the first octet, hence the shifts. Example:
     * 0x04030201 gives the octets 1, 2, 3, 4 in that order.
     */
    public static String getIpAddress() {
        String ipAddress = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ip = wm.getConnectionInfo().getIpAddress();
            if (ip == 0) {
                // no wifi address, fall back to the network interfaces
                ipAddress = getLocalIpAddress();
            } else {
                ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff), (ip >> 24 & 0xff));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return ipAddress;
    }

    public static void reinitSupersonic(String sid){
    }

    public static void goToSupportLink(String link){
        formatAndShowSupersonicMissingCoinsLink(link);
    }

    public static void showSupersonicMissingCoins(){
        String link = "https://www.supersonicads.com/delivery/mobilePanel.php?nativeAd=0&applicationUserId=%USER_ID%&applicationKey=%APP_KEY%&deviceOs=%DEVICE_OS%&deviceIds[%TYPE%]=%DEVICE_ID%&scope=999";
        formatAndShowSupersonicMissingCoinsLink(link);
    }

    /**
     * Fills the user id, app key, OS, id type and advertising id placeholders and opens the result
     * with ACTION_VIEW. If any lookup throws, the link is opened as it was passed in, with its
     * placeholders unfilled.
     */
    public static void formatAndShowSupersonicMissingCoinsLink(String link){
        try {
            String REF_ID = User.get().getRefId();
            String APP_KEY = "YOUR_SUPERSONIC_APP_KEY";
            String ADVERTISING_ID = Util.getAdvertiserId();
            String DEVICE_OS = "android";
            String TYPE = "AID";

            link = link
                    .replace("%USER_ID%", REF_ID)
                    .replace("%APP_KEY%", APP_KEY)
                    .replace("%DEVICE_OS%", DEVICE_OS)
                    .replace("%TYPE%", TYPE)
                    .replace("%DEVICE_ID%", ADVERTISING_ID);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }

    /**
     * Key-value store read by storagePermissionGrant; only its 'p' entry is used in this class.
     */
    public static HashMap<String, String> VIDEO_INFO = new HashMap<String, String>();
    /**
     * Only request code 0 is handled: it sends {type: 'video', p: VIDEO_INFO's 'p'} to the script;
     * status is not read.
     */
    public static void storagePermissionGrant(int status, int code){
        JSONObject obj = new JSONObject();
        if(code == 0){
            try {
                obj.put("type","video");
                obj.put("p",VIDEO_INFO.get("p"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Util.sendJSCallBack("utilObj.jsbStoragePermissionGrant",obj.toString());
        }
    }

    /**
     * Anything Double.parseDouble accepts counts, including 'NaN', 'Infinity', '1e3' and
     * surrounding whitespace; a null value throws NullPointerException, which is not caught.
     */
    public static boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch( NumberFormatException e) {
            return false;
        }
    }

    /**
     * Runs on the UI thread. When checkAndAskForPermission returns true, it stores the image name
     * and the pending flag and stops. Otherwise it copies the Cocos2d-x screenshot to external
     * storage and hands its file URI to the messenger library, using finishShareToMessenger when
     * AppActivity.mPicking is set. If the share does not start, the same call is scheduled again
     * after 200 ms.
     */
    public static void shareViaFbMessenger(String imageName) {
        final String imageLocation = imageName;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(AppActivity.checkAndAskForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.read_storage))) {
                    fbShareImgName = imageLocation;
                    fbShareFBMsgPending = true;
                    return;
                } else {
                    fbShareFBMsgPending = false;
                    fbShareImgName = null;
                }

                String filePath;
                File f;
                Bitmap shareImage;
                String mimeType = "image/jpeg";
                String metadata = "";
                boolean shareSuccess = false;

                String imageName = imageLocation;
                Log.d("WordTrek",imageLocation);
                filePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + imageName;

                f = new File(filePath);
                if(f.exists()){
                    try {
                        shareImage = BitmapFactory.decodeFile(filePath);
                        if(shareImage != null){
                            boolean success = Util.writeBitmapToExternalStorage(shareImage, imageName);

                            if(success) {
                                Uri contentUri = Uri.fromFile(new File(Util.getExternalStoragePath(), imageName));
                                ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(contentUri, mimeType).setMetaData(metadata).build();

                                if(AppActivity.mPicking) {
                                    MessengerUtils.finishShareToMessenger(activity, shareToMessengerParams);
                                    shareSuccess = true;
                                } else {
                                    MessengerUtils.shareToMessenger(activity, 1, shareToMessengerParams);
                                    shareSuccess = true;
                                }
                            } else {
                                Log.d("WordTrek", "unable to share via fb messenger");
                            }
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }

                // A missing file, an undecodable image or a failed write all end here; the retry
                // runs on a Timer thread that posts back to the UI thread.
                if(!shareSuccess){
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        shareViaFbMessenger(imageName);
                                    }
                                });
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Set while a share waits on the permission check; shareViaFbMessenger clears both fields when
     * it gets past that check.
     */
    public static String fbShareImgName = null;
    public static boolean fbShareFBMsgPending = false;

    public static boolean checkIfFbMsgInstalled(){
        if(!MessengerUtils.hasMessengerInstalled(activity)){
            return true;
        }
        return false;
    }

    public static boolean loginGameCenter() {
        return false;
    }

    public static void showAchievements(){

    }

    public static void speak(String text){
        AppActivity.speak(text);
    }

    public static boolean isGcLoggedIn(){
        return false;
    }

    public static void checkAndGrantExistingAchievements(String achStr){

    }

    /**
     * Serialises a map of booleans into a JSON object string; a null map value goes through
     * JSONObject.put, which removes the key instead of writing null.
     */
    public static String getJsonObjectString(HashMap<String, Boolean> data){
        JSONObject obj = new JSONObject();
        try {
            for (String key : data.keySet()) {
                obj.put(key, data.get(key));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return obj.toString();
    }

    /**
     * Parses a JSON object and keeps each key whose value getBoolean accepts; other values are
     * reported and skipped one by one, and invalid JSON yields an empty map.
     */
    public static HashMap<String, Boolean> setJsonObjectStringToHashmap(String data){
        HashMap<String, Boolean> member  = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(data);
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    boolean val = obj.getBoolean(key);
                    member.put(key, val);
                } catch (Exception e) {Analytics.logException(e);}
            }
        } catch (Exception e) {
            Analytics.logException(e);}

        return member;
    }

    /**
     * Fills the wotd_text resource with a link carrying the word and with the word in upper case,
     * then opens the generic chooser; date is not used.
     */
    public static void shareWotdAnywhere(String wotd, String date) {
        String message = activity.getResources().getString(R.string.wotd_text);
        String link = "https://www.studio-games.example/wordup/?wotd=%WORD%";
        link = link.replace("%WORD%", wotd);
        message = message.replace("%GAME_LINK%", link);
        shareStringAnywhere(message.replace("%WOTD%", wotd.toUpperCase()));
    }

    public static void testWotdNotif() {
    }

    /**
     * The stored entry is split on '%SEP%'; the first part becomes word and the last part meaning.
     * An entry without the separator gives the same text for both, and an empty entry gives two
     * empty strings.
     */
    public static JSONObject getWotdObject(String dateStr) {
        String wotd = Util.getWotd(dateStr);
        String[] arr = wotd.split("%SEP%");
        JSONObject obj = new JSONObject();
        try {
            obj.put("word", arr[0]);
            obj.put("meaning", arr[arr.length - 1]);
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        return obj;
    }

    public static void showFloatingNotif() {
    }

    /**
     * Parsed raw wotd resource, loaded once by getWotdDetails and kept for the life of the
     * process; it stays null when loading fails, so each later call tries again.
     */
    private static JSONObject wotdObj = null;

    /**
     * Reads the raw resource as UTF-8 in 1024-char chunks into a string and parses it; skipped
     * once wotdObj is set.
     */
    public static void getWotdDetails() {
        try {
            if (wotdObj == null) {
                InputStream is = context.getResources().openRawResource(R.raw.wotd);
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, count);
                }
                is.close();
                String wotdData = writer.toString();
                wotdObj = new JSONObject(wotdData);
            }
        } catch (UnsupportedEncodingException uee) {
            Analytics.logException(uee);
        } catch (IOException e) {
            Analytics.logException(e);
        } catch (JSONException e) {
            Log.e("WordTrek", "No data for wotd yet.");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Set by initJSComplete(); until then sendJSCallBack drops every call.
     */
    public static boolean initJSComplete = false;

    /**
     * True when limit-ad-tracking is on, and also when the lookup fails for any reason, such as a
     * call from the main thread.
     */
    public static boolean isLimitTracking() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.isLimitAdTrackingEnabled();
        }
        catch (Exception e) {
            return true;
        }
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }

    /**
     * Looks up the date key in the 'sttd' object, using today's yyyyMMdd key when dateStr is null
     * or empty; a missing key gives the empty string.
     */
    public static String getWotd(String dateStr) {
        Util.getWotdDetails();
        String wotdStr = "";
        try {
            String s = (dateStr == null || dateStr.equals("")) ? getCurDayRepres() : dateStr;
            wotdStr = wotdObj.getJSONObject("sttd").getString(s);
        } catch (JSONException e) {
            Log.e("WordTrek", "No data for wotd yet.");
        }
        return wotdStr;
    }

    /**
     * Reverse lookup in 'revd' from word to date key; a null or empty word returns today's key
     * without loading the resource.
     */
    public static String getWotdDateFromWord(String word) {
        if (word == null || word.equals("")) {
            return Util.getCurDayRepres();
        }
        Util.getWotdDetails();
        String date = "";
        try {
            date = wotdObj.getJSONObject("revd").getString(word);
        } catch (JSONException e) {
            Log.e("WordTrek", "No data for wotd yet.");
        }
        return date;
    }

    public static String getWotdDate() {
        return AppActivity.wotdWordDate;
    }

    public static String getShowMsgCenterFromNotif() {
        return (AppActivity.showMsgCenterFromNotif)? "1":"0";
    }

    static String appIndexingInfo = "";
    public static void setAppIndexingInfo(String info) {
        appIndexingInfo = info;
    }

    public static String getAppIndexingInfo() {
        return appIndexingInfo;
    }

    /**
     * Today's date as yyyyMMdd in the device's default time zone, formatted with Locale.US so the
     * digits are ASCII.
     */
    public static String getCurDayRepres() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(cal.getTime());
    }

    public static void triggerGPEvent(String eventId) {
    }

    public static void showQuests(){
    }

    public static String getPendingQuests() {
        return "-1";
    }

    /**
     * Opens the gate for sendJSCallBack, then stores today's GMT day key under time_dau when it is
     * absent or differs; both branches write the same value. Example: a key saved on the previous
     * GMT day is replaced, and the same day leaves it as is. It finally notifies AppActivity when
     * that is the current activity.
     */
    public static void initJSComplete() {
        initJSComplete = true;
        SharedPreferences pref = AppActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String timeSaved =  pref.getString("time_dau","");
        Log.d("WordTrek","current time stamp and timeSaved" + timeSaved);
        String gmtTime = Util.getCurDayRepresGMT();
        if(timeSaved.equals("")){
            Log.d("WordTrek","gmtTime4" + gmtTime);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("time_dau", gmtTime);
            editor.apply();
        }else if(!gmtTime.equals(timeSaved)){
            Log.d("WordTrek","gmtTime5" + gmtTime);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("time_dau", gmtTime);
            editor.apply();
        }

        if (activity instanceof AppActivity) {
            ((AppActivity) activity).onJsInitComplete();
        }
    }

    /**
     * Same yyyyMMdd format computed in GMT, so near midnight it can differ by a day from
     * getCurDayRepres.
     */
    public static String getCurDayRepresGMT(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("gmt"));
        return format.format(cal.getTime());
    }

    /**
     * Exceptions from AppActivity are printed and not passed on.
     */
    public static void reinitNativeAd(String key) {
        try {
            AppActivity.reinitNativeAd(key);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * False when no ad is loaded and also when AppActivity throws.
     */
    public static boolean isNativeAdLoaded(String key) {
        boolean ans = false;
        try {
            ans = AppActivity.isNativeAdLoaded(key);
        }
        catch (Exception ex) {
            ans = false;
            ex.printStackTrace();
        }
        return ans;
    }

    /**
     * Writes the same Constants field as initPreviewDownloadDir.
     */
    public static void setContentVersion(String version) {
        Log.d("WordTrek", "Content preview version = " + version);
        Constants.PREVIEW_DIR_VERSION = version;
    }

    /**
     * GET through the shared queue with caching off. On any successful response the script
     * receives the fixed object {"test":"123"}, not the response body; errors are ignored.
     */
    public static void sendHttpConnRequest(String url) {
        Log.d("WordTrek", "request uri = " + url);

        // Request a string response from the provided URL
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("test", "123");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("WordTrek", obj.toString());
                        Util.sendJSCallBack("utilObj.handleConnHttpRequest", obj.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        stringRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        getRequestQueue().add(stringRequest);
    }

    /**
     * Sends the install event with the user's sync id when the boolean adjust_install_<refid> is
     * false or absent; a User.get failure is swallowed. activity must be set.
     */
    public static void triggerCustomInstallAdjustEvent(String refid) {
        SharedPreferences pref = activity.getSharedPreferences(Util.PREFS_NAME, Context.MODE_PRIVATE);
        String eventName = "adjust_install_" + refid;
        if (pref != null && !pref.getBoolean(eventName, false)) {
            try {
                User user = User.get();
                Analytics.installEvent(refid, user.getSyncId());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Content object for the watch_earn_2 placement, replaced on each requestTapjoyVideo call.
     */
    private static TapjoyContent tjVideo;

    public static boolean isTapjoyVideoAvailable(){
        boolean ready = false;
        return ready;
    }

    public static void showTJOfferWall(String bucketId, String puzzleId) {
    }

    /**
     * Requests content only when online; any failure is reported.
     */
    public static void requestTapjoyVideo() {
        // request content if online
        try {
            if (!isOnline()) {
                return;
            }
            tjVideo = TapjoyContent.get(context, "watch_earn_2");
            tjVideo.requestContent();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }


    /**
     * Same lookup as getVersionName but through activity, returning '0' when it is unset or the
     * lookup fails.
     */
    public static String getBuildVersion(){
        String version = "0";
        if (activity == null) {
            Log.i("WordTrek",
                    "Activity not set in contactUs");
            return version;
        }
        try {
            version = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Posts a dialog with one OK button to the UI thread; touching outside does not dismiss it,
     * but the back key does, because it is cancelable.
     */
    public static void showAlert(final String title, final String msg) {
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in showAlert");
            return;
        }
        Log.i("WordTrek", "Showing Alert " + title + msg);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg).setTitle(title).setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });
    }

    public static void updateFileListFile(){
    }

    /**
     * Fetches url + postProcessing, so postProcessing also serves as the remote file suffix. With
     * '.gz' the body is gunzipped into the files directory under saveAs; otherwise the raw bytes
     * go through saveFileAs. A non-empty callback is sent after either path, including after a
     * failed decompression.
     */
    public static void downloadFile(final String saveAs, final String url, final String postProcessing,
                                    final String callback, final String callbackMsg) {
        Request request = new VolleyFileRequest(url + postProcessing, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Util.log("Response success for byte resp:" + saveAs
                        + "in " + getFilesDirPath());

                if (postProcessing.equals(".gz")) {
                    try {
                        GZIPInputStream zis = new GZIPInputStream(
                                new ByteArrayInputStream(response));
                        // getOutputStream may return null; writeToStream then logs the failed
                        // write and still closes the input.
                        FileOutputStream fos = getOutputStream(saveAs);
                        writeToStream(zis, fos);
                        if (filesStored != null) {
                            filesStored.put(saveAs, true);
                            updateFileListFile();
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                } else {
                    saveFileAs(saveAs, response);
                }
                if (!callback.equals("")) {
                    Util.sendJSCallBack(callback, callbackMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, null);
        Util.log("Volley request: " + saveAs);
        getRequestQueue().add(request);
    }

    /**
     * Names of the files in the app-private files directory, as Context.fileList gives them.
     */
    public static String[] getFileList() throws JSONException {
        String[] fileList = context.fileList();
        return fileList;
    }

    public static void setAppStartTime() {

    }

    public static void setIsNotifClicked(boolean val){

    }

    /**
     * Logs a fixed message through Logger, then starts the activity; a null intent is ignored.
     * Each activity launch from the static activity in this class goes through this helper.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity act, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        act.startActivity(intent);
    }

    /**
     * Context form of the helper above, used by launchAnotherGame; a null intent is ignored.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context ctx, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ctx.startActivity(intent);
    }
}
