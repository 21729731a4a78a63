package com.pelredor.bdp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelredor.bdp.activities.LoginActivity;
import com.pelredor.bdp.server.NetServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Backend;

/** Starts the backend replacement for a test and waits for the app's network replies. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The backend replacement, back at its seed data, with no reply of an earlier test pending and
	 * nobody logged in.
	 */
	public static Backend backend() throws Exception {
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
