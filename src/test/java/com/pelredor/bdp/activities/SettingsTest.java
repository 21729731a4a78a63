/*
 * Covers the update offer and its download, the settings page inside Main2Activity, SetActivity's
 * toggles and cache clearing, and logout. The update test changes the backend's version record and
 * reruns the application's onCreate so that BDPApplication.serverVersionCode is refreshed. It
 * restores that static to 1 in finally, so the settings-page test can still expect the
 * latest-version message. Settings-page checks go through settingsPage(). The global_settings and
 * loginuser preference files are read back directly to confirm what the screens stored.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;
import com.pelredor.bdp.services.UpdateService;
import com.pelredor.bdp.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/** J2 the update, J11 the settings page, J12 the general settings and J29 logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * There is no shared setup. Tests that need the backend call TestSupport.backend() themselves,
	 * and the general-settings test runs without it.
	 */
	@Before
	public void setUp() {
	}

	/**
	 * Clicking tv_set and draining the looper leaves the settings page shown in a fresh
	 * Main2Activity, whose views the callers then look up.
	 */
	private Main2Activity settingsPage() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		main.findViewById(R.id.tv_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void aNewerServerVersionIsOfferedAndItsDownloadEndsInANotification() throws Exception {
		Backend backend = TestSupport.backend();
		// The server version becomes 2. onCreate is run again so the application fetches it, and
		// the test waits until the static holds 2.
		backend.data().getJSONObject("version").put("version_code", 2);
		try {
			RuntimeEnvironment.getApplication().onCreate();
			await(() -> BDPApplication.serverVersionCode == 2);
			// Update prompts are enabled before Main2Activity is built, so that the activity
			// offers the upgrade in a dialog.
			RuntimeEnvironment.getApplication().getSharedPreferences("global_settings", Context.MODE_PRIVATE).edit()
					.putBoolean("update", true).commit();
			Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
			AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("软件升级", shadowOf(offer).getTitle().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// Accepting the offer only records a started UpdateService with the app name. The
			// service is then built and started by hand.
			Intent start = shadowOf(main).getNextStartedService();
			assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
			assertEquals(main.getString(R.string.app_name), start.getStringExtra("app_name"));
			Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
			NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			// The download is expected to fail, so the test waits until the notification under
			// NOTIFICATION_ID carries the failure text.
			await(() -> {
				Notification shown = shadowOf(notifications).getNotification(CommonConstant.NOTIFICATION_ID);
				return shown != null && "下载失败".equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			});
		} finally {
			// The static is reset even if an assertion fails, so that later tests see version 1.
			BDPApplication.serverVersionCode = 1;
		}
	}

	@Test
	public void theSettingsPageOpensItsRowsAndLogsOut() throws Exception {
		TestSupport.backend();
		TestSupport.signIn();
		SPUtil.saveInt(CommonConstant.favorite_num, 3);
		Main2Activity main = settingsPage();
		assertEquals("V1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("当前已经是最新版本", ((TextView) main.findViewById(R.id.tv_appupdate_message)).getText().toString());
		main.findViewById(R.id.rl_intro).performClick();
		assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rl_about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals("关于我们", about.getStringExtra("title"));
		main.findViewById(R.id.rl_set).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rl_trade).performClick();
		// The trade row opens a popup and dims the window by lowering its alpha below 1. The
		// popup's link starts an intent whose data is the link's own text.
		assertTrue(main.getWindow().getAttributes().alpha < 1f);
		TextView link = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_url);
		link.performClick();
		assertEquals(link.getText().toString(), shadowOf(main).getNextStartedActivity().getDataString());

		// Logout clears the current user, resets the favourite counter from 3 to 0, sets isLogin
		// to false, removes the checked user row from the local table, stops push and opens
		// LoginActivity.
		main.findViewById(R.id.btn_account_logout).performClick();
		assertNull(BDPApplication.getCurrentUser());
		assertEquals(0, SPUtil.getInt(CommonConstant.favorite_num));
		assertFalse(main.getSharedPreferences("loginuser", Context.MODE_PRIVATE).getBoolean("isLogin", true));
		assertFalse(new UserDao(new UserOpenHelper(main)).find("qq_20001"));
		assertTrue(JPushInterface.isPushStopped(main));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGeneralSettingsAreKeptAndTheCacheIsCleared() throws Exception {
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		((ToggleButton) settings.findViewById(R.id.tb_push)).setChecked(true);
		((ToggleButton) settings.findViewById(R.id.tb_shake)).setChecked(true);
		assertTrue(settings.getSharedPreferences("global_settings", Context.MODE_PRIVATE).getBoolean("push", false));
		assertTrue(settings.getSharedPreferences("global_settings", Context.MODE_PRIVATE).getBoolean("shake_settings", false));
		assertFalse(JPushInterface.isPushStopped(settings));
		// A new instance must show the push toggle checked, read back from the stored value.
		SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_push)).isChecked());

		// A file placed in the cache directory must be gone after ll_clear is clicked.
		java.io.File cached = new java.io.File(again.getCacheDir(), "old.tmp");
		assertTrue(cached.createNewFile());
		again.findViewById(R.id.ll_clear).performClick();
		await(() -> {
			// Each poll advances the main looper by 100 ms, so that delayed main-thread work
			// started by the click can run before the file is checked again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !cached.exists();
		});
		// The clear row stays visible after the cache has been cleared.
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_clear).getVisibility());
	}
}
