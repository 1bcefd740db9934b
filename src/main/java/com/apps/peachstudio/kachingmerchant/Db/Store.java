/*
 * Static helpers that read and write the store profile kept in the StoreDB database, plus a reader
 * for the user table through UserDB. Every method opens its own helper, gets a database, does one
 * insert, delete or query, and closes everything before returning. No connection or cursor
 * outlives the call, and callers need nothing beyond a Context. The getters query the whole store
 * table and read one column from the first row, returning null when the table is empty. addStore
 * never clears older rows, so the stored row is replaced by calling delStore and then addStore.
 */
package com.apps.peachstudio.kachingmerchant.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.apps.peachstudio.kachingmerchant.Item.UserItem;

public class Store {



    /**
     * Inserts the given values as a new row, whose keys must match the TableEntry.StoreEntry
     * column names. The getters only ever read the first row, so a second insert without a prior
     * delStore leaves the old values visible.
     */
    public static void addStore(ContentValues contentValues, Context context){
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getWritableDatabase();
        db.insert(TableEntry.StoreEntry.TABLE_NAME, null, contentValues);
        db.close();
        storeDB.close();
    }

    /**
     * A null where clause deletes every row, leaving the table empty so every getter returns null
     * until addStore runs again.
     */
    public static void delStore(Context context){
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getWritableDatabase();
        db.delete(TableEntry.StoreEntry.TABLE_NAME, null, null);
        db.close();
        storeDB.close();
    }
    /**
     * Reads the support column of the first row. All five getters share this shape and differ only
     * in the column they read. The cursor, database and helper are closed on both branches before
     * the value is returned.
     */
    public static String getSupport(Context context){
        String s = null;
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.StoreEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.StoreEntry.COLUMN_SUPPORT));
            cursor.close();
            db.close();
            storeDB.close();
        }else {
            cursor.close();
            db.close();
            storeDB.close();
        }
        return s;
    }
    public static String getAbout(Context context){
        String s = null;
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.StoreEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.StoreEntry.COLUMN_ABOUT));
            cursor.close();
            db.close();
            storeDB.close();

        }else {
            cursor.close();
            db.close();
            storeDB.close();
        }
        return s;
    }

    public static String getTags(Context context){
        String s = null;
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.StoreEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.StoreEntry.COLUMN_TAGS));
            cursor.close();
            db.close();
            storeDB.close();

        }else {
            cursor.close();
            db.close();
            storeDB.close();
        }
        return s;
    }

    public static String getState(Context context){
        String s = null;
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.StoreEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.StoreEntry.COLUMN_STATE));
            cursor.close();
            db.close();
            storeDB.close();

        }else {
            cursor.close();
            db.close();
            storeDB.close();
        }
        return s;
    }
    /**
     * The column read here is COLUMN_CITIES, so a value written under the cities key comes back
     * from getCity.
     */
    public static String getCity(Context context){
        String s = null;
        StoreDB storeDB = new StoreDB(context);
        SQLiteDatabase db = storeDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.StoreEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.StoreEntry.COLUMN_CITIES));
            cursor.close();
            db.close();
            storeDB.close();

        }else {
            cursor.close();
            db.close();
            storeDB.close();
        }
        return s;
    }


    /**
     * Builds a UserItem from the user table through UserDB, not StoreDB. The do-while overwrites
     * userItem on every row, so with two rows the second row's values are returned, and with no
     * rows the result stays null.
     */
    public static UserItem getUser(Context context){
        UserItem userItem = null;

        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.UserEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            do {
                userItem = new UserItem(cursor.getString(cursor.getColumnIndex(
                        TableEntry.UserEntry.COLUMN_NAME)), cursor.getString(cursor.
                        getColumnIndex(TableEntry.UserEntry.COLUMN_DESCR))
                        ,cursor.getString(cursor.getColumnIndex(TableEntry.UserEntry.COLUMN_IMAGE))
                        ,cursor.getString(cursor.getColumnIndex(TableEntry.UserEntry.COLUMN_TAGS))
                        ,cursor.getString(cursor.getColumnIndex(TableEntry.UserEntry.COLUMN_COST2)));
            }while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        userDB.close();
        return userItem;

    }
}
