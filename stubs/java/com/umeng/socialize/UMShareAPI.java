// Stand-in for the Umeng social SDK's UMShareAPI (com.umeng.socialize.UMShareAPI).
// No sign-in service here: it authorises the WeChat account signed in on this device, `weixinAccount`
// (nickname, headimgurl, sex, openid, unionid); with none set, or for another platform, the listener gets
// onCancel. Callbacks come on the main thread as the SDK delivers them.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    /** The WeChat account signed in on this device; null when none is. */
    public static Map<String, String> weixinAccount;

    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = null;
        if (platform == SHARE_MEDIA.WEIXIN && weixinAccount != null) {
            data = new HashMap<String, String>();
            data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            data.put("openid", weixinAccount.get("openid"));
            data.put("unionid", weixinAccount.get("unionid"));
        }
        deliver(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = null;
        if (platform == SHARE_MEDIA.WEIXIN && weixinAccount != null) {
            data = new HashMap<String, String>(weixinAccount);
        }
        deliver(platform, ACTION_GET_PROFILE, data, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        deliver(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
    }

    /** The SDK reads the platform app's answer here; the stand-in answers at once, so there is none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void deliver(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                                final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }
}
