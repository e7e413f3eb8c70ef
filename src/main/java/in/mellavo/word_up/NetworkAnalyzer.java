/*
 * Logs the bytes this app's UID has received since device boot, converted to mebibytes; nothing is
 * returned.
 */
package in.mellavo.word_up;

import android.net.TrafficStats;
import android.util.Log;

public class NetworkAnalyzer {

    public static void getTotalDataUsage() {

        int uid = android.os.Process.myUid();
        double received  = TrafficStats.getUidRxBytes(uid) / 1024.0 / 1024.0;

        Log.i("WordTrek", "total data usage " + received);
    }

}
