/*
 * Arranges its children in wrapping rows and works as a single-choice tab group. Measuring and
 * layout apply the same rule: a child starts a new row when the current row already holds
 * something and the child would pass the right edge, and each row is as tall as its tallest child.
 * Every added child gets a click listener that checks it by index and reports that index.
 */
package com.pelredor.bdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/**
 * A wrapping row of checkable tabs: the children are laid out left to right, wrapping to a new
 * row when one is full. A tap checks that tab, unchecks the others and tells the listener the
 * tab's index.
 */
public class FlowLayout extends ViewGroup {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowLayout group, int checkedId);
	}

	private OnCheckedChangeListener listener;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * ViewGroup's other addView overloads, including the one used by XML inflation, end here, so
	 * every child gets the listener. A click listener set on a child later replaces this one and
	 * stops it from checking.
	 */
	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it stays right after earlier children
				// are removed.
				check(indexOfChild(v));
			}
		});
	}

	private void check(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children that are not Checkable still get the selected state.
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(i == index);
			}
			child.setSelected(i == index);
		}
		// Fires on every tap, including a tap on the tab that is already checked.
		if (listener != null) {
			listener.onCheckedChanged(this, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no edge, so all children share one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// x > 0 keeps a child wider than the row from leaving an empty row behind it. With
			// maxWidth 300 and children of width 120, 120 and 100, the third child gives 340 > 300
			// and starts row two.
			if (bounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The loop only adds a row's height when the next row begins, so the last row's height is
		// added here.
		height += rowHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right edge in the view's own coordinates, with padding removed.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Applies the same wrap test as onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
