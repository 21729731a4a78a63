/*
 * Names the SQLite tables and columns that UserOpenHelper builds its SQL from: user, focus and
 * history, plus temp names for rebuilding focus and history. Each entry class implements
 * BaseColumns, which supplies _ID. The focus and history tables use _ID as an autoincrement key,
 * while the user table's create statement adds no _ID column.
 */
package com.pelredor.bdp.db;

import android.provider.BaseColumns;

public final class BDPContract {
    public BDPContract() {}

    /* Inner class that defines the table contents */
    //用户信息表
    public static abstract class UserEntry implements BaseColumns {
        /**
         * In the user table, username is the only column declared not null and unique.
         */
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_NAME_USERNAME = "username";
        public static final String COLUMN_NAME_NICKNAME = "nickname";
        public static final String COLUMN_NAME_SEX = "sex";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_PHONE = "phone";
        public static final String COLUMN_NAME_BIRTHDAY = "birthday";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_POINT = "point";
        public static final String COLUMN_NAME_PORTRAIT = "portrait";
    }
    // 关注表
    public static abstract class FocusEntry implements BaseColumns{
        public static final String TABLE_NAME = "focus";
        /**
         * Holds a rebuilt focus table during an upgrade until it is renamed to TABLE_NAME.
         */
        public static final String TABLE_NAME_TEMP = "focus_temp";
        public static final String COLUMN_NAME_BARCODE = "barcode";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_DATE = "date";
        /**
         * Defaults to 0 in the create statements. History has no flag column.
         */
        public static final String COLUMN_NAME_FLAG = "flag";
        public static final String COLUMN_NAME_TYPE = "type";
    }


    //历史记录表
    public static abstract class HistoryEntry implements BaseColumns{
        public static final String TABLE_NAME = "history";
        /**
         * Used like FocusEntry.TABLE_NAME_TEMP while history is rebuilt.
         */
        public static final String TABLE_NAME_TEMP = "history_temp";
        public static final String COLUMN_NAME_BARCODE = "barcode";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TYPE = "type";
    }
}
