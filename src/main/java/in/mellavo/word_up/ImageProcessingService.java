/*
 * Each start resets the loop's deadline and interval and cancels any pending tick, so only one
 * tick chain ever runs. The static `running` reference lets the static `stopLoop` reach the live
 * instance from outside the service. `endLoop` is the single exit path for the deadline,
 * `stopLoop` and `onDestroy`. The `looping` flag makes the finish broadcast and `stopSelf` happen
 * once per loop, even though `stopSelf` leads back into `onDestroy` and so into `endLoop` again.
 */
package in.mellavo.word_up;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import in.mellavo.PSFirebaseMessagingService;

/**
 * Drives the redraw of an animated push notification. Started with int extras "loop_period" and
 * "loop_interval" (ms): every loop_interval it broadcasts
 * PSFirebaseMessagingService.getImagePresentAction() (each one draws the next GIF frame); once
 * loop_period has passed, or when the loop is ended early (stopLoop, onDestroy), it broadcasts
 * PSFirebaseMessagingService.IMAGE_FINISH_ACTION and stops itself. The ticks run on the main
 * looper's Handler.
 */
public class ImageProcessingService extends Service {

    private static final int DEFAULT_PERIOD = 30000;
    private static final int DEFAULT_INTERVAL = 100;
    /**
     * Points at the instance whose loop was last started, and is null when no loop is live.
     */
    private static ImageProcessingService running = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endAt;
    private int interval;
    /**
     * True from a start until the first `endLoop`; a second `endLoop` call then only removes
     * callbacks.
     */
    private boolean looping = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The deadline is checked before drawing. With period 30000 and interval 100, ticks
            // fire near 100, 200, … ms, and the one at or past 30000 ends the loop instead of
            // broadcasting, so about 300 frames are drawn.
            if (SystemClock.uptimeMillis() >= endAt) {
                endLoop();
                return;
            }
            broadcast(PSFirebaseMessagingService.getImagePresentAction());
            // The tick reposts itself; the chain ends only when `endLoop` removes it.
            handler.postDelayed(this, interval);
        }
    };

    /**
     * Ends the running loop, if any (the notification was dismissed).
     */
    public static void stopLoop() {
        ImageProcessingService service = running;
        if (service != null) {
            service.endLoop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing extras fall back to 30000 ms and 100 ms.
        int period = DEFAULT_PERIOD;
        interval = DEFAULT_INTERVAL;
        if (intent != null) {
            period = intent.getIntExtra("loop_period", DEFAULT_PERIOD);
            interval = intent.getIntExtra("loop_interval", DEFAULT_INTERVAL);
        }
        // An interval of zero or less would repost with no delay, so it is replaced by the
        // default. The period is not checked: zero or less ends the loop at the first tick with no
        // frame drawn.
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL;
        }
        // a new start restarts the loop
        handler.removeCallbacks(tick);
        running = this;
        looping = true;
        // `uptimeMillis` is the clock `Handler` delays use, and it does not advance in deep sleep.
        endAt = SystemClock.uptimeMillis() + period;
        handler.postDelayed(tick, interval);
        // The system does not recreate the service on its own after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        endLoop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void endLoop() {
        // Callbacks are removed before anything else, so no tick can follow the finish broadcast.
        handler.removeCallbacks(tick);
        // The static is cleared only if it still refers to this instance.
        if (running == this) {
            running = null;
        }
        if (!looping) {
            return;
        }
        looping = false;
        broadcast(PSFirebaseMessagingService.IMAGE_FINISH_ACTION);
        stopSelf();
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        // Restricting the broadcast to this package keeps it to the app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
