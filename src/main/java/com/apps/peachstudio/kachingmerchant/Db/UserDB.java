/*
 * Creates and versions the local SQLite database User.db, which holds one table named and laid out
 * by TableEntry.UserEntry. SQLiteOpenHelper calls onCreate the first time the database is opened
 * and onUpgrade when DATABASE_VERSION is above the stored version.
 */
package com.apps.peachstudio.kachingmerchant.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDB extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "User.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * An integer primary key followed by five TEXT columns; the leading space in TEXT_TYPE and the
     * one before the closing bracket keep the SQL words apart.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TableEntry.UserEntry.TABLE_NAME + " (" +
                    TableEntry.UserEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    TableEntry.UserEntry.COLUMN_NAME + TEXT_TYPE + COMMA_SEP +
                    TableEntry.UserEntry.COLUMN_DESCR + TEXT_TYPE + COMMA_SEP +
                    TableEntry.UserEntry.COLUMN_IMAGE + TEXT_TYPE + COMMA_SEP +
                    TableEntry.UserEntry.COLUMN_TAGS + TEXT_TYPE + COMMA_SEP +
                    TableEntry.UserEntry.COLUMN_COST2 + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TableEntry.UserEntry.TABLE_NAME;

    public UserDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first means an upgrade loses every stored row and leaves an empty table of the
        // current layout.
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES);
    }
}
