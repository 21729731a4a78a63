/*
 * Builds the settings screen: it finds the rows, wires their taps to this fragment, shows the
 * installed version and whether the server has a newer one, and handles every row tap in one
 * onClick switch. An update tap opens a dialog that either starts a download service or, when the
 * installed version is too old to keep, closes the app. The trade row shows a popup over a dimmed
 * window, and logout wipes stored user state before opening the login screen. initView must run
 * before initData and bindView, because both use views that it assigns.
 */
package com.pelredor.bdp.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelredor.bdp.ActivitiesManager;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.AboutActivity;
import com.pelredor.bdp.activities.IntroActivity;
import com.pelredor.bdp.activities.LoginActivity;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.activities.SetActivity;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;
import com.pelredor.bdp.services.UpdateService;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.HeaderBar;

// 设置页面
@SuppressWarnings("deprecation")
public class SetFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Values for msg.what that the handler uses to choose the result text.
	 */
	private static final int MESSAGE_CLEARCACHE_SUCCEED = 0;
	private static final int MESSAGE_CLEARCACHE_FAILD = 1;
	private HeaderBar bar;
	private View view;
	private Button btnLogout;
	private TextView tvVersion;
	private RelativeLayout rl_about;
	private RelativeLayout rl_intro;
	private RelativeLayout rl_set;
	private RelativeLayout rl_appupdate;
	private RelativeLayout rl_trade;
	private ImageView ivDot;
	private AlertDialog mDialog;
	private TextView txUpdate;
	private SharedPreferences sp;

	/**
	 * Writes the clear-cache result into tv_message. It dismisses mDialog after either code; any
	 * other code leaves the text as it was but still dismisses.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			TextView tv = (TextView) view.findViewById(R.id.tv_message);
			switch (msg.what) {
			// 清除缓存成功
			case MESSAGE_CLEARCACHE_SUCCEED:
				tv.setText("清除成功");
				break;
			// 清除缓存失败
			case MESSAGE_CLEARCACHE_FAILD:
				tv.setText("清除失败");
				break;
			}
			mDialog.dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// the container.
		mView = inflater.inflate(R.layout.fragment_settings, null);
		return mView;
	}

	@Override
	protected void initData() {
		// The "loginuser" preferences; the logout branch reads and resets isLogin here.
		sp = getActivity().getSharedPreferences("loginuser", Context.MODE_PRIVATE);
		try {
			// The version name comes from the package manager and is prefixed with "V", so 1.2.0
			// shows V1.2.0. If the lookup fails, the trace is printed and the text stays as laid
			// out.
			PackageInfo info = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			tvVersion.setText("V" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		bar = findViewWithId(R.id.header);
		tvVersion = findViewWithId(R.id.tv_version);
		rl_about = findViewWithId(R.id.rl_about);
		rl_about.setOnClickListener(this);
		rl_intro = findViewWithId(R.id.rl_intro);
		rl_intro.setOnClickListener(this);
		rl_set = findViewWithId(R.id.rl_set);
		rl_set.setOnClickListener(this);
		rl_trade = findViewWithId(R.id.rl_trade);
		rl_trade.setOnClickListener(this);
		rl_appupdate = findViewWithId(R.id.rl_appupdate);
		rl_appupdate.setOnClickListener(this);
		txUpdate = findViewWithId(R.id.tv_appupdate_message);
		ivDot = findViewWithId(R.id.iv_dot);
		btnLogout = findViewWithId(R.id.btn_account_logout);
		btnLogout.setOnClickListener(this);
		// With no current user, the logout button is removed from the layout; otherwise it keeps
		// its laid-out visibility.
		if (BDPApplication.getCurrentUser() == null) {
			btnLogout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindView() {

		// Same test as the update tap: server 12 and local 11 show the update text and the dot,
		// while equal codes show the up-to-date text and hide the dot.
		if (BDPApplication.serverVersionCode > BDPApplication.localVersionCode) {
			txUpdate.setText("有可更新的版本");
			ivDot.setVisibility(View.VISIBLE);
		} else {
			txUpdate.setText("当前已经是最新版本");
			ivDot.setVisibility(View.GONE);
		}

		bar.setTitle("设置");
		// The header's back button becomes a menu button that opens the host's left menu, so the
		// host activity must be a Main2Activity or the cast throws.
		bar.back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu, 0,
				0, 0);
		bar.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main2Activity) getActivity()).OpenLeftMenu();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 软件更新
		case R.id.rl_appupdate:
			// When the server code is not higher, the tap does nothing and no dialog is built.
			if (BDPApplication.serverVersionCode > BDPApplication.localVersionCode) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						getActivity());
				mBuilder.setTitle("软件升级")
						.setMessage(
								"发现新版本,建议立即更新使用.更新内容如下：\n"
										+ BDPApplication.description)
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// The download service receives the app's name under
										// "app_name"; the toast points the user to the
										// notification bar for progress.
										Intent updateIntent = new Intent(
												getActivity(),
												UpdateService.class);
										updateIntent
												.putExtra(
														"app_name",
														getActivity()
																.getResources()
																.getString(
																		R.string.app_name));
										getActivity().startService(
												updateIntent);
										Toast.makeText(getActivity(),
												"开始下载，请在通知栏查看。", Toast.LENGTH_LONG)
												.show();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// Cancel only closes the dialog when the local code is
										// strictly above the minimum compatible code. With local 5
										// and minimum 5, it finishes the activity and exits all
										// activities instead, so an incompatible version cannot be
										// kept.
										if (BDPApplication.localVersionCode > BDPApplication.min_compatible_version) {
											dialogInterface.dismiss();
										} else {
											getActivity().finish();
											// 退出所有Activity
											ActivitiesManager
													.getAppManager()
													.AppExit(getActivity());

										}
									}
								});
				mDialog = mBuilder.create();
				// Touching outside cannot close the dialog, so the user must pick update or
				// cancel.
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
			break;
		// 功能介绍
		case R.id.rl_intro:
			startActivity(new Intent(getActivity(), IntroActivity.class));
			break;
		// 关于
		case R.id.rl_about:
			// The text carries br and font tags as markup and is passed to AboutActivity as
			// "data", with a title extra.
			String aboutus = "扫码兽是一款经由国家物联网标识管理公共服务平台权威认证，独家接入婴幼儿奶粉溯源码查询系统的扫码类APP，扫码涵括量很广：条形码、二维码、婴幼儿奶粉追溯码、药品监管码、快递码、美国跨境商品码等一概收纳，皆能认证。国家物联网标识管理公共服务平台是国家发改委于2013年5月正式批复物联网技术研发及产业化专项项目，由中国科学院计算机网络信息中心牵头，联合工业和信息化部电子科学技术情报研究所、工业和信息化部电信研究院、中国物品编码中心等政府机构单位参与建设开发。<br><br>扫码兽作为“国家平台”的官方APP，将为群众提供食品、商品、物品、物联网标识等信息查询便民服务。<br><br>在食品溯源方面，支持国家婴幼儿配方奶粉追溯。2015年持续整合政府机构资源，即将新增更多品种如农产品、生鲜、烟酒类食品溯源信息，提供更多行业更广泛领域的物品标识查询服务。<br><br>首创的“国家婴幼儿配方奶粉追溯系统”实现一物一码提供于企业使用，消费者通过扫描婴幼儿配方奶粉的追溯码，可以清楚了解原料来源、生产环节、流通环节、消费环节的信息、查阅每一批次的质检报告、生产企业资质许可等内容，实现奶粉全环节透明化，让消费者买的放心，吃的更安心。<br><br><br><font color=\"#22bb62\">1.权威数据</font><br>数据源于政府单位机构提供，信息真正权威、可靠、透明。\t<br><br><font color=\"#22bb62\">2.质检曝光</font><br>综合政府部门质检、新闻曝光、群众举报等多种渠道披露不良商家，公布不合格商品企业，实现食品安全监管全民化。\t<br><br><font color=\"#22bb62\">3.安全保护</font><br>监管部门发现问题商品时将第一时间推送消息给您，实现安全保护最大化。\t<br><br><font color=\"#22bb62\">4.安全百科</font><br>提供食品食用安全指南，教您如何杜绝虚假信息，辨别商品真伪，火眼金睛不发愁。\t<br><br><font color=\"#22bb62\">5.消费互动</font><br>提供扫码信息及地理位置收藏及点评分享，参与商家活动，消费举报等互动内容。<br><br><font color=\"#22bb62\">6.企业直销</font><br>官方认证的购买渠道，惠民折扣满足消费者真需求。";
			startActivity(new Intent(getActivity(), AboutActivity.class)
					.putExtra("title", "关于我们").putExtra("data", aboutus));
			break;
		// 商务合作
		case R.id.rl_trade:
			View popBar = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_trade, null);
			TextView tvUrl = (TextView) popBar.findViewById(R.id.tv_url);
			tvUrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.scanapp.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			final PopupWindow popupWindow = new PopupWindow();
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// A background drawable is set together with outside-touchable and focusable, so a tap
			// outside the popup or the back key dismisses it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			popupWindow.setOutsideTouchable(true);

			popupWindow.setFocusable(true);
			popupWindow.setContentView(popBar);
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

			// Dims the whole host window to half opacity while the popup shows; the dismiss
			// listener restores full opacity whichever way the popup closes.
			backgroundAlpha(0.5f);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			break;
		// 设置
		case R.id.rl_set:
			startActivity(new Intent(getActivity(), SetActivity.class));
			break;
		// 注销用户
		case R.id.btn_account_logout:
			// Logout resets the stored flags and counters, clears the local user table, stops push
			// delivery and clears the current user, in that order.
			SPUtil.saveboolean("redpacket", false);
			// isLogin is only written when it is currently true; commit writes synchronously
			// before the next steps run.
			if (sp.getBoolean("isLogin", false)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isLogin", false);
				editor.commit();
			}
			SPUtil.saveInt(CommonConstant.favorite_num, 0);
			SPUtil.saveInt(CommonConstant.qrcode_num, 0);
			// The saved feedback list is replaced with null rather than an empty list.
			SPUtil.saveObjectToShare(CommonConstant.feedback_list, null);
			// 删除本地数据库数据
			UserDao userDao = new UserDao(new UserOpenHelper(getActivity()));
			userDao.clear();

			// Stops push delivery and removes shown notifications, so no alerts arrive for the
			// logged-out user.
			JPushInterface.stopPush(getActivity());
			JPushInterface.clearAllNotifications(getActivity());

			// With the current user cleared, initView will hide the logout button the next time it
			// runs.
			BDPApplication.setCurrentUser(null);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// The login screen is started on top of this one, which is not finished here.
			getActivity().startActivity(intent);
			break;

		}
	}

	/**
	 * Sets the host window's alpha, where 0 is transparent and 1 is opaque; it needs an attached
	 * activity, or getActivity() is null.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
