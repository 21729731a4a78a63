/*
 * Exercises the code-making screen and the code grid of Main2Activity, each test starting from a
 * fresh backend and a signed-in user. make fills one form tab and creates the code. It opens
 * CodeDetailActivity with the intent that was started and decodes the QR bitmap shown there with
 * ZXing, which must equal the intent's data extra. It then saves the code and waits for the toast.
 * backend.codeContents lists what was stored for the user. The grid test relies on six codes per
 * page and on newest-first order to check paging, opening, reloading on resume and deleting
 * several codes.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.pelredor.bdp.BitmapLuminanceSource;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.bean.Code;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** J19 making codes and J20 my codes. */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {

	/**
	 * Both are set fresh before each test. username is whoever TestSupport.signIn logged in, and
	 * it is the key for backend lookups.
	 */
	private Backend backend;
	private String username;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		username = TestSupport.signIn();
	}

	private static void type(CodeFactoryActivity factory, int id, String text) {
		((EditText) factory.findViewById(id)).setText(text);
	}

	/** Fills a form, makes its code, saves it and returns what the QR image decodes to. */
	private String make(CodeFactoryActivity factory, int tab, String[][] fields, String expectedType) throws Exception {
		// The tab click swaps in that form's layout, which must be idled in before its fields can
		// be found.
		factory.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (String[] field : fields) {
			// Field ids are given by resource name and looked up at run time, so one helper fits
			// every form. A name with no matching id gives 0.
			type(factory, factory.getResources().getIdentifier(field[0], "id", factory.getPackageName()), field[1]);
		}
		factory.findViewById(R.id.btn_create).performClick();
		// The create button starts the detail screen directly. Its tag extra names the code type,
		// for example Card for the contact form.
		Intent toDetail = shadowOf(factory).getNextStartedActivity();
		assertEquals(expectedType, toDetail.getStringExtra("tag"));
		CodeDetailActivity detail = Robolectric.buildActivity(CodeDetailActivity.class, toDetail).setup().get();
		// The detail's ImageView must hold a BitmapDrawable. Its bitmap goes through
		// BitmapLuminanceSource and HybridBinarizer to MultiFormatReader.
		Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
		String decoded = new MultiFormatReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(qr)))).getText();
		// Round trip: the drawn image must decode to exactly the data the factory passed on.
		assertEquals(toDetail.getStringExtra("data"), decoded);
		detail.findViewById(R.id.btn_edit).performClick();
		// The save goes to the backend, and the toast is awaited because it comes with the reply.
		await(() -> "已保存到我的二维码".equals(ShadowToast.getTextOfLatestToast()));
		return decoded;
	}

	/**
	 * Drags upward from y 150 to y -50. MOVE events go to 100, 50, 0 and -50 at 50 ms steps, then
	 * UP at 250 ms; the grid takes this as a pull to load more.
	 */
	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		for (int y = 100; y >= -50; y -= 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, -50, 0));
	}

	@Test
	public void eachFormMakesItsCodeAndSavesIt() throws Exception {
		CodeFactoryActivity factory = Robolectric.buildActivity(CodeFactoryActivity.class).setup().get();
		// An empty form is refused with a toast and starts nothing.
		factory.findViewById(R.id.btn_create).performClick();
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(factory).getNextStartedActivity());

		assertEquals("你好", make(factory, R.id.ll_l1, new String[][] { { "et_value", "你好" } }, "Text"));
		String card = make(factory, R.id.ll_l2,
				new String[][] { { "tv_name", "韩梅梅" }, { "tv_telphone", "13900000000" }, { "tv_org", "示例" } }, "Card");
		// The contact form yields a vCard whose opening lines are fixed; the later fields are not
		// checked.
		assertEquals(true, card.startsWith("BEGIN:VCARD\nFN:韩梅梅\n"));
		assertEquals("http://example.com", make(factory, R.id.ll_l3, new String[][] { { "et_value", "http://example.com" } }, "Url"));
		// The semicolon in the password comes out escaped with a backslash, because a semicolon
		// ends each WIFI field.
		assertEquals("WIFI:T:WPA;S:家;P:1234\\;5678;",
				make(factory, R.id.ll_l4, new String[][] { { "et_name", "家" }, { "et_pwd", "1234;5678" } }, "Wifi"));

		factory.findViewById(R.id.ll_l5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A latitude of 95 lies beyond 90, and create refuses it before any code is made.
		type(factory, R.id.et_lat, "95");
		factory.findViewById(R.id.btn_create).performClick();
		assertEquals("请填写正确的纬度", ShadowToast.getTextOfLatestToast());
		assertEquals("GEO:39.9,116.4;ADR:天安门;", make(factory, R.id.ll_l5,
				new String[][] { { "et_lat", "39.9" }, { "et_lon", "116.4" }, { "et_location", "天安门" } }, "Location"));
		// Five forms gave five saved codes, so each save reached the backend once.
		assertEquals(5, backend.codeContents(username).size());
	}

	@Test
	public void myCodesListATypeByPagesAndDeleteTheSelected() throws Exception {
		CodeFactoryActivity factory = Robolectric.buildActivity(CodeFactoryActivity.class).setup().get();
		// Seven text codes are one more than a page. The extra URL code checks that the grid lists
		// only the chosen type.
		for (String text : Arrays.asList("一", "二", "三", "四", "五", "六", "七")) {
			make(factory, R.id.ll_l1, new String[][] { { "et_value", text } }, "Text");
		}
		make(factory, R.id.ll_l3, new String[][] { { "et_value", "http://example.com" } }, "Url");

		ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
		Main2Activity main = controller.get();
		main.findViewById(R.id.ll_qrcode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The first page holds six of the seven text codes.
		await(() -> grid.getAdapter().getCount() == 6);
		// The pull loads more only when the grid's end is in view, so the grid is scrolled there
		// first.
		grid.setSelection(5); // scrolled to the end
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(main.findViewById(R.id.gv_data));
		// The seventh text code arrives as the second page.
		await(() -> grid.getAdapter().getCount() == 7);

		// Newest first: position 0 holds the last text code saved.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The text list passes type 1, and the code object travels as a Serializable extra.
		assertEquals(1, open.getIntExtra("type", 0));
		assertEquals("七", ((Code) open.getSerializableExtra("code")).getContent());
		// Pausing and resuming reloads from the first page, so the count falls back to six.
		controller.pause().resume();
		await(() -> grid.getAdapter().getCount() == 6);

		// The top-right button toggles select mode. The rows at positions 0 and 2 are picked, and
		// the second tap deletes them.
		main.findViewById(R.id.img_top_right).performClick();
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(2, null, grid).performClick();
		main.findViewById(R.id.img_top_right).performClick();
		// The two rows leave the six on screen, so four remain even though five text codes are
		// still stored.
		await(() -> grid.getAdapter().getCount() == 4);
		assertEquals("六", ((Code) grid.getAdapter().getItem(0)).getContent());
		List<String> left = backend.codeContents(username);
		// The backend lists what is left in the order it was saved, the reverse of the grid.
		assertEquals(Arrays.asList("一", "二", "三", "四", "六", "http://example.com"), left);
	}
}
