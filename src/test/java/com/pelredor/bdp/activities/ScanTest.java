/*
 * Exercises CaptureActivity and the result screens it opens. Decoding is triggered in one of three
 * ways: by feeding a real camera frame, by returning a picked and cropped image, or by calling
 * handleDecode directly through scan(). The intent the scanner starts is then used to build the
 * result activity, whose views are checked. Steps that go through the backend are waited on with
 * await. backend.broken, keyed by a request method name with the status it should answer, forces a
 * failure and is cleared again so the next request succeeds. Each test calls TestSupport.backend()
 * first, and favourite and comment tests also call signIn().
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.fragments.ContactFragment;
import com.pelredor.bdp.fragments.ExpressFragment;
import com.pelredor.bdp.fragments.UrlFragment;
import com.pelredor.bdp.utils.SPUtil;
import com.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;

/** J13 to J18: scanning, the result screens and comments, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * MediaInfo(200, 0) describes a 200 ms clip with no preparation delay for any source. It is
	 * set before the activity is built so that any player the scanner prepares gets this
	 * information.
	 */
	private CaptureActivity scanner() {
		// the device plays the beep: the host's media player is told how long the sound is
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		return Robolectric.buildActivity(CaptureActivity.class).setup().get();
	}

	/** Scans the text as if it had been decoded, and returns the screen the scanner opens. */
	private Intent scan(String text, BarcodeFormat format) throws Exception {
		CaptureActivity scanner = scanner();
		// The Result carries only the text and the format, with no raw bytes or points, and no
		// bitmap is passed. This skips the camera and goes straight to the decode handling.
		scanner.handleDecode(new Result(text, null, null, format), null);
		// The decode may look something up before starting the next screen, so the helper waits
		// until an intent is queued and then consumes it.
		await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		return shadowOf(scanner).getNextStartedActivity();
	}

	private static Fragment shownFragment(BaseCodeResultActivity activity) {
		// The result activity hosts its fragment in rl_content, so this returns whichever fragment
		// was chosen for the scanned content.
		return activity.getSupportFragmentManager().findFragmentById(R.id.rl_content);
	}

	@Test
	public void aQrFrameFromTheCameraOpensItsResultScreen() throws Exception {
		TestSupport.backend();
		CaptureActivity scanner = scanner();
		assertEquals(Color.BLACK, ((ColorDrawable) scanner.findViewById(R.id.rl_root).getBackground()).getColor());
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// No real surface is ever created, so surfaceCreated is called by hand on each registered
		// callback. The test relies on this having opened the camera that CameraManager then
		// holds.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera field is private, so it is read by reflection from the CameraManager
		// singleton.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		BitMatrix qr = new QRCodeWriter().encode("https://example.com/bdp", BarcodeFormat.QR_CODE, 240, 240);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is set to 240x240 so that it matches the width and height of the frame
		// built below.
		parameters.setPreviewSize(240, 240);
		camera.setParameters(parameters);
		// 240*240*3/2 = 86400 bytes is a YUV 4:2:0 frame. Only the first 57600 luminance bytes are
		// filled: 0 for a dark QR module and 255, stored as -1 in a byte, for a light one.
		byte[] frame = new byte[240 * 240 * 3 / 2];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// The frame is handed to the registered preview callback, as the camera would do, which
		// starts the decode.
		shadowOf(camera).invokePreviewCallback(frame);

		await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent result = shadowOf(scanner).getNextStartedActivity();
		assertEquals(BaseCodeResultActivity.class.getName(), result.getComponent().getClassName());
		BaseCodeResultActivity screen = Robolectric.buildActivity(BaseCodeResultActivity.class, result).setup().get();
		assertTrue(shownFragment(screen) instanceof UrlFragment);
		assertEquals("https://example.com/bdp",
				((TextView) screen.findViewById(R.id.tv_url)).getText().toString());
	}

	@Test
	public void aPictureOfAProductCodeOpensTheProductResult() throws Exception {
		// Picking an image must lead to a crop request. The bitmap returned in the crop result's
		// "data" extra is what actually gets decoded.
		Backend backend = TestSupport.backend();
		CaptureActivity scanner = scanner();
		scanner.findViewById(R.id.img_top_right1).performClick();
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// The EAN-13 code is drawn into a 250x120 bitmap, black where the matrix bit is set and
		// white elsewhere, so the decoder reads a real barcode image.
		BitMatrix ean = new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, 250, 120);
		Bitmap picture = Bitmap.createBitmap(250, 120, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 250; x++) {
				picture.setPixel(x, y, ean.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		// Two started activities queued so far are drained, so that the later peek sees only a
		// launch caused by the crop result.
		shadowOf(scanner).getNextStartedActivity();
		shadowOf(scanner).getNextStartedActivity();
		// a failed look-up leaves the scanner open
		backend.broken.put("bdps.ware.barcode.main.get", 500);
		// The same crop request is answered twice: first while the look-up is broken, and then
		// after the failure has been cleared.
		shadowOf(scanner).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// While the look-up fails, a toast is the only reaction and the scanner must not finish.
		await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scanner.isFinishing());

		backend.broken.clear();
		shadowOf(scanner).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", picture));
		await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent result = shadowOf(scanner).getNextStartedActivity();
		assertEquals(BarcodeResultActivity.class.getName(), result.getComponent().getClassName());
		BarcodeResultActivity screen = Robolectric.buildActivity(BarcodeResultActivity.class, result).setup().get();
		assertEquals("板蓝根颗粒 10袋",
				((TextView) screen.findViewById(R.id.tv_productname_result)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_result_ok).getVisibility());
	}

	@Test
	public void aCardAndAParcelOpenTheirOwnFragments() throws Exception {
		TestSupport.backend();
		// This vCard has N, FN, TEL and EMAIL lines. The contact fragment shows three rows for it,
		// the first holding the FN value.
		Intent card = scan("BEGIN:VCARD\nN:李;雷\nFN:李雷\nTEL;CELL;VOICE:13912345678\nEMAIL;WORK:li@example.com\nEND:VCARD",
				BarcodeFormat.QR_CODE);
		assertEquals(R.id.fragment_contact, card.getIntExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, 0));
		BaseCodeResultActivity cardScreen = Robolectric.buildActivity(BaseCodeResultActivity.class, card).setup().get();
		assertTrue(shownFragment(cardScreen) instanceof ContactFragment);
		LinearLayout rows = (LinearLayout) cardScreen.findViewById(R.id.llContactInfo);
		assertEquals(3, rows.getChildCount());
		assertEquals("李雷", ((TextView) rows.getChildAt(0).findViewById(R.id.tvData)).getText().toString());
		// Clicking the second row opens a list dialog. Its first item must start a tel: intent
		// with the card's number.
		rows.getChildAt(1).performClick();
		android.app.AlertDialog dial = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dial.getListView().performItemClick(null, 0, 0);
		assertEquals("tel:13912345678", shadowOf(cardScreen).getNextStartedActivity().getDataString());

		// This CODE_128 text is routed to the express fragment rather than to a product result,
		// and the screen shows the carrier name.
		Intent parcel = scan("SF1234567890", BarcodeFormat.CODE_128);
		assertEquals(R.id.fragment_express, parcel.getIntExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, 0));
		BaseCodeResultActivity parcelScreen = Robolectric.buildActivity(BaseCodeResultActivity.class, parcel).setup()
				.get();
		assertTrue(shownFragment(parcelScreen) instanceof ExpressFragment);
		assertEquals("顺丰速运", ((TextView) parcelScreen.findViewById(R.id.tv_express_name)).getText().toString());
	}

	@Test
	public void aParcelKeepsItsFavouriteStarAndAFailedChangeIsShown() throws Exception {
		Backend backend = TestSupport.backend();
		TestSupport.signIn();
		Intent parcel = scan("SF1234567890", BarcodeFormat.CODE_128);
		ActivityController<BaseCodeResultActivity> controller = Robolectric.buildActivity(BaseCodeResultActivity.class,
				parcel).setup();
		controller.get().findViewById(R.id.ibCollect).performClick();
		// recreate() builds a new activity instance, and the star must still be selected
		// afterwards, not only in the instance that was clicked.
		await(() -> controller.get().findViewById(R.id.ibCollect).isSelected());
		controller.recreate();
		assertTrue(controller.get().findViewById(R.id.ibCollect).isSelected());

		backend.broken.put("bdps.user.favorite.mod", 200); // a reply that is not JSON
		View star = controller.get().findViewById(R.id.ibCollect);
		star.performClick();
		await(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed removal must leave the star selected and clickable, so the user can try again.
		assertTrue(star.isClickable() && star.isSelected());

		ShadowToast.reset();
		// This click's request is still pending when the screen is destroyed.
		star.performClick();
		controller.pause().stop().destroy(); // left before the reply
		// The sleep lets the request finish off the main thread, and idling then runs any reply
		// callback. No toast may appear for the destroyed screen.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownBarcodeShowsTheNoResultView() throws Exception {
		TestSupport.backend();
		// An unknown code shows the error view and hides the result view with INVISIBLE rather
		// than GONE.
		Intent result = scan("6900000000000", BarcodeFormat.EAN_13);
		BarcodeResultActivity screen = Robolectric.buildActivity(BarcodeResultActivity.class, result).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_result_error).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_result_ok).getVisibility());
	}

	@Test
	public void aFavouriteIsAddedAndRemovedWithItsCounter() throws Exception {
		Backend backend = TestSupport.backend();
		String username = TestSupport.signIn();
		Intent result = scan("6907992500133", BarcodeFormat.EAN_13);
		BarcodeResultActivity screen = Robolectric.buildActivity(BarcodeResultActivity.class, result).setup().get();
		View star = screen.findViewById(R.id.img_top_right1);

		// The first click adds a favourite. The await polls the local counter, which must reach 1,
		// and the backend must then count one favourite for this user.
		star.performClick();
		await(() -> SPUtil.getInt(CommonConstant.favorite_num) == 1);
		assertEquals(1, backend.favoriteCount(username));

		// A matching row is written to the local focus table before the second click. The final
		// check shows that removing the favourite also deletes that local row, and drops both
		// counters to 0.
		FocusDao focus = new FocusDao(new UserOpenHelper(screen));
		focus.add("6907992500133", "全脂纯牛奶 250ml", "2026-12-17", "", "Product_Milk", "0");
		star.performClick();
		await(() -> SPUtil.getInt(CommonConstant.favorite_num) == 0);
		assertEquals(0, backend.favoriteCount(username));
		assertFalse(focus.find("6907992500133"));
	}

	@Test
	public void aCommentIsPostedAndListedAndAnEmptyOneRefused() throws Exception {
		Backend backend = TestSupport.backend();
		TestSupport.signIn();
		Intent result = scan("6920202888883", BarcodeFormat.EAN_13);
		BarcodeResultActivity product = Robolectric.buildActivity(BarcodeResultActivity.class, result).setup().get();
		product.findViewById(R.id.img_top_right2).performClick();
		Intent toComments = shadowOf(product).getNextStartedActivity();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, toComments).setup().get();
		EditText text = (EditText) comments.findViewById(R.id.et_value);

		// An empty comment is refused at once, with no await, so the check runs before any request
		// is made.
		comments.findViewById(R.id.tv_commit).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		text.setText("好喝");
		comments.findViewById(R.id.tv_commit).performClick();
		await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second CommentActivity built from the same intent loads the list again. The new
		// comment is read at adapter position 1.
		CommentActivity again = Robolectric.buildActivity(CommentActivity.class, toComments).setup().get();
		android.widget.ListView list = (android.widget.ListView) again.findViewById(R.id.lv_data);
		await(() -> TestSupport.items(list) > 0);
		assertEquals("好喝", ((com.pelredor.bdp.bean.Comment) list.getAdapter().getItem(1)).getContent());
		// a refresh that fails keeps page 1, so loading more brings page 2
		backend.broken.put("bdps.ware.barcode.comments.get", 500);
		TestSupport.pullDown(list);
		// The header progress bar shows as soon as the list is pulled, and it becomes GONE once
		// the failed refresh has completed.
		assertEquals(View.VISIBLE, again.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		await(() -> again.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.GONE);
		backend.broken.clear();
		// Clicking the footer loads more, giving 12 items in total, after which the footer is
		// hidden.
		again.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> TestSupport.items(list) == 12);
		assertEquals(View.GONE, again.findViewById(R.id.xlistview_footer_content).getVisibility());

		text.setText("再来一条");
		// The first screen is still open, and a second comment from the same user on the same
		// product is refused as a repeat.
		comments.findViewById(R.id.tv_commit).performClick();
		await(() -> "不能重复评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anECodeShowsItsProductAndCompanyRows() throws Exception {
		TestSupport.backend();
		// This 20-digit CODE_128 text is routed to EcodeActivity instead of BaseCodeResultActivity
		// or BarcodeResultActivity.
		Intent result = scan("10012345678901234567", BarcodeFormat.CODE_128);
		assertEquals(EcodeActivity.class.getName(), result.getComponent().getClassName());
		EcodeActivity screen = Robolectric.buildActivity(EcodeActivity.class, result).setup().get();
		assertEquals("10012345678901234567", ((TextView) screen.findViewById(R.id.tv_ecode)).getText().toString());
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll_more);
		// Of the eight rows in ll_more, index 2 holds the specification and index 4 holds the
		// company name. Each row is formatted as label, two spaces, colon, two spaces, value, and
		// the specification label is padded with eight leading spaces.
		assertEquals(8, rows.getChildCount());
		assertEquals("        规格  :  5kg", ((TextView) rows.getChildAt(2)).getText().toString());
		assertEquals("企业名称  :  示例粮油有限公司", ((TextView) rows.getChildAt(4)).getText().toString());
	}
}
