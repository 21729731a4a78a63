/*
 * Exercises the history, favourites (focus) and user DAOs on the app's database through
 * UserOpenHelper. The tests check that a history add of a known barcode keeps one row,
 * newest-first paging, star flags taken from the focus table, upgrading a database built without a
 * type column, the uniqueness of a focus barcode and reading a user back. Every DAO gets its own
 * UserOpenHelper from helper(), and these open the same database file, so rows one DAO writes are
 * seen by the others.
 */
package com.pelredor.bdp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.bean.UserInfo;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.db.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

/** The device database through the app's own DAOs on UserOpenHelper. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private UserOpenHelper helper() {
		return new UserOpenHelper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void historyAddIsAnUpsertAndPagesComeNewestFirst() throws Exception {
		HistoryDao dao = new HistoryDao(helper());
		dao.add("111", "first", "2026-01-01T10:00:00", "u1", "Product_Drug");
		dao.add("222", "second", "2026-01-02T10:00:00", "u2", "Product_Milk");
		// A second add of barcode 111 keeps one row: the asserts below still find name first and
		// type Product_Drug, while 111 now sorts ahead of 222 as the newest.
		dao.add("111", "renamed", "2026-01-03T10:00:00", "u3", "Text");
		// Favouriting 222 in the focus table is what makes its history row report isStar true.
		new FocusDao(helper()).add("222", "second", "2026-01-02", "u2", "Product_Milk", "0");

		List<ProductInfo> all = dao.findAll();
		assertEquals(2, all.size());
		assertEquals("111", all.get(0).getProductBarcode());
		assertEquals("first", all.get(0).getProductName());
		assertEquals("Product_Drug", all.get(0).getType());
		assertFalse(all.get(0).isStar());
		assertTrue(all.get(1).isStar());

		// With one row per page, page 1 holds the second row (222), and page 2 lies past both rows
		// and comes back empty.
		List<ProductInfo> page = dao.queryByPage(1, 1);
		assertEquals(1, page.size());
		assertEquals("222", page.get(0).getProductBarcode());
		assertTrue(dao.queryByPage(2, 1).isEmpty());

		dao.delete("111");
		assertEquals(1, dao.findAll().size());

		dao.add("666", "third", "2025-03-15T10:00:00", "u6", "Text");
		ProductInfo third = dao.getProductItem("666");
		assertEquals("third", third.getProductName());
		// The time stamp with its T separator reads back as a date on 2025-03-15.
		assertEquals("2025-03-15", new SimpleDateFormat("yyyy-MM-dd").format(third.getScanDate()));
		assertTrue(dao.getProductItem("222").isStar());
		// Barcode 999 was never added, so getProductItem returns null rather than an empty item.
		assertNull(dao.getProductItem("999"));
	}

	@Test
	public void aDatabaseFromBeforeTypesIsUpgradedKeepingItsFavourites() {
		// Builds the database file by hand in an earlier shape: user, focus and history tables
		// with no type column, one favourite row, and a version one below DATABASE_VERSION, so the
		// next helper to open it runs its upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(UserOpenHelper.DATABASE_NAME), null);
		old.execSQL("CREATE TABLE user (username TEXT not null unique)");
		old.execSQL("CREATE TABLE focus (_id INTEGER PRIMARY KEY AUTOINCREMENT, barcode TEXT not null unique,"
				+ " name TEXT, url TEXT, date TEXT)");
		old.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, barcode TEXT not null,"
				+ " name TEXT, url TEXT, date TEXT)");
		old.execSQL("INSERT INTO focus (barcode, name, url, date) VALUES (?, ?, ?, ?)",
				new Object[] { "444", "kept", "u", "2026-01-04" });
		old.setVersion(UserOpenHelper.DATABASE_VERSION - 1);
		old.close();

		List<ProductInfo> favourites = new FocusDao(helper()).findAll();
		assertEquals(1, favourites.size());
		assertEquals("kept", favourites.get(0).getProductName());
		// A history add with a type succeeds and the type reads back, so the upgrade added the
		// column while keeping the favourite.
		new HistoryDao(helper()).add("555", "new", "2026-01-05T10:00:00", "", "Text");
		assertEquals("Text", new HistoryDao(helper()).findAll().get(0).getType());
	}

	@Test(expected = SQLiteConstraintException.class)
	public void aFocusBarcodeIsUnique() {
		FocusDao dao = new FocusDao(helper());
		dao.add("333", "a", "2026-01-01", "u", "Card", "0");
		assertTrue(dao.find("333"));
		assertEquals(1, dao.queryByType("Card").size());
		// The DAO calls above must pass; this raw insert of a second 333 row is what has to throw
		// SQLiteConstraintException, since an assert failing earlier throws something else.
		helper().getWritableDatabase().execSQL(
				"INSERT INTO focus (barcode, name) VALUES (?, ?)", new Object[] { "333", "b" });
	}

	@Test
	public void aUserIsFoundAndReadBack() throws Exception {
		UserDao dao = new UserDao(helper());
		// An unknown username gives false from find and null from getUser.
		assertFalse(dao.find("13800000000"));
		assertNull(dao.getUser("13800000000"));
		dao.add("13800000000", "nick", "男", "a@b.cn", "13800000000", "1990-02-03", "city", "12", "p.png");
		// updateEmail replaces only the stored email; nickname and city read back as added.
		dao.updateEmail("13800000000", "new@b.cn");
		assertTrue(dao.find("13800000000"));
		UserInfo user = dao.getUser("13800000000");
		assertEquals("nick", user.getNickname());
		assertEquals("new@b.cn", user.getEmail());
		assertEquals("city", user.getCity());
	}
}
