/*
 * Base for the app's fragments that fixes their setup order: once the host activity is created,
 * onActivityCreated calls initView, then initData, then bindView. Subclasses must therefore store
 * their inflated layout in mView from onCreateView beforehand. It also forwards navigation to a
 * Main2Activity host and shows short toasts.
 */
package com.pelredor.bdp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.pelredor.bdp.activities.Main2Activity;

/**
 * 所有Fragment的父类
 *
 */
public abstract class BaseFragment extends Fragment {
    protected int mIndex;
    protected View mView;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast is unchecked, so T is taken from the assignment target, and a wrong target type
     * fails with ClassCastException at the caller; if mView is still null this throws
     * NullPointerException.
     */
    public <T> T findViewWithId(int resId) {
        return (T) mView.findViewById(resId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化控件
        initView();
        initData();
        bindView();
    }

    /*
     * 初始化控件，findviewById
     */
    protected abstract void initView();

    /*
     * 初始化数据
     */
    protected abstract void initData();

    /*
     * 设置数据与控件绑定
     */
    protected abstract void bindView();

    public void nextFragment(Fragment currentFragment, Fragment nextFragment, Bundle args) {
        // With any other host activity, or with no activity attached, the call does nothing.
        if (getActivity() instanceof Main2Activity) {
            ((Main2Activity) getActivity()).nextFragment(currentFragment, nextFragment, args);
        }
    }

    public void finishFragment() {
        if (getActivity() instanceof Main2Activity) {
            ((Main2Activity) getActivity()).finishFragment();
        }
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
