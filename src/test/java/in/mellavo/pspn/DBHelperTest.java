/*
 * Checks two SQLite helpers against the Robolectric application. The pspn DBHelper should keep one
 * shared row, which a second insertContact updates instead of adding a row beside it. The common
 * DBHelper's onUpgrade from version 1 to 2 should leave its table empty.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void sharedRowIsInsertedThenUpdated() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertContact("{\"9\":1}", 100L, "p1");
        // The second insert has a later lastUpdate and new values. The row count must stay at 1,
        // and the row must now hold the second insert's values.
        db.insertContact("{\"9\":2}", 200L, "p2");

        assertEquals(1, db.numberOfRows());
        try (Cursor c = db.getData(4)) {
            assertTrue(c.moveToFirst());
            assertEquals("{\"9\":2}", c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_ALL_GAMES_DATA)));
            assertEquals(200L, c.getLong(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_LAST_UPDATE)));
            assertEquals("p2", c.getString(c.getColumnIndex(DBHelper.CONTACTS_CROSS_GAME_PROGRESS)));
        }
    }

    @Test
    public void commonHelperUpgradeRecreatesItsTable() {
        // A different class with the same simple name; its insertContact takes the timestamp last.
        in.mellavo.common.DBHelper db = new in.mellavo.common.DBHelper(RuntimeEnvironment.getApplication());
        db.insertContact("{\"9\":1}", "{}", 100L);

        // Called directly on the writable database, with versions 1 to 2.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.numberOfRows());
    }
}
