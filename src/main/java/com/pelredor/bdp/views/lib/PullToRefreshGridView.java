/*
 * Supplies a GridView to the pull-to-refresh layout and tells it when the grid sits at its first
 * or last row.
 */
package com.pelredor.bdp.views.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.views.lib.internal.EmptyViewMethodAccessor;

/**
 * A GridView that can be pulled to refresh; the grid takes the columns and spacing given in the
 * layout.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createAdapterView(Context context, AttributeSet attrs) {
		// The grid is built from the layout's attrs, so it takes its columns and spacing from
		// there; the fixed id lets findViewById find it.
		GridView grid = new InternalGridView(context, attrs);
		grid.setId(R.id.gridview);
		return grid;
	}

	@Override
	protected boolean isAtTop() {
		GridView grid = getAdapterView();
		return grid.getCount() == 0
				|| (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isAtBottom() {
		GridView grid = getAdapterView();
		int last = grid.getChildCount() - 1;
		// An empty grid also counts as being at its bottom. Otherwise the last item must be
		// visible and must end within the bottom padding.
		return grid.getCount() == 0 || (grid.getLastVisiblePosition() == grid.getCount() - 1
				&& grid.getChildAt(last).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}

	/**
	 * Exposes the grid's own setEmptyView under setEmptyViewInternal.
	 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
