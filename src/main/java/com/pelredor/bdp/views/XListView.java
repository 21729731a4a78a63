/*
 * A list that follows vertical finger movement in onTouchEvent, growing or shrinking a header and
 * counting upward pull at the end. Letting go with the header taller than actDistance calls the
 * listener's onRefresh, and the header stays open until stopRefresh. Letting go after pulling up
 * farther than actDistance, or tapping the footer, calls onLoadMore, and the load runs until
 * stopLoadMore. The refreshing and loading flags block repeat calls while a request runs.
 * Load-more works only after setPullLoadEnable(true) and with a listener set.
 */
package com.pelredor.bdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredor.bdp.R;

/**
 * A ListView with a pull-to-refresh header (layout xlistview_header) and a load-more footer
 * (layout xlistview_footer). Pulling the top of the list down past the header's height and
 * letting go refreshes; a tap on the footer, or pulling the end of the list up, loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this before it changes the header height, so the header
	 * follows at about 0.56 of the finger's speed.
	 */
	private static final float PULL_RATIO = 1.8f;
	private static final int PULL_TO_ACT = 60;

	private IXListViewListener listener;
	private final View headerContent;
	private final TextView headerHint;
	private final View headerProgress;
	private final View footerContent;
	private final TextView footerHint;
	private final View footerProgress;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw y of the previous touch event, or -1 when no gesture is being tracked.
	 */
	private float lastY = -1;
	private float pullUp;
	private final int actDistance;

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.xlistview_header);
	}

	protected XListView(Context context, AttributeSet attrs, int headerLayout) {
		super(context, attrs);
		// 60 density-independent pixels in screen pixels. At density 2 this is 120, the height the
		// header or the upward pull must pass to act.
		actDistance = (int) (PULL_TO_ACT * context.getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(headerLayout, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed and hidden, and is added as a row that can't be selected.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Ignores the request while disabled, while a load is already running, or when no listener
		// is set.
		if (!pullLoadEnabled || loading || listener == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		// A negative height from pulling back up is clamped to 0, which also hides the header.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		headerContent.requestLayout();
		// While refreshing, the hint keeps the loading text set on release.
		if (!refreshing) {
			headerHint.setText(height > actDistance ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The first MOVE of a gesture with no recorded DOWN takes its own position as the
			// start, so dy is 0.
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Works only while the first row is visible. A downward pull opens the header, and
			// once it is open any movement, up or down, resizes it; for example a 90-pixel drag
			// adds 90/1.8 = 50 pixels.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (headerContent.getLayoutParams().height > 0 || dy > 0)) {
				setHeaderHeight((int) (headerContent.getLayoutParams().height + dy / PULL_RATIO));
			} else if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				pullUp -= dy;
				if (pullUp > actDistance) {
					footerHint.setText(R.string.xlistview_footer_hint_ready);
				}
			}
			break;
		// UP, CANCEL and any other action end the gesture. A refresh starts only if the header was
		// pulled past actDistance; otherwise the header collapses.
		default:
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > actDistance && listener != null) {
				refreshing = true;
				headerHint.setText(R.string.xlistview_header_hint_loading);
				headerProgress.setVisibility(View.VISIBLE);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// startLoadMore itself checks whether load-more is enabled, whether a load is already
			// running and whether a listener is set.
			if (pullUp > actDistance) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		}
		// The ListView still gets every event, so it scrolls as usual while the pull is tracked.
		return super.onTouchEvent(ev);
	}
}
