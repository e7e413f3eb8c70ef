/*
 * Handles Parse push broadcasts by reading the JSON payload from the "com.parse.Data" intent extra
 * and posting a system notification built from it. onPushReceive pulls out the "referral" value
 * and passes it to setAndSendNotifParams. That method builds a launch intent for AppActivity
 * carrying the value as "refid", fills the title and text from the payload, and hands the
 * notification to showNotification to post. onPushOpen is overridden with an empty body, so the
 * base class's open handling never runs.
 */
package in.mellavo.word_up;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.parse.ParsePushBroadcastReceiver;

import in.mellavo.Util;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifReceiver extends ParsePushBroadcastReceiver {
    @Override
    public void onPushReceive(Context context, Intent intent) {
        Log.i("WordTrek", "Parse push was received");

        try
        {
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // getString throws JSONException when "referral" is absent; the catch below then logs
            // it and no notification is posted.
            String referral = json.getString("referral");
            setAndSendNotifParams(context, intent , referral);
            Log.d("WordTrek", "receiver "  + referral);
        }
        catch (JSONException e)
        {
            Crashlytics.logException(e);
        }

    }

    public void setAndSendNotifParams(Context context, Intent msgIntent , String refid)
    {
        // The millisecond timestamp, truncated to int, gives each PendingIntent its own request
        // code. With FLAG_UPDATE_CURRENT, a reused code would overwrite the extras held by an
        // earlier notification.
        int requestID = (int) Util.getCurrentTimestampMs();
        Intent launchIntent = new Intent(context, AppActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        launchIntent.setAction(Intent.ACTION_MAIN);
        // The custom "fromParse" category marks launches that come from a tapped notification.
        launchIntent.addCategory("fromParse");
        Bundle bundle = new Bundle();

        bundle.putString("refid", refid);
        launchIntent.putExtras(bundle);
        launchIntent.setPackage(context.getPackageName());
        PendingIntent pIntent = PendingIntent.getActivity(context, requestID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationTitle = "";
        String alert = "";
        JSONObject json = null;
        try {
            // The payload is parsed a second time here. If parsing fails, the title and text stay
            // empty strings and the notification is still posted.
            json = new JSONObject(msgIntent.getStringExtra("com.parse.Data"));
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        if (json != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The title falls back to the app's label, and the text falls back to a fixed message.
            notificationTitle = json.optString("title",
                    context.getPackageManager().getApplicationLabel(applicationInfo).toString());
            alert = json.optString("alert", "Notification received.");
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(notificationTitle)
                .setContentText(alert)
                .setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.icon_notif)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .addExtras(launchIntent.getExtras());

        Notification notification = notificationBuilder.build();
        if (notification != null) {
            showNotification(context, notification);
        }
    }


    public void showNotification(Context context, Notification notification) {
        if (context != null && notification != null){
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

            // The id comes from the current time, so each new notification is added beside earlier
            // ones instead of replacing them.
            int unique_id = (int) System.currentTimeMillis();
            try {
                mNotificationManager.notify(unique_id, notification);
            }catch(SecurityException e){
                // retry with only sound and lights defaults
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                // This retry sits outside any try, so a second SecurityException propagates to the
                // caller.
                mNotificationManager.notify(unique_id, notification);
            }
        }
    }

    /**
     * The empty body means a tapped notification acts only through the content intent set above.
     */
    @Override
    public void onPushOpen(Context context, Intent intent) {
    }



}
