/*
 * Drives Main2Activity under Robolectric. Each test builds a fresh activity with main(), clicks
 * drawer rows or sends keys, and then checks the last entry of the static Main2Activity.list,
 * which the tests treat as the page being shown. Because that list is static, it is shared by
 * every activity built within one test, so page() reflects whichever instance navigated last.
 * Clicks go through tap(), which drains the main looper so that posted fragment transactions have
 * run before the assertions. Sign-in state, preferences and system-service shadows are always set
 * up before main(), because the activity reads them while it is being created.
 */
package com.pelredor.bdp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.fragments.CollecttionFragment;
import com.pelredor.bdp.fragments.FeedBackFragment;
import com.pelredor.bdp.fragments.HistoryFragment;
import com.pelredor.bdp.fragments.MainFragment;
import com.pelredor.bdp.fragments.MessageFragment;
import com.pelredor.bdp.fragments.MyCodeFragment;
import com.pelredor.bdp.fragments.SetFragment;
import com.pelredor.bdp.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** J3 the main screen: the drawer and its pages, back, location, shake and the push alias. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Every test starts with TestSupport.backend(). Its return value is ignored here because none
	 * of these tests needs to break a request.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
	}

	/**
	 * setup() runs create, start and resume, so the views, the drawer and the first page exist
	 * when this returns. Each call makes a new instance.
	 */
	private Main2Activity main() {
		return Robolectric.buildActivity(Main2Activity.class).setup().get();
	}

	/**
	 * The tail of the static list is taken as the page now on screen. The list belongs to no
	 * single activity instance.
	 */
	private static Fragment page() {
		return Main2Activity.list.get(Main2Activity.list.size() - 1);
	}

	/**
	 * Draining the main looper after the click ensures that work posted by the click, such as a
	 * fragment transaction, has finished before the caller asserts.
	 */
	private static void tap(Main2Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signed out, the collect and QR-code rows start LoginActivity instead of switching page,
	 * while history, messages, feedback, settings and home switch pages directly.
	 */
	@Test
	public void theDrawerSwitchesPagesAndAsksForLoginWhereNeeded() throws Exception {
		Main2Activity activity = main();
		assertEquals("Hello,请登录", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
		tap(activity, R.id.ll_collect);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(activity, R.id.ll_qrcode);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		tap(activity, R.id.ll_history);
		assertTrue(page() instanceof HistoryFragment);
		tap(activity, R.id.ll_msg);
		assertTrue(page() instanceof MessageFragment);
		tap(activity, R.id.ll_back);
		assertTrue(page() instanceof FeedBackFragment);
		tap(activity, R.id.tv_set);
		assertTrue(page() instanceof SetFragment);
		tap(activity, R.id.ll_home);
		assertTrue(page() instanceof MainFragment);

		// The sign-in and the favourite counter must be stored before the next main() call,
		// because the header's nickname and count are read when the activity is built.
		TestSupport.signIn();
		SPUtil.saveInt(CommonConstant.favorite_num, 4);
		Main2Activity loggedIn = main();
		assertEquals("standin", ((TextView) loggedIn.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("4", ((TextView) loggedIn.findViewById(R.id.tv_collect)).getText().toString());
		tap(loggedIn, R.id.ll_collect);
		assertTrue(page() instanceof CollecttionFragment);
		tap(loggedIn, R.id.ll_qrcode);
		assertTrue(page() instanceof MyCodeFragment);
	}

	@Test
	public void backOnTheHomePageExitsOnASecondPressAndOnAnotherPageOpensTheMenu() {
		// This first instance is built only so that the activity under test is a second creation,
		// with static state already set by an earlier one.
		main();
		Main2Activity activity = main(); // created again in the same process
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press on the home page keeps the home fragment as the last page and
		// leaves the activity running. Only the second press makes it finish.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertSame(activity.main, page());
		assertTrue(!activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());

		Main2Activity again = main();
		tap(again, R.id.ll_history);
		// On a drawer page other than home, back sets the public show flag instead of finishing.
		// The test reads that flag as the menu being opened.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(again.show);

		// on a sub-page, back only closes it, and other keys are not taken
		Main2Activity withSubPage = main();
		// nextFragment puts sub on top of main. Idling the looper lets that transaction run before
		// any keys are sent.
		SetFragment sub = new SetFragment();
		withSubPage.nextFragment(withSubPage.main, sub, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The reset makes the null check below see only toasts raised by this back press.
		ShadowToast.reset();
		// onKeyDown returns false for a key other than back, and the sub-page stays on top.
		assertFalse(withSubPage.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertSame(sub, page());
		// Back on a sub-page pops it to main, shows no toast and leaves show false, unlike back on
		// a drawer page.
		withSubPage.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertSame(withSubPage.main, page());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(withSubPage.show);
	}

	@Test
	public void aLocationFixIsStored() {
		// The GPS provider is enabled and a fix is simulated before the activity exists. The
		// activity created afterwards must store the latitude as the string "39.9" in the
		// "location" preferences file.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix);
		main();
		assertEquals("39.9", RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE)
				.getString(CommonConstant.PREFS_Location_Latitude, ""));
	}

	@Test
	public void aShakeOpensTheScanner() {
		// Shake is enabled in global_settings and an accelerometer is registered before creation,
		// so that the activity can find the sensor when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("global_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("shake_settings", true).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Main2Activity activity = main();
		// The event carries x=25, y=0 and z=9.8, and the shake handling must respond to it by
		// starting CaptureActivity for a result.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25f, 0f, 9.8f })
				.build());
		// Idling lets any launch posted by the sensor listener run before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void thePushAliasFollowsTheLoginAndThePushSetting() throws Exception {
		// With push still off, creating the activity leaves the alias empty. Once push is true in
		// global_settings, a new activity sets the alias to the username that signIn returned.
		String username = TestSupport.signIn();
		main();
		assertEquals("", JPushInterface.getAlias());
		RuntimeEnvironment.getApplication().getSharedPreferences("global_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("push", true).commit();
		main();
		assertEquals(username, JPushInterface.getAlias());
	}
}
