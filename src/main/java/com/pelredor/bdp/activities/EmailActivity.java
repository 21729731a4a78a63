/*
 * Lets the user change their email address. A click on the update button checks connectivity and
 * the address format, shows a small square loading dialog, then sends a user-modify request on a
 * worker thread. The worker builds a URL-encoded query around a JSON payload, calls the server and
 * posts the outcome to MyHandler, which runs on the main thread. On success the handler writes the
 * new address to the local user database and returns it to the caller; on failure it just closes
 * the screen. The request sends the username taken from the launching intent, while the local
 * update uses the login name from shared preferences.
 */
package com.pelredor.bdp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.UserDao;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.NetworkStateUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.utils.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱界面
 */
public class EmailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EmailActivity";

    /**邮箱修改成功*/
    private static final int MESSAGE_EMAILUPDATE_SUCCEED = 1;

    /**邮箱修改失败*/
    private static final int MESSAGE_EMAILUPDATE_FAILED = 2;

    /**
     * Opened in initData from the "loginuser" file; the handler reads its "loginUser" key to
     * choose which local user row gets the new address.
     */
    private SharedPreferences sp;
    private TextView ll_email_previous;
    private Button btn_email_update;
    private EditText et_email_update;
    /**
     * Read from the launching intent's "username" extra and sent to the server as the "username"
     * field of the request JSON.
     */
    private String username;
    /** 等待对话框 */
    private AlertDialog mDialog;
    /** 等待界面 */
    private View view;

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * the worker thread's messages are handled where views may be touched.
     */
    private MyHandler uiHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity alive; once the activity is collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<EmailActivity> mReference;

        MyHandler(EmailActivity activity) {
            mReference = new WeakReference<EmailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmailActivity mActivity = mReference.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_EMAILUPDATE_SUCCEED:
                    // The trimmed address that the worker thread validated and sent.
                    String email = (String) msg.obj;

                    // Dismissed before finishing so the loading dialog does not outlive the
                    // activity window.
                    mActivity.mDialog.dismiss();
                    //修改本地数据库
                    UserDao userDao = new UserDao(new UserOpenHelper(mActivity));
                    // Falls back to an empty string when no login name is stored, in which case
                    // updateEmail receives "".
                    String username = mActivity.sp.getString("loginUser", "");
                    userDao.updateEmail(username, email);
                    // The caller gets the new address in the "email" extra together with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("email", email);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                    break;
                case MESSAGE_EMAILUPDATE_FAILED:
                    mActivity.mDialog.dismiss();
                    // Failure also reports RESULT_OK, but with no data intent, so a caller can
                    // tell it apart only by the missing "email" extra.
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);

        initData();
        initView();
    }

    private void initView() {
        btn_email_update = (Button) findViewById(R.id.btn_email_update);
        btn_email_update.setOnClickListener(this);

        et_email_update = (EditText) findViewById(R.id.et_email_update);

        ll_email_previous = (TextView) findViewById(R.id.ll_email_previous);
        ll_email_previous.setOnClickListener(this);
    }

    private void initData() {
        sp = getSharedPreferences("loginuser", MODE_PRIVATE);
        Intent activityIntent = getIntent();
        username = activityIntent.getStringExtra("username");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control ends the screen with RESULT_CANCELED and sends nothing.
            case R.id.ll_email_previous:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_email_update:
                //判断网络
                if (!NetworkStateUtil.checkNet(this)) {
                    // Returning here shows no dialog and starts no thread, so the user can simply
                    // try again.
                    Toast.makeText(getApplicationContext(), "无网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Trimmed so surrounding spaces neither fail the format check nor reach the
                // server; final because the worker thread reads it.
                final String email = et_email_update.getText().toString().trim();

                //判断邮箱是否合法
                if (!VerifyUtil.checkEmail(email)) {
                    Toast.makeText(getApplicationContext(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each valid click makes a new dialog and replaces mDialog, which is the one the
                // handler later dismisses.
                mDialog = new AlertDialog.Builder(this).create();
                mDialog.setCanceledOnTouchOutside(false);

                //获得等待页面
                view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
                mDialog.show();   //必须先show后才可以重新定制对话框大小
                WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                // The dialog is made square at 30% of the display width, e.g. a 1080 px wide
                // display gives (int)(0.3 * 1080) = 324, so the dialog is 324 by 324.
                layoutParams.width = (int) (0.3 * getWindowManager().getDefaultDisplay().getWidth());
                layoutParams.height = layoutParams.width;
                mDialog.getWindow().setAttributes(layoutParams);
                // Swaps the default dialog body for the inflated loading layout.
                mDialog.getWindow().setContentView(view);

                // The blocking HTTP call runs off the main thread; results come back only through
                // uiHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         * 1、获得当前时间戳，并设置时间格式：yyyy-MM-dd HH:mm:ss
                         */
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Formatted in local time with the default locale and sent as the
                        // timestamp parameter.
                        String timestamp = sdf.format(new Date());

                        /*
                         * 2、创建URL，用于向服务器发送请求并获相关数据
                         */
                        String urlStr = PropertiesUtil.getServerUrl(getApplicationContext());
                        //将更新信息放进map中
                        Map<String, String> mapUpdate = new HashMap<>();
                        mapUpdate.put("email", email);
                        //将要传递的信息放进map中
                        Map<String, Object> mapData = new HashMap<>();
                        mapData.put("username", username);
                        // Putting a JSONObject rather than the map makes the payload serialize as
                        // {"username":…,"modify_content":{"email":…}}.
                        mapData.put("modify_content", new JSONObject(mapUpdate));
                        //设置通讯协议json
                        JSONObject json = new JSONObject(mapData);
                        //设置具体参数
                        List<BasicNameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair(CommonConstant.communicationProtocolJson,
                                json.toString()));
                        params.add(new BasicNameValuePair(CommonConstant.communicationProtocolTimeStamp, timestamp));
                        params.add(new BasicNameValuePair(CommonConstant.communicationProtocolFormat, "json"));
                        params.add(new BasicNameValuePair(CommonConstant.communicationProtocolApp_key, "YOUR_APP_KEY"));
                        params.add(new BasicNameValuePair(CommonConstant.communicationProtocolSign, "YOUR_SIGN"));
                        params.add(new BasicNameValuePair(CommonConstant.communicationProtocolMethod, "bdps.user.modify"));

                        // Encodes every name and value as UTF-8 and joins them with '&', so the
                        // JSON's braces and quotes survive inside the query string.
                        String param = URLEncodedUtils.format(params, "UTF-8");

                        // The request goes out as a GET with all parameters in the query.
                        urlStr += "?" + param;

                        // 只记录地址部分，不记录带密钥的参数
                        LogUtil.i(TAG, "getVerification request urlStr : " + urlStr.substring(0, urlStr.indexOf('?')));

                        String response = HttpUtil.getByHttpURLConnection(urlStr);

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");

                            // Only status "0" counts as success. Every other status, and a reply
                            // that is not JSON, posts the failure message without an object.
                            if ("0".equals(status)) {
                                try {
                                    // Success handling waits one extra second after the reply; an
                                    // interruption is printed and the success message is still
                                    // sent.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // The address travels as msg.obj so the handler can store it and
                                // return it.
                                uiHandler.obtainMessage(MESSAGE_EMAILUPDATE_SUCCEED, email).sendToTarget();
                            } else {
                                uiHandler.obtainMessage(MESSAGE_EMAILUPDATE_FAILED).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uiHandler.obtainMessage(MESSAGE_EMAILUPDATE_FAILED).sendToTarget();
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library sees the screen's visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
