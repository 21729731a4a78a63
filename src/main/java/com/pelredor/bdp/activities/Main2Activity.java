/*
 * Runs the app's main screen: a DrawerLayout with a left menu fragment and a content area whose
 * pages are tracked in the static list, where index 0 is the root page opened from the menu and
 * later entries are sub-pages pushed by nextFragment and popped by finishFragment. onCreate runs
 * initViews, initData (which also builds the location client) and bindViews in that order, then
 * warns when there is no network. onResume registers the shake listener when it is enabled, may
 * offer an update dialog, and sets or clears the push alias. onStart and onStop start and stop
 * location updates. The back key pops a sub-page, toggles the drawer, or exits the app on a second
 * press within two seconds.
 */
package com.pelredor.bdp.activities;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nineoldandroids.view.ViewHelper;
import com.pelredor.bdp.ActivitiesManager;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.fragments.CollecttionFragment;
import com.pelredor.bdp.fragments.FeedBackFragment;
import com.pelredor.bdp.fragments.HistoryFragment;
import com.pelredor.bdp.fragments.MainFragment;
import com.pelredor.bdp.fragments.MenuLeftFragment;
import com.pelredor.bdp.fragments.MessageFragment;
import com.pelredor.bdp.fragments.MyCodeFragment;
import com.pelredor.bdp.fragments.SetFragment;
import com.pelredor.bdp.services.UpdateService;
import com.pelredor.bdp.utils.NetworkStateUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public class Main2Activity extends BaseActivity {

	/**
	 * 扫描二维码的请求码
	 */
	public static final int capture = 1000;
	/**
	 * 启动摇一摇
	 */
	private static final int SENSOR_SHAKE = 10;

	private ScheduledExecutorService scheduledExecutorService;

	private SharedPreferences sp;
	private SharedPreferences sp_settings;
	/**
	 * Recomputed on every onResume from two settings, so it is not kept between resumes.
	 */
	private boolean isAutoUpdate = false;
	/**
	 * Static page stack shared by the navigation methods; bindViews and each openX method swap in
	 * a new list that holds only the new root page.
	 */
	public static List<Fragment> list = new ArrayList<Fragment>();

	private SharedPreferences sp_location;

	private FragmentManager fragmentManager;

	private MenuLeftFragment leftFragment;

	public DrawerLayout mDrawerLayout;

	public LocationClient mLocationClient = null;

	/**
	 * Whether the left drawer counts as open; set by OpenLeftMenu, CloseLeftMenu and the drawer
	 * listener, and read by exit to choose between moving the drawer and quitting.
	 */
	public boolean show = false;

	public MainFragment main;

	/**
	 * Time of the last back press that showed the exit toast; it starts at zero, so the first
	 * press always shows the toast.
	 */
	private long mExitTime;
	
	/**
	 * Window in milliseconds for the second back press that exits the app.
	 */
	private final static int INTERVAL = 2000;
	// 震动器
	private Vibrator vibrator;
	private SensorManager sensorManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main2);

		// initViews must run first because it finds mDrawerLayout, and bindViews needs the
		// fragment manager; initData creates mLocationClient, which onStart then starts.
		initViews();
		initData();
		bindViews();

		// Only warns; the screen still loads without a network.
		if (!NetworkStateUtil.checkNet(this)) {
			AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(this);
			mBuilder1.setTitle("提示").setIcon(R.drawable.ic_alerts_and_states);
			mBuilder1.setMessage("亲，您的手机当前没有连接到网络哟，赶紧去设置一下网络链接吧，我等你回来(⊙o⊙)哦！！！");
			mBuilder1.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).setPositiveButton("设置",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
							dialog.dismiss();
						}
					});

			AlertDialog mDialog1 = mBuilder1.create();
			mDialog1.setCanceledOnTouchOutside(false);
			mDialog1.show();
		}

	}

	/**
	 * sp_location is assigned after this runs, but the listener reads it only when a fix arrives,
	 * which happens after onStart calls start.
	 */
	private void initLocation() {

		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setProdName("bdp_a");
		// Requests a new fix every 3600000 ms, which is one hour.
		option.setScanSpan(3600000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				// Each fix is stored as strings in the "location" preferences and overwrites the
				// previous one.
				if (location != null) {
					SharedPreferences.Editor editor = sp_location.edit();
					editor.putString("location_time", location.getTime());
					editor.putString("location_loctype",
							String.valueOf(location.getLocType()));
					editor.putString("location_latitude",
							String.valueOf(location.getLatitude()));
					editor.putString("location_Longitude",
							String.valueOf(location.getLongitude()));
					editor.putString("location_Radius",
							String.valueOf(location.getRadius()));
					editor.commit();
				}

			}
		});

	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// The accelerometer reading includes gravity, so a phone lying flat reads about 9.8 on
			// z; the limit sits near twice that, so only a sharp jerk, for example x = 22, counts
			// as a shake.
			float threshold = 19.5f;
			if (Math.abs(x) > threshold || Math.abs(y) > threshold
					|| Math.abs(z) > threshold) {
				vibrator.vibrate(200);
				// The launch and the unregistering happen in handlerSensor, not in this callback.
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handlerSensor.sendMessage(msg);
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Created during construction on the main thread, so it handles messages on the main looper.
	 */
	Handler handlerSensor = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SENSOR_SHAKE:
				// 执行摇一摇代码
				Intent intent_capture = new Intent(Main2Activity.this,
						CaptureActivity.class);
				startActivityForResult(intent_capture, capture);
				// Clears the application-wide isScan flag when the scanner is opened by a shake.
				BDPApplication.isScan = false;
				// 销毁监听器
				if (sensorManager != null) {
					// Stops listening so that one shake opens one scanner; onResume registers the
					// listener again if the setting is still on.
					sensorManager.unregisterListener(sensorEventListener);
				}
				break;
			}
		}

	};
	
	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "shake_settings" defaults to false, so shaking stays off until the user enables it.
		MobclickAgent.onResume(this);
		// 摇一摇
		if (sensorManager != null
				&& sp_settings.getBoolean("shake_settings", false))
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		// 检查升级
		isAutoUpdate = sp_settings.getBoolean("update", false)
				&& sp_settings.getBoolean("update_assitant", true);
		// Example: serverVersionCode 5 and localVersionCode 4, with a connection and auto-update
		// on, show the dialog; equal codes show nothing.
		if (super.isConnected && isAutoUpdate
				&& BDPApplication.serverVersionCode > BDPApplication.localVersionCode) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("软件升级")
					.setMessage(
							"发现新版本,建议立即更新使用.更新内容如下：\n" + BDPApplication.description)
					.setPositiveButton("更新",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent updateIntent = new Intent(Main2Activity.this,
											UpdateService.class);
									updateIntent
											.putExtra(
													"app_name",
													Main2Activity.this.getResources()
															.getString(
																	R.string.app_name));
									// Starts UpdateService with the app name as an extra; the
									// toast sends the user to the notification bar for progress.
									startService(updateIntent);
									Toast.makeText(Main2Activity.this,
											"开始下载，请在通知栏查看。",
											Toast.LENGTH_LONG).show();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Example: local 4 with minimum 3 only turns off
									// "update_assitant", which stops prompts until exit turns it
									// back on; local 3 with minimum 3 fails the test, so
									// cancelling closes the whole app.
									if (BDPApplication.localVersionCode > BDPApplication.min_compatible_version) {
										sp_settings.edit()
												.putBoolean(
														"update_assitant",
														false)
												.commit();
										dialog.dismiss();
									} else {
										finish();
										ActivitiesManager.getAppManager().AppExit(
												Main2Activity.this);
									}

								}
							});
			AlertDialog mDialog = mBuilder.create();
			// Neither back nor an outside touch can close it, so the user must pick a button.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
		// A logged-in user with push enabled gets the login name as the push alias; otherwise the
		// alias is cleared with an empty string. Both callbacks ignore the result.
		if (sp.getBoolean("isLogin", false) && sp_settings.getBoolean("push", false)) {
			JPushInterface.setAlias(this, sp.getString("loginUser", ""),
					new TagAliasCallback() {

						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {
						}
					});
		} else {
			JPushInterface.setAlias(this, "", new TagAliasCallback() {

				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
				}
			});

		}
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();

		if (scheduledExecutorService != null) {
			// Shuts down the executor only when one has been assigned.
			scheduledExecutorService.shutdown();
		}

		// 销毁
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}

		super.onStop();
	}

	/**
	 * 初始化view
	 */
	public void initViews() {

		// 振动初始化
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);// 设置右面的抽屉不可以侧滑拉出
		mDrawerLayout.setFocusableInTouchMode(false);
		// A transparent scrim leaves the scaled content fully visible while the menu slides.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		initEvents();

	}

	/**
	 * 打开左边菜单
	 */
	public void OpenLeftMenu() {
		show = true;
		mDrawerLayout.openDrawer(Gravity.LEFT);
		// Opening or closing from code unlocks the right drawer; onDrawerClosed locks it again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.RIGHT);
	}

	/**
	 * 关闭左边菜单
	 */
	public void CloseLeftMenu() {
		show = false;
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.RIGHT);
	}

	/**
	 * 设置抽屉的滑动、打开和关闭事件
	 */
	private void initEvents() {

		// 设置因拖动而导致DrawerLayout状态改变时执行的事件
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// 使主界面内容和左菜单同时改变。
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// slideOffset goes from 0 when closed to 1 when open. Example: at 0.5, scale is
				// 0.5, the content shrinks to 0.9, the left menu grows to 0.85 with alpha 0.8, and
				// the content moves right by half the menu width.
				float scale = 1 - slideOffset;// 刚开全为1
				float rightScale = 0.8f + scale * 0.2f;
				// Drawers are told apart by their view tag, so every drawer view needs a non-null
				// tag.
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;
					ViewHelper.setScaleX(mMenu, leftScale);
					ViewHelper.setScaleY(mMenu, leftScale);
					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent,
							mMenu.getMeasuredWidth() * (1 - scale));
					// With the pivot on the left edge, the content shrinks toward the menu while
					// it moves right.
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				} else {
					ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth()
							* slideOffset);
					// The other drawer pushes the content left by its own width times the offset
					// and scales it around the right edge.
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Counts are read from SPUtil on every open, so changes made elsewhere appear the
				// next time the menu opens.
				int qrcodeNum = SPUtil.getInt(CommonConstant.qrcode_num);
				int favoriteNum = SPUtil.getInt(CommonConstant.favorite_num);
				leftFragment.tvCollect.setText(favoriteNum + "");
				leftFragment.tvQrCode.setText(qrcodeNum + "");
				if (leftFragment.rlShow.getVisibility() == View.VISIBLE) {
					leftFragment.show();
				}
				show = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				show = false;
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
						Gravity.RIGHT);// 设置右面的抽屉不可以侧滑拉出
			}
		});
	}

	/**
	 * 数据初始化
	 */
	public void initData() {

		initLocation();

		// These three preference files are read later by the location listener, onResume and exit.
		sp_location = getSharedPreferences("location", Context.MODE_PRIVATE);
		sp_settings = getSharedPreferences("global_settings", MODE_PRIVATE);

		// 获取sp
		sp = getSharedPreferences("loginuser", Context.MODE_PRIVATE);

	}

	public void bindViews() {

		// 初始化左边Fragment
		fragmentManager = getSupportFragmentManager();
		// The left menu comes from the layout by its id, not from a transaction.
		leftFragment = (MenuLeftFragment) fragmentManager
				.findFragmentById(R.id.id_left_menu);

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		main = new MainFragment();
		transaction.replace(R.id.content, main);
		transaction.commit();

		// A new list drops any fragments left in the static list by an earlier instance.
		list = new ArrayList<Fragment>();
		list.add(main);

	}

	private void exit() {

		// On the home page, back closes an open menu or starts the double-press exit. On other
		// root pages, back opens the menu, and exits only when it is already open.
		if (list != null && list.size() > 0
				&& list.get(0).getClass() == MainFragment.class) {
			if (!show) {
				if (System.currentTimeMillis() - mExitTime > INTERVAL) {
					Toast.makeText(Main2Activity.this, "再按一次返回键,可直接退出程序",
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					// Exiting sets "update_assitant" back to true, so a cancelled update prompt
					// returns on the next launch.
					sp_settings.edit().putBoolean("update_assitant", true)
							.commit();
					JPushInterface.stopPush(Main2Activity.this);
					JPushInterface.clearAllNotifications(Main2Activity.this);
					ActivitiesManager.getAppManager().AppExit(Main2Activity.this);
				}
			} else {
				// 关闭侧滑
				CloseLeftMenu();
			}
		} else {
			if (show) {
				if (System.currentTimeMillis() - mExitTime > INTERVAL) {
					Toast.makeText(Main2Activity.this, "再按一次返回键,可直接退出程序",
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					sp_settings.edit().putBoolean("update_assitant", true)
							.commit();
					JPushInterface.stopPush(Main2Activity.this);
					JPushInterface.clearAllNotifications(Main2Activity.this);
					ActivitiesManager.getAppManager().AppExit(Main2Activity.this);
				}
			} else {
				// 打开侧滑
				OpenLeftMenu();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// 拦截返回键，并做处理; other keys keep their usual handling
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// A stack of one means a root page; repeatCount 0 makes a held key count as one press.
		if (list.size() <= 1) {
			if (event.getRepeatCount() == 0) {
				exit();
			}
		} else {
			// back on a sub-page only closes it
			finishFragment();
		}
		// Back is always consumed here, so the default finish never runs.
		return true;
	}

	public void nextFragment(Fragment f, Fragment to, Bundle bundle) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (bundle != null) {
			to.setArguments(bundle);
		}
		// The current page is hidden, not removed, so it keeps its view state; the new page is
		// pushed in either branch.
		if (!to.isAdded()) {
			// 先判断是否被add过
			transaction.hide(f).add(R.id.content, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(f).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
		}

		list.add(to);
	}

	// 完成一个Fragment

	public void finishFragment() {

		if (list.size() >= 2) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment f = list.get(list.size() - 1);
			Fragment to = list.get(list.size() - 2);
			// show does not resume a hidden fragment, so onResume is called directly to let the
			// page below refresh.
			to.onResume();
			transaction.remove(f).show(to).commit();
			// The pop only happens with at least two entries, so the root page is never removed.
			list.remove(list.size() - 1);
		}
	}

	public void openHistory() {

		CloseLeftMenu();
		// replace clears every fragment in R.id.content, so the stack starts over with this root
		// page only; the other openX methods do the same.
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		HistoryFragment history = new HistoryFragment();
		transaction.replace(R.id.content, history);
		transaction.commit();
		list.add(history);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results go only to the root page, and only when its class is exactly one of these three;
		// sub-pages do not receive them here.
		if (list != null && list.size() > 0
				&& list.get(0).getClass() == CollecttionFragment.class) {
			CollecttionFragment cf = ((CollecttionFragment) list.get(0));
			cf.onActivityResult(requestCode, resultCode, data);
		}
		if (list != null && list.size() > 0
				&& list.get(0).getClass() == MainFragment.class) {
			MainFragment mf = ((MainFragment) list.get(0));
			mf.onActivityResult(requestCode, resultCode, data);
		}
		if (list != null && list.size() > 0
				&& list.get(0).getClass() == HistoryFragment.class) {
			HistoryFragment hf = ((HistoryFragment) list.get(0));
			hf.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void openCollection() {

		CloseLeftMenu();
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CollecttionFragment collect = new CollecttionFragment();
		transaction.replace(R.id.content, collect);
		transaction.commit();
		list.add(collect);
	}

	public void openMessage() {

		CloseLeftMenu();
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		MessageFragment message = new MessageFragment();
		transaction.replace(R.id.content, message);
		transaction.commit();
		list.add(message);
	}

	public void openHome() {

		CloseLeftMenu();
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		MainFragment main = new MainFragment();
		transaction.replace(R.id.content, main);
		transaction.commit();
		list.add(main);
	}

	public void openFeedBack() {

		CloseLeftMenu();
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		FeedBackFragment feedBack = new FeedBackFragment();
		transaction.replace(R.id.content, feedBack);
		transaction.commit();
		list.add(feedBack);
	}

	public void openSet() {

		CloseLeftMenu();
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		SetFragment set = new SetFragment();
		transaction.replace(R.id.content, set);
		transaction.commit();
		list.add(set);
	}

	public void openMyCode() {

		CloseLeftMenu();
		list.clear();
		list = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		MyCodeFragment code = new MyCodeFragment();
		transaction.replace(R.id.content, code);
		transaction.commit();
		list.add(code);
	}
}
