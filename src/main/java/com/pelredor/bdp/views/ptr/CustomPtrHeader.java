/*
 * Pull-to-refresh header view that fills itself from a layout and reacts to PtrUIHandler
 * callbacks. Each constructor stores the context and runs init, which finds the image and text
 * views and loads the animation that the callbacks rely on. Prepare picks a random prompt, begin
 * starts the animation on the image, and complete clears it; reset and position changes do
 * nothing.
 */
package com.pelredor.bdp.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.views.ptr.indicator.PtrIndicator;

public class CustomPtrHeader extends FrameLayout implements PtrUIHandler {
    private Context mContext;
    private ImageView ivRoate;
    private TextView tvValue;
    private Animation anim;

    public CustomPtrHeader(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomPtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout to this FrameLayout and returns
        // this, so the lookups below search the inflated children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.loading_custom_header, this);
        ivRoate = (ImageView) header.findViewById(R.id.iv_roate);
        tvValue = (TextView) header.findViewById(R.id.tv_value);
        anim = AnimationUtils.loadAnimation(mContext,R.anim.round_loading);
    }

    // 初始状态
    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    // 下拉，未松手
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Math.random() times 2 lies in [0, 2) and intValue truncates, so the result is 0 or 1,
        // each about half the time; for example 1.37 becomes 1 and shows the first prompt.
        Integer intItem = new Double(Math.random() * 2).intValue();
        if (intItem ==1) {
            tvValue.setText("发功中~");
        } else {
            tvValue.setText("刷新换新闻哦~");
        }
    }

    // 刷新
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        ivRoate.startAnimation(anim);
        anim.setDuration(250);
    }

    // 刷新完成
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Stops the animation started in onUIRefreshBegin; the same Animation object loaded in
        // init is started again on the next refresh.
        ivRoate.clearAnimation();
    }


    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
