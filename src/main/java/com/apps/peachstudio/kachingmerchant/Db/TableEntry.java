/*
 * Holds the table and column names shared by the schema in StoreDB and the queries in Store and
 * User, so changing a constant changes both sides together.
 */
package com.apps.peachstudio.kachingmerchant.Db;

import android.provider.BaseColumns;

public final class TableEntry {

        public TableEntry() {}


        /**
         * Implementing BaseColumns supplies the _ID constant that StoreDB uses as the primary key
         * column.
         */
        public static abstract class StoreEntry implements BaseColumns {
        public static final String TABLE_NAME = "store";
        public static final String COLUMN_TAGS = "tags";
        public static final String COLUMN_CITIES = "cities";
        public static final String COLUMN_STATE = "states";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_SUPPORT = "support";
        public static final String COLUMN_ABOUT = "about";
    }

    public static abstract class UserEntry implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DESCR = "descr";
        public static final String COLUMN_IMAGE = "image";
        /**
         * COLUMN_TAGS maps to the stored name cats, so user tags are read and written under that
         * name.
         */
        public static final String COLUMN_TAGS = "cats";
        public static final String COLUMN_COST2 = "cost2";

    }

}
