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
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.bean.CollecttionItem;
import com.pelredor.bdp.bean.FeedBack;
import com.pelredor.bdp.bean.ProductInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		return ((ViewGroup) row(list, position)).getChildAt(0);
	}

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
		assertEquals("https://example.com", ((ProductInfo) list.getAdapter().getItem(0)).getProductBarcode());
		assertEquals("6901234567892", ((ProductInfo) list.getAdapter().getItem(1)).getProductBarcode());

		content(list, 1).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(BarcodeResultActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		View first = list.getChildAt(0);
		int y = first.getTop() + first.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
		ViewGroup menu = (ViewGroup) ((ViewGroup) first).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		List<ProductInfo> left = new HistoryDao(new UserOpenHelper(main)).findAll();
		assertEquals(1, left.size());
		assertEquals("6901234567892", left.get(0).getProductBarcode());
	}

	@Test
	public void favouritesAreListedByTabAndTheSelectedDeleted() throws Exception {
		String username = TestSupport.signIn();
		AtomicInteger replies = new AtomicInteger();
		Response.Listener<String> counted = response -> replies.incrementAndGet();
		NetServer server = NetServer.getInstance(RuntimeEnvironment.getApplication());
		server.handleCollecttion("6901234567892", "", "", username, 1, "Product_Drug", counted, null);
		server.handleCollecttion("SF1234567890", "", "", username, 1, "Express", counted, null);
		await(() -> replies.get() == 2);

		Main2Activity main = page(R.id.ll_collect);
		ListView list = (ListView) main.findViewById(R.id.lv_collection);
		await(() -> items(list) == 2);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fl_collection_tabs);
		tabs.getChildAt(1).performClick();
		await(() -> items(list) == 1);
		assertEquals("SF1234567890", ((CollecttionItem) list.getAdapter().getItem(0)).getCode());

		content(list, 0).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(R.id.fragment_express, shadowOf(main).getNextStartedActivity()
				.getIntExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, 0));

		main.findViewById(R.id.img_top_right).performClick();
		content(list, 0).performClick();
		main.findViewById(R.id.img_top_right).performClick();
		await(() -> backend.favoriteCount(username) == 1);
		tabs.getChildAt(0).performClick();
		await(() -> items(list) == 1);
	}

	@Test
	public void messagesAreListedAndTheSelectedDeleted() throws Exception {
		TestSupport.signIn();
		Main2Activity main = page(R.id.ll_msg);
		ListView list = (ListView) main.findViewById(R.id.messagelist);
		await(() -> items(list) == 3);
		View delete = main.findViewById(R.id.img_top_right);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		row(list, 1).findViewById(R.id.iv_check).performClick();
		delete.performClick();
		await(() -> items(list) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsCheckedSentAndKept() throws Exception {
		String username = TestSupport.signIn();
		Main2Activity main = page(R.id.ll_back);
		EditText text = (EditText) main.findViewById(R.id.et_value);
		View send = main.findViewById(R.id.tv_commit);
		send.performClick();
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		text.setText(new String(new char[150]).replace('\0', '长'));
		send.performClick();
		assertEquals("不能超过150字符", ShadowToast.getTextOfLatestToast());

		text.setText("很好用");
		send.performClick();
		// waits for the app's reply, which clears the field, before the page is left
		await(() -> backend.advice(username).contains("很好用") && text.getText().length() == 0);
		main.findViewById(R.id.ll_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		List<FeedBack> kept = (List<FeedBack>) SPUtil.getObjectFromShare(CommonConstant.feedback_list);
		assertEquals("很好用", kept.get(kept.size() - 1).getContent());

		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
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
		TestSupport.signIn();
		ListView history = (ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get()
				.findViewById(R.id.lv_history);
		assertEquals(2, items(history));
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView messageList = (ListView) messages.findViewById(R.id.messagelist);
		await(() -> items(messageList) == 3);
		CollecttionActivity collection = Robolectric.buildActivity(CollecttionActivity.class).setup().get();
		assertTrue(collection.findViewById(R.id.lv_collection) != null);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View send = feedback.findViewById(R.id.actionbar_action_clear);
		int[] at = new int[2];
		send.getLocationOnScreen(at);
		assertTrue(at[0] + send.getWidth() <= feedback.getWindow().getDecorView().getWidth());
		SettingsActivity_2 settings = Robolectric.buildActivity(SettingsActivity_2.class).setup().get();
		settings.findViewById(R.id.rl_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.rl_feedback).performClick();
		Intent toFeedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), toFeedback.getComponent().getClassName());
	}
}
