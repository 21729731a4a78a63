/*
 * Drives LoginActivity, AccountActivity and EmailActivity against the Backend replacement. The
 * backend keeps each texted code in smsInbox and makes any method named in broken answer with the
 * given HTTP status. Each network test first calls TestSupport.backend() so that seed data, clock
 * and login state start over. Replies arrive on the main looper, so every step that waits for one
 * goes through await. Success is checked in several places: the current user in BDPApplication,
 * the local user table through UserDao, the loginuser preferences and the backend's own user
 * record.
 */
package com.pelredor.bdp.activities;

import static com.pelredor.bdp.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.R;
import com.pelredor.bdp.TestSupport;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** J26 to J28: login by phone and SMS code, sign-in, the account page and the email change. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The phone number used by every SMS step; smsInbox is keyed by it.
	 */
	private static final String PHONE = "13800000001";

	private LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Types the phone number and checks that the send button is enabled for it. It then blocks
	 * until the backend holds a code for that phone, so callers can read the code from smsInbox at
	 * once.
	 */
	private void askForCode(LoginActivity activity, Backend backend) throws Exception {
		((EditText) activity.findViewById(R.id.et_login_username)).setText(PHONE);
		assertTrue(activity.findViewById(R.id.btn_login_getVerification).isEnabled());
		activity.findViewById(R.id.btn_login_getVerification).performClick();
		await(() -> backend.smsInbox.containsKey(PHONE));
	}

	@Test
	public void loginWithTheTextedCodeStoresAndKeepsTheUser() throws Exception {
		Backend backend = TestSupport.backend();
		LoginActivity activity = login();
		askForCode(activity, backend);
		((EditText) activity.findViewById(R.id.et_login_verification)).setText(backend.smsInbox.get(PHONE));
		activity.findViewById(R.id.btn_login).performClick();
		// The screen finishing marks the end of the whole login exchange.
		await(activity::isFinishing);

		// A successful login keeps the user in three places: in memory, in the users table, and as
		// the isLogin flag in the loginuser preferences.
		assertEquals(PHONE, BDPApplication.getCurrentUser().getUsername());
		assertTrue(new UserDao(new UserOpenHelper(activity)).find(PHONE));
		assertTrue(activity.getSharedPreferences("loginuser", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void aWrongCodeIsRefusedAndFailedRequestsAreShown() throws Exception {
		Backend backend = TestSupport.backend();
		LoginActivity activity = login();
		// A failing code request must end in the error toast with the progress dialog closed.
		// broken is cleared afterwards so the next request goes through.
		backend.broken.put("bdps.user.sms.code.get", 500);
		((EditText) activity.findViewById(R.id.et_login_username)).setText(PHONE);
		activity.findViewById(R.id.btn_login_getVerification).performClick();
		await(() -> activity.getString(R.string.toast_verifyphone_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		backend.broken.clear();

		askForCode(activity, backend);
		// Takes whichever of two fixed codes differs from the real one, so the wrong code can
		// never match by chance.
		String wrong = backend.smsInbox.get(PHONE).equals("111111") ? "222222" : "111111";
		((EditText) activity.findViewById(R.id.et_login_verification)).setText(wrong);
		activity.findViewById(R.id.btn_login).performClick();
		// A refused code leaves the screen open and nobody logged in.
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BDPApplication.getCurrentUser());
		assertTrue(!activity.isFinishing());

		backend.broken.put("bdps.user.base.get", 500); // the user's details do not come
		((EditText) activity.findViewById(R.id.et_login_verification)).setText(backend.smsInbox.get(PHONE));
		// The code is right this time, but the follow-up fetch of the user's details fails. The
		// login as a whole must still fail and keep no user.
		activity.findViewById(R.id.btn_login).performClick();
		await(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertNull(BDPApplication.getCurrentUser());
	}

	@Test
	public void anSmsFillsTheCodeField() {
		LoginActivity activity = login();
		// Needs no backend: the broadcast goes to the login screen's receiver, which must put just
		// the code digits into the field.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("10690000", "您的验证码是 482913，5分钟内有效") })
				.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Broadcasts are delivered on the main looper, so it is idled before the field is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("482913", ((EditText) activity.findViewById(R.id.et_login_verification)).getText().toString());
	}

	@Test
	public void signInThroughThePlatformLogsTheUserIn() throws Exception {
		TestSupport.backend();
		LoginActivity activity = login();
		// Sign-in through the iv_qq button gives the user qq_20001 with the nickname standin.
		activity.findViewById(R.id.iv_qq).performClick();
		await(activity::isFinishing);
		assertEquals("qq_20001", BDPApplication.getCurrentUser().getUsername());
		assertEquals("standin", BDPApplication.getCurrentUser().getNickname());
	}

	@Test
	public void aChangedEmailReachesTheServerTheDatabaseAndTheAccountPage() throws Exception {
		Backend backend = TestSupport.backend();
		LoginActivity login = login();
		// Signs in through the other platform button. The username is read back, not fixed,
		// because later checks only need whoever signed in.
		login.findViewById(R.id.iv_wechat).performClick();
		await(login::isFinishing);
		String username = BDPApplication.getCurrentUser().getUsername();

		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Tapping the name row starts EmailActivity with the username as an extra. That same
		// intent is reused below to build each email screen.
		account.findViewById(R.id.ll_account_name).performClick();
		Intent toEmail = shadowOf(account).getNextStartedActivity();
		assertEquals(username, toEmail.getStringExtra("username"));
		EmailActivity email = Robolectric.buildActivity(EmailActivity.class, toEmail).setup().get();

		((EditText) email.findViewById(R.id.et_email_update)).setText("not-an-address");
		// An address without an @ is refused on the spot with a toast, and the screen stays open.
		email.findViewById(R.id.btn_email_update).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(!email.isFinishing());

		backend.broken.put("bdps.user.modify", 200); // a reply that is not JSON
		((EditText) email.findViewById(R.id.et_email_update)).setText("me@example.com");
		email.findViewById(R.id.btn_email_update).performClick();
		// A reply that is not JSON still closes the screen, but sets no result for the account
		// page.
		await(email::isFinishing);
		assertNull(shadowOf(email).getResultIntent());
		backend.broken.clear();

		// A fresh EmailActivity built from the same intent repeats the change, this time against a
		// working backend.
		EmailActivity again = Robolectric.buildActivity(EmailActivity.class, toEmail).setup().get();
		((EditText) again.findViewById(R.id.et_email_update)).setText("me@example.com");
		again.findViewById(R.id.btn_email_update).performClick();
		await(again::isFinishing);
		// The new address must reach both the backend's user record and the local users table.
		assertEquals("me@example.com", backend.user(username).getString("email"));
		assertEquals("me@example.com", new UserDao(new UserOpenHelper(again)).getUser(username).getEmail());

		// Hands the second screen's result to the account page as if that screen had returned. The
		// page must then show the new address.
		shadowOf(account).receiveResult(toEmail, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		assertEquals("me@example.com", ((TextView) account.findViewById(R.id.tv_account_email)).getText().toString());
	}

	/** An incoming SMS as the radio hands it on: a 3GPP SMS-DELIVER PDU with UCS-2 text. */
	private static byte[] deliverPdu(String from, String text) {
		// Builds the PDU field by field. Each write(int) keeps only the low eight bits, so every
		// length field here is a single byte.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: for 10690000 it is 8.
		pdu.write(from.length());
		pdu.write(0x81); // national number
		// An odd digit count is padded with F so that each pair fills one byte; for example, 12345
		// becomes 12345F.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped, low digit first. So 10 69 00 00 become
			// the bytes 0x01, 0x96, 0x00, 0x00.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		// The time stamp field is seven bytes long; no test checks its value.
		pdu.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x23 }, 0, 7); // time stamp
		// UCS-2 text is written as UTF-16 big-endian, two bytes per character here. The length
		// byte therefore counts bytes: the 20-character message in anSmsFillsTheCodeField gives
		// 40.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
