/*
 * Receives Firebase Cloud Messaging pushes, copies their data payload into string fields, and
 * either shows a notification at once or passes a Bundle of those fields and the timestamp to
 * Util.setUpAlarmForPushNotif. processNotificaton reloads the fields from a Bundle, records
 * tracking and screen flags, then queues the big and small image URLs. ProcessImagesForPushNotif
 * downloads them one after another; when the queue is empty, triggerPushNotification builds a
 * RemoteViews notification, and a failed download falls back to the plain triggerTextNotif. For
 * GIFs, the notification is redrawn frame by frame each time ImageProcessingService broadcasts
 * IMAGE_PROC_ACTION, until IMAGE_FINISH_ACTION unregisters the receiver. The fields, the URL queue
 * and the decoders are per-instance state, so the immediate path runs each message on a fresh
 * instance.
 */
package in.mellavo;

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

import in.mellavo.common.Track;
import in.mellavo.word_up.DeleteBroadCastReceiver;
import in.mellavo.word_up.GifDecoder;
import in.mellavo.word_up.ImageProcessingService;
import in.mellavo.word_up.R;
import in.mellavo.word_up.RedrawPushNotifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.javascript.AppActivity;

/**
 * Implements RedrawPushNotifInterface so the broadcast receiver made in setRedrawSchedule can call
 * redrawImage and finish on this instance.
 */
public class PSFirebaseMessagingService extends FirebaseMessagingService implements RedrawPushNotifInterface{
    /**
     * Queue of image URLs still to download. processNotificaton adds the big URL and then the
     * small one, and loadNextImage takes from the front. The size that onPostExecute sees after
     * each download decides whether to fetch the next image or show the notification.
     */
    public List<String> mURLs = new LinkedList<String>();
    public Context mContext;
    /**
     * Sent to ImageProcessingService as the loop_interval and loop_period extras in
     * setRedrawSchedule.
     */
    private static final int TIME_DELAY = 100, TIME_PERIOD = 30000;

    public static final String IMAGE_FINISH_ACTION = "in.mellavo.word_up.IMAGE_FINISH_ACTION";
    public static final String IMAGE_PROC_ACTION ="in.mellavo.word_up.IMAGE_PROC_ACTION";

    /**
     * GIF decoders for the small and large layouts, filled in triggerPushNotification and read on
     * every redraw.
     */
    public GifDecoder mDecoderSmall, mDecoderLarge;
    /**
     * Frame indices into the two decoders. They start at 0 and advance, wrapping, after each GIF
     * redraw.
     */
    private int mFrameCountSmall, mFrameCountLarge;
    /**
     * Starts with the same action string as IMAGE_PROC_ACTION but can be changed through the
     * static setter, so every instance shares it.
     */
    public static String imagePresentAction ="in.mellavo.word_up.IMAGE_PROC_ACTION";
    private Notification.Builder mBuilder;
    private NotificationManager mManager;
    private RemoteViews mRemoteViews;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Decoded big image, used both in the large layout and as the large icon. The GIF path never
     * assigns it, so there the large icon keeps its earlier value, which is null on a fresh
     * instance.
     */
    public Bitmap firstImage = null;
    public Bitmap secImage = null;

    /**
     * The payload fields start as empty strings. setTheRequestParameters can set them to null when
     * a key is missing, and processNotificaton replaces them with Bundle values.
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
    public Track track = null;

    public static String getImagePresentAction(){
        return imagePresentAction;
    }

    public static void setImagePresentAction(String val){
        imagePresentAction = val;
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("WordTrek", "From: " + remoteMessage.getFrom());
        // Needed because the helpers called below, such as Util.setUpAlarmForPushNotif, receive
        // mContext.
        mContext = this;
        GameSpecific.initLocalStorage(this);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("WordTrek", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("WordTrek", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Property pushes are passed to GameSpecific, but handling does not stop here; the same
        // message still goes through the notification path below.
        if ("notif_user_property".equals(remoteMessage.getData().get("notif_type"))) {
            GameSpecific.setContext(this);
            GameSpecific.handleFirebasePropertyNotif(remoteMessage);
        }

        setTheRequestParameters(remoteMessage);

        // Every field except the two image URLs must be present in the payload. One missing key
        // drops the whole message with the log line below.
        if(title != null && message != null && deepLink != null && notifType != null && packageId != null && questName != null && questId != null && schedule_name != null
                && redirect != null && notifCategory != null  && coins != null && timestamp != null && isScheduled != null) {
            Bundle b = getBundleForFirebasePushNotification();
            // Only the exact string "0" shows the notification now. Any other value schedules it
            // through Util.setUpAlarmForPushNotif at timestamp, with the same Bundle.
            if(isScheduled.equals("0")) {
                // A new instance per message, as the alarm path uses, keeps this message's image
                // queue and fields apart from one whose downloads still run.
                new PSFirebaseMessagingService().processNotificaton(getBaseContext(), b);
            } else {
                Util.setUpAlarmForPushNotif(mContext, timestamp, b, true);
            }
        } else {
            // The booleans are joined without separators, in the order questId, deepLink, title,
            // message and so on, so "falsetrue..." means only deepLink was missing.
            Log.d("WordTrek", "push notif won't trigger 1 or more param is null "
                    + (questId == null) + "" + (deepLink == null) + "" + (title == null) + "" + (message == null)
                    + "" + (notifType == null) + "" + (packageId == null) + "" + (questName == null) + "" + (schedule_name == null) + ""
                    + (redirect == null) + "" + (notifCategory == null) + "" + (coins == null) + "" + (timestamp == null) + "" + (isScheduled == null));
        }

    }

    /**
     * Works only from the Bundle, not from the RemoteMessage. Contexts are set on the helpers
     * first because Game.get and Track.get rely on them. A failure in either get is swallowed and
     * leaves track null.
     */
    public void processNotificaton(Context context, Bundle b){
        mContext = context;
        Game.setContext(context);
        Flags.setContext(context);
        Util.setContext(context);
        Track.setContext(context);
        track = null;
        try {
            Game.get();
            track = Track.get();
        } catch (Exception e){

        }
        Log.d("WordTrek", "reached here firebae" );
        // On a fresh instance every field is still "", so this check passes. The Bundle then
        // overwrites the fields, and getString falls back to "" for any key that is absent.
        if (title != null && message != null && deepLink != null && notifType != null && packageId != null && questName != null && questId != null && schedule_name != null
                && redirect != null && notifCategory != null && timestamp != null && isScheduled != null) {

            title = b.getString("title", "");
            message = b.getString("body", "");
            deepLink = b.getString("deep_link", "");
            notifType = b.getString("notif_type", "");
            packageId = b.getString("package_id", "");
            questName = b.getString("quest_name", "");
            questId = b.getString("quest_id", "");
            schedule_name = b.getString("schedule_name", "");
            redirect = b.getString("redirect", "");
            notifCategory = b.getString("notif_category", "");
            smallImage = b.getString("image_small", "");
            bigImage = b.getString("image_big", "");
            isScheduled = b.getString("isScheduled", "");
            coins = b.getString("coin_value", "");
            timestamp = b.getString("timestamp", "");

            // The big URL goes first. The first download is therefore the big image, and the
            // zero-size case in onPostExecute comes only after the small one.
            mURLs.add(bigImage);
            mURLs.add(smallImage);

            // Only starts the first asynchronous download. The notification is built later from
            // onPostExecute, using the mManager assigned next.
            loadNextImage(context);
            mManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            // Notification channels exist from API 26. The channel is created with high
            // importance, a vibration pattern of {0} and a null sound, so its alerts are silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek",
                        NotificationManager.IMPORTANCE_HIGH);
                long pattern[] = { 0 };
                mChannel.setVibrationPattern(pattern);
                AudioAttributes att = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                mChannel.setSound(null, null);
                mManager.createNotificationChannel(mChannel);
            }

            // notifType "0" counts as quest_info "float" when notifCategory is "1" and as "image"
            // otherwise, and sets show screen 70 in Flags.
            if(notifType != null && notifType.equals("0")){
                String quest_info = "";
                if(notifCategory.equals("1")){
                    quest_info = "float";
                } else{
                    quest_info = "image";
                }
                Track.trackCounter("push", "sent", schedule_name, quest_info, "", "", "", "", "");
                Log.d("WordTrek", "Notif type for tq");
                try {
                    Flags flags = Flags.get();
                    flags.load();
                    flags.setShowScreen(70);
                    flags.save("alarm");
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else if(notifType.equals("2")) {
                // Daily quest type: hand the details over as a notif string.
                try {
                    Log.d("WordTrek", "The show screen quest id is" + deepLink + "  " + coins);
                    String val = "";
                    // Example: notifType "2", coins "50", deepLink "q7", redirect "home" gives
                    // "2:50:q7:true:home".
                    val = (notifType + ":" + coins + ":" + deepLink+  ":" + "true" +  ":" + redirect);
                    Util.setNotifString(val);
                    Log.d("WordTrek", "The notif string" + val);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Every notifType other than "0" and "2" takes this branch: it tracks the quest
                // fields and sets show screen 86.
                String quest_info = "";
                if(notifCategory.equals("1")){
                    quest_info = "float";
                } else{
                    quest_info = "image";
                }
                Track.trackCounter("push", "sent", schedule_name, questId, questName, redirect, quest_info, "", "");
                try {
                    Flags flags = Flags.get();
                    flags.load();
                    flags.setShowScreen(86);
                    // Example: questId "12", deepLink "d", questName "n", schedule_name "s",
                    // redirect "r" gives "12:d:n:s:r".
                    flags.setShowScreenQuestId(questId + ":" + deepLink + ":" + questName + ":" + schedule_name + ":" + redirect);
                    flags.save("alarm");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            track.save();
            track.syncTracking();
        } else{
            Log.d("WordTrek", "push notif won't trigger 1 or more param is null");
        }
    }

    /**
     * Removes the head of the queue before starting its download, so each URL is fetched once. An
     * empty queue does nothing, and a null entry is dropped without starting a task.
     */
    public void loadNextImage(Context context){
        if(mURLs.size() == 0) return;
        String val = mURLs.get(0);
        mURLs.remove(0);
        if(val != null) {
            ProcessImagesForPushNotif px = new ProcessImagesForPushNotif(context);
            px.execute(val);
        }
    }

    /**
     * Runs once both images are on disk. It sets up the builder that redrawImage reuses on every
     * frame.
     */
    public void triggerPushNotification(Context context) {
        // The delete intent sends the "notification_cancelled" broadcast to
        // DeleteBroadCastReceiver when the user dismisses the notification.
        Intent deleteIntent = new Intent(context, DeleteBroadCastReceiver.class);
        deleteIntent.setAction("notification_cancelled");

        PendingIntent pendingIntentForDelete = PendingIntent
                .getBroadcast(context, 0, deleteIntent, 0);

        mBuilder = new Notification.Builder(context);

        mBuilder.setDeleteIntent(pendingIntentForDelete);
        Boolean isGif = false;
        // Only the big URL's extension decides the mode, and the small file is then read as a GIF
        // too. Example: "img/a.gif" gives "gif". A URL with no dot compares the whole string.
        if(bigImage.substring(bigImage.lastIndexOf(".") + 1).equals("gif")) {
            isGif = true;
        }

        if(isGif){
            try {
                mDecoderSmall = new GifDecoder();
                mDecoderLarge = new GifDecoder();

                mDecoderSmall.read(new FileInputStream(new File(Util.getGameDirPath() + File.separator + getFileNameFromUrl(smallImage))));
                mDecoderLarge.read(new FileInputStream(new File(Util.getGameDirPath() + File.separator + getFileNameFromUrl(bigImage))));

            } catch (Throwable e){
                Log.d("WordTrek", e.toString());
                triggerTextNotif(context);
                return;
            }

            // Draws frame 0 at once, then registers the receiver and starts the service that asks
            // for the next frames.
            redrawImage(true);
            setRedrawSchedule();
        } else{
            redrawImage(false);
        }

        if(notifCategory != null && notifCategory.equals("1")) {
            Util.showFloatingNotif();
        }

        // Stores the shown notification's details in pushNotifPref, with isPushNotif set to true.
        // apply writes them asynchronously.
        SharedPreferences pushNotifPref = context.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pushNotifPref.edit();
        editor.putBoolean("isPushNotif", true);
        editor.putString("quest_id", questId);
        editor.putString("redirect", redirect);
        editor.putString("schedule_name", schedule_name);
        editor.putString("quest_name", questName);
        editor.putString("deep_link", deepLink);
        editor.putString("notif_type", notifType);
        editor.putString("title", title);
        editor.putString("message", message);
        editor.putString("notif_category", notifCategory);
        editor.apply();
    }

    @Override
    public synchronized void redrawImage(Boolean isGif) {
        Bitmap mCanvasSmall, mCanvasLarge;
        String mGifExtension = bigImage.substring(bigImage.lastIndexOf(".") + 1);
        RemoteViews remoteLarge;
        RemoteViews remoteSmall;
        if(isGif){

            mCanvasSmall = mDecoderSmall.getFrame(mFrameCountSmall);
            mCanvasLarge = mDecoderLarge.getFrame(mFrameCountLarge);

            remoteLarge = getTheRemoveView(mContext, R.layout.push_notif_format, R.id.push_img, mCanvasLarge);
            remoteSmall = getTheRemoveView(mContext, R.layout.push_notif_small, R.id.push_img_small, mCanvasSmall);
        } else{
            // Static images are decoded from files in the game directory, named by
            // getFileNameFromUrl, the same way ProcessImagesForPushNotif saved them.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String image_path = Util.getGameDirPath();
            firstImage = BitmapFactory.decodeFile(image_path + File.separator + getFileNameFromUrl(bigImage), options);
            secImage = BitmapFactory.decodeFile(image_path + File.separator + getFileNameFromUrl(smallImage), options);
            remoteLarge = getTheRemoveView(mContext, R.layout.push_notif_format, R.id.push_img, firstImage);
            remoteSmall = getTheRemoveView(mContext, R.layout.push_notif_small, R.id.push_img_small, secImage);
        }

        Intent contentIntent = new Intent(mContext, AppActivity.class);
        contentIntent.putExtra("key_push_notif", "push_notif");

        // Request code 100 with FLAG_ONE_SHOT, the same pair triggerTextNotif uses.
        PendingIntent onPushNotifClick = PendingIntent.getActivity(mContext, 100,
                contentIntent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

        // The small RemoteViews is the collapsed content, and the large one becomes bigContentView
        // below on API 16 and up.
        Notification notif = mBuilder.setContentIntent(onPushNotifClick).setContent(remoteSmall).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(firstImage).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notif.bigContentView = remoteLarge;
        }

        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        Log.d("WordTrek", "Notify is called " );
        // Always id 1, so each redraw replaces the previous frame in place, which animates the
        // GIF. triggerTextNotif also posts to id 1 and replaces it.
        mManager.notify(1, notif);

        if(isGif){
            // Wraps around the frame count. With 5 frames, index 4 goes back to 0.
            mFrameCountSmall = (mFrameCountSmall + 1) % mDecoderSmall.getFrameCount();
            mFrameCountLarge = (mFrameCountLarge + 1) % mDecoderLarge.getFrameCount();
        }
    }

    @Override
    public void finish() {
        unregisterReceiver();
    }

    /**
     * Fallback with only the title and message. Unlike triggerPushNotification, it leaves title,
     * message and notif_category out of pushNotifPref.
     */
    public void triggerTextNotif(Context context) {
        Intent contentIntent = new Intent(context, AppActivity.class);
        contentIntent.putExtra("key_push_notif", "push_notif");
        PendingIntent onPushNotifClick = PendingIntent.getActivity(context, 100,
                contentIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context).setContentIntent(onPushNotifClick)
                .setSmallIcon(R.drawable.game_icon).setContentTitle(title).setContentText(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

        Notification notif = mBuilder.build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        SharedPreferences pushNotifPref = context.getSharedPreferences("pushNotifPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pushNotifPref.edit();
        editor.putBoolean("isPushNotif", true);
        editor.putString("quest_id", questId);
        editor.putString("redirect", redirect);
        editor.putString("schedule_name", schedule_name);
        editor.putString("quest_name", questName);
        editor.putString("deep_link", deepLink);
        editor.putString("notif_type", notifType);

        editor.apply();

        mNotifyMgr.notify(1, notif);
    }

    /**
     * Downloads one URL per task into the game directory. The result is "" on success and null on
     * any failure.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String,Void,String> {

        Context context;

        public ProcessImagesForPushNotif(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("WordTrek", "Starting downloading of image for push notif " + 1);
            try {
                String game_path = Util.getGameDirPath();
                // Files are named by the last path segment, so two URLs that end in the same name
                // write the same file.
                String fileName = getFileNameFromUrl(params[0]);
                Log.d("WordTrek", "The file name is " + fileName);
                File output = new File(game_path,  fileName);
                if (!downloadFile(output, params[0])) return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // One URL left: fetch it next; none left: both images are downloaded, show the notification
            if(s == null){
                // Any failed download ends the chain: the remaining URL is not fetched, a text
                // notification is shown, and "no_image" is tracked.
                triggerTextNotif(context);
                Track.trackCounter("push", "sent", schedule_name, "no_image", notifCategory, "", "", "", "");
            } else{
                // After the big image the queue holds one URL; after the small one it holds none.
                if(mURLs.size() == 1){

                    loadNextImage(context);
                }
                else if(mURLs.size() == 0){

                    triggerPushNotification(context);
                }
            }
        }
    }

    /**
     * Inflates layout id from this package and puts map into the ImageView resId. A null bitmap is
     * passed on as it is.
     */
    public RemoteViews getTheRemoveView(Context context, int id, int resId, Bitmap map){
        RemoteViews remoteLarge = new RemoteViews(context.getPackageName(), id);
        remoteLarge.setImageViewBitmap(resId, map);
        return remoteLarge;
    }

    /**
     * Map.get returns null for an absent key; the null check in onMessageReceived relies on that.
     */
    public void setTheRequestParameters(RemoteMessage remoteMessage){
        Log.d("WordTrek", remoteMessage.toString());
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
     * The keys mirror the payload keys, so processNotificaton reads the same names. Note that
     * message is stored as "body" and coins as "coin_value".
     */
    private Bundle getBundleForFirebasePushNotification() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", message);
        bundle.putString("deep_link", deepLink);
        bundle.putString("notif_type", notifType);
        bundle.putString("package_id", packageId);
        bundle.putString("quest_name", questName);
        bundle.putString("quest_id", questId);
        bundle.putString("schedule_name", schedule_name);
        bundle.putString("redirect", redirect);
        bundle.putString("notif_category", notifCategory);
        bundle.putString("image_small", smallImage);
        bundle.putString("image_big", bigImage);
        bundle.putString("timestamp", timestamp);
        bundle.putString("isScheduled", isScheduled);
        bundle.putString("coin_value", coins);

        return bundle;
    }

    /**
     * Example: "cdn/img/a.gif" gives "a.gif". A string with no separator is returned whole,
     * because lastIndexOf gives -1 and the substring starts at 0.
     */
    public String getFileNameFromUrl(String mUrl){
        int lastSeparatorIndex = mUrl.lastIndexOf(File.separator);
        return mUrl.substring(lastSeparatorIndex + 1);
    }

    /**
     * The receiver is registered before the service starts, so no broadcast from
     * ImageProcessingService is missed.
     */
    private void setRedrawSchedule(){
        Intent scheduleIntent = new Intent(mContext, ImageProcessingService.class);
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                RedrawPushNotifInterface redrawable = PSFirebaseMessagingService.this;

                // Actions other than the two below are ignored.
                switch (intent.getAction()) {

                    case IMAGE_FINISH_ACTION:
                        redrawable.finish();
                        break;
                    case IMAGE_PROC_ACTION:
                        redrawable.redrawImage(true);
                        break;
                }
            }
        };

        mFilter = new IntentFilter();
        mFilter.addAction(IMAGE_PROC_ACTION);
        mFilter.addAction(IMAGE_FINISH_ACTION);

        mContext.registerReceiver(mReceiver, mFilter);
        scheduleIntent.putExtra("loop_period", TIME_PERIOD);
        scheduleIntent.putExtra("loop_interval", TIME_DELAY);
        mContext.startService(scheduleIntent);
    }

    /**
     * The null check and the reset make repeated finish calls unregister only once.
     */
    private synchronized void unregisterReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Static, so the AsyncTask can call it. It returns false when Util.isPingWorking is false,
     * when the status is not 200, when the entity is null, or when an exception is thrown. The
     * whole body is read into memory before it is written to mOutputFile.
     */
    public static boolean downloadFile(File mOutputFile, String url) {
        if (!Util.isPingWorking()) {
            return false;
        }

        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpclient.execute(httpget);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                Log.i("WordTrek", "Error:" + statusCode + " while retrieving file from " + url);
                return false;
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                InputStream is = httpEntity.getContent();
                byte[] mFileInByte = Util.getByteArrayFromInputStream(is);

                ByteArrayInputStream inputStream = new ByteArrayInputStream(mFileInByte);

                FileOutputStream os = new FileOutputStream(mOutputFile.getPath());
                Util.writeToStream(inputStream, os);
                String absoluteFileName = mOutputFile.getAbsoluteFile().getName();
                Log.i("WordTrek", "filename added for push = " + absoluteFileName);
                return true;


            }
        }
        catch (Exception e) {
            Log.i("WordTrek", "Exception while fetching file. " + e.toString());
            e.printStackTrace();
        }
        return false;
    }
}
