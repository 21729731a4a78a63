/*
 * A pager adapter over a list of views that the caller keeps. The page at each position is the
 * view itself, added to the container when it is instantiated and removed when it is destroyed.
 */
package com.pelredor.bdp.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are plain views, in the list's order; the list may change before
 * notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<? extends View> pages;

	public ViewPagerAdapter(List<? extends View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged drop and re-add every page, so changes to the list
	 * show up.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
