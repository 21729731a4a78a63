/*
 * Fragment with one URL field. When the create button is clicked, it passes the entered text to
 * the hosting CodeFactoryActivity's showDropWindow, or shows a toast when the field is empty.
 */
package com.pelredor.bdp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CodeFactoryActivity;

/**
 * 生成url二维码的Fragment
 */
public class CodeUrlFragment extends BaseFragment {
    private EditText etValue;
    private Button btnCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, no parent layout parameters are applied at inflation, and the fragment
        // manager attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_code_url, null);
        return mView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etValue = findViewWithId(R.id.et_value);
        btnCreate = findViewWithId(R.id.btn_create);
    }

    @Override
    protected void bindView() {
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is rejected, so any non-empty text, even "abc", which is not a
                // URL, is passed on exactly as entered.
                String url = etValue.getText().toString();
                if (url == null || "".equals(url) || url.length() < 1) {
                    showToast("请输入合法url");
                } else {
                    ((CodeFactoryActivity) getActivity()).showDropWindow(etValue.getText().toString());
                }
            }
        });
    }
}
