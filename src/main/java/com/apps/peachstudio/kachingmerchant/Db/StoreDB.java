/*
 * Defines the on-device SQLite database that holds the store table, built from the column names in
 * TableEntry.StoreEntry. SQLiteOpenHelper calls onCreate the first time the database file is
 * opened, and onUpgrade when DATABASE_VERSION rises above the stored version. The Store helpers
 * only construct this class and ask it for a readable or writable database.
 */
package com.apps.peachstudio.kachingmerchant.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StoreDB extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Store.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Every column but _ID is TEXT. _ID, as INTEGER PRIMARY KEY, receives a row id automatically
     * when an insert leaves it out.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TableEntry.StoreEntry.TABLE_NAME + " (" +
                    TableEntry.StoreEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    TableEntry.StoreEntry.COLUMN_TAGS + TEXT_TYPE + COMMA_SEP+
                    TableEntry.StoreEntry.COLUMN_CITIES + TEXT_TYPE + COMMA_SEP+
                    TableEntry.StoreEntry.COLUMN_STATE + TEXT_TYPE + COMMA_SEP+
                    TableEntry.StoreEntry.COLUMN_COUNTRY + TEXT_TYPE + COMMA_SEP+
                    TableEntry.StoreEntry.COLUMN_SUPPORT + TEXT_TYPE + COMMA_SEP +
                    TableEntry.StoreEntry.COLUMN_ABOUT + TEXT_TYPE + " " +
                    " )";



    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TableEntry.StoreEntry.TABLE_NAME;


    public StoreDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES);

    }
}
