/*
 * Loads the "url" extra in a WebView with JavaScript on, titled by the "title" extra. The isShare
 * extra adds a share icon built from the shareUrl, shareTitle and shareContent extras. The isGood
 * extra adds a like icon that calls good with the "type" extra (default 2). The isCount extra
 * sends a count request with the id and "mtype". A successful like sets RESULT_OK with the id, so
 * a caller that started this screen for a result learns which item was liked.
 */
package com.pelredor.bdp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.UMShare;
import com.pelredor.bdp.views.HeaderBar;

/**
 * Shows the extra url under title. With isShare the header offers a share, with isGood a like that
 * hands the id back as the result, and with isCount the visit is counted.
 */
public class WebViewActivity extends BaseActivity {

	private HeaderBar bar;
	/**
	 * Read once from the extras and used by the count request, the like request and the returned
	 * result.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final Intent intent = getIntent();
		id = intent.getStringExtra("id");
		bar = (HeaderBar) findViewById(R.id.header);
		bar.setTitle(intent.getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("url"));

		if (intent.getBooleanExtra("isShare", false)) {
			bar.top_right_img.setVisibility(View.VISIBLE);
			bar.top_right_img.setImageResource(R.drawable.icon_code_share);
			bar.top_right_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMShare.ShareUrl(WebViewActivity.this, intent.getStringExtra("shareUrl"),
							intent.getStringExtra("shareTitle"), intent.getStringExtra("shareContent"),
							R.drawable.ic_news).openShare(WebViewActivity.this, false);
				}
			});
		}
		if (intent.getBooleanExtra("isGood", false)) {
			bar.top_right_img1.setVisibility(View.VISIBLE);
			bar.top_right_img1.setImageResource(R.drawable.icon_good);
			bar.top_right_img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					good(intent.getIntExtra("type", 2));
				}
			});
		}
		if (intent.getBooleanExtra("isCount", false)) {
			JSONObject ins = new JSONObject();
			ins.put("id", id);
			// The reply is ignored and there is no error listener, so the count's outcome never
			// changes the screen.
			NetServer.getInstance(this).common(username(), intent.getStringExtra("mtype"), ins,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, null);
		}
	}

	private String username() {
		// A visitor who isn't logged in is sent as an empty username instead of causing a failure.
		return BDPApplication.getCurrentUser() == null ? "" : BDPApplication.getCurrentUser().getUsername();
	}

	/** Likes the page; on success the icon turns and the id goes back to the caller. */
	private void good(int type) {
		NetServer.getInstance(this).good(id, type, username(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if ("0".equals(JSON.parseObject(response).getString("status"))) {
					bar.top_right_img1.setImageResource(R.drawable.icon_good_p);
					// The icon is disabled after success so the same page can't be liked twice;
					// the result is set only on that path.
					bar.top_right_img1.setEnabled(false);
					setResult(RESULT_OK, new Intent().putExtra("id", id));
				} else {
					showToast("点赞失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.toast_request_err));
			}
		});
	}
}
