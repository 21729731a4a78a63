/*
 * Shows the result of a scanned code: the raw code string plus key/value rows taken from the Info
 * object passed in the intent. Product rows come first, then company rows, each followed by a thin
 * divider. Analytics sessions are paused and resumed along with the activity lifecycle.
 */
package com.pelredor.bdp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Child;
import com.pelredor.bdp.bean.Info;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.views.HeaderBar;
import com.umeng.analytics.MobclickAgent;

public class EcodeActivity extends BaseActivity implements View.OnClickListener{

	private HeaderBar bar;
	/**
	 * Request manager singleton obtained when the activity is constructed.
	 */
	protected RequestManager requestManager = RequestManager.getInstance();
	private TextView tvEcode;
	private LinearLayout llMore;
	String code="";
  	@Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_ecode);
          initView();
      }
  	
    private void initView() {
        bar = (HeaderBar) findViewById(R.id.header);
        bar.setTitle("扫描结果");
        tvEcode=(TextView) findViewById(R.id.tv_ecode);
        llMore=(LinearLayout) findViewById(R.id.ll_more);
        Info info=(Info) getIntent().getSerializableExtra("data");
        code=getIntent().getStringExtra("code");
        tvEcode.setText(code);
        // Clears any children the layout declares so only rows built here are shown.
        llMore.removeAllViews();
        if(info.getProducts()!=null&&info.getProducts().size()>0){
            for(Child item:info.getProducts()){
            	TextView v=new TextView(this);
            	// Rows whose key equals this literal get leading spaces, which indents them under
            	// the other rows.
            	if("规格".equals(item.getKey())){
            		v.setText("        "+item.getKey()+"  :  "+item.getValue());
            	}else{
            		v.setText(item.getKey()+"  :  "+item.getValue());
            	}
            	
            	v.setTextColor(getResources().getColor(R.color.gray));
            	// 30 pixels of top and bottom padding per row; the value is not converted from dp.
            	v.setPadding(0, 30, 0, 30);
				llMore.addView(v);
            	View line=new View(this);
            	line.setBackgroundColor(getResources().getColor(R.color.line));
            	// The divider is 2 pixels high and as wide as its parent.
            	line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            	llMore.addView(line);
            }
        }
       
        // Without company entries the method returns here, leaving any product rows already added
        // in place.
        if(info.getCompany()==null||info.getCompany().size()<=0){
        	return;
        }
        for(Child item:info.getCompany()){
        	TextView v=new TextView(this);
        	v.setText(item.getKey()+"  :  "+item.getValue());
        	v.setPadding(0, 30, 0, 30);
        	v.setTextColor(getResources().getColor(R.color.gray));
        	llMore.addView(v);
        	View line=new View(this);
        	line.setBackgroundColor(getResources().getColor(R.color.line));
        	line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        	llMore.addView(line);
            }
    }

    @Override
    public void onClick(View v) {
        // The view with id actionbar_setting_up closes the screen; clicks on any other id are
        // ignored.
        switch (v.getId()) {
            case R.id.actionbar_setting_up:
                finish();
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent session tracking is paired with the lifecycle: paused here, resumed in
        // onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
