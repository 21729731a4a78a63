/*
 * A vertical layout of a header row, an adapter view and a footer row, where the subclass supplies
 * the adapter view and says when it is at its top or bottom. onInterceptTouchEvent takes over a
 * gesture once it moves down at the top or up at the bottom in a mode that allows it. onTouchEvent
 * then shows the header or footer with a pull or release label. On release past actDistance it
 * marks refreshing and calls the down or up listener. onRefreshComplete clears the flag and hides
 * both rows; until then every touch goes to the children.
 */
package com.pelredor.bdp.views.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.bdp.R;

/**
 * A view that can be pulled down at its top or up at its end to refresh. It holds the adapter
 * view that createAdapterView makes between two pull_to_refresh_header rows; R.styleable
 * .PullToRefresh's mode picks the directions (both by default).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * These are bit flags: the mode attribute may hold either one or both, and it defaults to both
	 * (0x3).
	 */
	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;
	private static final float PULL_RATIO = 2f;

	private final T adapterView;
	private final View header;
	private final View footer;
	private final int mode;
	private final int actDistance;
	private boolean enabled = true;
	private boolean refreshing;
	private float downY = -1;
	private OnRefreshListener upListener;
	private OnRefreshListener downListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInt(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN | MODE_PULL_UP);
		a.recycle();
		actDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// This is called from this constructor, so a subclass's implementation runs before that
		// subclass's own field initializers.
		adapterView = createAdapterView(context, attrs);
		addView(header);
		// Height 0 with weight 1 lets the adapter view fill whatever space the two rows leave.
		addView(adapterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
		// Starts with both rows hidden and not refreshing.
		onRefreshComplete();
	}

	protected abstract T createAdapterView(Context context, AttributeSet attrs);

	/** True when the adapter view shows its first row from the top. */
	protected abstract boolean isAtTop();

	/** True when the adapter view shows its last row to the end. */
	protected abstract boolean isAtBottom();

	public T getAdapterView() {
		return adapterView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOnUpPullRefreshListener(OnRefreshListener listener) {
		upListener = listener;
	}

	public void setOnDownPullRefreshListener(OnRefreshListener listener) {
		downListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	private void show(View row, int text, boolean progress) {
		row.setVisibility(View.VISIBLE);
		((TextView) row.findViewById(R.id.pull_to_refresh_text)).setText(text);
		row.findViewById(R.id.pull_to_refresh_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing no gesture is taken, so the children scroll freely.
		if (!enabled || refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0) {
			float dy = ev.getY() - downY;
			// For example, a finger moving down 30 pixels with the view at its top and the down
			// mode set returns true, and the rest of the gesture comes to onTouchEvent.
			return (dy > 0 && (mode & MODE_PULL_DOWN) != 0 && isAtTop())
					|| (dy < 0 && (mode & MODE_PULL_UP) != 0 && isAtBottom());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downY is -1 when no DOWN has been recorded or the gesture has already ended.
		if (!enabled || refreshing || downY < 0) {
			return false;
		}
		// The distance is measured from the DOWN point and halved, so with actDistance at 120 the
		// finger must travel more than 240 pixels. Its sign picks the header (down) or the footer
		// (up).
		float pulled = (ev.getY() - downY) / PULL_RATIO;
		View row = pulled > 0 ? header : footer;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			show(row, Math.abs(pulled) > actDistance ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label, false);
			return true;
		case MotionEvent.ACTION_UP:
			downY = -1;
			// A downward pull calls the down listener. With no listener, the release only hides
			// the rows.
			OnRefreshListener listener = pulled > 0 ? downListener : upListener;
			if (Math.abs(pulled) > actDistance && listener != null) {
				refreshing = true;
				show(row, R.string.pull_to_refresh_refreshing_label, true);
				listener.onRefresh();
			} else {
				onRefreshComplete();
			}
			return true;
		// CANCEL and other actions drop the gesture and hide the rows without refreshing.
		default:
			downY = -1;
			onRefreshComplete();
			return true;
		}
	}
}
