/*
 * Fills the account screen from the current user and opens EmailActivity, with the username, when
 * the email row is tapped. The result comes back through onActivityResult under REQUEST_EMAIL. A
 * returned "email" is written both to the shared current user and to the visible row.
 */
package com.pelredor.bdp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.UserInfo;
import com.pelredor.bdp.views.HeaderBar;

/**
 * The logged-in user's profile; the email row opens EmailActivity and shows the address it hands
 * back.
 */
public class AccountActivity extends BaseActivity {

	private static final int REQUEST_EMAIL = 1;

	private TextView tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_islogin);
		((HeaderBar) findViewById(R.id.header)).setTitle("账户");
		// The screen needs a logged-in user: every field below is read from this object.
		final UserInfo user = BDPApplication.getCurrentUser();
		BDPApplication.setImage(user.getPortrait(), (ImageView) findViewById(R.id.ib_account_head));
		((TextView) findViewById(R.id.tv_account_nickname)).setText(user.getNickname());
		((TextView) findViewById(R.id.tv_account_phone)).setText(user.getPhone());
		((TextView) findViewById(R.id.tv_account_sex)).setText(user.getGender());
		((TextView) findViewById(R.id.tv_account_address)).setText(user.getCity());
		// Kept as a field so that onActivityResult can update the shown address later.
		tvEmail = (TextView) findViewById(R.id.tv_account_email);
		tvEmail.setText(user.getEmail());
		findViewById(R.id.ll_account_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AccountActivity.this, EmailActivity.class)
						.putExtra("username", user.getUsername()), REQUEST_EMAIL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and the presence of an "email" string are checked, so any result
		// carrying one updates, whatever its result code.
		if (requestCode == REQUEST_EMAIL && data != null && data.getStringExtra("email") != null) {
			BDPApplication.getCurrentUser().setEmail(data.getStringExtra("email"));
			tvEmail.setText(data.getStringExtra("email"));
		}
	}
}
