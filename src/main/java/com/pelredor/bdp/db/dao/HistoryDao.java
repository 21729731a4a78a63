/*
 * Keeps the "history" table of products the user has looked up and returns rows as ProductInfo
 * with the newest first. The date text uses the pattern yyyy-MM-dd'T'HH:mm:ss and is sorted as
 * text, which matches time order as long as every row keeps that fixed-width form. Each list read
 * or single read also loads all followed barcodes through FocusDao.findAllBarcode and stars the
 * items whose barcode is among them. add calls find(db, barcode) on its own open handle and then
 * inserts a new row, or it only refreshes the date when the barcode is already there.
 */
package com.pelredor.bdp.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用户个人浏览或者查询的商品历史数据库操作类
 */
public class HistoryDao {

    /**
     * Also passed to the FocusDao instances that supply the star flags.
     */
    private UserOpenHelper helper;
    private static final String TAG = "HistoryDao";

    public HistoryDao(UserOpenHelper helper) {
        this.helper = helper;
    }


    /**
     * 查找历史信息
     *
     * @return 历史表中按照时间降序的所有记录
     */
    public List<ProductInfo> findAll() {
        List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The newest entries come first, ordered by comparing the stored date text.
        Cursor cursor = db.rawQuery("select * from history order by date desc", null);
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
            // A new FocusDao query over the whole focus table runs for every history row, so n
            // history rows cause n such queries.
            List<String> allBarcode = new FocusDao(helper).findAllBarcode();
            for (int i = 0; i < allBarcode.size(); i++) {
                // setStar is only ever called with true here; a barcode with no match leaves the
                // star flag as ProductInfo sets it.
                if (allBarcode.get(i).equals(barCode)) {
                    item.setStar(true);
                }
            }
            // The pattern needs the literal T and the time, so a date stored without them throws
            // ParseException, and that row is skipped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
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
     * 分页查询
     *
     * @param mPage
     * @param mPageVolume
     * @return
     */
    public List<ProductInfo> queryByPage(int mPage, int mPageVolume) {
        // Sorting happens before LIMIT, so page 0 holds the newest entries. For example, with
        // mPage 1 and mPageVolume 20 the offset is 20 and the next 20 rows are returned.
        SQLiteDatabase db = helper.getReadableDatabase();
        List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
        // limit 偏移量, 条数
        Cursor cursor = db
                .rawQuery("select * from history "
                                + "order by date desc "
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
            List<String> allBarcode = new FocusDao(helper).findAllBarcode();
            for (int i = 0; i < allBarcode.size(); i++) {
                if (allBarcode.get(i).equals(barCode)) {
                    item.setStar(true);
                }
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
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
     * Returns null when the barcode has no row. A date that fails to parse throws ParseException
     * to the caller instead of being skipped. Only the first matching row is read, and the type
     * column is not copied.
     */
    public ProductInfo getProductItem(String barcode) throws ParseException {
        ProductInfo item = new ProductInfo();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select * from history where barcode=?",
                        new String[]{barcode});
        if (cursor.moveToNext()) {
            item.setProductBarcode(barcode);
            item.setProductName(cursor.getString(cursor
                    .getColumnIndex("name")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            String date = cursor.getString(cursor.getColumnIndex("date"));
            item.setScanDate(format.parse(date));
            item.setPictureUrl(cursor.getString(cursor.getColumnIndex("url")));
            List<String> allBarcode = new FocusDao(helper).findAllBarcode();
            for (int i = 0; i < allBarcode.size(); i++) {
                if (i >= allBarcode.size()) {
                    cursor.close();
                    db.close();
                    return item;
                }
                if (allBarcode.get(i).equals(barcode)) {
                    item.setStar(true);
                }
            }
            cursor.close();
            db.close();
            return item;
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return null;
    }

    /**
     * 在history表格添加一个商品或取代一个已添加的商品
     */
    public long add(String barcode,String name,String date,String url,String type) {
        // Only date is put in values before the check, so an update changes just the date. Name,
        // url and type keep the values they had when the barcode was first inserted.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", date);
        long result;
        // Uses this method's open handle, and find closes only its cursor, so db stays usable for
        // the insert or update.
        if (!find(db, barcode)) {
            values.put("barcode", barcode);
            values.put("name", name);
            values.put("url", url);
            values.put("type", type);
            result = db.insert("history", null, values);
        } else {
            result = db.update("history", values,
                    "barcode =?", new String[]{barcode});
        }
        // The result is the new row id or -1 from insert, or the number of rows changed by update.
        // The handle is not closed here.
        return result;
    }


    /**
     * 在历史表中删除某一条记录
     *
     * @param barcode
     */
    public void delete(String barcode) {
        // Deletes every row with that barcode; a barcode with no row changes nothing.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM history where barcode=?",
                new Object[]{barcode});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 查询商品条形码是否在历史表中
     *
     * @param db
     * @param barcode
     * @return
     */
    public boolean find(SQLiteDatabase db, String barcode) {

        // The caller owns db: only the cursor is closed here, which lets add keep writing through
        // the same handle.
        Cursor cursor = db.rawQuery(
                "select * from history where barcode=?",
                new String[]{barcode}
        );
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * 清除全部历史item
     */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause removes the whole history.
        db.delete("history", null, null);
        if (db != null)
            db.close();
    }
}
