/*
 * Inflates the headerbar layout into itself and exposes the back button and the right-hand
 * controls as public fields that screens show and wire up. The title and background change only
 * through setTitle and setBackBoard.
 */
package com.pelredor.bdp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.bdp.R;

/**
 * The title bar that the screens draw themselves (layout headerbar). The right-hand controls start
 * hidden; back finishes the activity unless a caller sets its own listener.
 */
public class HeaderBar extends RelativeLayout {

	public TextView back;
	public TextView top_right_btn;
	public ImageView top_right_img;
	public ImageView top_right_img1;
	public ImageView top_right_img2;
	private TextView title;
	private View root;

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing true for attachToRoot makes the layout's views children of this bar, which the
		// findViewById calls below rely on.
		LayoutInflater.from(context).inflate(R.layout.headerbar, this, true);
		root = findViewById(R.id.rl_root);
		back = (TextView) findViewById(R.id.btn_top_back);
		title = (TextView) findViewById(R.id.btn_top_title);
		top_right_btn = (TextView) findViewById(R.id.btn_top_right);
		top_right_img = (ImageView) findViewById(R.id.img_top_right);
		top_right_img1 = (ImageView) findViewById(R.id.img_top_right1);
		top_right_img2 = (ImageView) findViewById(R.id.img_top_right2);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes when the bar's context is the Activity itself. Inside a
				// wrapped context, such as a ContextThemeWrapper, the tap does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Takes a resource id, either a drawable or a colour, not a colour value.
	 */
	public void setBackBoard(int colourId) {
		root.setBackgroundResource(colourId);
	}
}
