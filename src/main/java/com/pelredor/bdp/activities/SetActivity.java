/*
 * Runs the general settings screen: three switches are loaded from the "global_settings"
 * preferences, and every change is written back, with the push switch also stopping or resuming
 * JPush at once. Clearing the cache opens a centered popup whose progress bar is advanced by a
 * daemon Timer posting ticks to a main-thread Handler. The actual clearing runs in the popup's
 * dismiss listener, so it happens whether the bar runs out or the user touches outside. onCreate
 * must call initView, initData, then bindView, because bindView needs both the views and the
 * preferences.
 */
package com.pelredor.bdp.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.utils.DataCleanManager;
import com.pelredor.bdp.views.HeaderBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用设置
 */

public class SetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Each switch mirrors one boolean key ("push", "update", "shake_settings") in the global
     * settings file.
     */
    private ToggleButton tb_push, tb_update, tb_shake;
    private RelativeLayout ll_clear_cache;
    private HeaderBar bar;
    private SharedPreferences sp_set;
    /**
     * The timer, task, progress bar, label and popup are replaced on every clear-cache click; the
     * handler and the dismiss listener act on whichever ones the latest click created.
     */
    TimerTask task;
    private Timer timer;
    private ProgressBar pbar;
    private TextView tvText;
    private PopupWindow popupWindow;
    int progress = 0;
    private static final int MESSAGE_CLEARCACHE_SUCCEED = 0;
    private static final int MESSAGE_CLEARCACHE_PROGRESS = 1;

    private TextView txUpdate;
    private ImageView ivDot;
    private View view;

    private AlertDialog mDialog;


    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch the progress views that the timer thread cannot.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CLEARCACHE_PROGRESS:

                    // One step per timer tick. The count is a field shared across clicks and is
                    // reset when it reaches 101 or the popup closes.
                    progress++;
                    tvText.setText("清除进度" + progress + "%");
                    pbar.setProgress(progress);
                    // The first tick comes after 100 ms, then one every 30 ms, so reaching 101
                    // takes about 100 + 100 × 30 = 3100 ms; setProgress(101) is clamped to the
                    // bar's maximum of 100.
                    if (progress == 101) {
                        // Dismissing fires the dismiss listener, which cancels the timer and does
                        // the clearing.
                        popupWindow.dismiss();
                        progress = 0;
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initData();
        bindView();
    }

    protected void initData() {
        // Same file WelcomeActivity seeds with shake_settings = true, so the false defaults in
        // bindView apply only if that seeding never ran.
        sp_set = getSharedPreferences("global_settings", MODE_PRIVATE);
    }

    protected void initView() {
        bar = (HeaderBar) findViewById(R.id.header);
        tb_push = (ToggleButton) findViewById(R.id.tb_push);
        tb_update = (ToggleButton) findViewById(R.id.tb_update);
        tb_shake = (ToggleButton) findViewById(R.id.tb_shake);
        ll_clear_cache = (RelativeLayout) findViewById(R.id.ll_clear);
        ll_clear_cache.setOnClickListener(this);

        txUpdate = (TextView) findViewById(R.id.tv_appupdate_message);
        ivDot = (ImageView) findViewById(R.id.iv_dot);

    }

    /**
     * 数据绑定
     */
    protected void bindView() {
        // 消息推送
        boolean isPush = sp_set.getBoolean("push", false);
        // Checked state is set before the listener is attached, so loading saved values shows no
        // toast, does not touch JPush and writes nothing.
        tb_push.setChecked(isPush);
        tb_push.setOnCheckedChangeListener(this);
        // 自动升级
        boolean isUpdate = sp_set.getBoolean("update", false);
        tb_update.setChecked(isUpdate);
        tb_update.setOnCheckedChangeListener(this);
        // 摇一摇
        boolean isShake = sp_set.getBoolean("shake_settings", false);
        tb_shake.setChecked(isShake);
        tb_shake.setOnCheckedChangeListener(this);

        bar.setTitle("通用设置");
    }

    /**
     * Dims the whole activity window while the popup is open (0.5) and is restored to 1 when it is
     * dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clear:
                // 清除缓存
                final View popBar = getLayoutInflater().inflate(R.layout.dialog_user_clear, null);
                // A new popup is built on every click from the clear-cache layout, sized to its
                // content.
                popupWindow = new PopupWindow();
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                popupWindow.setAnimationStyle(R.style.popupAnimation);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // A background drawable together with outside-touchable and focusable lets an
                // outside touch or back press close the popup early, which still triggers the
                // clearing.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setContentView(popBar);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                backgroundAlpha(0.5f);

                // Views are looked up after the popup is shown but before the timer starts, so the
                // first tick always finds them set.
                pbar = (ProgressBar) popBar.findViewById(R.id.pg_lv);
                pbar.setMax(100);

                tvText = (TextView) popBar.findViewById(R.id.tv_text);


                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        // Image loader caches are cleared first, then the window is undimmed and
                        // the ticks are stopped.
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        backgroundAlpha(1f);
                        // Both are cancelled so no further progress messages arrive once the popup
                        // is gone.
                        task.cancel();
                        timer.cancel();
                        // the next popup starts again from 0, however early this one closed
                        progress = 0;

                        DataCleanManager.cleanExternalCache(SetActivity.this);
                        DataCleanManager.cleanInternalCache(SetActivity.this);
                        DataCleanManager.cleanFiles(SetActivity.this);

                        // WebView database and journal files are passed to the cleaner by name.
                        DataCleanManager.cleanDatabasesByName(SetActivity.this, "webview.db");
                        DataCleanManager.cleanDatabasesByName(SetActivity.this, "webview.db-journal");
                        DataCleanManager.cleanDatabasesByName(SetActivity.this, "webviewCookiesChromium.db");
                        DataCleanManager.cleanDatabasesByName(SetActivity.this, "webviewCookiesChromiumPrivate.db");

                    }
                });

                // A daemon timer thread does not keep the process alive; its task only posts
                // messages, leaving all view work to the handler.
                timer = new Timer(true);
                task = new TimerTask() {
                    //2、重载run方法，编写一个频率执行的程序。
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = MESSAGE_CLEARCACHE_PROGRESS;
                        handler.sendMessage(message);
                    }
                };
                // Fixed-delay scheduling: each run starts 30 ms after the previous one.
                timer.schedule(task, 100, 30);// 3、安排指定的任务在指定的时间开始进行重复的固定延迟执行。
                break;
        }
    }

    /**
     * 保存设置 1、消息推送 2、自动升级
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // One editor per change; commit at the end writes synchronously, so the value is on disk
        // before this method returns.
        SharedPreferences.Editor editor = sp_set.edit();

        switch (buttonView.getId()) {
            case R.id.tb_push:
                if (isChecked) {
                    Toast.makeText(SetActivity.this, "开启消息推送接收", Toast.LENGTH_SHORT).show();
                    // JPush is told immediately, not only on the next launch.
                    JPushInterface.resumePush(SetActivity.this); // 恢复推送servce
                } else {
                    Toast.makeText(SetActivity.this, "关闭消息推送接收", Toast.LENGTH_SHORT).show();
                    JPushInterface.stopPush(SetActivity.this); // 停止推送servce

                }
                editor.putBoolean("push", isChecked);
                break;
            case R.id.tb_update:
                if (isChecked) {
                    Toast.makeText(SetActivity.this, "开启App自动升级", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetActivity.this, "关闭App自动升级", Toast.LENGTH_SHORT).show();
                }
                // Only stored; nothing in this class acts on it beyond the toast.
                editor.putBoolean("update", isChecked);
                break;
            case R.id.tb_shake:
                if (isChecked) {
                    Toast.makeText(SetActivity.this, "开启摇一摇扫码", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetActivity.this, "关闭摇一摇扫码", Toast.LENGTH_SHORT).show();
                }
                editor.putBoolean("shake_settings", isChecked);
                break;
            // Any other button commits an empty edit, which leaves the file unchanged.
            default:
                break;
        }
        editor.commit();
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
