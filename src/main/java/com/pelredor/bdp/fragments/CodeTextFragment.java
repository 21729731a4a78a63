/*
 * Fragment with a single text field. When the create button is clicked and the field is not empty,
 * its content goes unchanged to the hosting CodeFactoryActivity's showDropWindow; an empty field
 * only shows a toast.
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
 * 生成文本二维码的Fragment
 */
public class CodeTextFragment extends BaseFragment {
    private EditText etValue;
    private Button btnCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout's own root parameters are not applied, and the fragment
        // manager attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_code_text, null);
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
                // Whitespace-only text is not empty and passes this check. The host must be a
                // CodeFactoryActivity, or the cast below throws ClassCastException.
                if ("".equals(etValue.getText().toString()))
                    showToast("请输入文本");
                else {
                    ((CodeFactoryActivity) getActivity()).showDropWindow(etValue.getText().toString());
                }
            }
        });
    }
}
