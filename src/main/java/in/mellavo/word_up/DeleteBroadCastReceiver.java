/*
 * Ends the GIF notification loop when the cancel action arrives: it calls
 * ImageProcessingService.stopLoop and then stops that service.
 */
package in.mellavo.word_up;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The delete intent of the push notification: when the user dismisses it
 * ("notification_cancelled"), the GIF redraw loop ends, so the notification is not posted again.
 * ImageProcessingService then broadcasts its finish action, on which the push service
 * unregisters its redraw receiver.
 */
public class DeleteBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored.
        if (intent == null || !"notification_cancelled".equals(intent.getAction())) {
            return;
        }
        ImageProcessingService.stopLoop();
        context.stopService(new Intent(context, ImageProcessingService.class));
    }
}
