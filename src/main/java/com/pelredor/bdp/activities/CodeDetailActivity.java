/*
 * Draws the QR image for content at 400 by 400. Without type 1, code stays null and the button
 * adds content as a new code, with an empty id array and the "tag" extra as its type. With type 1,
 * the Code from the "code" extra can be edited and is sent as "update" with its id and type. Each
 * save first needs a logged-in user; otherwise the login screen opens.
 */
package com.pelredor.bdp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Code;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.CodeUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;

import org.json.JSONArray;

/**
 * Shows a code's QR image. A code just made (extras data and tag) is saved to the user's codes;
 * one of the user's codes (extras type 1 and code) can be edited.
 */
public class CodeDetailActivity extends BaseActivity {

	private ImageView ivPhoto;
	private Button btnEdit;
	private MyProgressDialog dialog;
	/**
	 * The text encoded in the image, first the "data" extra and later whatever an edit saved.
	 */
	private String content;
	/**
	 * Null marks a code not yet saved; it also chooses the button's label and the action in
	 * onClick.
	 */
	private Code code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_detail);
		((HeaderBar) findViewById(R.id.header)).setTitle("二维码");
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		dialog = new MyProgressDialog(this);
		content = getIntent().getStringExtra("data");
		// Only type 1 reads the code extra; any other value, or none, treats the screen as a new
		// code.
		if (getIntent().getIntExtra("type", 0) == 1) {
			code = (Code) getIntent().getSerializableExtra("code");
		}
		showCode();
		btnEdit.setText(code == null ? "保存" : "编辑");
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BDPApplication.getCurrentUser() == null) {
					showToast(getString(R.string.toast_user_not_login));
					startActivity(new Intent(CodeDetailActivity.this, LoginActivity.class));
				} else if (code == null) {
					save("add", new JSONArray(), getIntent().getStringExtra("tag"));
				} else {
					edit();
				}
			}
		});
	}

	private void showCode() {
		ivPhoto.setImageBitmap(CodeUtil.createTextQRImage(content, 400, 400));
	}

	/** Asks for the new content of the user's code and saves it. */
	private void edit() {
		final EditText input = new EditText(this);
		input.setText(content);
		new AlertDialog.Builder(this).setTitle("编辑").setView(input)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Empty text is refused with a toast, and the dialog still closes, since
						// its positive button dismisses it.
						if (input.getText().toString().isEmpty()) {
							showToast("内容不能为空");
							return;
						}
						// content is set before the request so that save sends the new text; the
						// image is only redrawn after the server accepts it.
						content = input.getText().toString();
						save("update", new JSONArray().put(code.getId()), code.getType());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void save(final String op, JSONArray ids, String type) {
		dialog.show();
		NetServer.getInstance(this).opQrCode(BDPApplication.getCurrentUser().getUsername(), ids, op, content, type,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						if (!"0".equals(JSON.parseObject(response).getString("status"))) {
							showToast("保存失败");
						} else if ("add".equals(op)) {
							// A successful add raises the stored qrcode_num count by one, and the
							// button is disabled so the same code isn't added twice.
							SPUtil.saveInt(CommonConstant.qrcode_num, SPUtil.getInt(CommonConstant.qrcode_num) + 1);
							showToast("已保存到我的二维码");
							btnEdit.setEnabled(false);
						} else {
							// After a successful update the image is redrawn from the new content.
							showCode();
							showToast("已保存");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						showToast(getString(R.string.toast_request_err));
					}
				});
	}
}
