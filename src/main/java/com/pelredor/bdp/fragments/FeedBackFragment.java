/*
 * Feedback page: the user types a message of up to 150 characters, a worker thread sends it to the
 * server, and a successful reply adds it to a list kept in shared preferences. initView finds the
 * views, initData loads the saved list and puts a placeholder entry at index 0 before handing the
 * list to the adapter, and bindView wires the menu and send buttons. The handler updates the list
 * and dismisses the progress dialog for each message it gets, and onDestroy drops the placeholder
 * and saves the rest.
 */
package com.pelredor.bdp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.adapters.FeedBackAdapter;
import com.pelredor.bdp.bean.FeedBack;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.utils.DeviceInfo;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.NetworkStateUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseFragment {

	// 请求网络反馈成功
	private static final int MESSAGE_FEEDBACK_SUCCEED = 0;
	// 请求网络反馈失败
	private static final int MESSAGE_FEEDBACK_FAILED = 1;
	private static final String TAG = "FeedBackActivity";
	private EditText etFeedback;
	private SharedPreferences sp;
	private HeaderBar bar;
	private TextView tvCommit;
	/**
	 * Shared with the adapter, so new entries show after notifyDataSetChanged; index 0 holds the
	 * placeholder while the page is alive.
	 */
	private List<FeedBack> fbList;
	ListView list;
	private FeedBackAdapter adapter;
	private EditText etValue;
	private MyProgressDialog mDialog;
	private TextView dialogText;
	List<FeedBack> saveList = new ArrayList<FeedBack>();
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // With a null parent, the layout parameters that the root element declares in XML are not
		 // applied.
		 mView = inflater.inflate(R.layout.fragment_feedback, null);
		return mView;
	};

	/**
	 * Both codes end at the dismiss below; a failure adds nothing, shows no message and leaves the
	 * typed text in the field.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_FEEDBACK_SUCCEED:

				FeedBack fb = new FeedBack();
				// The entry is the text that was sent, which the message carries.
				fb.setContent((String) msg.obj);
				// 添加数据
				fbList.add(fb);
				// 通知adapter更新数据
				adapter.notifyDataSetChanged();
				//清空数据
				etValue.setText("");
				//隐藏软键盘, through the field's context, as a reply may come after the page has been left
				InputMethodManager imm = (InputMethodManager) etValue.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);  
           imm.hideSoftInputFromWindow(etValue.getWindowToken(), 0);
				break;
			}
			mDialog.dismiss();
		}
	};

	@Override
	protected void initData() {
		// Example: two saved entries become a list of three once the placeholder is inserted, a
		// successful send makes it four, and onDestroy saves three.
		fbList = (List<FeedBack>) SPUtil
				.getObjectFromShare(CommonConstant.feedback_list);

		if (fbList == null) {
			fbList = new ArrayList<FeedBack>();
		}
		// 占位
		fbList.add(0, new FeedBack());
		adapter = new FeedBackAdapter(getActivity(), fbList);
		// list must already have been found, so initView has to run before this method.
		list.setAdapter(adapter);
	}

	@Override
	protected void initView() {
		bar = findViewWithId(R.id.header);
		list = findViewWithId(R.id.lv_data);
		etValue = findViewWithId(R.id.et_value);
		tvCommit = findViewWithId(R.id.tv_commit);
		etFeedback = findViewWithId(R.id.et_feedback);
		// The worker thread reads the user name from here and sends it with the feedback.
		sp = getActivity().getSharedPreferences("loginuser",
				Context.MODE_PRIVATE);

	}

	@Override
	protected void bindView() {
		bar.setTitle("反馈");
		// The header's back control gets a menu icon and opens the host's left menu, which
		// requires the host to be Main2Activity.
		bar.back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu, 0, 0, 0);
		bar.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);  
           imm.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0);
             
           ((Main2Activity)getActivity()).OpenLeftMenu();
				
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The network check comes first, so with no network even empty text only shows the
				// no-network toast.
				if (!NetworkStateUtil.checkNet(getActivity())) {
					Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT)
							.show();
				} else {

					final String feedbackContent = etValue.getText().toString()
							.trim();

					// The text is trimmed first, so input of only spaces counts as empty.
					if (feedbackContent == null || "".equals(feedbackContent)) {
						Toast.makeText(getActivity(), "请填写信息",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// At most 150 characters pass: 150 is sent, 151 is rejected. length() counts
					// UTF-16 units, so each Chinese character counts as one.
					if (feedbackContent.length() > 150) {
						Toast.makeText(getActivity(), "不能超过150字符",
								Toast.LENGTH_SHORT).show();
						return;
					} else {

						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

						// The handler closes this dialog when the worker posts success or failure.
						mDialog = new MyProgressDialog(getActivity());
						mDialog.show();

						// 发起网络反馈请求; the thread keeps the application, as the page may be
						// left before it runs
						final Context app = getActivity().getApplicationContext();
						new Thread() {
							@Override
							public void run() {
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss",
										Locale.getDefault());
								String timeStamp = df.format(new Date());
								String urlStr = PropertiesUtil
										.getServerUrl(app);
								DeviceInfo.getIMEI(app);
								// The body carries the trimmed text and the logged-in user name,
								// which is empty when none is stored.
								JSONObject object = new JSONObject();
								try {
									object.put("advice", feedbackContent);
									object.put("username",
											sp.getString("loginUser", ""));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolJson,
										object.toString()));
								params.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolTimeStamp,
										timeStamp));
								params.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolFormat,
										"json"));
								params.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolApp_key,
										"YOUR_APP_KEY"));
								params.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolSign,
										"YOUR_SIGN"));
								params.add(new BasicNameValuePair(
										CommonConstant.communicationProtocolMethod,
										"bdps.system.advice.add"));
								// Built like the favorite request in ExpressFragment, except for
								// the JSON body and the method name.
								urlStr = urlStr
										+ "?"
										+ URLEncodedUtils
												.format(params, "UTF-8");
								// log only the server address, the query carries the credentials
								LogUtil.i(TAG, "request urlStr : " + urlStr.substring(0, urlStr.indexOf('?')));
								String result = HttpUtil
										.getByHttpURLConnection(urlStr);
								try {
									// A reply that is not a JSON object, or has no status, throws
									// JSONException and is posted as a failure, like any status
									// other than "0".
									JSONObject json = new JSONObject(result);
									if ("0".equals(json.getString("status"))) {
										// The sent text travels as msg.obj so that the handler can
										// add it to the list.
										handler.obtainMessage(
												MESSAGE_FEEDBACK_SUCCEED, feedbackContent)
												.sendToTarget();
									} else {
										handler.obtainMessage(
												MESSAGE_FEEDBACK_FAILED)
												.sendToTarget();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.obtainMessage(MESSAGE_FEEDBACK_FAILED).sendToTarget();
								}
							}
						}.start();
					}
				}

			}
		});
	}
	/**
	 * Copies the list without the index-0 placeholder before saving it, so the placeholder is
	 * never stored and initData adds a fresh one on each load.
	 */
	@Override
	public void onDestroy() {
		saveList.clear();
		saveList.addAll(fbList);
		saveList.remove(0);
		System.out.println(saveList);
		SPUtil.saveObjectToShare(CommonConstant.feedback_list,
				saveList);
		super.onDestroy();
	}


}
