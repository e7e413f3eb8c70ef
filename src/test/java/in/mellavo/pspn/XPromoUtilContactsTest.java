/*
 * Tests how XPromoUtil reads phone contacts and opens SMS and the contact book. A fake provider
 * registered at the contacts authority serves fixed phone rows, and the SIM country is set to gb.
 * FetchContacts is then expected to return one entry per contact id, with the mobile number chosen
 * and international prefixes added. The other tests check the SMS intent that is started and the
 * JS call that shows the contact book. Every test starts the game through DartPlayer first.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import in.mellavo.testing.DartPlayer;

@RunWith(RobolectricTestRunner.class)
public class XPromoUtilContactsTest {
    /**
     * This activity supplies the TelephonyManager shadow and records the activities that are
     * started.
     */
    private AppActivity game;

    /** The phone's contacts: a home and a mobile number for Ann, one number already in + form for Bob. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are the ones the caller asks for, and each value is looked up
            // by column name. Any column order therefore works, and a column not in byColumn reads
            // as null.
            MatrixCursor phones = new MatrixCursor(projection);
            // Contact 1 has a home number and a mobile number. Contact 2 has a single starred
            // mobile number that is already in + form.
            for (Object[] row : new Object[][]{
                    {"1", "020 7946 0000", Phone.TYPE_HOME, "Ann", "0"},
                    {"1", "07700 900123", Phone.TYPE_MOBILE, "Ann", "0"},
                    {"2", "+1 555-0100", Phone.TYPE_MOBILE, "Bob", "1"}}) {
                Map<String, Object> byColumn = new HashMap<String, Object>();
                byColumn.put(Phone.CONTACT_ID, row[0]);
                byColumn.put(Phone.NUMBER, row[1]);
                byColumn.put(Phone.TYPE, row[2]);
                byColumn.put(Phone.DISPLAY_NAME, row[3]);
                byColumn.put(Phone.STARRED, row[4]);
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = byColumn.get(projection[i]);
                }
                phones.addRow(values);
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void startGame() {
        game = DartPlayer.startGame();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void contactsAreReadWithTheSimCountrysPrefixAndMobileFirst() {
        // Registering at com.android.contacts sends the phone-contacts queries to this provider.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");

        HashMap<String, HashMap<String, String>> contacts = XPromoUtil.FetchContacts();

        // The three phone rows must collapse into two contacts, keyed by contact id.
        assertEquals(2, contacts.size());
        // The mobile number wins over the home number. Spaces are removed, and +44 for gb is put
        // in front of the number with its leading 0 kept: 07700 900123 becomes +4407700900123.
        assertEquals("+4407700900123", contacts.get("1").get("NUMBER"));
        assertEquals("Ann", contacts.get("1").get("NAME"));
        // A number already in + form gets no prefix; its spaces and dash are removed.
        assertEquals("+15550100", contacts.get("2").get("NUMBER"));
        assertEquals("1", contacts.get("2").get("STARRED"));
    }

    @Test
    public void openSmsWithContactStartsTheSmsScreen() {
        // Returns true once the intent is started. The number and text travel as the address and
        // sms_body extras of an ACTION_VIEW intent on sms:.
        assertTrue(XPromoUtil.openSmsWithContact("Play with me", "+447700900123"));

        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals("+447700900123", sms.getStringExtra("address"));
        assertEquals("Play with me", sms.getStringExtra("sms_body"));
    }

    @Test
    public void showContactBookAsksJsToShowIt() {
        XPromoUtil.showContactBook();

        // The JS function is expected to be called with an empty string argument.
        assertEquals("", DartPlayer.jsArgument("contactBookObj.showContactBook"));
    }
}
