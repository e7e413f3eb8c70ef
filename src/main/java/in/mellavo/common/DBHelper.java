/*
 * Keeps a small SQLite table, "sharedData" in "PSShareData.db", whose row under the fixed id 4
 * holds two text blobs and a last-update number. insertContact inserts that row when the table is
 * empty and updates it otherwise, while getData and deleteContact address rows by any id. A schema
 * version change drops the table and recreates it empty.
 */
package in.mellavo.common;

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
	public static final String CONTACTS_COLUMN_DAILY_QUEST_DATA = "dqData";
	public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";

	private HashMap hp;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite gives the "int8" column integer affinity, so the long lastUpdate is stored as a
		// whole number.
		db.execSQL("create table sharedData "+"(id int, allGamesData text,dqData text,lastUpdate int8)");


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
		onCreate(db);
	}

	public boolean insertContact (String alldata, String dqdata, long lastupdate) {
		Log.i("WordTrek", "this is sql insert");
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", 4);
		contentValues.put("allGamesData", alldata);
		contentValues.put("dqData", dqdata);
		contentValues.put("lastUpdate", lastupdate);

		// The first call on an empty table inserts the row, and later calls update id 4. The
		// method returns true either way.
		if (numberOfRows() == 0){
			db.insert("sharedData", null, contentValues);
		}else{
			db.update("sharedData", contentValues, "id = ? ", new String[] {Integer.toString(4)});
		}
		return true;
	}

	public Cursor getData(int id){
		SQLiteDatabase db = this.getReadableDatabase();
		// The caller owns the returned Cursor and must close it.
		Cursor res = db.rawQuery( "select * from sharedData where id="+Integer.toString(id)+"", null );
		return res;
	}

	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries returns a long, which is narrowed to int here.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
		return numRows;
	}

	public boolean updateContact (String alldata, String dqdata, long lastupdate) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", 4);
		contentValues.put("allGamesData", alldata);
		contentValues.put("dqData", dqdata);
		contentValues.put("lastUpdate", lastupdate);
		// This only updates, so on an empty table nothing is written.
		db.update("sharedData", contentValues, "id = ? ", new String[] { Integer.toString(4) } );
		return true;
	}

	public Integer deleteContact (Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows removed, or 0 when none match the id.
		return db.delete("sharedData",
				"id = ? ",
				new String[] { Integer.toString(id) });
	}
}
