/*
 * Saves and reads the merchant's token, name, email, mobile, id and an "addfin" value as strings
 * in the app's default SharedPreferences, with one fixed key for each store and get pair. Every
 * store method writes with commit, which waits for the write, so a read straight afterwards sees
 * the new value. Every getter returns an empty string when its key was never stored. AddDeal reads
 * the token and id from here to identify the merchant in its upload.
 */
package com.apps.peachstudio.kachingmerchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Data {
    /**
     * The token saved here is what AddDeal.uploadtoweb sends as api_key; calling this again
     * overwrites the previous value.
     */
    public static void storeToken(Context context, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("token", value);
        // commit is synchronous and returns only after the write, unlike apply, so the token is in
        // place before the caller continues.
        edit.commit();
    }
    public static String getToken(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String value=prefs.getString("token","");
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }


    /**
     * Key "addfin" is read and written only by storeAdd and getAdd.
     */
    public static void storeAdd(Context context, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("addfin", value);
        edit.commit();
    }
    public static String getAdd(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String value=prefs.getString("addfin","");
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }

    public static void storeName(Context context, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("name", value);
        edit.commit();
    }
    public static String getName(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String value=prefs.getString("name","");
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }

    public static void storeEmail(Context context, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("email", value);
        edit.commit();
    }
    public static String getEmail(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String value=prefs.getString("email","");
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }

    public static void storeMobile(Context context, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("mobile", value);
        edit.commit();
    }
    public static String getMobile(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String value=prefs.getString("mobile","");
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }

    public static void storeId(Context context, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("id", value);
        edit.commit();
    }
    /**
     * The id is sent as store_id with each new deal; an empty result means no id was stored, and
     * the empty string is then sent as is.
     */
    public static String getId(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String value=prefs.getString("id","");
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }
}
