/*
 * Builds the left-hand side menu: it inflates the menu layout, shows the signed-in user's name,
 * portrait and favourite and QR-code counts, and sends menu taps to the hosting Main2Activity or
 * to the login and account screens. initView must run before initData and bindView, because both
 * use the views it looks up. The click handlers also need initData to have run first, since they
 * call into the activity it stores in main. Portraits are loaded from the URL as given when it
 * starts with "http"; otherwise the path is appended to a fixed image host.
 */
package com.pelredor.bdp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.AccountActivity;
import com.pelredor.bdp.activities.LoginActivity;
import com.pelredor.bdp.activities.Main2Activity;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.views.CircleImageView;

public class MenuLeftFragment extends BaseFragment {
	/**
	 * Counters for favourites and QR codes, filled from SPUtil in onResume; they also act as tap
	 * targets for the same screens as their rows.
	 */
	public TextView tvCollect, tvQrCode;
	private TextView tvHome, tvHistory, tvMsg, tvBack, tvSet;
	private RelativeLayout rlTop;
	private TextView tvNicName;
	private CircleImageView ivPhoto;
	/**
	 * Set in initData from getActivity(); every navigation handler calls into it.
	 */
	private Main2Activity main;
	private ImageView ivHistory,iv_intro4;
	private LinearLayout llHome,llHistory,llMsg,llBack,ll_qrcode,ll_collect;
	/**
	 * Guide overlay. bindView shows it on first use, and show() adds an intro image to it.
	 */
	public RelativeLayout rlShow;

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout params are not resolved against the
		// container.
		mView = inflater.inflate(R.layout.layout_menu, null);
		return mView;
	}

	@Override
	protected void initData() {
		// The cast throws ClassCastException when the host is any activity other than
		// Main2Activity.
		main = (Main2Activity) getActivity();
		if (BDPApplication.getCurrentUser() != null) {
			// A null or empty portrait leaves ivPhoto as it is.
			if (BDPApplication.getCurrentUser().getPortrait() != null
					&& !"".equals(BDPApplication.getCurrentUser().getPortrait())) {
				// Also matches "https". A relative value such as "a/b.png" becomes the host prefix
				// followed by "a/b.png".
				if (BDPApplication.getCurrentUser().getPortrait()
						.startsWith("http")) {
					BDPApplication.setImage(BDPApplication.getCurrentUser()
							.getPortrait(), ivPhoto);
				} else {
					BDPApplication.setImage("http://www.img-host.example:81/"
							+ BDPApplication.getCurrentUser().getPortrait(),
							ivPhoto);
				}
			}
		}
	}

	@Override
	protected void initView() {
		tvCollect = findViewWithId(R.id.tv_collect);
		tvHome = findViewWithId(R.id.tv_home);
		tvHistory = findViewWithId(R.id.tv_history);
		tvMsg = findViewWithId(R.id.tv_msg);
		tvBack = findViewWithId(R.id.tv_back);
		tvSet = findViewWithId(R.id.tv_set);
		tvQrCode = findViewWithId(R.id.tv_qrcode);
		rlTop= findViewWithId(R.id.rl_top);
		tvNicName = findViewWithId(R.id.tv_nickname);
		ivPhoto = findViewWithId(R.id.civ_photo);
		rlShow = findViewWithId(R.id.rl_show);
		ivHistory = findViewWithId(R.id.icon_menu_histore);
		iv_intro4 = findViewWithId(R.id.iv_intro4);
		ll_qrcode = findViewWithId(R.id.ll_qrcode);
		ll_collect = findViewWithId(R.id.ll_collect);
		llHome = findViewWithId(R.id.ll_home);
		llHistory = findViewWithId(R.id.ll_history);
		llMsg = findViewWithId(R.id.ll_msg);
		llBack = findViewWithId(R.id.ll_back);
	}

	@Override
	public void onResume() {
		// A signed-out user gets a greeting and the default head image in place of a profile.
		if (BDPApplication.getCurrentUser() == null) {
			tvNicName.setText("Hello,请登录");
			ivPhoto.setImageDrawable(getResources().getDrawable(
					R.drawable.default_head));
		} else {
			// 设置用户昵称
			tvNicName
					.setText(BDPApplication.getCurrentUser().getNickname() != null
							&& !"".equals(BDPApplication.getCurrentUser()
									.getNickname()) ? BDPApplication
							.getCurrentUser().getNickname() : BDPApplication
							.getCurrentUser().getUsername());
			// Appending "" makes a String; passing the bare int to setText would be read as a
			// string resource id.
			tvCollect.setText(SPUtil.getInt(CommonConstant.favorite_num) + "");
			tvQrCode.setText(SPUtil.getInt(CommonConstant.qrcode_num) + "");
			// Uses the same URL rule as initData, but loads through setImageNull.
			if (BDPApplication.getCurrentUser().getPortrait() != null
					&& !"".equals(BDPApplication.getCurrentUser().getPortrait())) {
				if (BDPApplication.getCurrentUser().getPortrait()
						.startsWith("http")) {
					BDPApplication.setImageNull(BDPApplication.getCurrentUser()
							.getPortrait(), ivPhoto);
				} else {
					BDPApplication.setImageNull("http://www.img-host.example:81/"
							+ BDPApplication.getCurrentUser().getPortrait(),
							ivPhoto);
				}
			}
		}

		// The base class's onResume runs after the views have been refreshed.
		super.onResume();
	}
	/**
	 * Puts the intro image over ivHistory's position within the overlay, raised by a quarter of its
	 * height. For example, ivHistory at (40, 400) with height 80, on an overlay at (0, 0), gives
	 * left margin 40 and top margin 380. The views must already be laid out, or the locations and
	 * height are still 0.
	 */
	public void show(){
		int[] location= new int[2];
		ivHistory.getLocationOnScreen(location);
		int[] origin= new int[2];
		rlShow.getLocationOnScreen(origin);
		int x=location[0]-origin[0];
		int y=location[1]-origin[1];
		// Each call creates and adds a new ImageView, so calling show() twice leaves two images on
		// the overlay.
		ImageView iv = new ImageView(getActivity());
		iv.setImageDrawable(getResources().getDrawable(R.drawable.intro_3));
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(x, y- ivHistory.getHeight()/4, 0, 0);
		iv.setLayoutParams(params);
		rlShow.addView(iv);
	}
	@Override
	protected void bindView() {
		// The guide appears only while the saved flag reads false. The flag is set to true right
		// away, so later launches skip it.
		if(!SPUtil.getBoolean(CommonConstant.show_yindao_left)){
			rlShow.setVisibility(View.VISIBLE);
			SPUtil.saveboolean(CommonConstant.show_yindao_left,true);
		}
		// The first tap on the overlay reveals iv_intro4. A tap while it is visible hides both
		// iv_intro4 and the overlay.
		rlShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(iv_intro4.getVisibility() == View.VISIBLE){
					rlShow.setVisibility(View.GONE);
					iv_intro4.setVisibility(View.GONE);
				}else{
					iv_intro4.setVisibility(View.VISIBLE);
				}
			}
		});
		rlTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The login state is checked on each tap, not cached, so signing in or out takes
				// effect at once.
				if (BDPApplication.getCurrentUser() == null) {
					//若用户未登录，跳转到登录界面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					//若用户已登录，跳转到账户界面
					Intent intent_account = new Intent(getActivity(),
											AccountActivity.class);
					startActivity(intent_account);
				}
			}

		});
		// Opening favourites requires a signed-in user; otherwise the tap goes to login.
		ll_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (BDPApplication.getCurrentUser() == null) {
					//若用户未登录，跳转到登录界面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					//若用户已登录，打开相关的界面，这里是跳转到我的收藏界面
					main.openCollection();
				}
			}
		});

		// The text and its enclosing row are bound to the same action, so either one works as a
		// hit area. The same applies to history, messages and feedback.
		tvHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				main.openHome();
			}
		});
		llHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main.openHome();
			}
		});
		tvHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				main.openHistory();
			}
		});
		llHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main.openHistory();
			}
		});

		tvMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				main.openMessage();
			}
		});
		llMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main.openMessage();
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				main.openFeedBack();
			}
		});
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main.openFeedBack();
			}
		});

		// Settings has only the text view bound; there is no row listener.
		tvSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				main.openSet();
			}
		});

		// The QR-code text and its row share the same login check before openMyCode.
		tvQrCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (BDPApplication.getCurrentUser() == null) {
					//若用户未登录，跳转到登录界面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					//若用户已登录，打开相关的界面，这里是跳转到我的二维码界面
					main.openMyCode();
				}
			}
		});
		ll_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (BDPApplication.getCurrentUser() == null) {
					//若用户未登录，跳转到登录界面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					//若用户已登录，打开相关的界面，这里是跳转到我的二维码界面
					main.openMyCode();
				}
			}
		});

	}
}
