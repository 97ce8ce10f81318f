/*
 * Binds a phone number to a third-party login whose profile fields (nickname, avatar, sex, openId,
 * typeId, unionId) arrive as extras on the launching intent. Tapping the get-code button validates
 * the number, asks the server to text a code and, if it succeeds, starts a 60-second countdown on
 * that button. Tapping save posts the number, the code and the profile to the binding endpoint; a
 * reply carrying user data logs the user in, stores the unionId and opens the home page. The
 * isSend flag is shared by the send request, its callbacks and the countdown, and decides whether
 * another code may be requested.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.BooleanModel;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneCheckActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_mobile,et_validateCode;
    private Button tv_save,tv_getCode;
    private String nickName,avatarUrl,openId,unionId;
    private  int iSex,typeId;
    private Boolean isSend=true;//控制验证码不能重复发送
    private MyTimer myTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone_check);
        init();
    }

    private void init() {
        setTitleText("手机验证");
        setBackButton(null);
        et_mobile = (EditText)findViewById(R.id.et_mobile);
        et_validateCode = (EditText)findViewById(R.id.et_validateCode);
        tv_save = (Button) findViewById(R.id.tv_save);
        tv_getCode = (Button)findViewById(R.id.tv_getCode);
        tv_save.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);

        // Missing extras fall back to 0 for iSex and 2 for typeId, while missing string extras
        // stay null. The unionId is read under the lowercase key "unionid".
        Intent intent = getIntent();
        nickName=intent.getStringExtra("nickName");
        avatarUrl=intent.getStringExtra("avatarUrl");
        iSex=intent.getIntExtra("iSex",0);
        openId = intent.getStringExtra("openId");
        typeId= intent.getIntExtra("typeId",2);
        unionId = intent.getStringExtra("unionid");
    }

    private void save() {
        String mobile = et_mobile.getText().toString();
        String validateCode = et_validateCode.getText().toString();
        // Checks run in order: empty number, then empty code, then number format, so only a
        // well-formed number with some code reaches savePhone.
        if (mobile==null||"".equals(mobile)){
            showToast("手机号码不能为空哦");
        }else if (validateCode==null||"".equals(validateCode)){
            showToast("验证码不能为空哦");
        }else {
            if (CommonUtil.isMobile(mobile)) {
                savePhone(mobile, validateCode);
            } else {
                showToast("不是有效的手机号哦");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_getCode://发送验证码
                // While a send is pending or the countdown runs, isSend is false and taps on this
                // button are ignored without any message.
                if (isSend) {
                    sendCode();
                }
                break;
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    private void sendCode(){
        String strMobile = et_mobile.getText().toString();
        // The number is checked before isSend is touched, so an invalid number shows a toast but
        // leaves the button usable.
        if (CommonUtil.isMobile(strMobile)) {
            sendCode(strMobile);
        } else {
            showToast("不是有效的手机号码");
        }
    }

    /**
     * 发送验证码
     * @param strMobile 手机号码
     */
    private void sendCode(String strMobile){
        String url = Constant.host + "custom/customThirdParty/sendSMSValidCode?mobile="
                + strMobile;
        Log.d("发送短信验证码","Url:"+url);
        // No second code is asked for while this one is on its way; a failed send allows it again.
        isSend=false;
        ApiUtility.sendThridPlatformCode(url, this, 1, new NetTools.OnRequest<BooleanModel>() {
            @Override
            public Class<?> getT() {
                return BooleanModel.class;
            }

            @Override
            public void onSuccess(BooleanModel obj) {
                // A send counts as successful only when the body exists and its data is true. The
                // countdown then keeps isSend false until it finishes, instead of it being reset
                // here.
                if (obj.getBody()!=null&&obj.getBody().isData()) {
                    setMyTimer();
                    Log.d("发送短信验证码","true");
                }else {
                    isSend=true;
                    showToast("发送短信验证码失败，请重新获取验证码。");
                    Log.d("发送短信验证码","false");
                }
            }

            @Override
            public void onTimeOut() {
                // A timeout re-enables sending but shows no message, unlike the failure and error
                // paths.
                isSend=true;
                Log.d("发送短信验证码","超时");
            }

            @Override
            public void onLog(String arg) {
            }

            @Override
            public void onError(int code, String errStr) {
                isSend=true;
                showToast(errStr);
                Log.d("发送短信验证码","错误("+code+"):"+errStr);
            }
        });
    }

    /**
     * 保存手机号码
     * @param mobile 手机号码
     * @param validateCode 验证码
     */
    private void savePhone(String mobile,String validateCode){
        // The request body combines what the user typed with the profile taken from the intent,
        // and appType is always 1. With Android's org.json, putting a null value removes the key,
        // so absent string extras are left out of the body.
        JSONObject param = new JSONObject();

        try {
            param.put("mobile",mobile);
            param.put("validCode",validateCode);
            param.put("openId",openId);
            param.put("typeId",typeId);
            param.put("avatarUrl",avatarUrl);
            param.put("nickName",nickName);
            param.put("iSex",iSex);
            param.put("unionId",unionId);
            param.put("appType", 1);
            Log.d("验证手机号","PARAM：mobile:"+mobile+",openId:"+openId+",unionId:"+unionId+",typeId:"+typeId
                    +",avatarUrl:"+avatarUrl+",nickName:"+nickName+",iSex:"+iSex);
            ApiUtility.bindPhone(Constant.host + "custom/customThirdParty/binding", this, param, new NetTools.OnRequest<Login>() {
                @Override
                public Class<?> getT() {
                    return Login.class;
                }

                @Override
                public void onSuccess(Login obj) {
                    // Login needs non-null data in the reply. The session is stored through
                    // UserUtil first, then the unionId goes into the "live_user" preferences.
                    // Finishing this activity takes it off the back stack behind the home page.
                    if (obj!=null&&obj.getBody()!=null&&obj.getBody().getData()!=null) {
                        Log.d("验证手机号","成功");
                        UserUtil.getInstance(TelephoneCheckActivity.this).login(obj.getBody().getData());
                        SharedPreferences sp = getSharedPreferences("live_user",MODE_PRIVATE);
                        SharedPreferences.Editor editor= sp.edit();
                        editor.putString("unionId",unionId);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setClass(TelephoneCheckActivity.this,HomePageActivity.class);
                        startActivity(intent);
                        TelephoneCheckActivity.this.finish();
                    }else {
                        showToast("绑定手机号失败");
                        Log.d("验证手机号","失败");
                    }
                }

                @Override
                public void onTimeOut() {
                    showToast("连接超时");
                    Log.d("验证手机号","onTimeOut");
                }

                @Override
                public void onLog(String arg) {

                }

                @Override
                public void onError(int code, String errStr) {
                    showToast(errStr);
                    Log.d("验证手机号","错误("+code+"):"+errStr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMyTimer(){
        // Counts down for 60000 ms with a tick every 1000 ms. For example, with 15400 ms left the
        // button reads "15秒", because of integer division by 1000.
        myTimer = new MyTimer(60000,1000);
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
     * An inner class, so its callbacks update the activity's get-code button and isSend flag
     * directly.
     */
    class MyTimer extends CountDownTimer{
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Puts back the original label and green background and allows another code to be
            // requested.
            tv_getCode.setText("发送验证码");
            tv_getCode.setBackgroundResource(R.drawable.green_button_shape);
            isSend=true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // isSend stays false while the countdown runs; onFinish sets it back to true.
            isSend=false;
            // The grey background marks the button as inactive for as long as the countdown runs.
            tv_getCode.setBackgroundResource(R.drawable.grey_shallow_shape);
            tv_getCode.setText((millisUntilFinished/1000) + "秒");
        }
    }
}
