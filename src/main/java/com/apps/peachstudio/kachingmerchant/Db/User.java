/*
 * Static helpers for the user table kept through UserDB: an insert, a clear-all delete,
 * single-column getters and a getter that builds a UserItem. Each call opens the helper and
 * database, uses at most one cursor and closes all of them before returning. The calls can
 * therefore be made in any order from any code holding a Context. The getters read the first row
 * and return null when the table is empty.
 */
package com.apps.peachstudio.kachingmerchant.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.apps.peachstudio.kachingmerchant.Item.UserItem;

public class User {



    /**
     * Adds a row without clearing the table. Callers replacing the user should call delUser first,
     * or the getters keep returning the first row inserted.
     */
    public static void addUser(ContentValues contentValues, Context context){
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getWritableDatabase();
        db.insert(TableEntry.UserEntry.TABLE_NAME, null, contentValues);
        db.close();
        userDB.close();
    }

    /**
     * A null where clause removes every user row.
     */
    public static void delUser(Context context){
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getWritableDatabase();
        db.delete(TableEntry.UserEntry.TABLE_NAME, null, null);
        db.close();
        userDB.close();
    }
    /**
     * Returns the name column of the first row. getCost and getImage follow the same shape for the
     * cost2 and image columns.
     */
    public static String getTitle(Context context){
        String s = null;
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.UserEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.UserEntry.COLUMN_NAME));
            cursor.close();
            db.close();
            userDB.close();
        }else {
            cursor.close();
            db.close();
            userDB.close();
        }



        return s;

    }
    public static String getCost(Context context){
        String s = null;
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.UserEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.UserEntry.COLUMN_COST2));
            cursor.close();
            db.close();
            userDB.close();
        }else {
            cursor.close();
            db.close();
            userDB.close();
        }



        return s;

    }

   public static String getImage(Context context){
        String s = null;
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getReadableDatabase();
        Cursor cursor = db.query(TableEntry.UserEntry.TABLE_NAME, null,null,null,null,null,null);
        if(cursor != null &&  cursor.moveToFirst() ){
            s = cursor.getString(cursor.getColumnIndex(TableEntry.UserEntry.COLUMN_IMAGE));
            cursor.close();
            db.close();
            userDB.close();
        }else {
            cursor.close();
            db.close();
            userDB.close();
        }



        return s;

    }


    /**
     * Works like Store.getUser: it walks every row and keeps only the last, returning null on an
     * empty table. The tags argument is read from the cats column.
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
