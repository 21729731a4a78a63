/*
 * Builds the text of a location QR code from a three-field form. initData first fills latitude and
 * longitude from the location preferences, then a tap on create checks the fields in a fixed order
 * and passes the assembled string to the host's showDropWindow. The host activity must be a
 * CodeFactoryActivity, because the click handler casts to it.
 */
package com.pelredor.bdp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CodeFactoryActivity;

/**
 * 生成地标二维码的Fragment: latitude and longitude (the last stored fix to start with) and the
 * address, as "GEO:lat,lon;ADR:address;".
 */
public class CodeLocationFragement extends BaseFragment {
    private EditText etLat;
    private EditText etLon;
    private EditText etLocation;
    private Button btnCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null parent means the root element's own layout_ attributes in the XML are not applied
        // against a container.
        mView = inflater.inflate(R.layout.fragment_code_location, null);
        return mView;
    }

    @Override
    protected void initView() {
        etLat = findViewWithId(R.id.et_lat);
        etLon = findViewWithId(R.id.et_lon);
        etLocation = findViewWithId(R.id.et_location);
        btnCreate = findViewWithId(R.id.btn_create);
    }

    @Override
    protected void initData() {
        SharedPreferences sp = getActivity().getSharedPreferences(CommonConstant.PREFS_Location_NAME,
                Context.MODE_PRIVATE);
        // An empty default leaves a field blank when no fix has been stored, and the range check
        // below then rejects it until the user types a value.
        etLat.setText(sp.getString(CommonConstant.PREFS_Location_Latitude, ""));
        etLon.setText(sp.getString(CommonConstant.PREFS_Location_Longitude, ""));
    }

    @Override
    protected void bindView() {
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows its toast. For example, latitude "91" fails
                // at once, since 91 > 90, and the longitude and address are not looked at.
                if (!inRange(etLat.getText().toString(), 90))
                    showToast("请填写正确的纬度");
                else if (!inRange(etLon.getText().toString(), 180))
                    showToast("请填写正确的经度");
                else if ("".equals(etLocation.getText().toString()))
                    showToast("请填写地址");
                else {
                    ((CodeFactoryActivity) getActivity()).showDropWindow("GEO:" + etLat.getText() + ","
                            + etLon.getText() + ";ADR:" + etLocation.getText() + ";");
                }
            }
        });
    }

    /**
     * True only when the text parses as a double whose absolute value is at most the limit, and
     * the bounds are inclusive. "-33.9" against 90 passes, and so do "90" and "-180", while "",
     * "abc" or "12,5" throw NumberFormatException and give false.
     */
    private static boolean inRange(String value, double limit) {
        try {
            return Math.abs(Double.parseDouble(value)) <= limit;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
