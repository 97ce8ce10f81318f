package com.welbezo.android_live.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信登录回调activity（用户登录拉起微信，回调执行此）
 */
public class WXEntryActivity extends WXCallbackActivity {


}
