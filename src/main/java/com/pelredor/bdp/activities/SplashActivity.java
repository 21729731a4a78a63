/*
 * Builds one full-size ImageView per entry of PAGES and pages them with ViewPagerAdapter. The
 * confirm button is shown only while the last page is selected. Tapping it opens Main2Activity and
 * finishes this one, so Back doesn't return to the guide.
 */
package com.pelredor.bdp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide shown on the first start (and after an upgrade): a page for each guide picture; the
 * button on the last one goes on to the main screen.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Order here is page order; the last entry is the page that shows the button.
	 */
	private static final int[] PAGES = { R.drawable.app_intro_1, R.drawable.app_intro_2, R.drawable.app_intro_3,
			R.drawable.app_intro_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		final View start = findViewById(R.id.btn_confirm);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, Main2Activity.class));
				finish();
			}
		});
		List<ImageView> pages = new ArrayList<ImageView>();
		for (int picture : PAGES) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(picture);
			pages.add(page);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four pictures, PAGES.length - 1 is 3, so only page 3 shows the button;
				// until the first page change it keeps the visibility set in the layout.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
