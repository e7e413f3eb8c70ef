/*
 * Robolectric tests of Util's device, app and network queries that JS reads. They set the system
 * through shadows, either in Settings.Secure, TelephonyManager, WifiManager, AudioManager,
 * PackageManager and ConnectivityManager or with @Config qualifiers, and then compare Util's
 * answer. Several answers are cached in Util statics: the SIM country is looked up once, the
 * online state is kept for under five seconds, and the host check starts at most once in 30
 * seconds. The tests move lastNetworkCheck and lastPingCheck back in time to cross these windows.
 * tearDown restores the ping statics so the next test sees a working host and no recent check.
 */
package in.mellavo;

import static in.mellavo.UtilTestKit.network;
import static in.mellavo.UtilTestKit.scripts;
import static in.mellavo.UtilTestKit.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Device and app facts returned to JS, and connectivity. */
@RunWith(RobolectricTestRunner.class)
public class UtilDeviceInfoTest {

    @After
    public void tearDown() {
        // Both are statics that the host-check test changes, so they are reset here after every
        // test.
        Util.lastPingCheck = 0;
        Util.isPingWorking = true;
    }

    @Test
    public void deviceAndAppFactsComeFromTheSystem() throws Exception {
        AppActivity activity = start();
        // Util.getDeviceId answers the secure ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("in");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The four address bytes are set on the Wi-Fi info, and Util reports them in dotted form.
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 0, 7}));
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        assertEquals("a1b2c3", Util.getDeviceId());
        // the manifest's version
        assertEquals(1, Util.getVersionCode());
        assertEquals("1.0", Util.getVersionName());
        assertEquals("1.0", Util.getBuildVersion());
        assertEquals("192.168.0.7", Util.getIpAddress());
        // The CPU info must start with an abi line naming the architecture that getCpuArch
        // reports, ended by a newline.
        assertTrue(Util.getCpuInfo().startsWith("abi: " + Util.getCpuArch() + "\n"));

        // the default qualifiers: 320x470 px at 160 dpi, a phone
        assertEquals(320, Util.getDeviceWidth());
        assertEquals(470, Util.getDeviceHeight());
        // Real sizes are pixels over dpi, in inches: 320/160 = 2.0 wide and 470/160, about 2.94,
        // high.
        assertEquals(2.0, Util.getDeviceRealWidth(), 0.01);
        assertEquals(470 / 160.0, Util.getDeviceRealHeight(), 0.01);
        assertFalse(Util.isTablet());
        assertFalse(Util.isTablet(activity));

        // the SIM country is looked up once and kept
        assertEquals("in", Util.getCountry());
        shadowOf(tm).setSimCountryIso("us");
        // The country stays "in" after the SIM changes, which shows the first lookup is cached.
        assertEquals("in", Util.getCountry());

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // In vibrate mode sound is not playable; it becomes playable again in normal mode.
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(Util.isSoundPlayable());
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(Util.isSoundPlayable());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void aLargeScreenIsATablet() {
        AppActivity activity = start();
        assertTrue(Util.isTablet());
        assertTrue(Util.isTablet(activity));
    }

    @Test
    public void advertisingIdAndLimitTrackingAnswerOffTheMainThreadOnly() throws Exception {
        AppActivity activity = start();
        // on the main thread the client refuses; the bridge answers "" and "limited"
        assertEquals("", Util.getAdvertiserId());
        assertTrue(Util.isLimitTracking());

        // The same calls are repeated on a background thread, where the advertising client
        // answers.
        List<Object> answers = Executors.newSingleThreadExecutor().submit(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                List<Object> out = new ArrayList<>();
                out.add(Util.getAdvertiserId());
                out.add(Util.isLimitTracking());
                out.add(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());
                return out;
            }
        }).get();
        assertFalse(((String) answers.get(0)).isEmpty());
        // Util's advertiser id must equal the client's own id, looked up on that same thread.
        assertEquals(answers.get(2), answers.get(0));
        // With an id available, tracking is not limited.
        assertEquals(false, answers.get(1));

        String token = Util.getParseId();
        assertFalse(token.isEmpty());
        // The parse id is the Firebase instance token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
    }

    @Test
    public void installedAppsAreFoundAndLaunchableOnesCounted() {
        AppActivity activity = start();
        Util.initJSComplete();
        PackageManager pm = activity.getPackageManager();
        // Both packages are installed, but only com.other.game gets a launcher activity;
        // com.only.library has only a send activity.
        for (String pkg : new String[] {"com.other.game", "com.only.library"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(pm).installPackage(p);
        }
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        ComponentName send = new ComponentName("com.only.library", "com.only.library.Send");
        shadowOf(pm).addActivityIfNotPresent(send);
        IntentFilter sendFilter = new IntentFilter(Intent.ACTION_SEND);
        sendFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(send, sendFilter);

        assertTrue(Util.isAppInstalled("com.other.game"));
        assertFalse(Util.isAppInstalled("com.not.there"));
        // checkIfApplicationExists answers true for the send-only package and false for the
        // launchable one.
        assertTrue(Util.checkIfApplicationExists("com.only.library"));
        assertFalse(Util.checkIfApplicationExists("com.other.game"));

        // Only launchable apps are reported to JS as app_tracking scripts.
        Util.getAllInstalledApplications();
        boolean other = false;
        for (String s : scripts()) {
            other |= s.startsWith("trackObj.processNativeTracking(\"app_tracking:com.other.game:");
            assertFalse(s.contains("app_tracking:com.only.library"));
        }
        assertTrue(other);
    }

    @Test
    public void onlineStateIsCachedForFiveSeconds() {
        AppActivity activity = start();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Resetting the check time forces a fresh look, and the default shadow network is
        // connected.
        Util.lastNetworkCheck = 0;
        assertTrue(Util.isOnline());

        // The network is removed, yet both calls still answer true from the cached result.
        cm.setActiveNetworkInfo(null);
        assertTrue(Util.hasNetworkConnectivity());
        assertTrue(Util.isPingWorking());

        // A check made 5 seconds ago has expired, so the next call looks again, sees no network,
        // and the ping state follows.
        Util.lastNetworkCheck = Util.getCurrentTimestamp() - 5;
        assertFalse(Util.isOnline());
        assertFalse(Util.isPingWorking());
    }

    @Test
    public void dataStatusPrefersWifiThenMobile() {
        AppActivity activity = start();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Wi-Fi wins while it is connected, even though mobile is connected too.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(Util.TYPE_WIFI, Util.getDataStatus());
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(Util.TYPE_MOBILE, Util.getDataStatus());
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        // With neither network connected, the status is TYPE_NO_DATA.
        assertEquals(Util.TYPE_NO_DATA, Util.getDataStatus());
    }

    @Test
    public void dataStatusOfAWifiOnlyDeviceOffWifiIsNoData() {
        AppActivity activity = start();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        // A null mobile entry stands for a device with no mobile radio, which must not break the
        // lookup.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(Util.TYPE_NO_DATA, Util.getDataStatus());
    }

    /**
     * The host check itself runs the host's ping, so its task is only queued here, never run: the
     * call answers the last result and starts at most one check per 30 seconds.
     */
    @Test
    public void hostCheckStartsAtMostEveryThirtySecondsAndAnswersTheLastResult() {
        AppActivity activity = start();
        List<Runnable> queued = new ArrayList<>();
        // Async tasks are collected instead of run, so queued.size() counts the host checks
        // started.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Util.lastPingCheck = 0;
        Util.isPingWorking = true;

        // The first call answers the stored true and starts one check.
        assertTrue(Util.isPingWorkingCall());
        assertEquals(1, queued.size());
        Util.isPingWorking = false;
        // The changed answer is returned with no new check, because the last one is under 30
        // seconds old.
        assertFalse(Util.isPingWorkingCall());
        assertEquals(1, queued.size());

        // A check started 30 seconds ago has expired, so the next call starts a second one.
        Util.lastPingCheck = Util.getCurrentTimestamp() - 30;
        Util.isPingWorking = true;
        assertTrue(Util.isPingWorkingCall());
        assertEquals(2, queued.size());

        // offline: false at once, and no check
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Util.lastNetworkCheck = 0;
        Util.lastPingCheck = 0;
        assertFalse(Util.isPingWorkingCall());
        // Going offline also stores false, so later calls answer false until a check succeeds.
        assertFalse(Util.isPingWorking);
        assertEquals(2, queued.size());
    }
}
