/*
 * Lets the user send a short text to the server as feedback. onClick checks the network, then
 * rejects trimmed text that is empty or too long, hides the keyboard, shows a small square dialog
 * and calls finalFeedback. finalFeedback builds a query string of protocol parameters on a new
 * background thread, makes a blocking GET, and posts a success or failure message to handler.
 * handler runs on the main thread and is the only place the dialog is updated and dismissed.
 */
package com.pelredor.bdp.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.utils.DeviceInfo;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.NetworkStateUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FeedBackActivity";
	private static final int MESSAGE_FEEDBACK_SUCCEED = 0;
	private static final int MESSAGE_FEEDBACK_FAILED = 1;

	private EditText etFeedback;// 反馈信息
	private ActionBar actionBar;
	private TextView actionbarUp, actionbarTitle;
	private TextView actionbarClear;

	/**
	 * view and dialogText are fields because handler writes to dialogText after the request thread
	 * finishes; the local view in onCreate shadows this field.
	 */
	private View view;
	private TextView dialogText;
	private AlertDialog mDialog;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		actionBar = getActionBar();
		View view = LayoutInflater.from(this).inflate(
				R.layout.actionbar_history_or_collection, null);

		actionbarUp = (TextView) view.findViewById(R.id.actionbar_up);
		actionbarTitle = (TextView) view.findViewById(R.id.actionbar_title);
		actionbarTitle.setText("反馈");
		actionbarClear = (TextView) view
				.findViewById(R.id.actionbar_action_clear);
		actionbarClear.setText("发送");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setTitle("");
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		actionBar.setCustomView(view, params);
		getActionBar().setDisplayShowHomeEnabled(false);

		actionbarUp.setOnClickListener(this);
		actionbarClear.setOnClickListener(this);

		etFeedback = (EditText) findViewById(R.id.et_feedback);

		// Read later on the request thread for the "loginUser" name; a missing name is sent as an
		// empty string.
		sp = getSharedPreferences("loginuser", Context.MODE_PRIVATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_up:
			this.finish();
			break;
		// Each failed check shows a toast and returns before any dialog is created.
		case R.id.actionbar_action_clear:
			/**
			 * 1、先检查是否网络开启 2：反馈内容不能为空 3：反馈内容不能超过150字符
			 * */

			if (!NetworkStateUtil.checkNet(FeedBackActivity.this)) {
				Toast.makeText(getApplicationContext(), "无网络", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The text is trimmed, so text made only of spaces counts as empty.
			String content = etFeedback.getText().toString().trim();// 反馈详细信息

			if (content == null || "".equals(content)) {
				Toast.makeText(getApplicationContext(), "请填写信息",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// At most 150 characters after trimming pass; 151 is rejected.
			if (content.length() > 150) {
				Toast.makeText(getApplicationContext(), "不能超过150字符",
						Toast.LENGTH_SHORT).show();
				return;
			}

			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard with HIDE_IMPLICIT_ONLY before the dialog covers the input
			// field.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

			/** 显示发送状态的对话框 */

			mDialog = new AlertDialog.Builder(this).create();
			// Touching outside does not close the dialog; the only dismiss call in this class is
			// in handler.
			mDialog.setCanceledOnTouchOutside(false);
			view = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
			dialogText = (TextView) view.findViewById(R.id.tv_dialog_feedback);
			// AlertDialog installs its own layout when it is first shown, so the size and the
			// custom content view are applied to its window after show().
			mDialog.show();

			Display display = getWindowManager().getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);
			WindowManager.LayoutParams params = mDialog.getWindow()
					.getAttributes();
			params.gravity = Gravity.CENTER;
			// Square dialog at 30% of the screen width: a screen 1080 px wide gives 324 x 324 px.
			params.width = (int) (size.x * 0.3);
			params.height = params.width;
			mDialog.getWindow().setAttributes(params);
			mDialog.getWindow().setContentView(view);

			finalFeedback(content);

			break;
		}

	}

	/** 提交反馈 */
	private void finalFeedback(final String feedbackContent) {

		new Thread() {
			@Override
			public void run() {
				// Local time of the sending device, formatted with the default locale.
				String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault()).format(new Date());
				String baseUrl = PropertiesUtil
						.getServerUrl(getApplicationContext());
				DeviceInfo.getIMEI(getApplicationContext());

				JSONObject advice = new JSONObject();
				try {
					advice.put("advice", feedbackContent);
					advice.put("username", sp.getString("loginUser", ""));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Parameters in order: JSON body, timestamp, format, app key, sign and method
				// name; URLEncodedUtils encodes each name and value as UTF-8 form data.
				nvps.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolJson, advice
								.toString()));
				nvps.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolTimeStamp,
						timeStamp));
				nvps.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolFormat, "json"));
				nvps.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolApp_key,
						"YOUR_APP_KEY"));
				nvps.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolSign,
						"YOUR_SIGN"));
				nvps.add(new BasicNameValuePair(
						CommonConstant.communicationProtocolMethod,
						"bdps.system.advice.add"));
				String requestUrl = baseUrl + "?"
						+ URLEncodedUtils.format(nvps, HTTP.UTF_8);
				// 只记录服务地址，查询参数中含有密钥
				LogUtil.i(TAG, "request urlStr : " + baseUrl);
				
				// A blocking call, which is why finalFeedback runs on its own thread.
				String response = HttpUtil.getByHttpURLConnection(requestUrl);
				try {
					// Holds the result for one second after the reply, so the dialog stays up at
					// least that long.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					JSONObject stateObject = new JSONObject(response);
					String state = stateObject.getString("status");

					
					// Status "0" means success, and any other value means failure, as does a reply
					// that is not JSON or lacks "status".
					if ("0".equals(state))
						handler.obtainMessage(MESSAGE_FEEDBACK_SUCCEED).sendToTarget();
					else
						handler.obtainMessage(MESSAGE_FEEDBACK_FAILED).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(MESSAGE_FEEDBACK_FAILED).sendToTarget();
				}

			};
		}.start();
	}

	/**
	 * Created on the main thread with the activity, so messages from the request thread are
	 * handled on that thread; the result text is set and the dialog is dismissed in the same call.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FEEDBACK_SUCCEED:
				dialogText.setText("发送成功");
				break;
			case MESSAGE_FEEDBACK_FAILED:
				dialogText.setText("发送失败");
				break;
			}
			mDialog.dismiss();
		}
	};
}
