/*
 * Screen that makes a logged-in user bind a WEIXIN account. A tap starts Umeng authorization
 * through ShareCommon.addPlatform. When that succeeds, getPlatformInfo fetches the profile, and
 * LoginUtil.binding receives the profile together with the login user's mobile. The title back
 * button and the hardware back key both log the user out and return to LoginActivity, so leaving
 * this screen without binding ends the session.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welbezo.android_live.R;
import com.welbezo.android_live.common.LoginUtil;
import com.welbezo.sharelibrary.common.ShareCommon;

import java.util.Map;


public class BindWxActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx);
        initView();
    }

    private void initView() {
        setTitleText("绑定微信");
        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.logOut();
                startActivity(new Intent(BindWxActivity.this, LoginActivity.class));
                finish();
            }
        });
        findViewById(R.id.bindWxClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in the field because umAuthListener reads share_media, not its platform
                // argument, when it asks for the profile.
                share_media = SHARE_MEDIA.WEIXIN;
                ShareCommon.addPlatform(BindWxActivity.this,share_media,umAuthListener);
            }
        });
    }


    /**
     * Platform chosen by the last tap; it is read once authorization completes.
     */
    private SHARE_MEDIA share_media;
    /**
     * First step of the flow: the profile is fetched only after authorization succeeds. A failure
     * or a cancel just shows a toast.
     */
    private UMAuthListener umAuthListener=new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            ShareCommon.getPlatformInfo(BindWxActivity.this,share_media,umLoginListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showToast("取消授权");
        }
    };

    private UMAuthListener umLoginListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
            // Platform code sent with the binding. QQ gives 1, WEIXIN gives 2, and any other
            // platform keeps the default of 1. The tap always sets WEIXIN, so here the value is 2.
            int loginType = 1;
            if (share_media==SHARE_MEDIA.QQ){
                loginType=1;
            }else if (share_media==SHARE_MEDIA.WEIXIN){
                loginType=2;
            }
            // An empty profile map counts as failure and is only logged. Otherwise the nickname,
            // headimgurl, sex, openid and unionid keys are read, with sex parsed as an int.
            if (data.size()>0){
                LoginUtil loginUtil=new LoginUtil(BindWxActivity.this,BindWxActivity.this);
                loginUtil.binding(app.getLoginUser().getCustomMobile(),data.get("nickname"),data.get("headimgurl"),
                        Integer.parseInt(data.get("sex")),data.get("openid"),loginType,data.get("unionid"));
                Log.d("友盟"+share_media, "Success：" + data.toString());
            }else{
                Log.d("友盟"+share_media, "登录失败.");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            Log.d("友盟"+share_media, "Error:"+throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            showToast("登录取消");
            Log.d("友盟"+share_media, "Error:取消");
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first event of a held key. Returning true
        // consumes the event, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            app.logOut();
            startActivity(new Intent(BindWxActivity.this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
