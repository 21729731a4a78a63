/*
 * Runs the welcome screen to see where it leads, first with fresh state and then after a sign-in.
 * welcomeLeadsTo starts WelcomeActivity, advances the main looper's clock by 1.2 s and returns the
 * activity it started. The first test follows the guide's start button to the main screen and
 * waits for three news rows; the second signs in, clears the current user and expects a second
 * welcome run to restore it.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static com.pelredor.bdp.TestSupport.items;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** J1 the start and J4 the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent welcomeLeadsTo() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// If the welcome screen waits longer than this 1.2 s before starting its next screen,
		// getNextStartedActivity returns null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void theFirstRunShowsTheGuideThenTheMainScreen() throws Exception {
		TestSupport.backend();
		Intent next = welcomeLeadsTo();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		File startImage = new File(BDPApplication.IMAGEDIR + File.separator + "start" + File.separator + "start.png");
		// The guide is only built once its start image exists under IMAGEDIR.
		await(startImage::exists);
		SplashActivity guide = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		guide.findViewById(R.id.btn_confirm).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());

		Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, main).setup().get();
		ListView news = (ListView) activity.findViewById(R.id.xlv_data);
		// The rows arrive through the main looper, so they are awaited; items leaves out header
		// and footer rows.
		await(() -> items(news) == 3);
	}

	@Test
	public void aLaterRunRestoresTheStoredUser() throws Exception {
		TestSupport.backend();
		String username = TestSupport.signIn();
		welcomeLeadsTo();
		// With the in-memory user cleared, only stored state is left, so this run must find the
		// signed-in user there.
		BDPApplication.setCurrentUser(null);
		Intent next = welcomeLeadsTo();
		assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(username, BDPApplication.getCurrentUser().getUsername());
	}
}
