package com.pelredor.bdp.views.parallaxpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelredor.bdp.R;
import com.pelredor.bdp.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that move their views at their own speeds: each page (layout fragment_parallax) holds one
 * of the given layouts, and a view there that sets x_in, x_out, y_in, y_out, a_in or a_out slides
 * and fades by that share of the page as its page comes in or goes out.
 */
public class ParallaxContainer extends FrameLayout implements OnViewCreatedListener {

	/** The parallax attrs, in R.attr's order. */
	private static final int[] ATTRS = { R.attr.a_in, R.attr.a_out, R.attr.x_in, R.attr.x_out, R.attr.y_in,
			R.attr.y_out, R.attr.override_visibility };

	private final List<View> parallaxViews = new ArrayList<View>();
	private int pageIndex;

	public ParallaxContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupChildren(LayoutInflater inflater, int... childIds) {
		LayoutInflater parallaxInflater = inflater.cloneInContext(getContext());
		parallaxInflater.setFactory2(new ParallaxFactory(parallaxInflater, this));
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < childIds.length; i++) {
			pageIndex = i;
			View page = inflater.inflate(R.layout.fragment_parallax, this, false);
			parallaxInflater.inflate(childIds[i], (ViewGroup) page.findViewById(R.id.parallax_container), true);
			pages.add(page);
		}
		ViewPager pager = new ViewPager(getContext());
		pager.setId(R.id.parallax_pager);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				move(position, offset);
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Reads a view's parallax attrs into its tag; views without any are left as they are. */
	@Override
	public View onViewCreated(View view, Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		if (a.getIndexCount() > 0) {
			ParallaxViewTag tag = new ParallaxViewTag();
			tag.alphaIn = a.getFloat(0, 0f);
			tag.alphaOut = a.getFloat(1, 0f);
			tag.xIn = a.getFloat(2, 0f);
			tag.xOut = a.getFloat(3, 0f);
			tag.yIn = a.getFloat(4, 0f);
			tag.yOut = a.getFloat(5, 0f);
			tag.overrideVisibility = a.getBoolean(6, false);
			tag.index = pageIndex;
			view.setTag(R.id.parallax_view_tag, tag);
			parallaxViews.add(view);
		}
		a.recycle();
		return view;
	}

	/** Page position is going out by offset, page position + 1 coming in. */
	private void move(int position, float offset) {
		int width = getWidth(), height = getHeight();
		for (View view : parallaxViews) {
			ParallaxViewTag tag = (ParallaxViewTag) view.getTag(R.id.parallax_view_tag);
			if (tag.index == position) {
				view.setTranslationX(-offset * width * tag.xOut);
				view.setTranslationY(-offset * height * tag.yOut);
				view.setAlpha(1 - offset * tag.alphaOut);
			} else if (tag.index == position + 1) {
				view.setTranslationX((1 - offset) * width * tag.xIn);
				view.setTranslationY((1 - offset) * height * tag.yIn);
				view.setAlpha(1 - (1 - offset) * tag.alphaIn);
			}
			if (tag.overrideVisibility) {
				view.setVisibility(tag.index == position || tag.index == position + 1 ? VISIBLE : INVISIBLE);
			}
		}
	}

	/** Creates each view as the inflater would and hands it to the listener. */
	private static class ParallaxFactory implements LayoutInflater.Factory2 {
		private static final String[] PREFIXES = { "android.widget.", "android.view.", "android.webkit." };
		private final LayoutInflater inflater;
		private final OnViewCreatedListener listener;

		ParallaxFactory(LayoutInflater inflater, OnViewCreatedListener listener) {
			this.inflater = inflater;
			this.listener = listener;
		}

		@Override
		public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
			return onCreateView(name, context, attrs);
		}

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			View view = null;
			try {
				if (name.contains(".")) {
					view = inflater.createView(name, null, attrs);
				} else {
					for (int i = 0; i < PREFIXES.length && view == null; i++) {
						try {
							view = inflater.createView(name, PREFIXES[i], attrs);
						} catch (ClassNotFoundException e) {
							// try the next package
						}
					}
				}
			} catch (ClassNotFoundException e) {
				return null;
			}
			return view == null ? null : listener.onViewCreated(view, context, attrs);
		}
	}
}
