/*
 * Cycles banner images in a ViewPager, with one indicator dot per image, and advances every four
 * seconds. setBanner rebuilds the shared images list that the pager's adapter reads, recreates the
 * dots and restarts the timer runnable on the main-thread handler. Any page change, by timer or by
 * swipe, repaints the dots through showDot. A tap on an image reports its index in the banner list
 * to myCallBack. The timer is removed when the view leaves the window.
 */
package com.pelredor.bdp.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the banners' images in turn (layout layout_slideshow), a dot for each, and tells
 * myCallBack which banner was tapped.
 */
public class SlideShowView extends FrameLayout {

	public interface OnBranchClickListener {
		void OnBranchClick(int position);
	}

	private static final long INTERVAL = 4000;

	public OnBranchClickListener myCallBack;
	private final ViewPager viewPager;
	private final LinearLayout dots;
	private final List<ImageView> images = new ArrayList<ImageView>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every INTERVAL; with three images the pages go 0, 1, 2, then (2+1)%3 = 0.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With zero or one image there is nothing to turn to, but the runnable still
			// reschedules itself.
			if (images.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dots = (LinearLayout) findViewById(R.id.linearlayout);
		viewPager.setAdapter(new ViewPagerAdapter(images));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public void setBanner(List<Banner> banners) {
		images.clear();
		dots.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BDPApplication.setImage(banners.get(i).getImg_url(), image);
			// Copied into a final local so that each click listener reports its own banner index.
			final int position = i;
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myCallBack != null) {
						myCallBack.OnBranchClick(position);
					}
				}
			});
			images.add(image);
			ImageView dot = new ImageView(getContext());
			int margin = getResources().getDimensionPixelSize(R.dimen.banner_indicator_dot_margin_left_right);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dots.addView(dot, params);
		}
		// The adapter answers POSITION_NONE for every page, so this makes the pager rebuild all
		// pages from the new list.
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
		showDot(0);
		// Removing first keeps a repeated setBanner call from starting a second, parallel timer
		// chain.
		handler.removeCallbacks(next);
		handler.postDelayed(next, INTERVAL);
	}

	/**
	 * Dot i belongs to image i, so the dot at position gets dot_yes and every other dot gets
	 * dot_no.
	 */
	private void showDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_yes : R.drawable.dot_no);
		}
	}

	/**
	 * Stops the self-reposting runnable, which would otherwise keep running on the main looper
	 * after the view is gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
