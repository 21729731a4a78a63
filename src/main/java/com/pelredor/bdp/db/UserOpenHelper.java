/*
 * Creates and upgrades the SQLite database user.db, with user, focus and history tables, from SQL
 * strings built out of BDPContract's names. SQLiteOpenHelper calls onCreate when the database file
 * is new and onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade uses hasColumn
 * to check whether focus and history already have their newer columns. A table that lacks them is
 * rebuilt by creating a temp table, copying rows, dropping the old table and renaming the temp
 * one.
 */
package com.pelredor.bdp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelredor.bdp.db.BDPContract.FocusEntry;
import com.pelredor.bdp.db.BDPContract.HistoryEntry;
import com.pelredor.bdp.db.BDPContract.UserEntry;
import com.pelredor.bdp.utils.LogUtil;

public class UserOpenHelper extends SQLiteOpenHelper{
    public final static String TAG = "UserOpenHelper";
    /**
     * Raising this makes the next opening of an existing database run onUpgrade.
     */
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "user.db";
    /**
     * Each fragment starts with a space, so concatenation yields text such as "barcode TEXT not
     * null unique,".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String UNIQUE = " unique";
    private static final String NOT_NULL= " not null";
    private static final String COMMA_SEP = ",";
    /**
     * Every user column is TEXT, point and birthday included.
     */
    private static final String SQL_CREATE_USER =
            "CREATE TABLE " + UserEntry.TABLE_NAME + " (" +
                    UserEntry.COLUMN_NAME_USERNAME + TEXT_TYPE + NOT_NULL + UNIQUE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_NICKNAME + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_SEX + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_PHONE + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_BIRTHDAY + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_ADDRESS + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_POINT + TEXT_TYPE + COMMA_SEP +
                    UserEntry.COLUMN_NAME_PORTRAIT + TEXT_TYPE +
                    ");";
    /**
     * Column for column the same as SQL_CREATE_FOCUS, so after the rename the table matches a
     * freshly created one.
     */
    private static final String SQL_CREATE_FOCUS_TEMP =
            "CREATE TABLE " + FocusEntry.TABLE_NAME_TEMP + " (" +
                    FocusEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_BARCODE + TEXT_TYPE + NOT_NULL + UNIQUE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_FLAG + TEXT_TYPE + " DEFAULT 0" + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_TYPE + TEXT_TYPE +
                    ");";
    /**
     * Copies only barcode, name, url and date. _id is numbered afresh, flag takes its default 0
     * and type is null. Because barcode is unique here, an old table holding one barcode twice
     * makes this INSERT throw.
     */
    private static final String SQL_INSERT_FOCUS_TEMP =
            "INSERT INTO " + FocusEntry.TABLE_NAME_TEMP +
                    "(" +
                    FocusEntry.COLUMN_NAME_BARCODE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_NAME + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_URL + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_DATE +
                    ") " +
                    "select " +
                    FocusEntry.COLUMN_NAME_BARCODE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_NAME + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_URL + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_DATE + " FROM " + FocusEntry.TABLE_NAME;
    /**
     * Runs only after the copy: dropping first would lose the rows, and the rename needs the old
     * name to be free.
     */
    private static final String SQL_DELETE_FOCUS =
            "DROP TABLE IF EXISTS " + FocusEntry.TABLE_NAME;

    private static final String SQL_RENAME_FOCUS =
            "ALTER TABLE " + FocusEntry.TABLE_NAME_TEMP + " RENAME TO " + FocusEntry.TABLE_NAME;
    private static final String SQL_CREATE_FOCUS=
            "CREATE TABLE " + FocusEntry.TABLE_NAME + " (" +
                    FocusEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_BARCODE + TEXT_TYPE + NOT_NULL + UNIQUE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_FLAG + TEXT_TYPE + " DEFAULT 0" + COMMA_SEP +
                    FocusEntry.COLUMN_NAME_TYPE + TEXT_TYPE +
                    ");";
    /**
     * Unlike focus, barcode is not unique here, so one barcode can appear in many history rows.
     */
    private static final String SQL_CREATE_HISTORY_TEMP =
            "CREATE TABLE " + HistoryEntry.TABLE_NAME_TEMP + " (" +
                    HistoryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_BARCODE + TEXT_TYPE + NOT_NULL + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_TYPE + TEXT_TYPE +
                    ");";
    private static final String SQL_DELETE_HISTORY =
            "DROP TABLE IF EXISTS " + HistoryEntry.TABLE_NAME;
    private static final String SQL_RENAME_HISTORY =
            "ALTER TABLE " + HistoryEntry.TABLE_NAME_TEMP + " RENAME TO " + HistoryEntry.TABLE_NAME;
    private static final String SQL_CREATE_HISTORY=
            "CREATE TABLE " + HistoryEntry.TABLE_NAME + " (" +
                    HistoryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_BARCODE + TEXT_TYPE + NOT_NULL + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_TYPE + TEXT_TYPE +
                    ");";

    private static final String SQL_INSERT_HISTORY_TEMP =
            "INSERT INTO " + HistoryEntry.TABLE_NAME_TEMP +
                    "(" +
                    HistoryEntry.COLUMN_NAME_BARCODE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_NAME + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_URL + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_DATE +
                    ") " +
                    "select " +
                    HistoryEntry.COLUMN_NAME_BARCODE + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_NAME + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_URL + COMMA_SEP +
                    HistoryEntry.COLUMN_NAME_DATE + " FROM " + HistoryEntry.TABLE_NAME;
    /**
     * DELETE removes rows but keeps the table and its schema.
     */
    private static final String SQL_CLEAR_USER =
            "DELETE FROM " + UserEntry.TABLE_NAME;
    private static final String SQL_CLEAR_HISTORY =
            "DELETE FROM " + HistoryEntry.TABLE_NAME;
    public UserOpenHelper(Context context) {
        super(context, DATABASE_NAME, null,  DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "执行数据库表创建");
        // Only the final tables are created; the temp tables exist only briefly inside onUpgrade.
        db.execSQL(SQL_CREATE_USER);
        db.execSQL(SQL_CREATE_HISTORY);
        db.execSQL(SQL_CREATE_FOCUS);
    }
    /**
     * SQLiteOpenHelper runs this inside a transaction. The version numbers are not checked, so
     * every upgrade empties history and user alike. A focus or history table made before the flag
     * and type columns is first rebuilt with the current schema through its temp table; focus rows
     * keep their barcode, name, url and date.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Either missing column triggers the rebuild. A focus table that already has both is left
        // as it is, so later upgrades skip this block.
        if (!hasColumn(db, FocusEntry.TABLE_NAME, FocusEntry.COLUMN_NAME_FLAG)
                || !hasColumn(db, FocusEntry.TABLE_NAME, FocusEntry.COLUMN_NAME_TYPE)) {
            db.execSQL(SQL_CREATE_FOCUS_TEMP);
            db.execSQL(SQL_INSERT_FOCUS_TEMP);
            db.execSQL(SQL_DELETE_FOCUS);
            db.execSQL(SQL_RENAME_FOCUS);
        }
        if (!hasColumn(db, HistoryEntry.TABLE_NAME, HistoryEntry.COLUMN_NAME_TYPE)) {
            db.execSQL(SQL_CREATE_HISTORY_TEMP);
            db.execSQL(SQL_INSERT_HISTORY_TEMP);
            db.execSQL(SQL_DELETE_HISTORY);
            db.execSQL(SQL_RENAME_HISTORY);
        }
        // The clears run after any rebuild, so they act on the tables in their current schema.
        db.execSQL(SQL_CLEAR_HISTORY);
        db.execSQL(SQL_CLEAR_USER);
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // A limit of "0" returns no rows, but the cursor still carries every column name of the
        // table. For example, on a focus table with only barcode, name, url and date,
        // getColumnIndex("flag") is -1, so the result is false.
        Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
        boolean has = cursor.getColumnIndex(column) >= 0;
        cursor.close();
        return has;
    }
}
