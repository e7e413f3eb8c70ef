/*
 * Records whether the activity was opened from a push notification and fetches the Firebase
 * instance token. init stores the activity and starts the asynchronous token fetch. onNewIntent
 * needs a stored activity to read the notification type from shared preferences.
 * checkIfTriggerFromPushNotif reports the flag once and then resets it.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import in.mellavo.GameSpecific;

public class PSNotifs {

    private static Activity activity = null;
    private static boolean hasTriggerFromPushNotif = false;
    /**
     * This value is kept after the flag is cleared, so it reflects the last notification-launched
     * intent.
     */
    private static String notifType = "";

    public static void init(Activity activity) {
        setActivity(activity);
        getFirebaseInstanceId();
    }

    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;
    }

    public static void onNewIntent(Intent intent) {
        if (intent != null && intent.hasExtra("key_push_notif")) {
            hasTriggerFromPushNotif = true;
            // Throws NullPointerException if neither init nor setActivity ran first.
            notifType = activity.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE).getString("notif_type", "");
        }
    }

    /**
     * The flag can be read only once: a true result clears it, so the next call returns false.
     */
    public static boolean checkIfTriggerFromPushNotif() {
        boolean status = false;
        if(hasTriggerFromPushNotif) {
            status = hasTriggerFromPushNotif;
            hasTriggerFromPushNotif = false;
        }
        return status;
    }

    public static String getPushNotifType() {
        return notifType;
    }

    /**
     * Asynchronous; a failed task is logged and no token is saved.
     */
    private static void getFirebaseInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("WordTrek", "PSNotifs: getInstanceId failed", task.getException());
                        return;
                    }

                    String token = task.getResult().getToken();

                    Log.d("WordTrek", "PSNotifs: Firebase token received");
                    GameSpecific.saveUpdatedFirebaseToken(token);
                });
    }
}
