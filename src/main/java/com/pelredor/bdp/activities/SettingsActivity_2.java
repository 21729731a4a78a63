/*
 * Settings screen that loads three on/off flags from the "global_settings" preferences into
 * toggles and writes each change straight back, with the push toggle also resuming or stopping
 * JPush. Clearing the image cache runs on a background thread and reports back through a
 * main-thread handler that updates and closes a small dialog. The update row compares server and
 * local version codes held statically on BDPApplication, can start UpdateService, and may quit the
 * whole app. initData must run before initView because initView reads sp_set.
 */
package com.pelredor.bdp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.pelredor.bdp.ActivitiesManager;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.services.UpdateService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 * 
 */
public class SettingsActivity_2 extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private LinearLayout ll_clear_cache;
	private RelativeLayout rl_about;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_appupdate;
	private TextView txUpdate;
	private AlertDialog mDialog;
	/**
	 * These are the msg.what values that the clear-cache thread sends and the handler switches on.
	 */
	private static final int MESSAGE_CLEARCACHE_SUCCEED = 0;
	private static final int MESSAGE_CLEARCACHE_FAILD = 1;
	/**
	 * This holds the layout inflated for the clear-cache dialog, and the handler looks up
	 * tv_message inside it.
	 */
	private View view;

	private ToggleButton tb_push;
	private ToggleButton tb_update;
	/**
	 * This file holds the "push", "update" and "shake_settings" flags, and a flag missing from it
	 * counts as off.
	 */
	private SharedPreferences sp_set;
	/**
	 * Only the "isLogin" flag is read from this login file, to gate the feedback screen.
	 */
	private SharedPreferences sp;
	private ToggleButton tb_shake;
	private ImageView ivDot;
	private TextView actionbarSettingUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_2);

		initData();
		initView();

	}

	private void initData() {
		sp = getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		sp_set = getSharedPreferences("global_settings", Context.MODE_PRIVATE);

	}

	private void initView() {

		actionbarSettingUp = (TextView) findViewById(R.id.actionbar_setting_up);
		actionbarSettingUp.setOnClickListener(this);

		tb_push = (ToggleButton) findViewById(R.id.tb_push);
		tb_update = (ToggleButton) findViewById(R.id.tb_update);
		tb_shake = (ToggleButton) findViewById(R.id.tb_shake);

		// Each toggle is given its stored state before its listener is attached, so restoring it
		// shows no toast, makes no JPush call and writes nothing.
		boolean isPush = sp_set.getBoolean("push", false);
		tb_push.setChecked(isPush);
		tb_push.setOnCheckedChangeListener(this);

		boolean isUpdate = sp_set.getBoolean("update", false);
		tb_update.setChecked(isUpdate);
		tb_update.setOnCheckedChangeListener(this);
		
		boolean isShake = sp_set.getBoolean("shake_settings", false);
		tb_shake.setChecked(isShake);
		tb_shake.setOnCheckedChangeListener(this);
		
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_about.setOnClickListener(this);
		ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear);
		ll_clear_cache.setOnClickListener(this);

		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);

		rl_appupdate = (RelativeLayout) findViewById(R.id.rl_appupdate);
		rl_appupdate.setOnClickListener(this);
		
		txUpdate = (TextView) findViewById(R.id.tv_appupdate_message);
		ivDot = (ImageView) findViewById(R.id.iv_dot);
		// The check uses strict greater-than, so equal codes show the up-to-date text and hide the
		// dot; for example, server 5 and local 4 shows the update text and the dot.
		if (BDPApplication.serverVersionCode>BDPApplication.localVersionCode) {
			txUpdate.setText("有可更新的版本");
			ivDot.setVisibility(View.VISIBLE);
		}else {
			txUpdate.setText("当前已经是最新版本");
			ivDot.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_setting_up:
			finish();
			break;
		// 清除缓存
		case R.id.ll_clear:

			mDialog = new AlertDialog.Builder(this).create();
			mDialog.setCanceledOnTouchOutside(false);
			view = getLayoutInflater().inflate(R.layout.dialog_clear_cache,
					null);
			// The dialog is shown first, and then its window is sized and given the inflated
			// layout, which replaces the alert's own empty content.
			mDialog.show();
			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // The window gets a width of 30% of the screen width and a height equal to that width,
            // making a square; a 1080 px wide screen gives 324 × 324, with the fraction truncated
            // by the cast.
            lp.width = (int) (0.3*getWindowManager().getDefaultDisplay().getWidth());
            lp.height = lp.width;
            mDialog.getWindow().setAttributes(lp);
            mDialog.getWindow().setContentView(view);
            
			// The cache work runs off the main thread. The two-second sleep keeps the dialog up at
			// least that long before the handler dismisses it, and only an interrupt during that
			// sleep sends the failure message.
			new Thread() {
				@Override
				public void run() {
					try {
						ImageLoader.getInstance().clearMemoryCache(); // 清除内存缓存
						ImageLoader.getInstance().clearDiskCache(); // 清除磁盘缓存
						Thread.sleep(2000);
						handler.obtainMessage(MESSAGE_CLEARCACHE_SUCCEED)
								.sendToTarget();

					} catch (InterruptedException e) {
						handler.obtainMessage(MESSAGE_CLEARCACHE_FAILD)
								.sendToTarget();

					}
				}

			}.start();
			break;
		// 软件升级
		case R.id.rl_appupdate:
			// When no newer version is known, tapping this row does nothing.
			if (BDPApplication.serverVersionCode>BDPApplication.localVersionCode) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	            dialog.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用."
	                    +"更新内容如下："
	                    +"\n"+BDPApplication.description)
	                    .setPositiveButton("更新",new android.content.DialogInterface.OnClickListener() {
	                    	@Override
	                    	public void onClick(DialogInterface dialog, int which) {
	                    		Intent updateIntent = new Intent(SettingsActivity_2.this,UpdateService.class);
	                    		// UpdateService receives the app's display name under the
	                    		// "app_name" extra.
	                    		updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
	                    		startService(updateIntent);
	                    	}
	                    })
	                    .setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // Cancelling only closes the dialog when the local code is above
	                            // the minimum compatible one. At or below it, for example local 3
	                            // with minimum 3, the screen finishes and ActivitiesManager exits
	                            // the app.
	                            if (BDPApplication.localVersionCode > BDPApplication.min_compatible_version) {
	                               dialog.dismiss();
	                            } else {
	                            	SettingsActivity_2.this.finish();
	                                ActivitiesManager.getAppManager().AppExit(SettingsActivity_2.this);
	                            }
	                        }
	                    });
	            // Not kept in mDialog, which the clear-cache handler dismisses.
	            AlertDialog updateDialog = dialog.create();
				updateDialog.setCanceledOnTouchOutside(false);
				updateDialog.show();
			}
			break;

		// 意见反馈
		case R.id.rl_feedback:
			// A missing "isLogin" key counts as logged out and only shows the toast.
			if (sp.getBoolean("isLogin", false)) {
				Intent intent = new Intent(this, FeedBackActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			}

			break;

		// 关于我们
		case R.id.rl_about:
			Intent intent_about = new Intent(this, AboutActivity.class);
			startActivity(intent_about);
			break;

		default:
			break;
		}

	}

	/**
	 * The handler runs on the thread that created the activity. It reads the current view and
	 * mDialog fields, which only the clear-cache dialog sets. A result that reaches an activity
	 * already destroyed (a rotation, say) is dropped, as its dialog has gone with it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			TextView txt = (TextView) view.findViewById(R.id.tv_message);
			switch (msg.what) {
			case MESSAGE_CLEARCACHE_SUCCEED:
				txt.setText("清除成功");
				break;
			case MESSAGE_CLEARCACHE_FAILD:
				txt.setText("清除失败");
				break;

			default:
				break;
			}
			// The dialog closes right after the text is set, whichever message arrived.
			mDialog.dismiss();
		};
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One editor is made per change, and only the key of the toggled button goes into it; an
		// id not matched below commits an empty edit.
		SharedPreferences.Editor editor = sp_set.edit();

		switch (buttonView.getId()) {
		case R.id.tb_push:
			if (isChecked) {
				Toast.makeText(getApplicationContext(), "开启消息推送接收",
						Toast.LENGTH_SHORT).show();
				// 恢复推送
				JPushInterface.resumePush(this);

			} else {
				Toast.makeText(getApplicationContext(), "关闭消息推送接收",
						Toast.LENGTH_SHORT).show();
				// 停止推送
				JPushInterface.stopPush(this);
			}

			editor.putBoolean("push", isChecked);

			break;
		case R.id.tb_update:
			if (isChecked) {
				Toast.makeText(getApplicationContext(), "开启App自动升级",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "关闭App自动升级",
						Toast.LENGTH_SHORT).show();
			}

			editor.putBoolean("update", isChecked);

			break;
		case R.id.tb_shake:
			if (isChecked) {
				Toast.makeText(getApplicationContext(), "开启摇一摇扫码",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "关闭摇一摇扫码",
						Toast.LENGTH_SHORT).show();
			}

			editor.putBoolean("shake_settings", isChecked);
			break;

		default:
			break;
		}
		// commit writes synchronously, so the flag is stored before this listener returns.
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    // Umeng session tracking needs onPause and onResume to be reported in pairs.
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
}
