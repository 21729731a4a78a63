/*
 * Shows the result of a decoded scan: the JSON string passed in the intent goes to one of four
 * fragments, chosen by an id extra, and the header bar gets buttons that suit that kind of result.
 * onCreate reads the id and the saved location. It then must run initData before initView, because
 * initView and createFragmentByid both read the stored response. Text results get a copy button
 * and URL results a share button. Contact and express results get a share button plus a favorite
 * toggle that calls the server and keeps a locally stored favorite count in step.
 */
package com.pelredor.bdp.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Contact;
import com.pelredor.bdp.bean.Express;
import com.pelredor.bdp.fragments.ContactFragment;
import com.pelredor.bdp.fragments.ExpressFragment;
import com.pelredor.bdp.fragments.TextFragment;
import com.pelredor.bdp.fragments.UrlFragment;
import com.pelredor.bdp.request.RequestManager;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.utils.SPUtil;
import com.pelredor.bdp.utils.UMShare;
import com.pelredor.bdp.views.HeaderBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 识别结果
 */
public class BaseCodeResultActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Intent extra holding a view id that selects the kind of result; onCreate falls back to the
     * contact id when it is absent.
     */
    public static final String EXTRA_FRAGMENT_ID = "com.pelredor.bdp.acticities.fragmentid";
    
    private HeaderBar bar;
    Fragment fragment;
    
    protected RequestManager requestManager = RequestManager.getInstance();
    int type = 0;
    /**
     * Parsed once from response in initView; every header branch reads product_dict and isFavorite
     * from it.
     */
    JSONObject responseJson;
    /**
     * Mirrors the server's favorite state for this item. It is set from the response and flipped
     * only after the server reports success, so the icon and the 0 or 1 action sent on the next
     * tap stay consistent.
     */
    private Boolean isFavorite;
    
    /**
     * Share service whose config supplies the SSO handler looked up in onActivityResult.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    /**
     * The text field of product_dict for text and URL results; it is copied to the clipboard or
     * shared as the link.
     */
    private String mText = "";
    
    /**
     * Raw JSON result from the intent, handed unchanged to the chosen fragment and also parsed for
     * the header.
     */
    private String response;
    int mFragmentId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        // A missing extra means the screen treats the result as a contact.
        mFragmentId = getIntent().getIntExtra(EXTRA_FRAGMENT_ID,R.id.fragment_contact);
        // Latitude and longitude are kept as strings that default to empty, and they are only sent
        // along with favorite requests.
        sp_location = getSharedPreferences("location", Context.MODE_PRIVATE);
        longitude = sp_location.getString("location_Longitude", "");
        latitude = sp_location.getString("location_latitude", "");
        // Order matters: initData fills response, which initView parses and passes to the
        // fragment.
        initData();
        initView();
    };
    
    private Express mExpress;
    private Contact mContact;
    private void initView(){
        bar = (HeaderBar) findViewById(R.id.header);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // bar must already be assigned here, since createFragmentByid sets its title.
        fragment = createFragmentByid(mFragmentId);
        if(fragment != null){
            fragmentTransaction.add(R.id.rl_content, fragment);
            fragmentTransaction.commit();
        }
        responseJson = JSON.parseObject(response);
        // Only the string "0" means not a favorite; "1", any other value or a missing key all
        // count as favorited.
        if("0".equals(responseJson.getString("isFavorite"))){
            isFavorite = false;
        }else{
            isFavorite = true;
        }
       
        
        
        bar.back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Result code 1 tells the calling screen that the user left through the header
                // back button.
                BaseCodeResultActivity.this.setResult(1);
                BaseCodeResultActivity.this.finish();
            }
        });
        // Only the exact text id gets the copy button. Any unknown id still gets a text fragment
        // from createFragmentByid, but no button.
        if (mFragmentId == R.id.fragment_text) {
            String product_dict = responseJson.getString("product_dict");
            // product_dict is read as a string and parsed a second time to reach its text field.
            mText = JSON.parseObject(product_dict).getString("text");
            
            bar.top_right_btn.setVisibility(View.VISIBLE);
            bar.top_right_btn.setText("复制");
            bar.top_right_btn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData   
                    ClipData clip= ClipData.newPlainText("simple text", mText);  
                    // 将ClipData内容放到系统剪贴板里。  
                    cmb.setPrimaryClip(clip);
                    showToast("复制成功");
                }
            });

            }
        if(mFragmentId == R.id.fragment_url){
            String product_dict = responseJson.getString("product_dict");
            mText = JSON.parseObject(product_dict).getString("text");
            
            bar.top_right_img.setVisibility(View.VISIBLE);
            bar.top_right_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_code_share));
            bar.top_right_img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The same text serves as both the shared link and its content, with a URL
                    // title and icon.
                    UMShare.ShareUrl(BaseCodeResultActivity.this, mText, mText, "网址",
                            R.drawable.ic_url).openShare(BaseCodeResultActivity.this, false);
                }
            });

        }
        if(mFragmentId == R.id.fragment_contact){
            // Here product_dict is bound to a Contact; its telnum, name and type feed the
            // collection request below, and its share_url feeds sharing.
            mContact = responseJson.getObject("product_dict", Contact.class);
            bar.top_right_img.setVisibility(View.VISIBLE);
            bar.top_right_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_code_share));
            bar.top_right_img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UMShare.ShareUrl(BaseCodeResultActivity.this, mContact.getShare_url(), " 扫码兽APP", mContact.getName()+"个人名片",
                            R.drawable.ic_card).openShare(BaseCodeResultActivity.this, false);
                }
            });
            
            bar.top_right_img1.setVisibility(View.VISIBLE);
            // The pressed icon marks an item that is already favorited.
            if(isFavorite){
                bar.top_right_img1.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_favorite_press));
            }else{
                bar.top_right_img1.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_favorite));
            }
            bar.top_right_img1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The item key is telnum and name joined by a colon, so a telnum of 123 and a
                    // name of A give "123:A". The action is 0 to remove when already favorited and
                    // 1 to add otherwise.
                    NetServer.getInstance(BaseCodeResultActivity.this).handleCollecttion(
                            mContact.getTelnum() + ":" + mContact.getName(),latitude,longitude,
                            BDPApplication.getCurrentUser().getUsername(),
                            isFavorite ? 0 : 1,
                            mContact.getType(),new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObj = JSON.parseObject(response);
                                    // Status "0" is success: the icon swaps, the stored favorite
                                    // count moves by one, and only then does isFavorite flip. For
                                    // example, a favorited item with a count of 5 sends 0, and on
                                    // success shows the plain icon, saves 4 and sets isFavorite to
                                    // false.
                                    if ("0".equals(jsonObj.getString("status"))) {
                                        if (isFavorite) {
                                            bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                                                    R.drawable.icon_collect_favorite));
                                            
                                            int favorite_num = SPUtil.getInt(CommonConstant.favorite_num);
                                            --favorite_num;
                                            SPUtil.saveInt(CommonConstant.favorite_num, favorite_num);
                                        } else {
                                            int favorite_num = SPUtil.getInt(CommonConstant.favorite_num);
                                            ++favorite_num;
                                            SPUtil.saveInt(CommonConstant.favorite_num, favorite_num);
                                            bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                                                    R.drawable.icon_collect_favorite_press));
                                        }
                                        isFavorite = !isFavorite;
                                    } else {
                                        // On a non-zero status nothing changes, and the message
                                        // depends on whether the attempt was a removal or an add.
                                        if (isFavorite) {
                                            Toast.makeText(BaseCodeResultActivity.this,"取消收藏失败", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(BaseCodeResultActivity.this,"收藏失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    // A network error leaves icon, count and flag as they were, so
                                    // isFavorite still names the action that was attempted.
                                    Toast.makeText(BaseCodeResultActivity.this, isFavorite ? "取消收藏失败" : "收藏失败", Toast.LENGTH_LONG).show();
                                }
                            });

                }
            });
        }
        if(mFragmentId == R.id.fragment_express){
            // Express results use the code alone as the collection key and as the share title.
            mExpress = responseJson.getObject("product_dict", Express.class);
            bar.top_right_img.setVisibility(View.VISIBLE);
            bar.top_right_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_code_share));
            bar.top_right_img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UMShare.ShareUrl(BaseCodeResultActivity.this, mExpress.getShare_url(), " 扫码兽APP", mExpress.getCode(),
                            R.drawable.ic_express).openShare(BaseCodeResultActivity.this, false);
                }

            });
            bar.top_right_img1.setVisibility(View.VISIBLE);
            if(isFavorite){
                bar.top_right_img1.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_favorite_press));
            }else{
                bar.top_right_img1.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_favorite));
            }
            bar.top_right_img1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Same toggle as for contacts, but keyed by the express code; action 0 removes
                    // and 1 adds.
                    NetServer.getInstance(BaseCodeResultActivity.this).handleCollecttion(
                            mExpress.getCode(),latitude,longitude,
                            BDPApplication.getCurrentUser().getUsername(),
                            isFavorite ? 0 : 1,
                            mExpress.getType(),new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObj = JSON.parseObject(response);
                                    // Success handling mirrors the contact branch: the icon and
                                    // count change first, and the flag flips last.
                                    if ("0".equals(jsonObj.getString("status"))) {
                                        if (isFavorite) {
                                            bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                                                    R.drawable.icon_collect_favorite));
                                            int favorite_num = SPUtil.getInt(CommonConstant.favorite_num);
                                            --favorite_num;
                                            SPUtil.saveInt(CommonConstant.favorite_num, favorite_num);
                                        } else {
                                            int favorite_num = SPUtil.getInt(CommonConstant.favorite_num);
                                            ++favorite_num;
                                            SPUtil.saveInt(CommonConstant.favorite_num, favorite_num);
                                            bar.top_right_img1.setImageDrawable(getResources().getDrawable(
                                                    R.drawable.icon_collect_favorite_press));
                                        }
                                        isFavorite = !isFavorite;
                                    } else {
                                        if (isFavorite) {
                                            Toast.makeText(BaseCodeResultActivity.this,"取消收藏失败", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(BaseCodeResultActivity.this,"收藏失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Toast.makeText(BaseCodeResultActivity.this, isFavorite ? "取消收藏失败" : "收藏失败", Toast.LENGTH_LONG).show();
                                }
                            });

                }
            });
        }
    }
    
    private String latitude;
    private String longitude;
    private SharedPreferences sp_location;
    /**
     * Sets the header title and builds the fragment from the raw response. Any id other than
     * contact, URL or express falls through to the text fragment.
     */
    private Fragment createFragmentByid(int mFragmentId) {
        Fragment mFragment;
        switch (mFragmentId) {
        case R.id.fragment_contact:
                bar.setTitle("名片");
                mFragment = ContactFragment.newInstance(response);
                break;
        case R.id.fragment_url:
            bar.setTitle("网址");
            mFragment = UrlFragment.newInstance(response);
            break;
        case R.id.fragment_express:
            bar.setTitle("快递");
            mFragment = ExpressFragment.newInstance(response);
            break;

        default:
            bar.setTitle("文本");
            mFragment = TextFragment.newInstance(response);
            break;
        }
        return mFragment;
    }
    /**
     * Reads the raw result string from the extra key defined by BarcodeResultActivity.
     */
    private void initData() {
        // Without this extra, response is null and the parse in initView has nothing to read.
        response = getIntent().getStringExtra(BarcodeResultActivity.EXTRAS_RESULT);
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // No menu items are handled here; returning false leaves the event unconsumed.
        return false;
    }
    
  
    @Override
    public void onResume(){
      super.onResume();
      // Paired with the call in onPause so the analytics agent can time visits to this screen.
      MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause(){
     super.onPause();
     MobclickAgent.onPause(this); 
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        // Only a share platform that started SSO with this request code has a handler; its
        // callback completes that authorization with the returned data.
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
