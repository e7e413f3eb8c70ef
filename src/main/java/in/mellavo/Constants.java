package in.mellavo;

/**
 * Values shared by the notification and download code.
 */
public class Constants {
    /** The channel every notification of the game is posted on. */
    public static final String NOTIFICATION_CHANNEL = "wordup_notif";
    /** Folder version of the puzzle previews; set at run time by Util.initPreviewDownloadDir and Util.setContentVersion. */
    public static String PREVIEW_DIR_VERSION = "";
}
