/*
 * Tests Util's share, support mail and link flows on a started AppActivity by inspecting what they
 * hand to Android and to JS. The checks cover the next started intent, the latest toast,
 * permission requests, the Messenger share record, and the scripts and tracking counters sent to
 * JS. setUp marks JS as ready, saves a user with syncId sync42 so invite texts carry that code,
 * clears the Messenger record and grants storage read. tearDown resets the static flags that the
 * picker and Messenger flows leave set. A target app exists only when a test installs it through
 * the shadow package manager, so each flow is seen both with and without its app.
 */
package in.mellavo;

import static in.mellavo.UtilTestKit.scripts;
import static in.mellavo.UtilTestKit.start;
import static in.mellavo.UtilTestKit.tracked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import in.mellavo.word_up.R;

/** Sharing, and the support mail and links. */
@RunWith(RobolectricTestRunner.class)
public class UtilShareTest {
    /**
     * Set in setUp; the reply-flow test replaces it with an activity built from a pick intent.
     */
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = start();
        // start() leaves the JS-ready flag false, so it is set here to let the flows run as they
        // do once JS has loaded.
        Util.initJSComplete();
        UtilTestKit.saveUser("sync42", "1");
        // The Messenger record is cleared so that a share left over from an earlier test can't
        // satisfy getLastShared or getLastFinished.
        MessengerUtils.reset();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // These statics outlive each test, and a leftover true would send the next test's
        // Messenger share down the wrong path.
        AppActivity.mPicking = false;
        Util.fbShareFBMsgPending = false;
        Util.fbShareImgName = null;
    }

    /** An app of the given package that takes ACTION_SEND of any type. */
    private void installSendTarget(String pkg) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(pm).installPackage(info);
        // Installing the package is paired with an activity and a default-category ACTION_SEND
        // filter, so a send intent with the package set resolves to it.
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(pm).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            f.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(pm).addIntentFilterForActivity(c, f);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, so consecutive calls see successive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A real 2x2 JPEG. */
    private static File image(String dir, String name) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void whatsappShareAttachesTheImageFromTheExternalFolder() throws Exception {
        installSendTarget("com.whatsapp");
        // The presence of wa_share.jpg in the external folder is what makes the share attach an
        // image; without it, the next test shows a text/plain send.
        image(Util.getExternalStoragePath(), "wa_share.jpg");

        assertTrue(Util.shareOnWhatsapp());

        Intent wa = started();
        assertEquals(Intent.ACTION_SEND, wa.getAction());
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("image/jpg", wa.getType());
        // The stream extra is parsed from the plain path, not built as a file: URI.
        assertEquals(Uri.parse(Util.getExternalStoragePath() + "wa_share.jpg"), wa.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = wa.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("code sync42 to get 100 free coins"));
        assertTrue(text, text.contains("adgroup=whatsapp&label=sync42"));
        assertTrue(scripts().contains("gameObj.incrementWaInvite(\"\")"));
        // The last field of the counter is 1 for a share that launched and 0 for the not_installed
        // case.
        assertTrue(tracked("free_cash:invite:whatsapp:::::1:"));
    }

    @Test
    public void whatsappShareToastsWithoutTheAppAndSendsTextWithoutTheImage() {
        assertFalse(Util.shareOnWhatsapp());
        assertNull(started());
        assertEquals(activity.getString(R.string.not_installed_whatsapp), ShadowToast.getTextOfLatestToast());
        assertTrue(tracked("free_cash:invite:whatsapp:not_installed::::0:"));

        installSendTarget("com.whatsapp");
        assertTrue(Util.shareOnWhatsapp());
        Intent wa = started();
        // No wa_share.jpg exists in this test, so the share falls back to text with no stream.
        assertEquals("text/plain", wa.getType());
        assertNull(wa.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterSharesToastAndCountTwitterOrLaunchTwitter() {
        assertFalse(Util.shareTwtrv1("Join me"));
        assertNull(started());
        assertEquals(activity.getString(R.string.not_installed_twtr), ShadowToast.getTextOfLatestToast());
        assertTrue(tracked("free_cash:invite:twitter:not_installed::::0:"));
        // Only the twitter not_installed counter may be sent, so a whatsapp counter appearing here
        // would mean the wrong app was reported.
        assertFalse(tracked("free_cash:invite:whatsapp:not_installed::::0:"));
        assertFalse(Util.shareTwtr());
        // shareTwtr reports a missing app to JS as 0 rather than toasting a second time.
        assertTrue(scripts().contains("achieveLayerObj.istwtrShare(\"0\")"));

        installSendTarget("com.twitter.android");
        // Once installed, the given text goes out unchanged, JS gets 1 and a levelup counter is
        // tracked.
        assertTrue(Util.levelUpShareTwtr("Level 5!"));
        Intent tw = started();
        assertEquals("com.twitter.android", tw.getPackage());
        assertEquals("Level 5!", tw.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(scripts().contains("achieveLayerObj.istwtrShare(\"1\")"));
        assertTrue(tracked("levelup:invite:twtr:::::0:"));
    }

    @Test
    public void textSharesOpenSmsTheChooserAndMail() {
        assertTrue(Util.shareOnSms());
        Intent sms = started();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("sms:"), sms.getData());
        // SMS uses ACTION_VIEW on sms: with the invite text in sms_body, and the link carries
        // ref=sms.
        assertTrue(sms.getStringExtra("sms_body").contains("code sync42 to get 100 free coins: https://www.studio-games.example/wordup/?ref=sms"));

        // shareAnywhere wraps a text/plain send in a chooser, and its link carries ref=others.
        Util.shareAnywhere();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("?ref=others"));
        assertTrue(tracked("free_cash:invite:others:::::1:"));

        // The word appears uppercased in the text and lowercase in the link; the date argument
        // shows up in neither.
        Util.shareWotdAnywhere("serene", "20261224");
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The word of the day is SERENE! Learn a new word every day in Word Up: "
                + "https://www.studio-games.example/wordup/?wotd=serene", send.getStringExtra(Intent.EXTRA_TEXT));

        // Mail is an ACTION_SENDTO on mailto: inside a chooser, with a fixed subject and the given
        // text as the body.
        assertTrue(Util.shareOnMail("Try it"));
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Let's go on a WordTrek!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try it", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textSharesToMissingAppsFallBackToTheChooser() {
        // With the app missing, the call returns false and toasts, yet still opens a chooser with
        // the same text.
        assertFalse(Util.shareOnMessenger("hi there"));
        assertEquals(activity.getString(R.string.not_installed_messenger), ShadowToast.getTextOfLatestToast());
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hi there", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        assertFalse(Util.shareOnWhatsapp("hello"));
        assertEquals(activity.getString(R.string.not_installed_whatsapp), ShadowToast.getTextOfLatestToast());
        chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        installSendTarget("com.facebook.orca");
        assertTrue(Util.shareOnMessenger("hi there"));
        assertEquals("com.facebook.orca", started().getPackage());
    }

    @Test
    public void messengerImageShareAsksForStorageFirstThenShares() throws Exception {
        // Storage read is denied first, so the flow has to ask for it before sharing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        image(Cocos2dxHelper.getCocos2dxWritablePath(), "shot.jpg");

        Util.shareViaFbMessenger("shot.jpg");
        // The permission request is posted to the main looper, so it appears only after idling.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The pending flag carries the share across the permission prompt; nothing is shared until
        // the answer arrives.
        assertTrue(Util.fbShareFBMsgPending);
        assertNull(MessengerUtils.getLastShared());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivering the grant through the activity's callback resumes the pending share.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        ShareToMessengerParams shared = MessengerUtils.getLastShared();
        assertNotNull(shared);
        // The share uses request code 1 and image/jpeg, and points at a copy of shot.jpg in the
        // external folder rather than at the engine's writable path.
        assertEquals(1, MessengerUtils.getLastShareRequestCode());
        assertEquals("image/jpeg", shared.mimeType);
        assertEquals(Uri.fromFile(new File(Util.getExternalStoragePath(), "shot.jpg")), shared.uri);
        assertTrue(new File(Util.getExternalStoragePath(), "shot.jpg").exists());
        assertFalse(Util.fbShareFBMsgPending);
        // JS is also told the permission was granted, with a payload whose type is video.
        assertTrue(scripts().contains("utilObj.jsbStoragePermissionGrant(\"{\\\"type\\\":\\\"video\\\"}\")"));
    }

    @Test
    public void messengerReplyFlowFinishesTheShareOnce() throws Exception {
        // Starting from an ACTION_PICK intent sets mPicking, which turns a Messenger share into a
        // reply that is finished instead of shared.
        activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_PICK)).setup().get();
        assertTrue(AppActivity.mPicking);
        image(Cocos2dxHelper.getCocos2dxWritablePath(), "reply.jpg");

        Util.shareViaFbMessenger("reply.jpg");
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.fromFile(new File(Util.getExternalStoragePath(), "reply.jpg")), MessengerUtils.getLastFinished().uri);
        assertNull(MessengerUtils.getLastShared());

        // a failed share is tried again after 200 ms; a finished one is not
        MessengerUtils.reset();
        // 600 ms covers three 200 ms retry intervals; after the reset, any retry would leave a new
        // finished record.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertNull(MessengerUtils.getLastFinished());
    }

    @Test
    public void askSupportMailsTheGameFactsToSupport() {
        // The saved game has 12 puzzles solved, level 3 and payer true, and the SIM country is in,
        // which supplies the body's facts checked below.
        UtilTestKit.saveGame(12, 3, true);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        Util.askSupport("ref-1", "coins", "Missing coins");

        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[] {"support@games.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Missing coins", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with the refId argument, not the stored user's ref-sync42.
        assertTrue(body, body.startsWith("UserId: ref-1, "));
        assertTrue(body, body.contains("GameId: 4, "));
        // PNP true comes from wf.json's isPayer, and Internet: 1 from the connected test network.
        assertTrue(body, body.contains("Issue: coins, Puzzle Solved: 12, Level: 3, PNP: true, Internet: 1"));
        assertTrue(body, body.contains(", Country: in\n"));
    }

    @Test
    public void contactUsSendsThePayerFlagAndPuzzleCount() {
        UtilTestKit.saveGame(12, 3, false);
        Util.contactUs("ref-1", "login", "Can't log in");

        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Can't log in", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // PNP: 1 comes from user.json's isPayer "1" saved in setUp, not from the false in wf.json.
        assertTrue(body, body.contains("Tag: blue, Issue: login, Puzzle Solved: 12, PNP: 1, "));
    }

    @Test
    public void linksOpenWhenOnlineAndToastWhenOffline() {
        Util.openUrl("https://help.example/faq");
        assertEquals(Uri.parse("https://help.example/faq"), started().getData());
        assertTrue(Util.plusOneGoogle());
        // plusOneGoogle opens the Play store page of the app's own package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=in.mellavo.word_up"), started().getData());

        // on the main thread there is no advertising id, so the device id is left empty
        Util.goToSupportLink("https://help.example/coins?u=%USER_ID%&k=%APP_KEY%&os=%DEVICE_OS%&d[%TYPE%]=%DEVICE_ID%");
        // %USER_ID% becomes sync42, %DEVICE_OS% becomes android, %TYPE% becomes AID and
        // %DEVICE_ID% becomes empty, while the app key placeholder takes its configured value.
        assertEquals(Uri.parse("https://help.example/coins?u=sync42&k=YOUR_SUPERSONIC_APP_KEY&os=android&d[AID]="),
                started().getData());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The check time is zeroed so the next call looks at the network again instead of reusing
        // the earlier online result.
        Util.lastNetworkCheck = 0;
        Util.openUrl("https://help.example/faq");
        assertNull(started());
        assertEquals(activity.getString(R.string.not_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherGameIsLaunchedWhenInstalled() {
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        // The launcher activity is started on the application context, and a package that isn't
        // installed gives false with no launch.
        assertTrue(Util.launchAnotherGame("com.other.game"));
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertFalse(Util.launchAnotherGame("com.not.there"));
    }
}
