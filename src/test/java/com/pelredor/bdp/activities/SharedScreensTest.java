/*
 * Drives the web page and about screens under Robolectric from intents built by hand, checking
 * their header bar, what they hand back and what they start. The web page test first resets the
 * backend replacement through TestSupport, clicks the second header image, waits on the main
 * looper for the result, then checks the backend's data and the share chooser. The about test
 * needs no backend and only reads the title and the shown text.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.views.HeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** J8 the web page and J9 the about page. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

	@Test
	public void aLikeOnTheWebPageHandsTheIdBack() throws Exception {
		Backend backend = TestSupport.backend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", "http://127.0.0.1:18480/files/page/news/3").putExtra("title", "新闻")
				.putExtra("isGood", true).putExtra("isShare", true).putExtra("id", "3").putExtra("type", 2);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		HeaderBar bar = (HeaderBar) activity.findViewById(R.id.header);
		assertEquals("新闻", ((TextView) bar.findViewById(R.id.btn_top_title)).getText().toString());
		assertEquals(View.VISIBLE, bar.top_right_img.getVisibility());

		bar.top_right_img1.performClick();
		// The result intent is set later, so await runs the main looper until it appears, failing
		// after 10 s.
		await(() -> shadowOf(activity).getResultIntent() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("id"));
		// Index 2 is the third entry of the backend data's news array; its pp must read 10 after
		// the click, which shows the request reached the backend.
		assertEquals(10, backend.data().getJSONArray("news").getJSONObject(2).getIntValue("pp"));

		bar.top_right_img.performClick();
		// The share button starts a chooser that wraps the actual share intent in EXTRA_INTENT, so
		// both the action and the wrapped intent are checked.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_INTENT));
	}

	@Test
	public void theAboutPageShowsItsTitleAndText() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
				.putExtra("title", "关于我们").putExtra("data", "<b>扫码兽</b><br>版本 1.0");
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("关于我们", ((TextView) activity.findViewById(R.id.btn_top_title)).getText().toString());
		// The data extra is HTML: the bold tags are dropped and the br becomes a line break in the
		// shown text.
		assertEquals("扫码兽\n版本 1.0", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
	}
}
