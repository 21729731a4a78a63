/*
 * Checks two helpers directly under Robolectric. REUtil's card check accepts a MECARD string and a
 * BEGIN:VCARD block, and refuses text that only mentions MECARD after other words.
 * NetworkStateUtil's notice appears only once the active network and every other network are gone.
 */
package com.pelredor.bdp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pelredor.bdp.activities.AboutActivity;
import com.pelredor.bdp.type.REUtil;
import com.pelredor.bdp.utils.NetworkStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The code rules and the network notice, which no screen calls yet. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void bothContactCardFormsAreRecognised() {
		assertTrue(REUtil.getInstance().isCard("MECARD:N:李雷;TEL:13912345678;;"));
		assertTrue(REUtil.getInstance().isCard("BEGIN:VCARD\nFN:李雷\nEND:VCARD"));
		// The keyword appears here, but not where a card begins, so the text is refused.
		assertFalse(REUtil.getInstance().isCard("李雷 MECARD"));
	}

	@Test
	public void theNoNetworkNoticeShowsOnlyWithoutAnyNetwork() {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkStateUtil.checkNetworkInfo(activity); // mobile data, no wifi
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Clearing the active network alone is not the no-network case. The next line removes the
		// rest too.
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(net).clearAllNetworks(); // nor a wifi interface
		NetworkStateUtil.checkNetworkInfo(activity);
		// getLatestAlertDialog returns null if no dialog was shown, so a missing notice fails this
		// line with an exception.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
