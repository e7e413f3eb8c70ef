/*
 * Keeps one row of shared game data (all-games data, last update time, cross-game progress) in a
 * local SQLite table for other code to read or overwrite. Every write uses id 4. insertContact
 * inserts when the table is empty and updates otherwise. Raising the schema version drops and
 * recreates the table.
 */
package in.mellavo.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String CONTACTS_TABLE_NAME = "sharedData";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String CONTACTS_CROSS_GAME_PROGRESS = "crossGameProgress";
    private HashMap hp;

    public DBHelper(Context context)
    {
        // Version 2; opening a database stored at a different version runs onUpgrade, which wipes
        // the table.
        super(context, DATABASE_NAME , null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // The id column has no primary key or unique constraint, so the schema itself does not stop
       // duplicate ids; insertContact relies on the row count instead.
       String sql = "create table "+CONTACTS_TABLE_NAME+" (id int, "+CONTACTS_COLUMN_ALL_GAMES_DATA+" text, "+CONTACTS_COLUMN_LAST_UPDATE+" int8, "+CONTACTS_CROSS_GAME_PROGRESS+" text)";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are lost on upgrade; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS "+CONTACTS_TABLE_NAME);

        onCreate(db);
    }

    public boolean insertContact  (String allGamesData, long lastUpdateDate, String crossGameProgress)
    {
        Log.i("WordTrek", "this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id is fixed at 4, so every write targets the same logical row.
        contentValues.put(CONTACTS_COLUMN_ID, 4);
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdateDate);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgress);

        // This counts every row regardless of id, so once any row exists, later calls only update
        // rows whose id is 4.
        if (numberOfRows() == 0) {
            db.insert(CONTACTS_TABLE_NAME, null, contentValues);
        } else {
            db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[]{Integer.toString(4)});
        }
        // Returns true whatever insert or update reported; an insert failure (-1) or zero rows
        // updated is not surfaced.
        return true;
    }

    public Cursor getData(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller gets an open cursor and must close it.
        Cursor res =  db.rawQuery( "select * from "+CONTACTS_TABLE_NAME+" where id="+Integer.toString(id), null );
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    public boolean updateContact (String allGamesData, long lastUpdateDate, String crossGameProgress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, 4);
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdateDate);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgress);
        // Update only: if no row with id 4 exists, nothing is written, yet true is still returned.
        db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(4) } );
        return true;
    }

    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, 0 when none matched.
        return db.delete(CONTACTS_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }
}
