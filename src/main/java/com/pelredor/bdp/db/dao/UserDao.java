/*
 * Stores the user profile in the SQLite table "user", with every query keyed by username. add
 * inserts a full row with raw SQL and bound arguments, find tests whether a username exists, and
 * getUser maps a row into UserInfo. Each update method rewrites one column for the given username.
 * Every method opens a writable handle from the shared helper and closes it before a normal
 * return.
 */
package com.pelredor.bdp.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelredor.bdp.bean.UserInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserDao {

    /**
     * The source of the handle that each method opens and closes again.
     */
    private UserOpenHelper helper;

    public UserDao(UserOpenHelper helper) {
        this.helper = helper;
    }


    /**
     * 添加用户数据到数据库
     *
     * @param username
     * @param nickname
     * @param sex
     * @param email
     * @param phone
     * @param birthday
     * @param address
     * @param point
     * @param portrait
     */
    public void add(String username, String nickname, String sex,
                    String email, String phone, String birthday,
                    String address, String point, String portrait) {
        // No check for an existing username is made; find does that. The nine placeholders bind
        // the arguments in the listed column order, and point goes in as text.
        SQLiteDatabase db = helper.getWritableDatabase();
        db
                .execSQL(
                        "INSERT INTO user (username, nickname, sex, email, phone, birthday, address, point, portrait)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{username, nickname, sex, email, phone,
                                birthday,
                                address, point, portrait}
                );
        if (db != null) {
            db.close();
        }
    }

    /**
     * 查询用户是否在数据库中
     *
     * @param username
     * @return
     */
    public boolean find(String username) {
        // The initial true is always replaced: true when a row for this username exists, false
        // otherwise. Both paths close the cursor and the database.
        boolean result = true;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select * from user where username=?",
                        new String[]{username});
        if (cursor.moveToNext()) {// 判断游标中是否有下一条数据，如果有返回true
            cursor.close();
            if (db != null) {
                db.close();
            }
            result = true;
        } else {
            cursor.close();
            if (db != null) {
                db.close();
            }
            result = false;
        }
        return result;

    }

    /**
     * Returns null when no row matches. A birthday that does not fit yyyy-MM-dd throws
     * ParseException out of this method.
     */
    public UserInfo getUser(String username) throws ParseException {
        UserInfo user = new UserInfo();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select * from user where username=?",
                        new String[]{username});
        if (cursor.moveToNext()) {
            user.setUsername(cursor.getString(cursor
                    .getColumnIndex("username")));
            user.setNickname(cursor.getString(cursor
                    .getColumnIndex("nickname")));
            user.setGender(cursor.getString(cursor
                    .getColumnIndex("sex")));
            user.setEmail(cursor.getString(cursor
                    .getColumnIndex("email")));
            user.setPhone(cursor.getString(cursor
                    .getColumnIndex("phone")));
            user.setPortrait(cursor.getString(cursor
                    .getColumnIndex("portrait")));
            // The point column feeds both level, read with getInt, and point, parsed from its text
            // further down.
            user.setLevel(cursor.getInt(cursor
                    .getColumnIndex("point")));
            String birthday = cursor.getString(cursor
                    .getColumnIndex("birthday"));
            // Null or empty birthdays are skipped. Otherwise the stored yyyy-MM-dd text is parsed
            // and passed on as Date.toString() output, so UserInfo gets that longer form, not the
            // stored text.
            if (birthday != null && !"".equals(birthday)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                user.setBirthday(df.parse(birthday).toString());
            }
            user.setCity(cursor.getString(cursor
                    .getColumnIndex("address")));
            // The null check guards Integer.parseInt; text that is not a whole number would throw
            // NumberFormatException out of getUser.
            if (cursor.getString(cursor
                    .getColumnIndex("point")) != null) {
                user.setPoint(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("point"))));
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            if (db != null) {
                db.close();
            }
            return null;
        }
        return user;
    }

    /**
     * 更换头像
     *
     * @param username
     * @param path
     */
    public void updatePortrait(String username, String path) {
        // Changes every row with this username; an unknown username changes nothing and raises no
        // error.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update user set portrait=? where username =?",
                new Object[]{path, username});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 更新用户地址
     *
     * @param username
     * @param address
     */
    public void updateAddress(String username, String address) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update user set address=? where username =?",
                new Object[]{address, username});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 将用户生日数据更新到数据库
     *
     * @param username
     * @param date
     */
    public void updateBirthday(String username, Date date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Writes the same yyyy-MM-dd form that getUser parses back.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        LogUtil.i("test", df.format(date));
        db.execSQL("update user set birthday=? where username =?",
                new Object[]{df.format(date), username});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 清除全部item
     */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause deletes every user row.
        db.delete("user", null, null);
        if (db != null)
            db.close();
    }

    /**
     * 更新用户邮箱
     *
     * @param username
     * @param email
     */
    public void updateEmail(String username, String email) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update user set email=? where username =?",
                new Object[]{email, username});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 更新用户昵称
     *
     * @param username
     * @param nickname
     */
    public void updateNickname(String username, String nickname) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The arguments are bound as a String array, which binds the same way as the Object arrays
        // used by the other updates.
        db.execSQL("update user set nickname=? where username=?",
                new String[]{nickname, username});
        db.close();
    }

    /**
     * 更新用户手机号
     *
     * @param username
     * @param phone
     */
    public void updatePhone(String username, String phone) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update user set phone=? where username =?",
                new Object[]{phone, username});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 更新用户性别
     *
     * @param username
     * @param sex
     */
    public void updateSex(String username, String sex) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update user set sex=? where username =?",
                new Object[]{sex, username});
        if (db != null) {
            db.close();
        }
    }

    //更新用户积分

    public void updatePoint(String username, String point) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // point is stored as the text given; getUser later runs Integer.parseInt on it, so it must
        // hold a whole number.
        db.execSQL("update user set point=? where username =?",
                new Object[]{point, username});
        if (db != null) {
            db.close();
        }
    }
}
