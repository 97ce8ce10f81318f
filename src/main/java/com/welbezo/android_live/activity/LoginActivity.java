/*
 * Runs the login screen, which has a phone tab and a register tab. On the phone tab,
 * checkCodeButton calls getVerificationCode, and a confirmed send starts a 60-second MyTimer that
 * locks the button. submitButton calls mobileLogin, and its result feeds selectUser. selectUser
 * stores the user through UserUtil, then opens BindWxActivity when the user has no unionId and
 * HomePageActivity otherwise. The register button and the WeChat icon both start a WEIXIN
 * authorization through ShareCommon. umAuthListener then requests the profile, and umLoginListener
 * passes its fields to LoginUtil.thirdLogin. Pressing back twice within two seconds exits the
 * whole process.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.BooleanModel;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.common.ActivityManager;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LoginUtil;
import com.welbezo.android_live.common.UserUtil;
import com.welbezo.sharelibrary.common.ShareCommon;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    //TODO 内容
    private LinearLayout loginLayout, registerLayout;
    private TextView loginText, registText;
    private TextView login_line, register_line;
    private Button registerButton;

    //TODO 共同输入框
    private EditText teleEditText, codeEditText;

    //TODO 用于存放倒计时时间
    private MyTimer myTimer;

    //TODO Login登录
    private Button checkCodeButton, submitButton;

    //TODO 微信登录
    private ImageView wxLoginImage;
    /**
     * Set to WEIXIN before each authorization. umAuthListener reads it again, so the profile
     * request goes to the same platform that was authorized.
     */
    private SHARE_MEDIA share_media;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //TODO Login、Register两个版块
        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
        registerLayout = (LinearLayout) findViewById(R.id.registerLayout);

        //TODO 登录与注册的线
        login_line = (TextView) findViewById(R.id.login_line);
        register_line = (TextView) findViewById(R.id.register_line);

        loginText = (TextView) findViewById(R.id.loginText);
        registText = (TextView) findViewById(R.id.registText);
        loginText.setOnClickListener(this);
        registText.setOnClickListener(this);

        //TODO 登录
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        checkCodeButton = (Button) findViewById(R.id.checkCodeButton);
        teleEditText = (EditText) findViewById(R.id.teleEditText);
        checkCodeButton.setOnClickListener(this);

        //TODO 注册
        codeEditText = (EditText) findViewById(R.id.codeEditText);
        registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);

        //TODO 微信登录
        wxLoginImage = (ImageView) findViewById(R.id.wxLoginImage);
        wxLoginImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tab layouts use GONE so the hidden one takes no space. The underline views use
            // INVISIBLE and keep their place, so the tab row does not shift.
            case R.id.loginText:
                loginLayout.setVisibility(View.VISIBLE);
                login_line.setVisibility(View.VISIBLE);

                registerLayout.setVisibility(View.GONE);
                register_line.setVisibility(View.INVISIBLE);
                findViewById(R.id.wxLoginLayout).setVisibility(View.VISIBLE);
                break;

            // The mirror image of the login tab. The WeChat login row is hidden here but keeps its
            // space.
            case R.id.registText:
                loginLayout.setVisibility(View.GONE);
                login_line.setVisibility(View.INVISIBLE);

                registerLayout.setVisibility(View.VISIBLE);
                register_line.setVisibility(View.VISIBLE);
                findViewById(R.id.wxLoginLayout).setVisibility(View.INVISIBLE);
                break;

            // A number is sent only if CommonUtil.isMobile accepts it. A rejected number gets a
            // separate message for empty input and for bad format.
            case R.id.checkCodeButton:
                if (CommonUtil.isMobile(teleEditText.getText().toString())) {
                    getVerificationCode(teleEditText.getText().toString());
                } else {
                    if (TextUtils.isEmpty(teleEditText.getText().toString())) {
                        showToast("手机号码不能为空哦");
                    } else {
                        showToast("请输入格式正确的手机号码");
                    }
                }
                break;

            // Requires a valid number and a non-empty code. The code's content is checked only by
            // the server in mobileLogin.
            case R.id.submitButton:
                if (CommonUtil.isMobile(teleEditText.getText().toString())) {
                    if (TextUtils.isEmpty(codeEditText.getText().toString())) {
                        showToast("请输入验证码");
                    } else {
                        mobileLogin();
                    }
                } else {
                    if (TextUtils.isEmpty(teleEditText.getText().toString())) {
                        showToast("手机号码不能为空哦");
                    } else {
                        showToast("请输入格式正确的手机号码");
                    }
                }
                break;

            // Handled the same way as the WeChat icon: both start the WEIXIN authorization, whose
            // result arrives in umAuthListener.
            case R.id.registerButton:
                //TODO 微信授权注册

                share_media = SHARE_MEDIA.WEIXIN;
                ShareCommon.addPlatform(this, share_media, umAuthListener);
                break;

            case R.id.wxLoginImage:
                //TODO 点击微信图标--------------------------------------

                share_media = SHARE_MEDIA.WEIXIN;
                ShareCommon.addPlatform(this, share_media, umAuthListener);
                break;
        }
    }

    /**
     * 短信验证码
     */
    private void getVerificationCode(final String telephone) {
        // Each callback below dismisses this progress dialog, so it closes on success, error and
        // timeout.
        showProgress("正在获取验证码");

        // The number is put into the query unencoded; isMobile has already validated it.
        String url = Constant.host + "custom/sendSMSValidCode?mobile=" + telephone + "&typeId=" + 1;

        ApiUtility.getRegistCode(url, this, 1, new NetTools.OnRequest<BooleanModel>() {
            @Override
            public Class<?> getT() {
                return BooleanModel.class;
            }

            @Override
            public void onSuccess(BooleanModel obj) {
                dismissProgress();

                // The countdown starts only when the body reports true. Otherwise the button stays
                // enabled so the user can ask again.
                if (obj.getBody() != null && obj.getBody().isData()) {
                    setMyTimer();
                } else {
                    showToast("发送短信验证码失败，请重新获取验证码。");
                }
            }

            @Override
            public void onLog(String msg) {
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissProgress();
                showToast(msg);
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }
        });
    }

    /**
     * 手机号登录
     */
    private void mobileLogin() {
        // This dialog stays open on a successful response and is closed by the callbacks of
        // selectUser, which the response chains into.
        showProgress("正在提交...");

        String url = Constant.host + "custom/login";
        JSONObject object = new JSONObject();
        // If put throws, the stack trace is printed and the request is still sent with whatever
        // fields were already added.
        try {
            object.put("mobile", teleEditText.getText().toString());
            object.put("validCode", codeEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUtility.mobileLogin(url, this, object, new NetTools.OnRequest<Login>() {
            @Override
            public Class<?> getT() {
                return Login.class;
            }

            @Override
            public void onSuccess(Login obj) {
                // Any missing level of the response is treated as a failed login, and only then is
                // the progress dialog closed here.
                if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                    //用户登录
                    selectUser(obj.getBody().getData().getCustomMobile());
                } else {
                    dismissProgress();
                    showToast("登录异常");
                }
            }

            @Override
            public void onLog(String msg) {
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissProgress();
                showToast(msg);
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }
        });
    }


    /**
     * 用户登录(这里主要是用于跳转首页)
     */
    private void selectUser(String telephone) {
        // The mobile number comes from the server's login response, not from teleEditText.
        String url = Constant.host + "custom/info?mobile=" + telephone;

        ApiUtility.selectUserId(url, this, 1, new NetTools.OnRequest<Login>() {
            @Override
            public Class<?> getT() {
                return Login.class;
            }

            @Override
            public void onSuccess(Login obj) {
                dismissProgress();

                // If the response carries no user data, the dialog closes and the screen stays as
                // it is, with no message.
                if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                    //TODO 用户登录
                    UserUtil.getInstance(LoginActivity.this).login(obj.getBody().getData());
                    //TODO 如果在登录的时候，已经获取到了unionid了的话，就默认不要进入绑定微信了
                    if (TextUtils.isEmpty(obj.getBody().getData().getUnionId())) {
                        //TODO 去绑定微信
                        startActivity(new Intent(LoginActivity.this, BindWxActivity.class));
                    } else {
                        //TODO 去首页
                        startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
                    }
                }
            }

            @Override
            public void onLog(String msg) {
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissProgress();
                showToast(msg);
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }
        });
    }


    //TODO 要添加授权的监听----------------------------------------------------------------

    //TODO 微信登录的时候的监听
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Keeps the token in the accessToken field, then asks the same platform for the user's
            // profile. That result arrives in umLoginListener, so authorization always comes
            // before the profile request.
            accessToken = data.get("access_token");
            ShareCommon.getPlatformInfo(LoginActivity.this, share_media, umLoginListener);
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

    //TODO 此时accessToken值已经存储到内存中
    private String accessToken;
    //TODO 微信成功后的监听
    private UMAuthListener umLoginListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The type defaults to 1 and is also 1 for QQ; WEIXIN gives 2, and any other platform
            // keeps 1.
            int type = 1;
            //TODO 区分第三方平台
            if (share_media == SHARE_MEDIA.QQ) {
                type = 1;
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                type = 2;
            }

            // An empty profile map skips login silently. The "sex" entry must hold an integer
            // string, because Integer.parseInt throws otherwise.
            if (map.size() > 0) {
                LoginUtil loginUtil = new LoginUtil(LoginActivity.this, LoginActivity.this);
                loginUtil.thirdLogin(map.get("nickname"), map.get("headimgurl"), Integer.parseInt(map.get("sex")), map.get("openid"), type, map.get("unionid"));
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Profile errors are only logged; the user sees no toast here, unlike a cancel.
            Log.d("友盟" + share_media, "Error:" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showToast("登录取消");
            Log.d("友盟" + share_media, "Error:取消");
        }
    };


    /**
     * 设置倒计时
     */
    private void setMyTimer() {
        // Runs for 60000 ms and ticks every 1000 ms, so the button counts down once per second
        // until onFinish unlocks it.
        myTimer = new MyTimer(60000, 1000);
        myTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would go on touching this screen's views.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    /**
     * An inner class, so it updates this activity's checkCodeButton directly.
     */
    class MyTimer extends CountDownTimer {
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button's enabled state, its label and its green background once the
            // minute is over.
            checkCodeButton.setEnabled(true);
            checkCodeButton.setText(R.string.click_to_get);
            checkCodeButton.setBackgroundResource(R.drawable.green_button_shape);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown by integer division: 42700 ms remaining displays "42秒".
            checkCodeButton.setEnabled(false);
            checkCodeButton.setText(millisUntilFinished / 1000 + "秒");
            checkCodeButton.setBackgroundResource(R.drawable.grey_shallow_shape);
        }
    }


    /**
     * 上次按返回键的时间
     */
    private long mExitTime = 0;

    //TODO 连按两次返回键退出程序------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts; auto-repeats of a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first press, or any press more than 2000 ms after the last, only shows a hint
            // and records the time. A second press within 2000 ms closes the activities through
            // ActivityManager and then ends the process.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToast("再按一次退出");
                mExitTime = System.currentTimeMillis();
            } else {
                //TODO System.exit(0)退出程序  finish():退出当前的activity
                ActivityManager.getInstance().exit();
                System.exit(0);
                finish();
            }
            // Consuming the event stops the default back handling from closing the screen on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
