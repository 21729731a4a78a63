/*
 * Runs the launch screen: it shows a start image saved by an earlier launch if one exists, fades
 * in the welcome text, and when that fade ends chooses the guide screen on a first start or after
 * a version increase, otherwise restores the saved user and opens the main screen. In parallel it
 * asks the server whether a transition page is enabled; if so it downloads that image on a
 * background thread to the same path read at startup, otherwise it deletes the file, so a change
 * appears only on a later launch. It also seeds the shake setting to true if global settings lack
 * it.
 */
package com.pelredor.bdp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.UserInfo;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.utils.DeviceInfo;
import com.pelredor.bdp.utils.FileUtil;
import com.pelredor.bdp.utils.ImageUtils;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面，并实现界面间的跳转
 */
public class WelcomeActivity extends BaseActivity {

    private SharedPreferences sp;
    private ImageView ivBg;
    private TextView iv_welcome_text;
    protected RequestManager requestManager = RequestManager.getInstance();
    /**
     * Read in onCreate and written or deleted by the start-page response, so both sides share this
     * single file.
     */
    private String path = BDPApplication.IMAGEDIR + File.separator
            + "start/start.png";
    private RelativeLayout llTop;
    private SharedPreferences sp_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_welcome, null);
        setContentView(view);

        // Holds isFirstStart, loginUser and isLogin, which decide routing and the request body.
        sp = getSharedPreferences("loginuser", MODE_PRIVATE);  // 用户信息

        // 获得系统设置
        sp_set = getSharedPreferences("global_settings", MODE_PRIVATE);
        // Only a missing key is seeded, so a choice the user later makes on the settings screen is
        // never overwritten.
        if (!sp_set.contains("shake_settings")) {
            SharedPreferences.Editor editor = sp_set.edit();
            editor.putBoolean("shake_settings", true);
            editor.commit();
        }
        llTop = (RelativeLayout)findViewById(R.id.ll_top);
        iv_welcome_text = (TextView) findViewById(R.id.iv_welcome_text);
        ivBg = (ImageView) findViewById(R.id.iv_welcome_bg);

        // 加载启动页图片
        Bitmap bitmap = ImageUtils.getBitmapByPath(path);
        // With a saved image, the text and top bar are hidden and only the picture shows; without
        // one, the layout's own text and top bar stay visible.
        if (bitmap != null) {
            ivBg.setVisibility(View.VISIBLE);
            ivBg.setImageBitmap(bitmap);
            iv_welcome_text.setVisibility(View.GONE);
            llTop.setVisibility(View.GONE);
        } else {
            ivBg.setVisibility(View.VISIBLE);
        }

        // 渐变动画
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(1000); // 1000ms
        iv_welcome_text.startAnimation(aa);

        // 渐变动画监听
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // A missing key counts as a first start; the current version is saved so the next
                // launch is not treated as an upgrade.
                if (sp.getBoolean("isFirstStart", true)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isFirstStart", false);
                    editor.commit();
                    SPUtil.saveInt("key_is_first", getVersion());
                    // 第一次启动app
                    goSplash();
                } else {
                    // 第一次启动app (升级版本）
                    if (SPUtil.getInt("key_is_first") < getVersion()) {
                        // Example: saved version 3 and installed version 4 sends the user to the
                        // guide once and stores 4; on the next launch 4 < 4 is false, so routing
                        // goes to the main screen.
                        SPUtil.saveInt("key_is_first", getVersion());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isFirstStart", false);
                        editor.commit();
                        goSplash();
                    } else {
                        String username = sp.getString("loginUser", null);
                        UserInfo user;
                        UserDao userDao = new UserDao(new UserOpenHelper(WelcomeActivity.this));
                        // The user is restored only if a name is stored and the local database has
                        // it; on a ParseException the current user stays unset, but the main
                        // screen still opens.
                        if (username != null && userDao.find(username)) {

                            try {
                                user = userDao.getUser(username);
                                BDPApplication.setCurrentUser(user);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        goMain();
                    }
                }
            }
        });

        String timeStamp;
        // Local time in the default locale, sent as the protocol timestamp.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        timeStamp = sDateFormat.format(new Date());

        String urlStr = PropertiesUtil.getServerUrl(getApplicationContext());
        DeviceInfo.getIMEI(getApplicationContext());

        // 判断用户是否登录
        JSONObject object = new JSONObject();
        // The body carries the username only when isLogin is true; otherwise it is an empty JSON
        // object "{}".
        try {
            String username = sp.getString("loginUser", "");
            boolean isLogin = sp.getBoolean("isLogin", false);
            if (isLogin) {
                object.put("username", username);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求参数
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        // 协议参数部分
        parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson, object
                .toString()));
        parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolTimeStamp,
                timeStamp));
        parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolFormat, "json"));
        parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolApp_key,
                "YOUR_APP_KEY"));
        parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolSign,
                "YOUR_SIGN"));
        parameters.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod,
                "bdps.app.get_transition_page_info"));

        // All parameters are URL-encoded as UTF-8 into the query string, so the whole call is a
        // plain GET.
        urlStr = urlStr + "?" + URLEncodedUtils.format(parameters, "UTF-8");

        // 启动页信息请求
        StringRequest startPageReq = new StringRequest(Request.Method.GET, urlStr,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Only status "0" is acted on; any other status, or a missing field
                            // throwing JSONException, leaves the saved image as it is.
                            if ("0".equals(status)) {
                                String be_transition_home_page = object
                                        .getString("be_transition_home_page");
                                final String transition_home_page = object
                                        .getString("transition_home_page");
                                if ("1".equals(be_transition_home_page)) {

                                    // 开启新的线程 加载封面图片
                                    new Thread(new Runnable() {

                                        // Network and file work run off the main thread; the
                                        // "start" directory is created before saving, and nothing
                                        // is written if the download returns null.
                                        public void run() {
                                            Bitmap b = HttpUtil.loadImage(transition_home_page);
                                            if (b != null) {
                                                FileUtil.createPath(BDPApplication.IMAGEDIR
                                                        + File.separator + "start");
                                                FileUtil.saveMyBitmap(b, path);
                                            }
                                        }
                                    }).start();
                                } else {
                                    // With no transition page, removing the file makes the next
                                    // launch fall back to the welcome text.
                                    FileUtil.deleteFile(path);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored; navigation never waits on this request.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        String requestTag = BarcodeResultActivity.class.getSimpleName();
        startPageReq.setTag(requestTag);
        // Pending requests with the same tag are cancelled first, so at most one request queued
        // under this tag is left.
        requestManager.cancelAllByTag(requestTag);
        requestManager.addGetRequest(startPageReq);

    }

    /**
     * 进入主页面
     */
    private void goMain() {
        // finish removes the launch screen, so Back from the next screen does not return here.
        startActivity(new Intent(this, Main2Activity.class));
        finish();
    }

    /**
     * 引导页面
     */
    private void goSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs pause and resume paired in every activity it measures.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
