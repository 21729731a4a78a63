/*
 * Covers the pages reached from Main2Activity's menu (history, favourites, messages and feedback)
 * and the older standalone activities. History is seeded straight into the local database through
 * HistoryDao, favourites through NetServer calls, and messages through backend.data(). page clicks
 * a menu entry on a new Main2Activity and idles so the fragment is attached. Helpers act out
 * gestures: swiping a row's menu open, scrolling to the end through the list's own scroll
 * listener, and pulling down to refresh. Failures come from backend.broken and from the
 * ConnectivityManager shadow. Tests check both what the page shows and what was stored.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static com.pelredor.bdp.TestSupport.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.bean.CollecttionItem;
import com.pelredor.bdp.bean.FeedBack;
import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.fragments.HistoryFragment;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** J21 history, J22 favourites, J23 messages, J24 feedback and J25 the older screens. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
	}

	/**
	 * Each call builds a new Main2Activity. The click swaps in a fragment, which is only attached
	 * once the looper runs.
	 */
	private Main2Activity page(int menuItem) {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		main.findViewById(menuItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A swipe-menu list's row as the app's adapter made it, without its menu. */
	private static View content(ListView list, int position) {
		// Child 0 is the row's content and child 1 its swipe menu, which swipeAwayTheFirstRow
		// uses.
		return ((ViewGroup) row(list, position)).getChildAt(0);
	}

	/**
	 * Writes two records straight to the local database: a product barcode of type Product_Drug,
	 * and a URL with the later time.
	 */
	private void scanned() {
		HistoryDao history = new HistoryDao(new UserOpenHelper(RuntimeEnvironment.getApplication()));
		history.add("6901234567892", "板蓝根颗粒 10袋", "2026-12-16T10:00:00", "", "Product_Drug");
		history.add("https://example.com", "https://example.com", "2026-12-17T09:00:00", "null", "Url");
	}

	@Test
	public void historyShowsTheScansNewestFirstAndSwipesOneAway() throws Exception {
		scanned();
		Main2Activity main = page(R.id.ll_history);
		ListView list = (ListView) main.findViewById(R.id.lv_history);
		// Newest first: the URL, saved later, is item 0.
		assertEquals("https://example.com", ((ProductInfo) list.getAdapter().getItem(0)).getProductBarcode());
		assertEquals("6901234567892", ((ProductInfo) list.getAdapter().getItem(1)).getProductBarcode());

		content(list, 1).performClick();
		// The start of the result screen can come after a reply, so it is awaited rather than read
		// at once.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(BarcodeResultActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		swipeAwayTheFirstRow(list);
		// Deleting the newest row leaves only the product record in the database.
		List<ProductInfo> left = new HistoryDao(new UserOpenHelper(main)).findAll();
		assertEquals(1, left.size());
		assertEquals("6901234567892", left.get(0).getProductBarcode());
	}

	/** Swipes the first row aside and taps its delete button. */
	private static void swipeAwayTheFirstRow(ListView list) {
		// getChildAt(0) is the topmost attached row, which is not always adapter position 0.
		View first = list.getChildAt(0);
		int y = first.getTop() + first.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A leftward drag of 200 px, from x 250 to x 50, across the row's vertical middle opens
		// its menu.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
		// The row's second child is its menu, and the menu's first button deletes the row.
		ViewGroup menu = (ViewGroup) ((ViewGroup) first).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
	}

	/** Scrolls the list to its end and lets it settle, as a user does to load more. */
	private static void scrollToEnd(ListView list) {
		// Reads ListView's private mOnScrollListener and calls it directly, as if the user had
		// scrolled.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Counts rows without footers. Reporting first 0 with rows+1 visible out of rows+1 puts
		// the footer in view; for example, 20 rows give onScroll(list, 0, 21, 21).
		int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
		listener.onScroll(list, 0, rows + 1, rows + 1);
		// The idle state follows, as at the end of a real scroll.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void historyPagesOnAfterADeleteAndAReturnAndShowsARowWithoutAType() throws Exception {
		HistoryDao history = new HistoryDao(new UserOpenHelper(RuntimeEnvironment.getApplication()));
		// 24 product records timed 10:00:10 to 10:00:33, plus one record without a type at 11:00,
		// make 25 in all.
		for (int i = 10; i < 34; i++) {
			history.add("69012345678" + i, "商品 " + i, "2026-12-16T10:00:" + i, "", "Product_Drug");
		}
		history.add("旧的一条", "旧的一条", "2026-12-16T11:00:00", "", null); // stored before types were kept
		ListView back = (ListView) page(R.id.ll_history).findViewById(R.id.lv_history);
		// A page holds 20 records. The untyped record is the newest, so it comes first.
		assertEquals(20, items(back));
		assertEquals("旧的一条", ((ProductInfo) back.getAdapter().getItem(0)).getProductBarcode());
		// back from a result screen, every record is shown, and scrolling adds none again
		((HistoryFragment) Main2Activity.list.get(Main2Activity.list.size() - 1)).onActivityResult(1, 0, null);
		// Calls the last fragment in Main2Activity.list, the history page, as a result screen
		// would on return.
		scrollToEnd(back);
		// All 25 records are shown, with no row added twice by the scroll.
		assertEquals(25, items(back));

		ListView list = (ListView) page(R.id.ll_history).findViewById(R.id.lv_history);
		// After one row is deleted, loading more must show exactly the 24 that remain, none
		// skipped or repeated.
		swipeAwayTheFirstRow(list);
		scrollToEnd(list);
		assertEquals(24, items(list));
	}

	@Test
	public void favouritesAreListedByTabAndTheSelectedDeleted() throws Exception {
		String username = TestSupport.signIn();
		AtomicInteger replies = new AtomicInteger();
		// Counts replies, so all three favourites are known to be stored before the page loads.
		Response.Listener<String> counted = response -> replies.incrementAndGet();
		NetServer server = NetServer.getInstance(RuntimeEnvironment.getApplication());
		server.handleCollecttion("6901234567892", "", "", username, 1, "Product_Drug", counted, null);
		server.handleCollecttion("SF1234567890", "", "", username, 1, "Express", counted, null);
		server.handleCollecttion("旧的一条", "", "", username, 1, null, counted, null); // kept without a type
		await(() -> replies.get() == 3);

		Main2Activity main = page(R.id.ll_collect);
		ListView list = (ListView) main.findViewById(R.id.lv_collection);
		// The first tab lists all three favourites; tab 1 narrows the list to the express one.
		await(() -> items(list) == 3);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fl_collection_tabs);
		tabs.getChildAt(1).performClick();
		await(() -> items(list) == 1);
		assertEquals("SF1234567890", ((CollecttionItem) list.getAdapter().getItem(0)).getCode());

		content(list, 0).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		// An express favourite opens the result screen on its express fragment.
		assertEquals(R.id.fragment_express, shadowOf(main).getNextStartedActivity()
				.getIntExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, 0));

		// Edit mode on, the shown row selected, then the second tap deletes it on the server.
		main.findViewById(R.id.img_top_right).performClick();
		content(list, 0).performClick();
		main.findViewById(R.id.img_top_right).performClick();
		// Two of the three favourites remain on the server.
		await(() -> backend.favoriteCount(username) == 2);
		tabs.getChildAt(0).performClick();
		await(() -> items(list) == 2);

		// after select all, a row unchecked stays unchecked when the list is drawn again
		main.findViewById(R.id.img_top_right).performClick();
		// Select all, then uncheck row 0 and draw it again; its tag must stay 0.
		main.findViewById(R.id.tv_all).performClick();
		content(list, 0).performClick();
		content(list, 0);
		assertEquals(0, ((CollecttionItem) list.getAdapter().getItem(0)).getTag());
		main.findViewById(R.id.ll_home).performClick(); // the favourites page goes, and its edit mode with it
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messagesAreListedAndTheSelectedDeleted() throws Exception {
		TestSupport.signIn();
		Main2Activity main = page(R.id.ll_msg);
		ListView list = (ListView) main.findViewById(R.id.messagelist);
		// Three seed messages. The delete icon is visible once the page shows.
		await(() -> items(list) == 3);
		View delete = main.findViewById(R.id.img_top_right);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Only the message at position 1 is checked.
		row(list, 1).findViewById(R.id.iv_check).performClick();
		delete.performClick();
		// Deleting one leaves two.
		await(() -> items(list) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsCheckedSentAndKept() throws Exception {
		String username = TestSupport.signIn();
		Main2Activity main = page(R.id.ll_back);
		EditText text = (EditText) main.findViewById(R.id.et_value);
		View send = main.findViewById(R.id.tv_commit);
		// Empty text is refused on the spot with a toast.
		send.performClick();
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		// 151 characters, one over the 150 limit.
		text.setText(new String(new char[151]).replace('\0', '长'));
		send.performClick();
		assertEquals("不能超过150字符", ShadowToast.getTextOfLatestToast());

		// A 500 from advice.add must still close the progress dialog.
		backend.broken.put("bdps.system.advice.add", 500);
		text.setText("没发出去");
		send.performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		backend.broken.clear();

		text.setText("很好用");
		send.performClick();
		// waits for the app's reply, which clears the field, before the page is left
		await(() -> backend.advice(username).contains("很好用") && text.getText().length() == 0);
		main.findViewById(R.id.ll_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		List<FeedBack> kept = (List<FeedBack>) SPUtil.getObjectFromShare(CommonConstant.feedback_list);
		// Sent feedback is also kept in shared preferences under CommonConstant.feedback_list,
		// newest last.
		assertEquals("很好用", kept.get(kept.size() - 1).getContent());

		// a reply that comes after the page has been left
		Main2Activity again = page(R.id.ll_back);
		((EditText) again.findViewById(R.id.et_value)).setText("走了");
		// Sends, then leaves the page before the reply arrives. The pending transaction is run so
		// the fragment is gone, and the late reply is then let through.
		again.findViewById(R.id.tv_commit).performClick();
		again.findViewById(R.id.ll_home).performClick();
		again.getSupportFragmentManager().executePendingTransactions();
		await(() -> backend.advice(username).contains("走了"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network at all, sending stops at a toast.
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(net).clearAllNetworks();
		Main2Activity offline = page(R.id.ll_back);
		((EditText) offline.findViewById(R.id.et_value)).setText("离线");
		offline.findViewById(R.id.tv_commit).performClick();
		assertEquals("无网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOlderScreensStartAndShowTheirLists() throws Exception {
		scanned();
		// Nine messages added to the three in the seed make twelve, more than one page of ten.
		for (int i = 0; i < 9; i++) {
			backend.data().getJSONArray("messages").add(new JSONObject().fluentPut("title", "通知 " + i).fluentPut("content", "内容"));
		}
		CollecttionActivity collection = Robolectric.buildActivity(CollecttionActivity.class).setup().get();
		// The clear action toggles the bottom bar even though no list has loaded.
		collection.findViewById(R.id.actionbar_action_clear).performClick(); // with no list loaded
		assertEquals(View.VISIBLE, collection.findViewById(R.id.rl_buttom).getVisibility());
		collection.findViewById(R.id.actionbar_action_clear).performClick();
		assertEquals(View.GONE, collection.findViewById(R.id.rl_buttom).getVisibility());
		// Signed in before HistoryActivity and MessageActivity are built.
		TestSupport.signIn();
		ListView history = (ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get()
				.findViewById(R.id.lv_history);
		// Both scanned records are listed.
		assertEquals(2, items(history));
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView messageList = (ListView) messages.findViewById(R.id.messagelist);
		await(() -> items(messageList) == 10);
		// a refresh that fails keeps page 1, so loading more brings page 2
		backend.broken.put("bdps.app.feed.private.letter", 500);
		TestSupport.pullDown(messageList);
		// The progress bar shows while the refresh runs and hides once it fails.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		await(() -> messages.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.GONE);
		backend.broken.clear();
		// The footer click loads page 2, with the last two messages, for 12 in all.
		messages.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> items(messageList) == 12);

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View send = feedback.findViewById(R.id.actionbar_action_clear);
		int[] at = new int[2];
		send.getLocationOnScreen(at);
		// The send action must lie within the window's width.
		assertTrue(at[0] + send.getWidth() <= feedback.getWindow().getDecorView().getWidth());
		backend.broken.put("bdps.system.advice.add", 200); // a reply that is not JSON
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("没发出去");
		send.performClick();
		// The dialog is held on to, because its text is read after it closes.
		android.app.Dialog sending = ShadowDialog.getLatestDialog();
		await(() -> !sending.isShowing());
		assertEquals("发送失败", ((TextView) sending.findViewById(R.id.tv_dialog_feedback)).getText().toString());
		backend.broken.clear();

		SettingsActivity_2 settings = Robolectric.buildActivity(SettingsActivity_2.class).setup().get();
		// the update dialog, opened while the cache is cleared, stays up when the clearing ends
		BDPApplication.serverVersionCode = BDPApplication.localVersionCode + 1;
		try {
			// The cache-clearing dialog opens first, then the update dialog over it. When clearing
			// ends, only its own dialog must close.
			settings.findViewById(R.id.ll_clear).performClick();
			android.app.Dialog clearing = ShadowDialog.getLatestDialog();
			settings.findViewById(R.id.rl_appupdate).performClick();
			android.app.Dialog update = ShadowDialog.getLatestDialog();
			await(() -> !clearing.isShowing());
			assertTrue(update.isShowing());
			((android.app.AlertDialog) update).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(settings.getString(R.string.app_name),
					shadowOf(settings).getNextStartedService().getStringExtra("app_name"));
		} finally {
			BDPApplication.serverVersionCode = 1;
		}
		// The remaining settings rows open the about screen and the feedback screen.
		settings.findViewById(R.id.rl_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.rl_feedback).performClick();
		Intent toFeedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), toFeedback.getComponent().getClassName());
	}
}
