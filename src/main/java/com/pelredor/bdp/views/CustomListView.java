package com.pelredor.bdp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelredor.bdp.R;

/**
 * The home page's XListView, with its own pull-to-refresh header (layout custom_header).
 */
public class CustomListView extends XListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.custom_header);
	}
}
