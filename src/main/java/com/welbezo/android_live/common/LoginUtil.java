/*
 * Logs a user in through a third-party account and routes them onward. thirdLogin asks the server
 * for an account matching the openId, typeId and unionId. If one comes back, it is saved through
 * UserUtil and the app opens HomePageActivity. If none comes back, goVerifyPhone hands the account
 * details to TelephoneCheckActivity, and binding can later post them together with a mobile
 * number. umLoginListener turns the data from an authorization callback into a thirdLogin call,
 * and both success paths write unionId into the same "live_user" preferences file that UserUtil
 * fills.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welbezo.android_live.activity.BaseActivity;
import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.activity.TelephoneCheckActivity;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.Login;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Used to build the request, read preferences and start activities.
     */
    private Context mContext;
    /**
     * Set only by the two-argument constructor, but the callbacks of thirdLogin and binding
     * dereference it, so callers of those methods need that constructor.
     */
    private BaseActivity mActivity;

    public LoginUtil(Context context, BaseActivity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Leaves mActivity null, so it suits only code paths that never reach mActivity.
     */
    public LoginUtil(Context context) {
        mContext = context;
    }

    /**
     * Appends the parameters straight into the query string; for example, openId "abc", typeId 2
     * and unionid "u9" give host + "custom/customThirdParty/login?openId=abc&typeId=2&unionId=u9".
     * The result arrives through the OnRequest callbacks, not as a return value.
     */
    public void thirdLogin(final String nickName, final String avatarUrl, final int iSex, final String openId, final int typeId, final String unionid) {
        String tempUrl = Constant.host + "custom/customThirdParty/login?openId=" + openId + "&typeId=" + typeId + "&unionId=" + unionid;
        ApiUtility.thridPlatformLogin(tempUrl, mContext, 1, new NetTools.OnRequest<Login>() {
            @Override
            public void onSuccess(Login returnObject) {
                // A missing response, body or data means the server found no linked account, so
                // the user is sent to phone verification instead.
                if (returnObject == null || returnObject.getBody() == null || returnObject.getBody().getData() == null) {
                    goVerifyPhone(nickName, avatarUrl, iSex, openId, typeId, unionid);
                } else {
                    // UserUtil.login already stores the server's unionId. The write below runs
                    // after it, so the value passed into thirdLogin is the one that stays.
                    UserUtil.getInstance(mContext).login(returnObject.getBody().getData());
                    SharedPreferences pref = mContext.getSharedPreferences("live_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("unionId", unionid);
                    editor.commit();
                    mActivity.startActivity(new Intent(mActivity, HomePageActivity.class));
                }
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Error code 0 takes the same route as an empty result and goes to phone
                // verification. Any other code only shows its message.
                if (errorCode == 0) {
                    goVerifyPhone(nickName, avatarUrl, iSex, openId, typeId, unionid);
                } else {
                    mActivity.showToast(errorMsg);
                }
            }

            @Override
            public Class<?> getT() {
                return Login.class;
            }

            @Override
            public void onLog(String msg) {

            }
        });
    }

    /**
     * Posts a JSON body that holds the mobile number plus the same third-party details thirdLogin
     * uses. Unlike thirdLogin, success here requires only a non-null body, not non-null data.
     */
    public void binding(String mobile, final String nickName, final String avatarUrl, final int iSex, final String openId, final int typeId, final String unionid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("openId", openId);
            jsonObject.put("typeId", typeId);
            jsonObject.put("avatarUrl", avatarUrl);
            jsonObject.put("nickName", nickName);
            jsonObject.put("iSex", iSex);
            jsonObject.put("unionId", unionid);
            Log.d("绑定微信", "PARAM：mobile:" + mobile + ",openId:" + openId + ",typeId:" + typeId + ",avatarUrl:" + avatarUrl + ",nickName:" + nickName + ",iSex:" + iSex+",unionid:"+unionid);
            ApiUtility.bindingWX(Constant.host + "custom/wx/balance/customThirdParty/binding", mContext, jsonObject, new NetTools.OnRequest<Login>() {
                @Override
                public void onSuccess(Login returnObject) {
                    if (returnObject != null && returnObject.getBody() != null) {
                        Log.d("绑定微信", "成功");
                        mActivity.showToast("绑定微信成功");
                        SharedPreferences pref = mContext.getSharedPreferences("live_user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Stores the unionId passed in, so later reads of "unionId" match the
                        // account that was just bound.
                        editor.putString("unionId", unionid);
                        editor.commit();
                        mContext.startActivity(new Intent(mActivity, HomePageActivity.class));
                    } else {
                        Log.d("绑定微信", "失败");
                    }
                }

                @Override
                public void onTimeOut() {
                    Log.d("绑定微信", "onTimeOut");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    mActivity.showToast("错误(" + errorCode + "):" + errorMsg);
                    Log.d("绑定微信", "错误(" + errorCode + "):" + errorMsg);
                }

                @Override
                public Class<?> getT() {
                    return Login.class;
                }

                @Override
                public void onLog(String msg) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the account details as extras; note the key "unionid" here, in lowercase, unlike
     * "unionId" in preferences. The current activity is finished after the new one starts, so
     * going back does not return to it.
     */
    private void goVerifyPhone(String nickName, String avatarUrl, int iSex, String openId, int typeId, String unionid) {
        Intent intent = new Intent(mContext, TelephoneCheckActivity.class);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatarUrl", avatarUrl);
        intent.putExtra("iSex", iSex);
        intent.putExtra("openId", openId);
        intent.putExtra("typeId", typeId);
        intent.putExtra("unionid", unionid);
        mContext.startActivity(intent);
        mActivity.finish();
        Log.d("第三方登录", "跳转验证手机号页面：nickName:" + nickName + ",avatarUrl:" + avatarUrl + ",iSex:" + iSex + ",openId:" + openId + ",typeId:" + typeId);
    }

    /**
     * Maps the platform to typeId, with QQ giving 1 and WEIXIN giving 2. Any other platform keeps
     * the default of 1.
     */
    private UMAuthListener umLoginListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            int typeId = 1;
            if (platform == SHARE_MEDIA.QQ) {
                typeId = 1;
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                typeId = 2;
            }
            // An empty map is logged as a failed login and nothing else happens.
            if (data.size() > 0) {
                // Casts mContext to BaseActivity, so this listener works only when the context is
                // a BaseActivity.
                LoginUtil loginUtil = new LoginUtil(mContext, (BaseActivity) mContext);
                // Integer.parseInt throws NumberFormatException if the "sex" entry is missing or
                // not numeric, and in that case thirdLogin is never called.
                loginUtil.thirdLogin(data.get("nickname"), data.get("headimgurl"), Integer.parseInt(data.get("sex")), data.get("openid"), typeId,data.get("unionid"));
                String text = "Success：" + data.toString();
                Log.d("友盟" + platform, text);
            } else {
                Log.d("友盟" + platform, "登录失败.");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.d("友盟" + platform, "Error:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ((BaseActivity) mContext).showToast("登录取消");
            Log.d("友盟" + platform, "Error:取消");
        }
    };
}
