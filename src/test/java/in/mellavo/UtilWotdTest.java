/*
 * Checks the word-of-the-day lookups: day key to word entry, day key to JSON fields, word back to
 * day key, the view link that opens the game on a word's day, and the local and GMT day keys. Each
 * of the first two tests calls the shared start first. The last test swaps the default time zone
 * and puts it back in a finally block, so later tests see the zone they started with.
 */
package in.mellavo;

import static in.mellavo.UtilTestKit.start;
import static in.mellavo.UtilTestKit.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/** The word of the day from res/raw/wotd, and the day keys it is looked up by. */
@RunWith(RobolectricTestRunner.class)
public class UtilWotdTest {

    @Test
    public void wordOfTheDayComesFromTheRawResource() throws Exception {
        start();
        // Runs before the lookups below so that they have the entries to search.
        Util.getWotdDetails();
        // A raw entry holds word, part of speech and meaning joined by %SEP%, and getWotdObject
        // splits the same entry into named fields.
        assertEquals("jovial%SEP%adjective%SEP%Cheerful and friendly.", Util.getWotd("20261225"));
        JSONObject wotd = Util.getWotdObject("20261225");
        assertEquals("jovial", wotd.getString("word"));
        assertEquals("Cheerful and friendly.", wotd.getString("meaning"));
        assertEquals("20261225", Util.getWotdDateFromWord("jovial"));

        // Unknown keys and unknown words give the empty string, while an empty word gives today's
        // local day key.
        assertEquals("", Util.getWotd("19990101"));
        assertEquals("", Util.getWotdDateFromWord("unknownword"));
        assertEquals(Util.getCurDayRepres(), Util.getWotdDateFromWord(""));
    }

    @Test
    public void theSharedWordOfTheDayLinkOpensTheGameOnThatWordsDay() {
        start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio-games.example/wordup/?wotd=jovial"));
        // The link is resolved through the package manager, so this checks that AppActivity
        // declares it can open such links.
        assertEquals(AppActivity.class.getName(),
                AppActivity.getContext().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, link).setup();
        // Launched with the link, the game takes the day key of the word named in the wotd
        // parameter.
        assertEquals("20261225", Util.getWotdDate());

        // once JS is ready, a link opened in the running game shows that word's page at once
        Util.initJSComplete = true;
        // Here the link arrives at the already running activity through newIntent, not through a
        // new launch.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio-games.example/wordup/?wotd=serene")));
        assertEquals("20261224", Util.getWotdDate());
        // Because JS is marked ready, the word's page is opened by a script sent at once, with the
        // new word's day key.
        assertTrue(scripts().contains("wotdLayerObj.showWotd(\"20261224\")"));
    }

    @Test
    public void dayKeysAreLocalOrGmt() {
        TimeZone saved = TimeZone.getDefault();
        // fourteen hours ahead of GMT, so the two keys differ for most of the day
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        try {
            DateTimeFormatter key = DateTimeFormatter.BASIC_ISO_DATE;
            // For example, at 11:00 GMT the local time is already 01:00 on the next day, so the
            // local key is one day ahead of the GMT key.
            assertEquals(LocalDate.now(ZoneOffset.ofHours(14)).format(key), Util.getCurDayRepres());
            assertEquals(LocalDate.now(ZoneOffset.UTC).format(key), Util.getCurDayRepresGMT());
        } finally {
            // Restored even when an assertion fails, because the default zone is shared by every
            // test in the same JVM.
            TimeZone.setDefault(saved);
        }
    }
}
