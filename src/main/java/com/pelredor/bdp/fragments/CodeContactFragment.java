/*
 * Fragment with a contact form that builds vCard text and passes it to the hosting
 * CodeFactoryActivity through showDropWindow; any other host makes that cast throw
 * ClassCastException. Setup follows BaseFragment's order: onCreateView stores the layout in mView,
 * initView looks up the fields, and bindView attaches the create button's click handler, which
 * does all the work.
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
 * 生成个人名片二维码的Fragment
 */
public class CodeContactFragment extends BaseFragment {
    private EditText etName;
    private EditText etTelphone;
    private EditText etFixphone;
    private EditText etAddr;
    private EditText etEmail;
    private EditText etOrg, etWebsite;
    private Button btnCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, while container only
        // supplies layout parameters.
        mView = inflater.inflate(R.layout.fragment_code_contact, container, false);
        return mView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etName = findViewWithId(R.id.tv_name);
        etTelphone = findViewWithId(R.id.tv_telphone);
        etFixphone = findViewWithId(R.id.tv_fixphone);
        etAddr = findViewWithId(R.id.tv_addr);
        etEmail = findViewWithId(R.id.tv_email);
        etOrg = findViewWithId(R.id.tv_org);
        etWebsite = findViewWithId(R.id.tv_website);
        btnCreate = findViewWithId(R.id.btn_create);
    }

    @Override
    protected void bindView() {
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name and mobile phone are required, and they are checked in that order, so
                // only the first missing one is reported. Every other field may be empty and is
                // then written as an empty property.
                if ("".equals(etName.getText().toString()))
                    showToast("请填写个人姓名");
                else if ("".equals(etTelphone.getText().toString()))
                    showToast("请填写移动电话");
                else {
                    // Lines are joined with a bare newline. For example, name A and mobile 123
                    // with everything else empty give BEGIN:VCARD, FN:A, EMAIL;WORK:, TEL;WORK:,
                    // TEL;CELL;VOICE:123, ADR;WORK:, ORG:, TITLE:, URL:, NOTE:, END:VCARD, one per
                    // line.
                    StringBuilder content = new StringBuilder();
                    content.append("BEGIN:VCARD\n");
                    content.append("FN:").append(etName.getText().toString()).append("\n");
                    content.append("EMAIL;WORK:").append(etEmail.getText().toString()).append("\n");
                    content.append("TEL;WORK:").append(etFixphone.getText().toString()).append("\n");
                    content.append("TEL;CELL;VOICE:").append(etTelphone.getText().toString()).append("\n");
                    content.append("ADR;WORK:").append(etAddr.getText().toString()).append("\n");
                    content.append("ORG:").append(etOrg.getText().toString()).append("\n");
                    content.append("TITLE:").append("").append("\n");
                    content.append("URL:").append(etWebsite.getText().toString()).append("\n");
                    content.append("NOTE:").append("").append("\n");
                    content.append("END:VCARD");
                    ((CodeFactoryActivity) getActivity()).showDropWindow(content.toString());
                }
            }
        });
    }
}
