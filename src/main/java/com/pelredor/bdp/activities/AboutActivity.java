/*
 * Shows a page whose header title and HTML body come from the starting intent's "title" and "data"
 * extras.
 */
package com.pelredor.bdp.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.views.HeaderBar;

/**
 * Shows the extras title and data (HTML text).
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		HeaderBar bar = (HeaderBar) findViewById(R.id.header);
		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		// A missing extra shows as empty text instead of failing; the data is rendered as HTML
		// markup.
		bar.setTitle(title == null ? "" : title);
		((TextView) findViewById(R.id.tv_content)).setText(data == null ? "" : Html.fromHtml(data));
	}
}
