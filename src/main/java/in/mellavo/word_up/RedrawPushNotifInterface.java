/*
 * An implementer gets `redrawImage`, with a Boolean flag, for each frame to draw, and `finish`
 * once the loop is over.
 */
package in.mellavo.word_up;

/**
 * What the push-notification services offer to the GIF redraw loop: draw the next frame of the
 * notification, and finish when ImageProcessingService's loop ends.
 */
public interface RedrawPushNotifInterface {

    void redrawImage(Boolean isGif);

    void finish();
}
