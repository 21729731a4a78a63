/*
 * Shows the result of a barcode lookup. The JSON reply passed in through the EXTRAS_RESULT intent
 * extra is parsed into a status, a favorite flag and a Product. These fill the header buttons, the
 * product image and texts, and a WebView with the product page. onCreate runs initData before
 * initView because initView reads the status, productJson, product and isFavorite that initData
 * sets; initData also saves a present product to the local browsing history. The favorite button
 * sends a toggle request on a worker thread, and MyHandler applies the outcome on the UI thread;
 * the two share isFavorite and the button's clickable state.
 */
package com.pelredor.bdp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Product;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.FocusDao;
import com.pelredor.bdp.db.dao.HistoryDao;
import com.pelredor.bdp.fragments.BaseResultFragment;
import com.pelredor.bdp.nets.HttpUtil;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.PropertiesUtil;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.utils.UMShare;
import com.pelredor.bdp.views.HeaderBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Barcode result main view
 * <p>
 * Receives the server data, parses it and shows the product result.
 */
public class BarcodeResultActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the raw JSON reply string; initData reads it
     * and parses it.
     */
    public static final String EXTRAS_RESULT = "com.pelredor.bdp.activities.BarcodeResultActivity.result";
    private static final String TAG = "BarcodeResultActivity";
    /**
     * Page titles for the result pager, indexed by page position; getPageTitle reads them
     * directly, so a page index past the last title has no entry.
     */
    private static final String[] tabs = {"商品信息", "商品评价", "比价信息"};
    private static final int POSITION_INITIAL = 0;
    /**
     * Message code that onSensorChanged posts to handlerSensor; it is kept apart from the four
     * favorite codes below, which only MyHandler reads.
     */
    private static final int SENSOR_SHAKE = 10;
    /**
     * The four favorite outcomes get distinct codes so MyHandler can tell add from remove and
     * success from failure in a single switch.
     */
    private static final int MESSAGE_FOCUS_SUCCEED = 11;
    private static final int MESSAGE_FOCUS_FAILED = 22;
    private static final int MESSAGE_CANCELLFOCUS_SUCCEED = 33;
    private static final int MESSAGE_CANCELLFOCUS_FAILED = 44;
    private List<BaseResultFragment> fragments;
    private ViewPager pager;
    private ResultPagerAdapter pagerAdapter;
    private HeaderBar bar;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    DisplayImageOptions options;
    private ImageView productImage;
    private TextView productName;
    private TextView productCode;
    private WebView webView;
    private LinearLayout ll_result_error;
    private LinearLayout ll_result_ok;
    private RelativeLayout rl_result_loading;
    private SharedPreferences sp;
    private SharedPreferences sp_location;
    private SharedPreferences sp_settings;
    private String barCode;
    private String latitude;
    private String longitude;
    /**
     * Set from the intent reply, then changed only by MyHandler on the UI thread. The worker
     * thread of the favorite button reads it to choose both the request flag and the reply
     * message.
     */
    private boolean isFavorite = false;
    private boolean isLogin;
    private String username;
    /**
     * Created in a field initializer, so the handler binds to the looper of the thread that builds
     * the activity, which is the main thread; messages sent from the worker thread are therefore
     * handled on the UI thread.
     */
    private MyHandler uiHandler = new MyHandler(this);
    private String status;
    protected RequestManager requestManager = RequestManager.getInstance();
    JSONObject productJson;
    private Product product;
    private Vibrator vibrator;
    private SensorManager sensorManager;
    private Button btn_backto_main;
    int type = 0;

    /**
     * Share service looked up by its descriptor string; onActivityResult asks its config for the
     * single sign-on handler that matches a returning request code.
     */
    UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, since initView branches on status, productJson and
        // isFavorite, which only initData fills in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_result);
        initData();
        initView();
    }

    /**
     * Init data,including:
     * <p>
     * 1 ImageLoader option settings<br>
     * 2 Parse the data
     * */
    private void initData() {
        // Three preference files: "loginuser" holds the login flag and user name, "location" holds
        // the stored coordinates, and "global_settings" holds the shake toggle read in onResume.
        sp = this.getSharedPreferences("loginuser",
                Context.MODE_PRIVATE);
        sp_location = this.getSharedPreferences(
                "location", Context.MODE_PRIVATE);
        sp_settings = this.getSharedPreferences(
                "global_settings", Context.MODE_PRIVATE);
        // While the product image loads it shows a stub, a null or empty URI shows the empty
        // drawable and a failed load shows the error drawable; loaded images are cached in memory
        // and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).build();
        Intent intent = getIntent();
        String response = intent.getStringExtra(EXTRAS_RESULT);
        JSONObject responseJson = JSON.parseObject(response);
        status = responseJson.getString("status");
        // Only the exact string "0" means not a favorite. Any other value, including a missing key
        // that yields null, sets isFavorite to true.
        if ("0".equals(responseJson.getString("isFavorite"))) {
            isFavorite = false;
        } else {
            isFavorite = true;
        }

        // Without a "product_dict" object productJson stays null, so product, the history row, the
        // coordinates and the login state are never loaded, and initView skips all header buttons.
        productJson = (JSONObject) responseJson.get("product_dict");
        if (productJson != null) {
            product = JSON.parseObject(productJson.toJSONString(), Product.class);
            input2DB();
            // Coordinates default to empty strings when none were ever stored; they are later sent
            // unchanged in the favorite request.
            longitude = sp_location.getString("location_Longitude", "");
            latitude = sp_location.getString("location_latitude", "");
            isLogin = sp.getBoolean("isLogin", false);
            username = sp.getString("loginUser", "");
        }
    }

    /**
     * Init view,like findviewById
     * */
    private void initView() {
        ll_result_error = (LinearLayout) findViewById(R.id.ll_result_error);
        ll_result_ok = (LinearLayout) findViewById(R.id.ll_result_ok);
        // Status "0" marks a found product and shows the result layout. Any other status, null
        // included, shows the error layout instead.
        if ("0".equals(status)) {
            ll_result_error.setVisibility(View.INVISIBLE);
            ll_result_ok.setVisibility(View.VISIBLE);
        } else {
            ll_result_error.setVisibility(View.VISIBLE);
            ll_result_ok.setVisibility(View.INVISIBLE);
        }
        productImage = (ImageView) findViewById(R.id.iv_pic_result);
        productName = (TextView) findViewById(R.id.tv_productname_result);
        productCode = (TextView) findViewById(R.id.tv_productname_barcode);
        bar = (HeaderBar) findViewById(R.id.header);

        if (productJson != null) {
            bar.top_right_img.setVisibility(View.VISIBLE);
            bar.top_right_img.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_code_share));
            bar.top_right_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The share icon depends on the product type string: drug and milk types get
                    // their own drawables, and every other type falls back to the shop icon.
                    switch (product.getType()) {
                        case "Product_Drug":
                            UMShare.ShareUrl(BarcodeResultActivity.this,
                                    product.getShare_url(), "扫码兽APP",
                                    product.getProduct_name(),
                                    R.drawable.ic_drug)
                                    .openShare(BarcodeResultActivity.this, false);
                            break;
                        case "Product_Milk":
                            UMShare.ShareUrl(BarcodeResultActivity.this,
                                    product.getShare_url(), "扫码兽APP",
                                    product.getProduct_name(),
                                    R.drawable.ic_milk)
                                    .openShare(BarcodeResultActivity.this, false);
                            break;
                        default:
                            UMShare.ShareUrl(BarcodeResultActivity.this,
                                    product.getShare_url(), "扫码兽APP",
                                    product.getProduct_name(),
                                    R.drawable.ic_shop)
                                    .openShare(BarcodeResultActivity.this, false);
                            break;
                    }

                }
            });
            bar.top_right_img1.setVisibility(View.VISIBLE);
            if (isFavorite) {
                bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_collect_favorite_press));
            } else {
                bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_collect_favorite));
            }
            bar.top_right_img1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The login state is read once in initData, so logging in after this screen
                    // opened is not seen here.
                    if (!isLogin) {
                        Toast.makeText(getApplicationContext(), "未登录账户",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Off until MyHandler has the reply, so a second tap cannot send another toggle.
                    bar.top_right_img1.setClickable(false);
                    /* 创建子线程用来交互数据 */
                    new Thread() {

                        @Override
                        public void run() {
                            // Each request gets its own timestamp, formatted as date and time in
                            // the device's default locale and sent as a protocol parameter.
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String timeStamp = sDateFormat
                                    .format(new Date());
                            String urlStr = PropertiesUtil
                                    .getServerUrl(BarcodeResultActivity.this);
                            JSONObject object = new JSONObject();
                            try {
                                object.put("code", product.getCode());
                                object.put("username", username);
                                // The flag asks the server for the opposite of the current state:
                                // "0" removes an existing favorite and "1" adds one.
                                if (isFavorite) {
                                    object.put("flag", "0");
                                } else {
                                    object.put("flag", "1");
                                }
                                object.put("type", product.getType());
                                object.put("imei", "");
                                object.put("imsi", "");
                                object.put("latitude", latitude);
                                object.put("longitude", longitude);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The protocol fields go out as name-value pairs and are URL-encoded
                            // as UTF-8 into the query string appended to the server URL.
                            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                            parameters
                                    .add(new BasicNameValuePair(
                                            CommonConstant.communicationProtocolJson,
                                            object.toString()));
                            parameters
                                    .add(new BasicNameValuePair(
                                            CommonConstant.communicationProtocolTimeStamp,
                                            timeStamp));
                            parameters
                                    .add(new BasicNameValuePair(
                                            CommonConstant.communicationProtocolFormat,
                                            "json"));
                            parameters
                                    .add(new BasicNameValuePair(
                                            CommonConstant.communicationProtocolApp_key,
                                            "YOUR_APP_KEY"));
                            parameters
                                    .add(new BasicNameValuePair(
                                            CommonConstant.communicationProtocolSign,
                                            "YOUR_SIGN"));
                            parameters
                                    .add(new BasicNameValuePair(
                                            CommonConstant.communicationProtocolMethod,
                                            "bdps.user.favorite.mod"));

                            urlStr = urlStr
                                    + "?"
                                    + URLEncodedUtils.format(parameters,
                                    "UTF-8");
                            // Only the part before '?' is logged, so the encoded parameters, user
                            // name and coordinates among them, stay out of the log.
                            LogUtil.i(TAG, "getVerification request urlStr : "
                                    + urlStr.substring(0, urlStr.indexOf('?')));
                            // This call blocks the worker thread until the server answers.
                            String result = HttpUtil
                                    .getByHttpURLConnection(urlStr);
                            JSONObject messageJSON;
                            try {
                                messageJSON = JSON.parseObject(result);
                                // isFavorite is read again here and has not changed yet, because
                                // only MyHandler flips it on the UI thread and the button stays
                                // off until then. That matches each result to the request sent.
                                // An empty reply (a network error) parses to null and fails.
                                if (messageJSON != null && "0".equals(messageJSON.getString("status"))) {// 成功
                                    if (isFavorite) {
                                        uiHandler.obtainMessage(
                                                MESSAGE_CANCELLFOCUS_SUCCEED)
                                                .sendToTarget();
                                    } else {
                                        uiHandler.obtainMessage(
                                                MESSAGE_FOCUS_SUCCEED)
                                                .sendToTarget();
                                    }
                                } else {
                                    if (isFavorite) {
                                        uiHandler.obtainMessage(
                                                MESSAGE_CANCELLFOCUS_FAILED)
                                                .sendToTarget();
                                    } else {
                                        uiHandler.obtainMessage(
                                                MESSAGE_FOCUS_FAILED)
                                                .sendToTarget();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed is reported as a failure of
                                // whichever action was tried, so MyHandler still runs and makes
                                // the button clickable again.
                                uiHandler.obtainMessage(isFavorite ? MESSAGE_CANCELLFOCUS_FAILED
                                        : MESSAGE_FOCUS_FAILED).sendToTarget();
                            }

                        }
                    }.start();

                }
            });

            bar.top_right_img2.setVisibility(View.VISIBLE);
            bar.top_right_img2.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_commit));
            bar.top_right_img2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Commenting checks the application's current user, not the login flag from
                    // preferences; without a user it opens the login screen instead.
                    if (BDPApplication.getCurrentUser() == null) {
                        startActivity(new Intent(BarcodeResultActivity.this,
                                LoginActivity.class));
                    } else {
                        Intent intent_comment = new Intent(
                                BarcodeResultActivity.this,
                                CommentActivity.class);
                        // The whole Product goes to the comment screen as the "data" extra.
                        intent_comment.putExtra("data",
                                product);
                        startActivity(intent_comment);
                    }
                }
            });
            // Loads the product image into the header view with the options built in initData.
            ImageLoader.getInstance().displayImage(product.getImage_path(),
                    productImage, options);
            productCode.setText(product.getCode());
            productName.setText(product.getProduct_name());
        }
        if ("0".equals(status)) {
            // The sensor manager and vibrator are fetched only for status "0"; elsewhere
            // sensorManager stays null, and onResume and onPause then skip all sensor work.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            webView = (WebView) findViewById(R.id.wv_productinfo);
            webView.setHorizontalScrollBarEnabled(false);// 水平
            webView.setVerticalScrollBarEnabled(false);// 垂直
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
            webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
            webSettings.setSupportZoom(true); // 支持缩放
            webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webSettings.setSupportZoom(true); // 支持缩放
            webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
            webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            // While a page loads, the loading animation view is shown, and it is hidden once the
            // page finishes.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (null != view) {
                        findViewById(R.id.gif_productinfo).setVisibility(
                                View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (null != view) {
                        findViewById(R.id.gif_productinfo).setVisibility(
                                View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // mailto:, geo: and tel: links are handed to the system as ACTION_VIEW
                    // intents, and returning true keeps them out of the WebView; every other URL
                    // is loaded in this WebView.
                    if (url.startsWith("mailto:") || url.startsWith("geo:")
                            || url.startsWith("tel:")) {
                        Intent intent_dial = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent_dial);
                        return true;
                    } else {
                        view.loadUrl(url);
                        return false;
                    }

                }
            });
            // Opens the product page URL carried in the parsed Product.
            webView.loadUrl(product.getProduct_url());
        }

    }

    /**
     * Page count comes from the fragments list and page titles from tabs, so both must have an
     * entry for every page position.
     */
    private class ResultPagerAdapter extends FragmentPagerAdapter {
        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public BaseResultFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        /**
         * Passes a back press to the fragment at the given page; true means that fragment handled
         * it.
         */
        public boolean onBackPressedAdapter(int position) {
            return getItem(position).onBackPressedFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key goes to the current page first when a pager adapter is set. If the adapter is
        // null, or the fragment returns false, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pagerAdapter != null
                    && pagerAdapter.onBackPressedAdapter(pager
                    .getCurrentItem())) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** image loading listener */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * A static, synchronized list shared by all listeners, so an image URI fades in only the
         * first time it is shown in the process. Later displays of the same URI appear without the
         * animation.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI not yet in the list fades in over 500 ms and is then recorded. Loads that
                // return no bitmap are skipped and never recorded.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Callback for passing a product page URL together with the product code and type.
     */
    public interface ProductInfoUrlListener {
        /**
         * 跳转至商品详情对话框传递信息
         */
        public void onLoadInfoUrl(String url, String code, String type);
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Values are accelerometer readings in m/s² along the device's x, y and z axes.
            float[] values = event.values;
            float x = values[0]; // x轴方向的重力加速度，向右为正
            float y = values[1]; // y轴方向的重力加速度，向前为正
            float z = values[2]; // z轴方向的重力加速度，向上为正
            // 19.5 m/s² is about twice standard gravity. A device lying still reads about 9.8 on
            // one axis and does not trigger; a reading of, say, 21 on any single axis does.
            float threshold = 19.5F;// 阈值
            if (Math.abs(x) > threshold || Math.abs(y) > threshold
                    || Math.abs(z) > threshold) {
                // A 200 ms vibration confirms the shake before the scan screen is opened by
                // message.
                vibrator.vibrate(200);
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
     * Runs on the main thread and reacts only to SENSOR_SHAKE: it opens the capture screen,
     * removes the shake listener so further readings send no more messages, and finishes this
     * activity.
     */
    Handler handlerSensor = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENSOR_SHAKE:
                    Intent intent_capture = new Intent(
                            BarcodeResultActivity.this, CaptureActivity.class);
                    startActivity(intent_capture);
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                    BarcodeResultActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns a worker-thread favorite outcome into UI and storage changes on the main thread; the
     * activity is reached through a weak reference.
     */
    class MyHandler extends Handler {

        WeakReference<BarcodeResultActivity> mReference;

        MyHandler(BarcodeResultActivity activity) {
            mReference = new WeakReference<BarcodeResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BarcodeResultActivity mActivity = mReference.get();
            FocusDao focusDao = new FocusDao(new UserOpenHelper(mActivity));
            // The button is made clickable again before the switch, so every outcome, success or
            // failure, unlocks the next tap.
            bar.top_right_img1.setClickable(true);
            switch (msg.what) {
                case MESSAGE_FOCUS_SUCCEED: {
                    // Only a confirmed add or removal changes isFavorite; a failed request leaves
                    // the state and icon as they were and only shows a toast.
                    mActivity.isFavorite = true;
                    bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_collect_favorite_press));

                    // The stored favorite count goes up by one per confirmed add. For example, a
                    // stored 3 becomes 4.
                    int favoriteNum = SPUtil
                            .getInt(CommonConstant.favorite_num);
                    favoriteNum++;
                    SPUtil.saveInt(CommonConstant.favorite_num,
                            favoriteNum);
                    break;
                }
                case MESSAGE_FOCUS_FAILED:
                    Toast.makeText(mActivity, "收藏失败", Toast.LENGTH_LONG).show();
                    break;
                case MESSAGE_CANCELLFOCUS_SUCCEED: {
                    mActivity.isFavorite = false;
                    // A confirmed removal also deletes the local focus row of this product.
                    focusDao.delete(mActivity.product.getCode());
                    bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_collect_favorite));

                    // A confirmed removal lowers the stored favorite count by one, for example
                    // from 4 to 3; no lower bound is checked here.
                    int favoriteNum = SPUtil
                            .getInt(CommonConstant.favorite_num);
                    favoriteNum--;
                    SPUtil.saveInt(CommonConstant.favorite_num,
                            favoriteNum);
                    break;
                }
                case MESSAGE_CANCELLFOCUS_FAILED:
                    Toast.makeText(mActivity, "取消收藏失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code selects the matching single sign-on handler; null means the result is
        // not from a share login, and nothing more is done.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 将当前商品存入浏览历史表
     */
    public void input2DB() {
        // Adds the current product to the browsing history table with its code, name, image path,
        // type and a local timestamp. It is called only after product has been parsed.
        HistoryDao historyDao = new HistoryDao(new UserOpenHelper(this));
        // The history timestamp uses a date, a literal 'T' and a time, in the device's default
        // locale.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault()).format(new Date(System
                .currentTimeMillis()));
        historyDao.add(product.getCode(), product.getProduct_name(), timeStamp,
                product.getImage_path(), product.getType());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the analytics agent so session times are tracked for
        // this screen.
        MobclickAgent.onPause(this);// umeng
        // The shake listener is removed whenever the screen leaves the foreground, so no shake can
        // reopen the scanner from the background.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// umeng
        // The accelerometer is registered only when the sensor manager exists, which means status
        // "0", and the "shake_settings" preference is true; it defaults to off.
        if (sensorManager != null
                && sp_settings.getBoolean("shake_settings", false)) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Hides the loading layout and shows the error layout; it reads rl_result_loading, so that
     * field must be set before this is called.
     */
    private void showErrorTips() {
        rl_result_loading.setVisibility(View.INVISIBLE);
        ll_result_error.setVisibility(View.VISIBLE);
    }
}
