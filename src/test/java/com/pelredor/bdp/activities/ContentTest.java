/*
 * Checks the content screens that load from the backend's seed data: the home page's news list and
 * banner pager, the encyclopedia list, the prize activity list, the brand list and the intro
 * pager. Tests edit backend.data() directly and then refresh, so the next reply carries the
 * change. Counts use TestSupport.items, which leaves out header and footer rows. Row positions are
 * adapter positions and include the headers, which is why the first data row sits at 1 or 2.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static com.pelredor.bdp.TestSupport.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.bean.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** J4 the home page, J5 the encyclopedia, J6 the prize activities, J7 brands and J10 the intro. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * Set fresh for each test. Its data() is live, so edits show up in later replies.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
	}

	/**
	 * The number of pages the banner pager's adapter holds.
	 */
	private static int banners(Activity activity) {
		return ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount();
	}

	/** The row at the adapter's position, as the list binds it. */
	private static View row(ListView list, int position) {
		// getView with no view to recycle makes a fresh row, bound to the adapter's current item
		// whether or not the row is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theHomePageShowsBannersAndNewsAndRefreshesBoth() throws Exception {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		ListView news = (ListView) main.findViewById(R.id.xlv_data);
		// The seed gives three news items and two banners once both requests have answered.
		await(() -> items(news) == 3 && banners(main) == 2);

		// Adds a banner and renames the first news item in the seed. The pull refresh below must
		// bring both changes.
		backend.data().getJSONArray("banners").add(new JSONObject().fluentPut("id", "9").fluentPut("title", "新"));
		backend.data().getJSONArray("news").getJSONObject(0).put("title", "新标题");
		TestSupport.pullDown(news);
		// The first news item sits at adapter position 2, behind two header rows.
		await(() -> banners(main) == 3 && "新标题".equals(((News) news.getAdapter().getItem(2)).getTitle()));

		main.findViewById(R.id.ll_l2).performClick();
		// getNextStartedActivity also takes the intent off the queue, so each check sees only the
		// screen its own click started.
		assertEquals(KnowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.img_top_right).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		row(news, 2).performClick();
		// The news page is started for a result, with the item's id as an extra.
		Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("1", page.getStringExtra("id"));
		// Returning that id with RESULT_OK must raise the matching row's pp to 6.
		shadowOf(main).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("id", "1"));
		assertEquals(6, ((News) news.getAdapter().getItem(2)).getPp());
	}

	@Test
	public void theEncyclopediaShowsItsNewsByThreesAndCountsALike() throws Exception {
		KnowActivity know = Robolectric.buildActivity(KnowActivity.class).setup().get();
		ListView grid = (ListView) know.findViewById(R.id.xlv_data);
		await(() -> items(grid) > 0 && banners(know) == 1);
		// Each row shows up to three news items side by side. Position 2 is the first row.
		View firstRow = row(grid, 2);
		assertEquals("EAN-13 的校验位", ((TextView) firstRow.findViewById(R.id.tv_title1)).getText().toString());
		// rl_2 is the second item in that row, and its id is 12.
		firstRow.findViewById(R.id.rl_2).performClick();
		Intent page = shadowOf(know).getNextStartedActivityForResult().intent;
		assertEquals("12", page.getStringExtra("id"));
		shadowOf(know).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("id", "12"));
		shadowOf(Looper.getMainLooper()).idle();
		// Rebinding row 2 after the result shows the second item's count as 4.
		assertEquals("4", ((TextView) row(grid, 2).findViewById(R.id.tv_num2)).getText().toString());

		// four news make a second row, with its one item
		assertEquals(2, items(grid));
		// The second row has only its first item. rl_2 is INVISIBLE rather than GONE, so the row
		// keeps its layout.
		View lastRow = row(grid, 3);
		assertEquals("电子监管码", ((TextView) lastRow.findViewById(R.id.tv_title1)).getText().toString());
		assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.rl_2).getVisibility());
	}

	@Test
	public void thePrizeActivitiesOpenOnlyWhileTheyRun() throws Exception {
		BannerActivity activities = Robolectric.buildActivity(BannerActivity.class).setup().get();
		ListView list = (ListView) activities.findViewById(R.id.messagelist);
		// Three activities at positions 1 to 3, after one header.
		await(() -> items(list) == 3);
		View upcoming = row(list, 1), ended = row(list, 3);
		// The status label is split over two lines, both for the upcoming activity and for the
		// ended one.
		assertEquals("即将\n开始", ((TextView) upcoming.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("已经\n结束", ((TextView) ended.findViewById(R.id.tv_title)).getText().toString());
		// Walks from tv_time up to the row, so the time is visible and no parent hides it.
		for (View view = upcoming.findViewById(R.id.tv_time); view != upcoming; view = (View) view.getParent()) {
			assertEquals(View.VISIBLE, view.getVisibility());
		}
		// The ended activity opens nothing, while the upcoming one opens its web page.
		ended.performClick();
		assertNull(shadowOf(activities).getNextStartedActivity());
		upcoming.performClick();
		Intent page = shadowOf(activities).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// Nobody is signed in here, so the username parameter at the URL's end is empty.
		assertTrue(page.getStringExtra("url").endsWith("/files/page/activity/21?username="));
	}

	@Test
	public void theBrandsComeFromTheServer() throws Exception {
		BrandActivity brands = Robolectric.buildActivity(BrandActivity.class).setup().get();
		ListView list = (ListView) brands.findViewById(R.id.lv_data);
		await(() -> items(list) == 3);
		// Three brands come from the server, and position 1 holds the first one.
		assertEquals("示例乳业", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void theIntroPagesMoveTheirPictures() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.parallax_pager);
		// Four intro pages. Switching without animation must take effect once the looper is idle.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
	}
}
