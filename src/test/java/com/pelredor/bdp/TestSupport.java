package com.pelredor.bdp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelredor.bdp.activities.LoginActivity;
import com.pelredor.bdp.server.NetServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.Backend;

/** Starts the backend replacement for a test and waits for the app's network replies. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The backend replacement, back at its seed data, with no reply of an earlier test pending and
	 * nobody logged in. The local clock then reads mid-afternoon, where a time stamp on a 12-hour
	 * clock is twelve hours off and the backend refuses it.
	 */
	public static Backend backend() throws Exception {
		long day = 24 * 3600 * 1000L;
		long offset = Math.floorMod(15 * 3600 * 1000L - System.currentTimeMillis(), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "afternoon"));
		NetServer.getInstance(RuntimeEnvironment.getApplication()).removeAll();
		BDPApplication.setCurrentUser(null);
		Backend backend = Backend.start();
		backend.reset();
		return backend;
	}

	/** Runs the main looper until the condition holds (replies arrive on it), for 10 s at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls a list down from its top, far enough to refresh it. */
	public static void pullDown(android.widget.ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** The rows of a list's data, without its header and footer rows. */
	public static int items(android.widget.ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Signs in through the app's login screen and the sign-in stand-in; returns the username. */
	public static String signIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_qq).performClick();
		await(login::isFinishing);
		return BDPApplication.getCurrentUser().getUsername();
	}
}
