package com.pelredor.bdp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CodeFactoryActivity;

/**
 * 生成Wifi二维码的Fragment
 */
public class CodeWifiFragment extends BaseFragment {
    private Button btnCreate;
    private EditText etName;
    private EditText etPwd;
    private RadioButton rbWep;
    private RadioButton rbWpa;
    private RadioButton rbNoPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_code_wifi, null);
        return mView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btnCreate = findViewWithId(R.id.btn_create);
        etName = findViewWithId(R.id.et_name);
        etPwd = findViewWithId(R.id.et_pwd);
        rbWep = findViewWithId(R.id.rb1);
        rbWpa = findViewWithId(R.id.rb2);
        rbNoPass = findViewWithId(R.id.rb3);
    }

    @Override
    protected void bindView() {
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(etName.getText().toString()))
                    showToast("用户名不能为空");
                else if (!rbNoPass.isChecked() && "".equals(etPwd.getText().toString()))
                    showToast("密码不能为空");
                else {
                    //构建二维码内容
                    StringBuilder content = new StringBuilder();
                    // This yields "WIFI:T:<type>;S:<name>;P:<password>;". For example, rbWpa with
                    // name "Home" and password "abc" gives "WIFI:T:WPA;S:Home;P:abc;".
                    content.append("WIFI:").append("T:");
                    // rbWep maps to WEP and rbWpa to WPA. Anything else, including no button
                    // checked, gives nopass.
                    content.append(rbWep.isChecked() ? "WEP" : (rbWpa.isChecked() ? "WPA" : "nopass")).append(";");
                    // In the name and password a backslash, semicolon, comma, colon or quote is
                    // escaped with a backslash, so "a;b" is sent as "a\;b".
                    content.append("S:").append(etName.getText().toString().replaceAll("([\\\\;,:\"])", "\\\\$1")).append(";");
                    // P is always appended, even for nopass, and carries whatever text is in the
                    // password box.
                    content.append("P:").append(etPwd.getText().toString().replaceAll("([\\\\;,:\"])", "\\\\$1")).append(";");
                    ((CodeFactoryActivity) getActivity()).showDropWindow(content.toString());
                }
            }
        });
    }
}
