/*
 * Stand-in for the Cocos2d-x engine's local storage (org.cocos2dx.lib): key/value pairs kept in a
 * SQLite table, as the engine's JS localStorage keeps them. Works from any Context.
 */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {
    private static Context sContext;
    private static String TABLE_NAME = "data";
    private static SQLiteDatabase mDatabase;
    private static String mDatabaseName;

    public static void setContext(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != sContext) {
            mDatabase = null;
        }
        sContext = app;
    }

    /**
     * Unlike the engine's class, which takes its Context from the running Cocos2dxActivity, this
     * stub needs setContext called first and returns false until then.
     */
    public static boolean init(String dbName, String tableName) {
        if (sContext == null) {
            return false;
        }
        if (mDatabase != null && mDatabase.isOpen() && dbName.equals(mDatabaseName) && tableName.equals(TABLE_NAME)) {
            return true;
        }
        TABLE_NAME = tableName;
        mDatabaseName = dbName;
        final String table = tableName;
        mDatabase = new SQLiteOpenHelper(sContext, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        mDatabase.replace(TABLE_NAME, null, values);
    }

    public static String getItem(String key) {
        try (Cursor c = mDatabase.rawQuery("SELECT value FROM " + TABLE_NAME + " WHERE key=?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
