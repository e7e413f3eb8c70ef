/*
 * Sets up app-wide services at startup and keeps a static handle to the application, so other code
 * can get a Context without one being passed in. Crash reporting starts before the later steps so
 * that their caught exceptions can be logged through Crashlytics.
 */
package in.mellavo.word_up;

import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import in.mellavo.common.PSUtil;
import io.fabric.sdk.android.Fabric;

public class GameApplication extends Application {

    private static Context context;
    private static int crashCount = 0;

    public GameApplication() {
        // Setting this in the constructor makes getContext return this instance before onCreate
        // has run.
        GameApplication.context = this;
    }

    public static Context getContext() {
        return GameApplication.context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PSUtil.countActivities(this);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Each setup block has its own try, so a failure in one is logged and does not stop the
        // next.
        try {
            User.setContext(getBaseContext());
            Game.setContext(getBaseContext());
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            AdjustConfig config = new AdjustConfig(this, "YOUR_APP_TOKEN", "production");
            config.setAppSecret(2L, 835896601L, 1496133993L, 1158753934L, 431254813L);
            // Only error-level output from the Adjust SDK is logged.
            config.setLogLevel(LogLevel.ERROR);
            Adjust.onCreate(config);
        }
        catch(Exception e){
            Crashlytics.logException(e);
        }
    }
}
