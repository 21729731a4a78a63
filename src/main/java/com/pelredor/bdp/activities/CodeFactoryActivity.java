/*
 * Hosts a code generator screen with five tabs (text, contact card, URL, WiFi, location), each
 * backed by its own fragment shown in the content area. onCreate wires the views, sets up the
 * header's help button, then shows the text tab. Each tab click records its number, swaps in a
 * fresh fragment, which also updates the type tag, and repaints the tab backgrounds. The type tag
 * is shared state read by showDropWindow, which forwards generated content together with that tag
 * to CodeDetailActivity.
 */
package com.pelredor.bdp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.fragments.CodeContactFragment;
import com.pelredor.bdp.fragments.CodeLocationFragement;
import com.pelredor.bdp.fragments.CodeTextFragment;
import com.pelredor.bdp.fragments.CodeUrlFragment;
import com.pelredor.bdp.fragments.CodeWifiFragment;
import com.pelredor.bdp.views.HeaderBar;

public class CodeFactoryActivity extends BaseActivity {
	private HeaderBar bar;
	public LinearLayout llBar;
	private LinearLayout ll1, ll2, ll3, ll4, ll5;
	private FragmentManager fragmentManager;
	/**
	 * Tag of the form currently shown. It starts as "Text" to match the fragment bindView loads
	 * first, and each go method overwrites it before showDropWindow reads it.
	 */
	String type = "Text";
	/**
	 * Number of the selected tab, from 1 to 5; change receives it as a parameter, which shadows
	 * this field inside that method.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				R.layout.activity_code_factory, null);
		setContentView(view);
		// A tap on the root view, meaning any area no child handles, hides the soft keyboard by
		// passing that view's window token to the input method manager.
		view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
		// initView must run first, because initData and bindView dereference bar and the ll fields
		// it assigns; in any other order they would still be null.
		initView();
		initData();
		bindView();
	}

	protected void initData() {
		bar.setTitle("二维码生成器");
		// The header's right image is made visible here only to serve as the entry point to the
		// help screen.
		bar.top_right_img.setVisibility(View.VISIBLE);
		bar.top_right_img.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_code_about));
		bar.top_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AboutActivity gets a title extra and an HTML "data" extra holding one coloured
				// section per tab type, in the same order as the tabs.
				startActivity(
						new Intent(CodeFactoryActivity.this,
								AboutActivity.class)
								.putExtra("title", "二维码制作使用帮助")
								.putExtra(
										"data",
										"<h4>使用场景</h4>"
												+ " <font color=\"#22bb62\">文本</font><br>"
												+ "扫描二维码,查看文本信息<br>"
												+ "应用场景: 商品信息、悄悄话...\t<br>"
												+ "<br><font color=\"#22bb62\">名片</font><br>"
												+ "扫描二维码,查看名片并一键保存至通讯录<br>"
												+ "应用场景: 社交、商务电子名片...\t<br>"
												+ "<br><font color=\"#22bb62\">网址</font><br>"
												+ "扫描二维码,查看网址链接内容<br>"
												+ "应用场景: 品牌宣传、商品展示...\t<br>"
												+ "<br><font color=\"#22bb62\">WiFi</font><br>"
												+ "扫描二维码,自动连接WiFi<br>"
												+ "应用场景: 场地WiFi自动连接...\t<br>"
												+ "<br><font color=\"#22bb62\">地标</font><br>"
												+ "扫描二维码,分享地标和备注信息<br>"
												+ "应用场景: 商店信息、聚会、旅游...\t<br>"));

			}
		});
	}

	protected void initView() {
		bar = (HeaderBar) findViewById(R.id.header);
		llBar = (LinearLayout) findViewById(R.id.ll_bar);
		ll1 = (LinearLayout) findViewById(R.id.ll_l1);
		ll2 = (LinearLayout) findViewById(R.id.ll_l2);
		ll3 = (LinearLayout) findViewById(R.id.ll_l3);
		ll4 = (LinearLayout) findViewById(R.id.ll_l4);
		ll5 = (LinearLayout) findViewById(R.id.ll_l5);
	}

	protected void bindView() {
		// Initial state: tab 1 is highlighted and the text fragment is shown, matching the
		// defaults of index and type.
		change(index);
		goText();

		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tab listener follows the same three steps: record the tab number, replace
				// the fragment (which sets type), then repaint the tab backgrounds.
				index = 1;
				goText();
				change(index);

			}
		});
		ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 2;
				goCard();
				change(index);

			}
		});
		ll3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 3;
				goUrl();
				change(index);

			}
		});
		ll4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 4;
				goWifi();
				change(index);
			}
		});
		ll5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = 5;
				goLocation();
				change(index);
			}
		});
	}

	/**
	 * Replaces whatever occupies R.id.content with a new fragment instance, so input typed on the
	 * previous tab is not carried over. commit only schedules the transaction, but type changes at
	 * once.
	 */
	private void goText() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CodeTextFragment text = new CodeTextFragment();
		fragmentTransaction.replace(R.id.content, text);
		fragmentTransaction.commit();
		type = "Text";
	}

	/**
	 * Same pattern as goText; the remaining go methods differ only in fragment class and the tag
	 * they store ("Card", "Url", "Wifi", "Location").
	 */
	private void goCard() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CodeContactFragment card = new CodeContactFragment();
		fragmentTransaction.replace(R.id.content, card);
		fragmentTransaction.commit();
		type = "Card";
	}

	private void goUrl() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CodeUrlFragment url = new CodeUrlFragment();
		fragmentTransaction.replace(R.id.content, url);
		fragmentTransaction.commit();
		type = "Url";
	}

	private void goWifi() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CodeWifiFragment wifi = new CodeWifiFragment();
		fragmentTransaction.replace(R.id.content, wifi);
		fragmentTransaction.commit();
		type = "Wifi";
	}

	private void goLocation() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		CodeLocationFragement location = new CodeLocationFragement();
		fragmentTransaction.replace(R.id.content, location);
		fragmentTransaction.commit();
		type = "Location";
	}

	/**
	 * Sends content to CodeDetailActivity under "data", with the current type under "tag", so the
	 * detail screen can tell which tab produced it.
	 */
	public void showDropWindow(String content) {
		final Intent intent = new Intent(this, CodeDetailActivity.class);
		intent.putExtra("data", content);
		intent.putExtra("tag", type);
		startActivity(intent);
	}

	/**
	 * Paints the selected tab with code_p and the other four with main_bg; for example, index 4
	 * colours ll4 with code_p and ll1, ll2, ll3 and ll5 with main_bg. A value outside 1 to 5
	 * matches no branch and leaves every colour unchanged.
	 */
	private void change(int index) {
		if (index == 1) {
			ll1.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(R.color.main_bg));
		}
		if (index == 2) {
			ll2.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll1.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(R.color.main_bg));
		}

		if (index == 3) {
			ll3.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll1.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(R.color.main_bg));
		}

		if (index == 4) {
			ll4.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll1.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll5.setBackgroundColor(getResources().getColor(R.color.main_bg));
		}

		if (index == 5) {
			ll5.setBackgroundColor(getResources().getColor(R.color.code_p));
			ll2.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll3.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll4.setBackgroundColor(getResources().getColor(R.color.main_bg));
			ll1.setBackgroundColor(getResources().getColor(R.color.main_bg));
		}

	}

}
