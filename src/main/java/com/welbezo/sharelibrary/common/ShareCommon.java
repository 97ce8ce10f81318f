/*
 * Wraps UMeng social SDK calls for WeChat and QQ login and sharing; initThirdPartyLogin registers
 * each platform's id and key with PlatformConfig. The authorize, profile and unbind methods each
 * fetch UMShareAPI for the given activity into one shared static field, and onActivityResult
 * forwards activity results to whatever that field last held. share builds its own ShareAction and
 * never reads the field.
 */
package com.welbezo.sharelibrary.common;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareCommon {
    /**
     * 微信
     */
    private final static String wx_appId = "YOUR_WX_APP_ID";
    private final static String wx_appKey = "YOUR_WX_APP_SECRET";

    /**
     * qq
     */
    private final static String qq_appId = "YOUR_QQ_APP_ID";
    private final static String qq_appKey = "YOUR_QQ_APP_KEY";

    /**
     * Written by addPlatform, getPlatformInfo and deleteOauth and read only by onActivityResult;
     * stays null until one of those three has run.
     */
    private static UMShareAPI mShareAPI;


    /**
     * 初始化微信、QQ（软件使用之初始化一次即可）
     */
    public static void initThirdPartyLogin() {
        // 微信
        PlatformConfig.setWeixin(wx_appId, wx_appKey);

        // QQ
        PlatformConfig.setQQZone(qq_appId, qq_appKey);
    }


    /**
     * 添加平台
     */
    public static void addPlatform(Activity context, SHARE_MEDIA platform,
                                    UMAuthListener umAuthListener) {
        // Fetched again for this activity on every call instead of reusing an earlier value.
        mShareAPI = UMShareAPI.get(context);
        // Returns nothing; the outcome reaches the caller only through umAuthListener.
        mShareAPI.doOauthVerify(context, platform, umAuthListener);
    }

    /**
     * 登录
     */
    public static void getPlatformInfo(Activity context, SHARE_MEDIA platform,
                                    UMAuthListener umAuthListener) {
        mShareAPI = UMShareAPI.get(context);
        mShareAPI.getPlatformInfo(context, platform, umAuthListener);

    }

    /**
     * 解绑平台
     */
    public static void deleteOauth(Activity context, SHARE_MEDIA platform,
                                    UMAuthListener umAuthListener) {
        mShareAPI = UMShareAPI.get(context);
        mShareAPI.deleteOauth(context, platform, umAuthListener);
    }

    public static void onActivityResult(int requestCode,int resultCode, Intent data) {
        // Needs an earlier auth, login or unbind call; otherwise mShareAPI is null and this throws
        // NullPointerException.
        mShareAPI.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 分享到各个平台
     */
    public static void share(Activity context, SHARE_MEDIA platform, ShareContent content,UMShareListener umShareListener ) {
        // A new ShareAction per call keeps each share's content, platform and listener separate.
        new ShareAction(context).setShareContent(content)
                .setPlatform(platform)//平台
                .setCallback(umShareListener)
                .share();
    }


}
