/*
 * A dialog with no title bar whose content is the dialog_loading layout.
 */
package com.pelredor.bdp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pelredor.bdp.R;

/**
 * The loading dialog (layout dialog_loading).
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
	}
}
