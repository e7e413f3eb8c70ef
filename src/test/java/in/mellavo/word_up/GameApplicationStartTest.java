/*
 * Checks what the application object has set up by the time Robolectric hands it over. Fabric must
 * hold both the Crashlytics and CrashlyticsNdk kits, and Adjust must have a config. User and Game
 * must keep the app's base context in static fields, and GameApplication.getContext must return
 * the application itself.
 */
package in.mellavo.word_up;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's application class, as the system starts it before any component.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationStartTest {

    /**
     * Reads a private static field through reflection; get(null) works only because the field is
     * static.
     */
    private static Object staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void startConfiguresCrashlyticsAdjustAndTheOlderModels() throws Exception {
        AlarmReceiver.setAppLive(true);
        in.mellavo.AlarmReceiver.setAppLive(true);
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();

        boolean crashlytics = false, ndk = false;
        // Each flag is ORed over every kit, so kit order and any extra kits do not matter.
        for (Kit kit : Fabric.KITS) {
            crashlytics |= kit instanceof Crashlytics;
            ndk |= kit instanceof CrashlyticsNdk;
        }
        assertTrue(crashlytics && ndk);

        assertNotNull(Adjust.getConfigForTest());

        // assertSame compares identity: the models must hold the base context itself, not the
        // application that wraps it.
        assertSame(app.getBaseContext(), staticField(User.class, "context"));
        assertSame(app.getBaseContext(), staticField(Game.class, "context"));
        assertSame(app, GameApplication.getContext());
    }
}
