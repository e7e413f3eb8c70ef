/*
 * Receives FCM data messages, copies their keys into fields and a Bundle, and either shows the
 * notification now or passes the bundle to Util's alarm scheduling. For an immediate message, a
 * fresh instance attached to this service rereads the bundle and records tracking and game flags
 * according to notif_type. It then downloads the big image and then the small one, one after the
 * other, through AsyncTasks. After both downloads succeed, a custom-layout notification is posted;
 * if either download fails, a plain text notification is posted instead. For GIFs, both files are
 * decoded and a broadcast receiver redraws the next frame on each IMAGE_PROC_ACTION broadcast
 * until IMAGE_FINISH_ACTION unregisters it.
 */
package in.mellavo.word_up;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.Constants;
import in.mellavo.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.javascript.AppActivity;

@SuppressWarnings("deprecation")
public class PSFirebaseMessagingService extends FirebaseMessagingService implements RedrawPushNotifInterface {

    public static String getImagePresentAction() {
        return imagePresentAction;
    }

    public static void setImagePresentAction(String imagePresentAction) {
        PSFirebaseMessagingService.imagePresentAction = imagePresentAction;
    }

    /**
     * Queue of image URLs to download, filled with the big image and then the small one.
     * loadNextImage pops the head, and the size left after each download decides whether to fetch
     * another image or build the notification.
     */
    public List<String> mURLs = new LinkedList<String>();
    public Bitmap firstImage = null;
    public Bitmap secImage = null;
    /**
     * setTheRequestParameters overwrites these defaults with map lookups, which are null for
     * absent keys; the null checks depend on that. On an instance freshly created in
     * onMessageReceived, the fields still hold these "" defaults.
     */
    public String title = "";
    public String message = "";
    public String notifType = "";
    public String notifCategory = "";
    public String deepLink = "";
    public String packageId = "";
    public String questName = "";
    public String questId = "";
    public String schedule_name = "";
    public String redirect = "";
    public String smallImage = "";
    public String bigImage = "";
    public String isScheduled = "";
    public String timestamp = "";
    public String coins = "";
    /**
     * Stays null when Track.get throws in processNotificaton.
     */
    public Track track = null;
    private RemoteViews mRemoteViews;
    private NotificationManager mManager;
    /**
     * Kept as a field because redrawImage builds every GIF frame's notification from the builder
     * that triggerPushNotification created.
     */
    private Notification.Builder mBuilder;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;

    public static final String IMAGE_PROC_ACTION  = "in.mellavo.word_up.IMAGE_PROC_ACTION";
    public static final String IMAGE_FINISH_ACTION  = "in.mellavo.word_up.IMAGE_FINISH_ACTION";
    /**
     * Both values go to ImageProcessingService as its loop_period and loop_interval extras in
     * setRedrawSchedule.
     */
    private static final int TIME_PERIOD = 30*1000;
    private static final int TIME_DELAY = 100;
    public static String imagePresentAction = IMAGE_PROC_ACTION;
    /**
     * Index of the next GIF frame to draw; redrawImage advances it modulo the frame count after
     * each notify.
     */
    private int mFrameCountSmall;
    private int mFrameCountLarge;
    public GifDecoder mDecoderSmall;
    public GifDecoder mDecoderLarge;
    public Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Log.d( "WordTrek", "From: " + remoteMessage.getFrom() );
        // Later calls here, such as the alarm setup, use the service itself as their context.
        mContext = PSFirebaseMessagingService.this;

        if (remoteMessage.getData().size() > 0) {

            Log.d( "WordTrek", "Message data payload: " + remoteMessage.getData() );
        }

        if (remoteMessage.getNotification() != null) {

            Log.d( "WordTrek", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Missing payload keys leave the matching field null.
        setTheRequestParameters(remoteMessage);

        // image_small and image_big are not part of this check. If either is null,
        // processNotificaton's getString default turns it into "".
        if( title != null && message != null && deepLink != null && notifType != null &&
                packageId != null && questName != null && questId != null && schedule_name != null
                && redirect != null && notifCategory != null && coins != null && timestamp != null && isScheduled != null) {

            Bundle theNotifBundle = getBundleForFirebasePushNotification();
            Boolean isFirebase = true;

            // Only "0" shows the notification now; any other value, "" included, schedules it
            // using the timestamp field.
            if(isScheduled.equals("0")) {

                // Each message gets its own instance, attached to this service, so a message that
                // arrives while an earlier one's images download keeps its own queue and fields.
                PSFirebaseMessagingService handler = new PSFirebaseMessagingService();
                // A Service constructed with new has no base context, so calls such as
                // getSharedPreferences, registerReceiver and startService on it would fail without
                // this attachment.
                handler.attachBaseContext(this);
                // The handler is passed as its own context, so its mContext is the handler.
                // setRedrawSchedule's receiver relies on this when it casts mContext to
                // RedrawPushNotifInterface.
                handler.processNotificaton(handler, theNotifBundle);
            }
            else {

                Util.setUpAlarmForPushNotif(mContext, timestamp, theNotifBundle, isFirebase);
            }

        } else {

            // Prints thirteen true/false flags back to back in the order listed, true marking a
            // missing key.
            Log.d( "WordTrek", "push notif won't trigger 1 or more param is null "
                    + (questId == null) + (deepLink == null) + (title == null) + (message == null) + (notifType == null) + (packageId == null) + (questName == null) + (schedule_name == null) +
                            (redirect == null) + (notifCategory == null) + (coins == null) + (timestamp == null) + (isScheduled == null));
        }
    }

    public void processNotificaton(Context context, Bundle extras) {

        // These singletons receive the context before Game.get and Track.get run below; any
        // failure there is swallowed and leaves track null.
        mContext = context;
        Game.setContext(mContext);
        Flags.setContext(mContext);
        Util.setContext(mContext);
        Track.setContext(mContext);
        track = null;

        try {
            Game.get();
            track = Track.get();
        } catch (Exception ex) {

        }

        Log.d("WordTrek", "reached here firebae");

        // When called from onMessageReceived, this instance's fields are still at their ""
        // defaults, so the check passes and the values are then reread from the bundle.
        if( title != null && message != null && deepLink != null && notifType != null &&
                packageId != null && questName != null && questId != null &&
                schedule_name != null && redirect != null && notifCategory != null && timestamp != null && isScheduled != null) {

            // Bundle.getString with a default returns "" both for a missing key and for a key
            // explicitly mapped to null.
            title = extras.getString("title", "");
            message = extras.getString("body", "");
            deepLink = extras.getString("deep_link", "");
            notifType = extras.getString("notif_type", "");
            packageId = extras.getString("package_id", "");
            questName = extras.getString("quest_name", "");
            questId = extras.getString("quest_id", "");
            schedule_name = extras.getString("schedule_name", "");
            redirect = extras.getString("redirect", "");
            notifCategory = extras.getString("notif_category", "");
            smallImage = extras.getString("image_small", "");
            bigImage = extras.getString("image_big", "");
            isScheduled = extras.getString("isScheduled", "");
            coins = extras.getString("coin_value", "");
            timestamp = extras.getString("timestamp", "");

            // Big first, small second. After the first download, one URL is left and loadNextImage
            // runs again; after the second, none are left and the notification is built.
            mURLs.add(bigImage);
            mURLs.add(smallImage);

            // Returns at once; the downloads run in the background and onPostExecute continues the
            // chain.
            loadNextImage(context);

            mManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

            //from oreo onwards initialize channel with this attributes in push notif
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Creating a channel whose id already exists does not reset it, so these settings
                // only take effect the first time the channel is created on a device. The
                // vibration pattern {0} and a null sound make it silent.
                NotificationChannel notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setVibrationPattern(new long[]{0});

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                notificationChannel.setSound(null, null);
                mManager.createNotificationChannel(notificationChannel);
            }

            // notif_type "0" sets show screen 70, "2" stores a notification string, and any other
            // value sets show screen 86 with quest details. Only "0" and the last branch record a
            // "sent" counter here.
            if( notifType != null && notifType.equals("0")) {

                // notif_category "1" is tracked as "float"; every other value, "" included, is
                // tracked as "image".
                final String theCategory = notifCategory.equals("1") ? "float" : "image";
                Track.trackCounter("push", "sent", schedule_name, theCategory, "", "", "", "", "");
                Log.d("WordTrek", "Notif type for tq");
                try {

                    Flags flags = Flags.get();
                    flags.load();
                    flags.setShowScreen(70);
                    flags.save("alarm");
                }
                catch (Exception ex) {

                    ex.printStackTrace();
                }

            } else if(notifType.equals("2")) {

                try {

                    Log.d("WordTrek", "The show screen quest id is" + deepLink + "  " + coins);

                    // For example, coins "50", deep link "q7" and redirect "shop" give
                    // "2:50:q7:true:shop".
                    String pushNotifString = notifType + ":" + coins + ":" + deepLink + ":true:" + redirect;
                    Util.setNotifString(pushNotifString);

                    Log.d("WordTrek", "The notif string" + pushNotifString);
                }
                catch(Exception ex) {

                    ex.printStackTrace();
                }

            } else {

                final String theCategory = notifCategory.equals("1") ? "float" : "image";
                Track.trackCounter("push", "sent", schedule_name, questId, questName, redirect, theCategory, "", "");

                try {

                    Flags flags = Flags.get();
                    flags.load();
                    flags.setShowScreen(86);
                    // Five fields joined by colons, e.g. quest id "12", deep link "d", name "n",
                    // schedule "s" and redirect "r" give "12:d:n:s:r".
                    flags.setShowScreenQuestId(questId+":"+deepLink+":"+questName+":"+schedule_name+":"+redirect);
                    flags.save("alarm");
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }

            // Tracking is saved and synced whichever notif_type branch ran.
            track.save();
            track.syncTracking();
        } else {

            Log.d( "WordTrek", "push notif won't trigger 1 or more param is null");
        }
    }

    /**
     * As an inner class, each task reads and changes the outer instance's mURLs and notification
     * fields, so one handler's downloads never touch another handler's queue.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String, Void, String> {

        Context context;
        public ProcessImagesForPushNotif(Context context) {

            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {

            Log.d("WordTrek", "Starting downloading of image for push notif 1");

            try {

                // Only the first argument is used; loadNextImage passes exactly one URL per task.
                String theParam = params[0];
                String gameDirPath = Util.getGameDirPath();
                String fileName = getFileNameFromUrl(theParam);

                Log.d("WordTrek", "The file name is " + fileName);

                File theFile = new File(gameDirPath, fileName);
                if (!downloadFile(theFile, theParam)) {
                    return null;
                }
            } catch(Exception ex) {

                ex.printStackTrace();
                // null marks a failed download, so onPostExecute falls back to the text
                // notification instead of moving on to the next image.
                return null;
            }
            // "" means success; the value itself is not read, only compared with null.
            return "";
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // After a failure, any URL still queued is not fetched, so the small image is skipped
            // when the big one fails.
            if(result == null) {

                triggerTextNotif(context);
                Track.trackCounter("push", "sent", schedule_name,
                        "no_image", notifCategory, "", "", "", "");
            } else {

                // Sizes are checked after loadNextImage's removal: 1 means the small image is
                // still pending, and 0 means both files are on disk.
                if(mURLs.size() == 1) {

                    loadNextImage(context);
                } else  if(mURLs.size() == 0) {

                    triggerPushNotification(context);
                }
            }
        }
    }

    public void loadNextImage(Context context) {

        if(mURLs.size() == 0)
            return;

        String imageURL = mURLs.get(0);
        // The head is removed before the task starts, so onPostExecute sees the count of images
        // not yet started.
        mURLs.remove(0);

        if(imageURL != null) {

            ProcessImagesForPushNotif task = new ProcessImagesForPushNotif(context);
            task.execute(imageURL);
        }
    }

    public void triggerPushNotification(Context context) {

        // Sent when the user dismisses the notification, to DeleteBroadCastReceiver with action
        // "notification_cancelled".
        Intent theIntent = new Intent(context, DeleteBroadCastReceiver.class);
        theIntent.setAction("notification_cancelled");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, theIntent, 0);

        mBuilder = new Notification.Builder(context);
        mBuilder.setDeleteIntent(pendingIntent);

        // The text after the last "." of the big image URL decides the format for both images;
        // e.g. "a/b/anim.gif" gives "gif". A URL without a dot yields the whole string.
        String theFormat = bigImage.substring(bigImage.lastIndexOf(".") + 1);
        if(theFormat.equals("gif")) {

            try {

                mDecoderSmall = new GifDecoder();
                mDecoderLarge = new GifDecoder();
                mDecoderSmall.read(new FileInputStream(
                                new File(Util.getGameDirPath() + File.separator + getFileNameFromUrl(smallImage))));
                mDecoderLarge.read(new FileInputStream(
                                new File(Util.getGameDirPath() + File.separator + getFileNameFromUrl(bigImage))));
            }
            catch(Throwable ex) {

                // On a decode failure the method returns here, so no notification is posted and
                // the preferences below are not written.
                Log.d( "WordTrek", ex.toString());
                return;
            }
            // Draws frame 0 at once; later frames come from broadcasts handled by the receiver
            // that setRedrawSchedule registers.
            redrawImage(true);
            setRedrawSchedule();
        } else {

            redrawImage(false);
        }

        if(notifCategory != null && notifCategory.equals("1")) {

            Util.showFloatingNotif();
        }

        // Ten values are stored here; triggerTextNotif stores seven of the same keys, leaving out
        // title, message and notif_category.
        SharedPreferences sharedPreferences = context.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();

        mEditor.putBoolean("isPushNotif", true);
        mEditor.putString("quest_id", questId);
        mEditor.putString("redirect", redirect);
        mEditor.putString("schedule_name", schedule_name);
        mEditor.putString("quest_name", questName);
        mEditor.putString("deep_link", deepLink);
        mEditor.putString("notif_type", notifType);
        mEditor.putString("title", title);
        mEditor.putString("message", message);
        mEditor.putString("notif_category", notifCategory);
        mEditor.apply();
    }

    /**
     * Synchronized because both the first call here and the receiver's repeated calls advance the
     * shared frame counters and reuse mBuilder.
     */
    @Override
    public synchronized void redrawImage(Boolean isGif) {

        Bitmap smallView = null;
        Bitmap largeView = null;

        String theFormat = bigImage.substring(bigImage.lastIndexOf(".") + 1);

        RemoteViews theCollapsedRemoveView;
        RemoteViews theRemoveView;

        if(isGif) {
            // The big image fills the expanded layout and the small image fills the collapsed one,
            // in both branches.
            smallView = mDecoderSmall.getFrame(mFrameCountSmall);
            largeView = mDecoderLarge.getFrame(mFrameCountLarge);
            theRemoveView = getTheRemoveView(mContext, R.layout.push_notif_format, R.id.push_img,largeView);
            theCollapsedRemoveView = getTheRemoveView(mContext, R.layout.push_notif_small, R.id.push_img_small,smallView);
        } else {

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            String gameDirPath = Util.getGameDirPath();

            // Without a GIF, both files are decoded from the game directory again on every call.
            this.firstImage = BitmapFactory.decodeFile(gameDirPath + File.separator + getFileNameFromUrl(bigImage), bitmapOptions);
            this.secImage = BitmapFactory.decodeFile(gameDirPath + File.separator + getFileNameFromUrl(smallImage), bitmapOptions);

            theRemoveView = getTheRemoveView(mContext, R.layout.push_notif_format, R.id.push_img,this.firstImage );
            theCollapsedRemoveView = getTheRemoveView(mContext, R.layout.push_notif_small, R.id.push_img_small, this.secImage);
        }


        Intent theNewIntent = new Intent(mContext, AppActivity.class);
        theNewIntent.putExtra("key_push_notif", "push_notif");
        // Request code 100 is also used in triggerTextNotif. With FLAG_ONE_SHOT, the PendingIntent
        // can be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 100, theNewIntent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        Notification notif = mBuilder
                            .setContentIntent(pIntent)
                            .setContent(theCollapsedRemoveView)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(this.firstImage)
                            .build();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            // bigContentView is the expanded layout field, present from API 16 onwards.
            notif.bigContentView = theRemoveView;
        }
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        Log.d( "WordTrek", "Notify is called ");
        // Id 1 is shared by every frame and by triggerTextNotif, so each post replaces the
        // previous notification.
        mManager.notify(1,notif);

        if(isGif) {

            // With 3 frames, the counter goes 0, 1, 2, 0; each decoder wraps at its own frame
            // count.
            mFrameCountSmall = (++mFrameCountSmall) % mDecoderSmall.getFrameCount();
            mFrameCountLarge = (++mFrameCountLarge) % mDecoderLarge.getFrameCount();
        }
    }

    @Override
    public void finish() {
        // Reached through the receiver when IMAGE_FINISH_ACTION arrives, which stops further
        // redraws.
        unregisterReceiver();
    }

    public void triggerTextNotif(Context context) {

        Intent theNewIntent = new Intent(context, AppActivity.class);
        theNewIntent.putExtra("key_push_notif", "push_notif");
        PendingIntent pIntent = PendingIntent.getActivity(context, 100, theNewIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context)
                                        .setContentIntent(pIntent)
                                        .setSmallIcon(R.drawable.game_icon)
                                        .setContentTitle(title)
                                        .setContentText(message);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        Notification notif = builder.build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        SharedPreferences sharedPreferences = getSharedPreferences("pushNotifPref", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();

        mEditor.putBoolean("isPushNotif", true);
        mEditor.putString("quest_id", questId);
        mEditor.putString("redirect", redirect);
        mEditor.putString("schedule_name", schedule_name);
        mEditor.putString("quest_name", questName);
        mEditor.putString("deep_link", deepLink);
        mEditor.putString("notif_type", notifType);
        mEditor.apply();

        notificationManager.notify(1, notif);
    }

    /**
     * Builds a new RemoteViews from the given layout, with the bitmap set on the given image view
     * id.
     */
    public RemoteViews getTheRemoveView(Context context, int layout, int imageView, Bitmap bm) {

        RemoteViews          mRemoteViews = new RemoteViews(context.getPackageName(), layout);
        mRemoteViews.setImageViewBitmap(imageView, bm);

        return mRemoteViews;
    }

    /**
     * Map.get returns null for absent keys; onMessageReceived's null check relies on this to skip
     * incomplete payloads.
     */
    public void setTheRequestParameters(RemoteMessage remoteMessage) {

        Log.d( "WordTrek", remoteMessage.toString());
        title = remoteMessage.getData().get("title");
        message = remoteMessage.getData().get("body");
        deepLink = remoteMessage.getData().get("deep_link");
        notifType = remoteMessage.getData().get("notif_type");
        packageId = remoteMessage.getData().get("package_id");
        questName = remoteMessage.getData().get("quest_name");
        questId = remoteMessage.getData().get("quest_id");
        schedule_name = remoteMessage.getData().get("schedule_name");
        redirect = remoteMessage.getData().get("redirect");
        notifCategory = remoteMessage.getData().get("notif_category");
        smallImage = remoteMessage.getData().get("image_small");
        bigImage = remoteMessage.getData().get("image_big");
        timestamp = remoteMessage.getData().get("timestamp");
        isScheduled = remoteMessage.getData().get("isScheduled");
        coins = remoteMessage.getData().get("coin_value");
    }

    /**
     * The keys must match those processNotificaton reads; note the message is stored under "body".
     */
    private Bundle getBundleForFirebasePushNotification() {

        Bundle theNotifBundle= new Bundle();
        theNotifBundle.putString("title",title);
        theNotifBundle.putString("body",message);
        theNotifBundle.putString("deep_link",deepLink);
        theNotifBundle.putString("notif_type",notifType);
        theNotifBundle.putString("package_id",packageId);
        theNotifBundle.putString("quest_name",questName);
        theNotifBundle.putString("quest_id",questId);
        theNotifBundle.putString("schedule_name",schedule_name);
        theNotifBundle.putString("redirect",redirect);
        theNotifBundle.putString("notif_category",notifCategory);
        theNotifBundle.putString("image_small",smallImage);
        theNotifBundle.putString("image_big",bigImage);
        theNotifBundle.putString("timestamp",timestamp);
        theNotifBundle.putString("isScheduled",isScheduled);
        theNotifBundle.putString("coin_value",coins);

        return theNotifBundle;
    }

    private void setRedrawSchedule() {

        // Only called for GIF notifications, so a receiver exists only while an animated
        // notification is running.
        Intent theIntent = new Intent(this, ImageProcessingService.class);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // On a handler created by onMessageReceived, mContext is that handler, so
                // redrawImage and finish run on the instance holding the decoders.
                RedrawPushNotifInterface callBack = (RedrawPushNotifInterface)mContext;

                // The filter below admits only these two actions, so getAction is one of them
                // here.
                switch(intent.getAction()) {
                    case IMAGE_PROC_ACTION:

                        callBack.redrawImage(true);
                        break;
                    case IMAGE_FINISH_ACTION:

                        callBack.finish();
                        break;
                }
            }
        };

        mFilter = new IntentFilter();
        mFilter.addAction(IMAGE_PROC_ACTION);
        mFilter.addAction(IMAGE_FINISH_ACTION);

        registerReceiver(mReceiver, mFilter);

        theIntent.putExtra("loop_period", TIME_PERIOD);
        theIntent.putExtra("loop_interval",TIME_DELAY);

        startService(theIntent);
    }

    /**
     * The one-argument call below resolves to Context.unregisterReceiver, not to this method.
     * Clearing the field makes a repeated finish do nothing.
     */
    private synchronized void unregisterReceiver() {

        if(mReceiver != null) {

            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Returns false when the ping check fails, on a non-200 status, with no body or on any
     * exception, so the caller can tell that the file is missing. Otherwise the whole body is
     * buffered in memory, then written over any existing file, and true is returned.
     */
    public static boolean downloadFile(File file, String url) {

        // Without network connectivity, the request is never made.
        if(!Util.isPingWorking()) {

            return false;
        }
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet theHttpGet = new HttpGet(url);

        try {

            HttpResponse response = client.execute(theHttpGet);
            int code = response.getStatusLine().getStatusCode();
            if (code != HttpURLConnection.HTTP_OK) {

                Log.i("WordTrek", "Error:" + code + " while retrieving file from " + url);
            } else {

                HttpEntity responseEntity = response.getEntity();
                if(responseEntity != null) {

                    InputStream theInputStream = responseEntity.getContent();
                    byte[] byteArray = Util.getByteArrayFromInputStream(theInputStream);

                    ByteArrayInputStream inStream = new ByteArrayInputStream(byteArray);
                    OutputStream theOutputStream = new FileOutputStream(file.getPath());
                    Util.writeToStream(inStream, theOutputStream);

                    Log.i("WordTrek", "filename added for push = " + file.getAbsoluteFile().getName());
                    return true;
                }
            }
        } catch (Exception e) {

            Log.i("WordTrek", "Exception while fetching file. " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    public String getFileNameFromUrl(String theURL) {

        // Takes the text after the last File.separator, which is "/" on Android; e.g. "a/b/c.png"
        // gives "c.png". With no separator, the whole string is returned, and a null argument
        // throws NullPointerException.
        return theURL.substring(theURL.lastIndexOf(File.separator)+1);
    }
}
