/*
 * Gives the common layer one static entry point to app-wide helpers: most methods pass their
 * arguments straight to the same-named static of in.mellavo.Util and return its result unchanged.
 * The only state is a counter of started activities. Lifecycle callbacks that countActivities
 * registers on the Application keep it up to date, and isOnAnyAppActivity reads it. contactUs
 * builds a plain-text report of device and player facts and hands it to a mail app through a
 * chooser.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.word_up.R;

import java.util.Locale;

/**
 * The common layer's helpers. Each one hands on to the same-named static of in.mellavo.Util
 * (timestamps in seconds), so Util.setActivity/setContext must have run. Two are its own:
 * isOnAnyAppActivity, which counts the app's started activities (the Application calls
 * countActivities), and the six-value contactUs.
 */
public class PSUtil {

    /**
     * Started minus stopped activities since countActivities. With activity A shown and B opened,
     * B's onStart lifts it to 2 before A's onStop drops it to 1, so it never passes through 0 in
     * between.
     */
    private static int startedActivities = 0;

    private static final Application.ActivityLifecycleCallbacks ACTIVITY_COUNTER =
            new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count at 0 or above, for example when an activity that started
            // before countActivities reset it stops afterwards.
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Counts onStart/onStop of every activity of the app from now on, starting from none; called
     * once by the Application (word_up.GameApplication.onCreate).
     */
    public static void countActivities(Application app) {
        // Resetting before registering means a count left over in the process does not carry into
        // the new one.
        startedActivities = 0;
        app.registerActivityLifecycleCallbacks(ACTIVITY_COUNTER);
    }

    /**
     * True while at least one activity of the app is started (between its onStart and onStop).
     * An activity's own onStop has already counted it out once super.onStop() has run, so moving
     * from one of the app's activities to another stays true, and leaving the app gives false.
     */
    public static boolean isOnAnyAppActivity() {
        return startedActivities > 0;
    }

    public static long getCurrentTimestamp() {
        return Util.getCurrentTimestamp();
    }

    public static int getRandomIntInRange(int min, int max) {
        return Util.getRandomIntInRange(min, max);
    }

    public static String getFilesDirPath() {
        return Util.getFilesDirPath();
    }

    public static void showMessage(String msg) {
        Util.showMessage(msg);
    }

    public static void showAlert(String title, String msg) {
        Util.showAlert(title, msg);
    }

    public static boolean isOnline() {
        return Util.isOnline();
    }

    public static boolean isTablet() {
        return Util.isTablet();
    }

    public static int getVersionCode() {
        return Util.getVersionCode();
    }

    public static String getBuildVersion() {
        return Util.getBuildVersion();
    }

    public static String getOsVersion() {
        return Util.getOsVersion();
    }

    public static boolean isAppInstalled(String pkgName) {
        return Util.isAppInstalled(pkgName);
    }

    public static boolean launchAnotherGame(String pkgName) {
        return Util.launchAnotherGame(pkgName);
    }

    /**
     * Opens the mail chooser addressed to the support address, like Util.askSupport, with the
     * caller's payer flag and puzzle count instead of a Game lookup. tag (e.g. "blue") goes in the
     * body as "Tag".
     */
    public static void contactUs(String refId, String issueTag, String subject, String tag,
                                 String isPayer, String puzzlesSolved) {
        // Without an activity there is nothing to start the chooser from, so the request is
        // dropped after logging.
        Activity activity = GameSpecific.getActivity();
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in contactUs");
            return;
        }
        // The body is one comma-separated line, e.g. "UserId: r1, Version: v, GameId: 4, ..., PNP:
        // 1, Internet: 0, ...", followed by a divider for the user's own text. refId, tag,
        // issueTag, puzzlesSolved and isPayer are inserted as given, so a null shows as "null".
        String body = "UserId: " + refId + ", ";
        body += "Version: " + Util.getBuildVersion() + ", ";
        body += "GameId: 4" + ", ";
        body += " OS: " + Util.getOsVersion() + ", ";
        body += "Client: 0" + ", ";
        body += "Tag: " + tag + ", ";
        body += "Issue: " + issueTag;
        body += ", Puzzle Solved: " + puzzlesSolved;
        body += ", PNP: " + isPayer;
        // Internet is 1 or 0, taken from Util.isOnline at the moment the mail is composed.
        body += ", Internet: " + (Util.isOnline() ? 1 : 0);
        body += ", Language: " + Locale.getDefault().getDisplayLanguage();
        body += ", Country: " + Util.getCountry();
        body = body
                + "\n-----------------------\nPlease write below this line\n-----------------------\n";

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // EXTRA_EMAIL takes an array of addresses; here it holds only the game_support_email
        // string resource.
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[] {activity.getResources().getString(R.string.game_support_email)});
        // createChooser with a null title shows the platform's default chooser heading.
        Util.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity,
                Intent.createChooser(intent, null));
    }
}
