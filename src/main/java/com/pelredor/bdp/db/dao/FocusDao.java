/*
 * Reads and writes rows of the SQLite table "focus" through one shared UserOpenHelper and turns
 * each row's barcode, name, url, date and type into a ProductInfo. The three list reads walk a
 * cursor from the first row until it is past the last. They parse the date text with the pattern
 * yyyy-MM-dd and keep a row only when that parse succeeds. find tests whether a barcode already
 * has a row, add inserts one with an extra flag column, and delete and clear remove rows. Every
 * method except findAllBarcode and add closes the database handle before it returns.
 */
package com.pelredor.bdp.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 关注商品的数据库操作类
 */
public class FocusDao {

    /**
     * Log tag used only by add.
     */
    private static final String TAG = "FocusDao";
    /**
     * Every method gets its database handle from this helper, and HistoryDao builds FocusDao
     * instances from the same helper.
     */
    private UserOpenHelper helper;

    public FocusDao(UserOpenHelper helper) {
        this.helper = helper;
    }


    /**
     * 查询所有的关注的商品信息
     *
     * @return
     */
    public List<ProductInfo> findAll() {
        // Opened for reading and closed again at the end of the method, after the cursor.
        SQLiteDatabase db = helper.getReadableDatabase();
        List<ProductInfo> productInfoList = new ArrayList<>();
        Cursor cursor = db.query(
                "focus",
                new String[]{
                        "barcode",
                        "name",
                        "url",
                        "date",
                        "type"
                },
                null,
                null,
                null,
                null,
                null
        );
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String barCode = cursor.getString(cursor.getColumnIndex("barcode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            ProductInfo item = new ProductInfo();
            item.setProductBarcode(barCode);
            item.setProductName(name);
            item.setPictureUrl(url);
            item.setType(type);
            // Built fresh for each row. Only the leading year-month-day text is needed, because
            // DateFormat.parse(String) may leave trailing text, such as a time, unread.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // A row whose date text cannot be parsed prints a stack trace and is skipped, so
                // the list can be shorter than the table.
                item.setScanDate(format.parse(date));
                productInfoList.add(item);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return productInfoList;
    }

    /**
     * 分页查询关注的商品信息
     *
     * @param mPage
     * @param mPageVolume
     * @return
     */
    public List<ProductInfo> queryByPage(int mPage, int mPageVolume) {
        // mPage counts from zero: with mPage 2 and mPageVolume 10 the bound values are offset 20
        // and count 10, which gives the 21st to 30th rows. There is no ORDER BY, so which rows
        // land on a page follows SQLite's own return order.
        SQLiteDatabase db = helper.getReadableDatabase();
        List<ProductInfo> productInfoList = new ArrayList<>();
        // limit 偏移量, 条数
        Cursor cursor = db
                .rawQuery("select * from focus "
                                + "limit ?,?",
                        new String[]{
                                Integer.toString(mPage * mPageVolume),
                                Integer.toString(mPageVolume)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String barCode = cursor.getString(cursor.getColumnIndex("barcode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            ProductInfo item = new ProductInfo();
            item.setProductBarcode(barCode);
            item.setProductName(name);
            item.setPictureUrl(url);
            item.setType(type);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                item.setScanDate(format.parse(date));
                // Rows are dropped after LIMIT is applied, so a page with unparseable dates holds
                // fewer than mPageVolume items.
                productInfoList.add(item);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return productInfoList;
    }

    /**
     * @param type 种类
     * @return 关注种类下的所有记录
     */
    public List<ProductInfo> queryByType(String type) {
        // Same row mapping as findAll, but it uses a writable handle and filters on type through a
        // bound argument.
        SQLiteDatabase db = helper.getWritableDatabase();
        List<ProductInfo> productInfoList = new ArrayList<>();
        Cursor cursor = db
                .rawQuery("select * from focus "
                                + "where type=?",
                        new String[]{type});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String barCode = cursor.getString(cursor.getColumnIndex("barcode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            ProductInfo item = new ProductInfo();
            item.setProductBarcode(barCode);
            item.setProductName(name);
            item.setPictureUrl(url);
            // The type column is not read back; the where clause already makes it equal to the
            // argument.
            item.setType(type);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                item.setScanDate(format.parse(date));
                productInfoList.add(item);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return productInfoList;
    }

    /**
     * 查询关注商品的表中的所有商品的条形码
     *
     * @return
     */
    public List<String> findAllBarcode() {
        // Feeds HistoryDao's star marking, which calls this once for each history row it maps.
        List<String> barcodeList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery("select barcode from focus", null);
        // The cursor starts before the first row, so moveToNext visits every row, and the loop is
        // skipped on an empty result. A barcode stored twice appears twice in the list.
        while (cursor.moveToNext()) {
            barcodeList.add(cursor.getString(cursor
                    .getColumnIndex("barcode")));
        }
        // Only the cursor is closed here; the database handle is left open.
        if (cursor != null) {
            cursor.close();
        }
        return barcodeList;
    }

    /**
     * 加入关注
     */
    public void add(String barcode,String name,String date,String url,
                    String type, String flag) {
        // Writes one row with no check for an existing barcode; find is the method that tests for
        // one.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("barcode", barcode);
        values.put("name", name);
        values.put("date", date);
        values.put("url", url);
        values.put("type", type);
        values.put("flag", flag);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so only a
        // positive id is logged as success. The handle is not closed here.
        long result = db.insert("focus", null, values);
        if (result > 0) {
            LogUtil.d(TAG, "插入一条数据" + values.toString() + "成功");
        } else {
            LogUtil.d(TAG, "插入数据失败");
        }
    }

    /**
     * 查询是否已经关注
     *
     * @param barcode
     * @return
     */
    public boolean find(String barcode) {
        // The initial value is always overwritten: true when at least one row has this barcode,
        // false otherwise. Both branches close the cursor and the database.
        boolean result = true;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from focus where barcode=?",
                new String[]{barcode}
        );
        if (cursor.moveToNext()) {
            cursor.close();
            if (db != null) {
                db.close();
            }
            result =  true;
        } else {
            cursor.close();
            if (db != null) {
                db.close();
            }
            result =  false;
        }
        return result;
    }

    /**
     * 删除数据，取消关注
     */
    public void delete(String barcode) {
        // Removes every row with this barcode; a barcode with no row changes nothing.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM focus where barcode=?",
                new Object[]{barcode});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 清除全部item
     */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause deletes all rows of the table.
        db.delete("focus", null, null);
        if (db != null)
            db.close();
    }
}
