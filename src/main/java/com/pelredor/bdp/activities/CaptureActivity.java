/*
 * Scans barcodes with the camera or from a gallery picture, sends the decoded text to a server
 * query and opens a result screen chosen from the reply. Camera setup follows the preview surface:
 * onResume opens the camera at once if the surface is still alive, otherwise surfaceCreated does
 * it, and onPause drops the decode handler and closes the camera. A gallery picture goes through
 * pick, crop, a Timer-thread decode with MultiFormatReader and handler_inner back on the main
 * thread, ending in handleDecode like a camera result. Torch, vibration and sound switches come
 * from the "global_settings" preferences, and location and login come from two other preference
 * files.
 */
package com.pelredor.bdp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelredor.bdp.BitmapLuminanceSource;
import com.pelredor.bdp.DecodeFormatManager;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Info;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.JsonUtil;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.UIHelper;
import com.pelredor.bdp.views.HeaderBar;
import com.pelredor.bdp.views.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * @ClassName CaptureActivity
 * @Description 二维码识别
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * What codes handler_inner understands; the Timer thread sends one after trying to decode a
     * cropped picture.
     */
    private static final int MESSAGE_IMAGE2TXT_SUCCESS = 0;
    private static final int MESSAGE_IMAGE2TXT_FAIL = 1;
    /**
     * Request codes that onActivityResult switches on: 1 is the gallery pick and 2 is the crop
     * that follows it.
     */
    private static final int requestCode_manual = 0;
    private static final int requestCode_selectImage = 1;
    private static final int requestCode_photoCut = 2;
    /**
     * Evaluates to "com.pelredor.bdp.activities.RESULT".
     */
    public static final String RESULT_CODE_EXTRA = "com.pelredor.bdp.activities" + ".RESULT";
    private static final String TAG = "CaptureActivity";
    /**
     * Replaced on each crop result after cancelling the old one, so a decode still waiting from an
     * earlier crop is dropped.
     */
    public Timer mTimer = new Timer();
    protected RequestManager requestManager = RequestManager.getInstance();
    /**
     * Read from global_settings in initData, all false when absent; switch_light also follows the
     * torch button and is forced back to false in onStop.
     */
    private boolean switch_light = false, switch_vibrate = false, switch_voice = false;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera now or
     * wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both are set to null on every onResume and handed to CaptureActivityHandler when initCamera
     * builds it.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on each onResume from the ringer mode; a beep needs this, switch_voice and a
     * prepared mediaPlayer.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.1f;
    private boolean vibrate;
    /**
     * Vibration length in milliseconds, used once per decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    private SharedPreferences sp_settings, sp, sp_location;
    /**
     * Loaded once in onCreate; the coordinates default to an empty string when none were stored,
     * and handleDecode clears username when the login flag is off.
     */
    private String username, longitude, latitude;
    private boolean isLogin;
    private HeaderBar bar;
    /**
     * Written from the Timer thread, holding the cropped bitmap that is about to be decoded.
     */
    private Bitmap bitmap_temp;
    /**
     * Covers only the local decode of a picked image; handleDecode makes its own local dialog for
     * the network query.
     */
    private MyProgressDialog mDialog;
    /**
     * Rewinds the player after each beep so the next start() plays from the beginning without
     * preparing again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so it handles messages there;
     * this is how the Timer thread's decode result reaches the UI.
     */
    private Handler handler_inner = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_IMAGE2TXT_SUCCESS:
                    // handleDecode shows its own progress dialog and starts the network query; its
                    // reply opens the result and finishes this screen. This dialog only covers the
                    // local image decode.
                    Result result = (Result) msg.obj;
                    mDialog.dismiss();
                    handleDecode(result, null);
                    break;
                case MESSAGE_IMAGE2TXT_FAIL:
                    // On failure only a message is shown and the dialog closes; the activity stays
                    // open, so camera scanning still works.
                    UIHelper.ShowMessage(CaptureActivity.this, "解析失败了，请用摄像头扫描试试");
                    mDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // Initialised before onResume and the torch button reach it through CameraManager.get().
        CameraManager.init(getApplication());
        sp = getSharedPreferences("loginuser", MODE_PRIVATE);

        sp_location = getSharedPreferences("location", MODE_PRIVATE);
        longitude = sp_location.getString("location_Longitude", "");
        latitude = sp_location.getString("location_latitude", "");
        isLogin = sp.getBoolean("isLogin", false);
        username = sp.getString("loginUser", "");
        // initView must run first because initData uses bar.
        initView();
        initData();
    }

    private void initData() {
        mDialog = new MyProgressDialog(this);
        // Stays false until surfaceCreated, so the first onResume registers the callback instead
        // of opening the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // 参数存储
        sp_settings = getSharedPreferences("global_settings",
                Activity.MODE_PRIVATE);
        switch_light = sp_settings.getBoolean("switch_light",
                false);
        switch_vibrate = sp_settings.getBoolean("switch_vibrate",
                false);
        switch_voice = sp_settings.getBoolean("switch_voice",
                false);
        // 初始化actionbar
        bar.setBackBoard(R.color.black);
        // Three header icons: img2 toggles the torch, img1 picks a gallery image, and img opens
        // the help text.
        bar.top_right_img2.setVisibility(View.VISIBLE);
        bar.top_right_img2.setImageDrawable(getResources().getDrawable(
                R.drawable.icon_scan_light));
        bar.top_right_img1.setVisibility(View.VISIBLE);
        bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                R.drawable.icon_sacn_pic));
        // 使用帮助
        bar.top_right_img.setVisibility(View.VISIBLE);
        bar.top_right_img
                .setImageDrawable(getResources().getDrawable(R.drawable.ic_code_about));
        bar.top_right_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help text is HTML-style markup with font colours and br tags, passed under
                // "data" with a "title" to AboutActivity.
                startActivity(new Intent(CaptureActivity.this, AboutActivity.class).putExtra("title", "扫一扫使用帮助")
                        .putExtra("data",
                                "作为一款经由国家物联网标识管理公共服务平台权威认证，独家接入婴幼儿奶粉溯源码查询系统的扫码类App，扫码兽扫码涵括量很广：二维码、婴幼儿奶粉追溯码、药品监管码、快递码等一概收纳，皆能认证。<br><br><font color=\"#22bb62\">婴幼儿奶粉追溯码</font><br>对婴幼儿奶粉进行全国独家信息查询。透视原料产地、奶粉配方、经销流通、质检报告、价格比对信息等，追本溯源。\t<br><br><font color=\"#22bb62\">美国跨境商品条形码</font><br>扫美国跨境商品条形码，自动将英文产品说明译成中文，方便用户阅读、购买。\t<br><br><font color=\"#22bb62\">药品监管码</font><br>药品的独立“身份证”。追踪药品的流通“足迹”，公示政府质检情况，查询药品真伪，一步到位。\t<br><br><font color=\"#22bb62\">快递码\u3000</font><br>全知视角掌握快件动态：自动辨别快递公司、实时跟踪物流过程、把控收发时间，运筹帷幄。\t<br><br><font color=\"#22bb62\">二维码</font><br>扫描二维码，轻松查看URL内容。<br><br><font color=\"#22bb62\">扫码兽,捍卫您权益的安全卫士</font> "));
            }
        });

        bar.top_right_img1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks any image type; the chosen Uri comes back in onActivityResult under
                // requestCode_selectImage.
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery
                        .setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery,
                        requestCode_selectImage);
            }
        });
        bar.top_right_img2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp_settings.edit();
                // Asks for the opposite of the current state, and the field and stored value
                // change only when handleLight reports it worked. Example: with switch_light false
                // it calls handleLight(true); if that returns true, switch_light becomes true,
                // "开启环境灯" is shown and true is saved.
                boolean effect = CameraManager.get().handleLight(
                        !switch_light);
                if (effect) {
                    switch_light = !switch_light;
                    if (switch_light) {
                        Toast.makeText(getApplicationContext(), "开启环境灯",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "关闭环境灯",
                                Toast.LENGTH_SHORT).show();
                    }
                    editor.putBoolean("switch_light",
                            switch_light);
                    editor.commit();
                }
            }
        });

    }

    private void initView() {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        bar = (HeaderBar) findViewById(R.id.header);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume运行");
        MobclickAgent.onResume(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the activity was only paused, the surface survived and surfaceCreated will not fire
        // again, so the camera must be opened here.
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // Push-buffer surface type for the camera preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off for this resume, even if a player was
        // already prepared.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // Reset on every resume; vibration still needs switch_vibrate as well.
        vibrate = true;
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause()运行");
        super.onPause();
        MobclickAgent.onPause(this);
        // The decode handler is stopped and nulled before the camera closes, so initCamera builds
        // a fresh one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
            LogUtil.d(TAG, "handler对象清空");
        }
            /* 关闭摄像头 */
        CameraManager.get().closeDriver();
        LogUtil.d(TAG, "关闭摄像头");

    }

    @Override
    protected void onStop() {
        SharedPreferences.Editor editor = sp_settings.edit();
        // The torch setting is forced off in both the preference and the field whenever the screen
        // stops.
        editor.putBoolean("switch_light", false);
        editor.commit();
        switch_light = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "销毁该activity");
        // Stops the inactivity timer that handleDecode notifies on each decode, then sets result
        // code 1000 for the caller.
        inactivityTimer.shutdown();
        setResult(1000);

        super.onDestroy();
    }

    /**
     * 解析返回结果
     *
     * @param rawResult 返回的扫描结果
     * @param barcode   扫描到二维码时的图片
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Log.d(TAG, "handle scan result");

        // Reports activity to the timer and gives the beep and vibration before the network query
        // starts.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        final MyProgressDialog mDialog = new MyProgressDialog(CaptureActivity.this);
        mDialog.show();
        // 如果没有登录，手机号的名字为空
        if (!sp.getBoolean("isLogin", false)) {
            username = "";
        }
        // Sends the decoded text, an empty second argument, the format's enum name (for example
        // "QR_CODE"), latitude, longitude and username.
        NetServer.getInstance(CaptureActivity.this)
                .codeAuth(rawResult.getText(), "", rawResult.getBarcodeFormat().name(), latitude, longitude,
                        username, new Response.Listener<String>() {
                            @Override
                            public void onResponse(
                                    String response) {
                                String status = JSON
                                        .parseObject(response)
                                        .getString("status");
                                // Only status "0" is treated as a hit; any other status shows
                                // "查询无结果" and still opens BarcodeResultActivity with the raw
                                // reply.
                                if ("0".equals(status)) {
                                    String product_dict = JSON
                                            .parseObject(
                                                    response)
                                            .getString("product_dict");
                                    String type = JSON
                                            .parseObject(
                                                    product_dict)
                                            .getString("type");
                                    // Any type that starts with "Product" goes to
                                    // BarcodeResultActivity; every other type goes to
                                    // BaseCodeResultActivity or to EcodeActivity.
                                    if (type.startsWith("Product")) {
                                        Intent intent = new Intent(
                                                CaptureActivity.this,
                                                BarcodeResultActivity.class);
                                        // 请注意这里使用的是同一个key值，跳转页面要保持一致，才能根据添加的
                                        // 值获取到您想要的数据
                                        intent.putExtra(
                                                BarcodeResultActivity.EXTRAS_RESULT,
                                                response);
                                        startActivity(intent);

                                    } else {
                                        Intent intent = new Intent(
                                                CaptureActivity.this,
                                                BaseCodeResultActivity.class);
                                        // 请注意这里使用的是同一个key值，跳转页面要保持一致，才能根据添加的
                                        // 值获取到您想要的数据
                                        intent.putExtra(
                                                BarcodeResultActivity.EXTRAS_RESULT,
                                                response);
                                        // Card maps to the contact fragment, Url to the url
                                        // fragment and Express to the express fragment; Ecode
                                        // opens its own activity, and any other type falls back to
                                        // the text fragment.
                                        switch (type) {
                                            case "Card":
                                                // Every case puts the fragment id under
                                                // BaseCodeResultActivity.EXTRA_FRAGMENT_ID, the key
                                                // the receiver reads.
                                                intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_contact);
                                                break;
                                            case "Url":
                                                intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_url);
                                                break;
                                            case "Express":
                                                intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID,
                                                        R.id.fragment_express);
                                                break;
                                            case "Ecode": {
                                                String info = JSON.parseObject(
                                                        product_dict).getString(
                                                        "info");
                                                // The "info" object inside product_dict becomes an
                                                // Info bean, sent under "data" together with the raw
                                                // code under "code".
                                                Info mInfo = JsonUtil
                                                        .convertJsonToObject(
                                                                info,
                                                                Info.class);
                                                Intent intent_ecode = new Intent(
                                                        CaptureActivity.this,
                                                        EcodeActivity.class);
                                                intent_ecode.putExtra(
                                                        "data",
                                                        mInfo);
                                                intent_ecode.putExtra("code", rawResult.getText());
                                                startActivity(intent_ecode);
                                                mDialog.dismiss();
                                                finish();

                                                // Returns early because this branch starts its own
                                                // activity, closes the dialog and finishes, so the
                                                // shared tail below would otherwise start a second
                                                // screen.
                                                return;
                                            }
                                            default:
                                                intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_text);
                                                break;
                                        }
                                        startActivity(intent);
                                    }
                                    // After the result screen is started, the scanner finishes, so
                                    // going back skips it.
                                    mDialog.dismiss();
                                    finish();

                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "查询无结果",
                                            Toast.LENGTH_SHORT).show();
                                    mDialog.dismiss();
                                    Intent intent = new Intent(
                                            CaptureActivity.this,
                                            BarcodeResultActivity.class);
                                    // 请注意这里使用的是同一个key值，跳转页面要保持一致，才能根据添加的
                                    // 值获取到您想要的数据
                                    intent.putExtra(
                                            BarcodeResultActivity.EXTRAS_RESULT,
                                            response);
                                    startActivity(intent);
                                    mDialog.dismiss();
                                    finish();

                                }
                            }

                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(
                                    VolleyError error) {
                                // On network failure the dialog closes, the activity stays open
                                // and the camera scans again.
                                mDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                                // The handler is null if the activity was paused while the request
                                // was running; otherwise restart_preview is sent to it so scanning
                                // resumes.
                                if (handler != null) {
                                    handler.sendEmptyMessage(R.id.restart_preview);
                                }
                            }
                        });
    }

    /**
     * 初始化摄像头
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            LogUtil.d(TAG, "initCamera()/openDriver()执行");
            // If the camera fails to open with either exception, the method returns without a
            // handler, so nothing is scanned until the next resume or surface creation.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The null check keeps one handler per camera session; onPause sets it back to null.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    /**
     * Public accessors for callers outside this class.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is built only once and only when the beep is allowed; if loading fails,
        // mediaPlayer stays null and playBeepSoundAndVibrate skips the sound.
        if (playBeep && mediaPlayer == null) {
            // 根据需求，改变此处的音频流类型
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources()
                    .openRawResourceFd(R.raw.beep);
            try {
                // The raw resource is read through its offset and length inside the APK; the
                // descriptor can be closed once the data source is set.
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // The beep needs the user setting, a normal ringer mode and a prepared player.
        if (switch_voice && playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate && switch_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        // Pick results lead to crop and crop results lead to the delayed decode; every result is
        // also passed to super.
        switch (requestCode) {
            case requestCode_manual:
                switch (resultCode) {
                    default:
                        break;
                }


                break;
            case requestCode_selectImage:
                switch (resultCode) {
                    case RESULT_OK:
                        Uri uri = data.getData();
                        // A cancelled pick or a null Uri does nothing.
                        if (uri != null) {
                            crop(uri);
                        }
                        break;

                }
                break;
            case requestCode_photoCut:
                switch (resultCode) {
                    case RESULT_OK:
                        // The progress dialog shows at once while the decode runs 2000 ms later on
                        // the Timer thread; handler_inner closes the dialog either way.
                        mDialog.show();
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // crop asks for return-data, so the cropped bitmap arrives in the
                                // result extras under "data".
                                bitmap_temp = data.getParcelableExtra("data");
                                MultiFormatReader multiFormatReader = new MultiFormatReader();
                                Result result = null;
                                // 解码的参数
                                Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
                                        2);
                                // 可以解析的编码类型
                                Vector<BarcodeFormat> decodeFormats = null;
                                // The local list shadows the field and is set to null just above,
                                // so this branch always runs and builds the 1D, QR and Data Matrix
                                // set.
                                if (decodeFormats == null || decodeFormats.isEmpty()) {
                                    decodeFormats = new Vector<BarcodeFormat>();

                                    // 这里设置可扫描的类型，我这里选择了都支持
                                    decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
                                    decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                                    decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
                                }
                                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
                                multiFormatReader.setHints(hints);

                                BinaryBitmap binaryBitmap = new BinaryBitmap(
                                        new HybridBinarizer(
                                                new BitmapLuminanceSource(
                                                        bitmap_temp)));
                                try {
                                    // decodeWithState reuses the hints set above; a
                                    // NotFoundException is the usual no-code outcome and goes
                                    // through the same failure message.
                                    result = multiFormatReader.decodeWithState(binaryBitmap);
                                    if (result != null) {
                                        handler_inner.obtainMessage(MESSAGE_IMAGE2TXT_SUCCESS, result).sendToTarget();
                                    } else {
                                        handler_inner.sendEmptyMessage(MESSAGE_IMAGE2TXT_FAIL);
                                    }
                                } catch (NotFoundException e) {
                                    handler_inner.sendEmptyMessage(MESSAGE_IMAGE2TXT_FAIL);
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks for a square 250x250 JPEG crop returned inline instead of saved to a file, and the
        // result comes back under requestCode_photoCut.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode_photoCut);
    }
}
