/*
 * Shows a web page in a WebView with JavaScript enabled and offers to share it from a right-hand
 * title button. The intent extras are read once in onCreate into fields. The share menu's choice
 * picks a platform for share(), which packs the page URL, title, description and launcher icon
 * into ShareContent. The shared listener reports the outcome as a toast and traces only a success
 * through ShareUtil, with the page URL and vtourId.
 */
package com.welbezo.android_live.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.welbezo.android_live.R;
import com.welbezo.android_live.common.ShareUtil;
import com.welbezo.sharelibrary.common.ShareCommon;

/**
 * Previews a work's page ("webUrl") under its title ("titile"), and shares it to WeChat chat or
 * Moments with "shareTitle" / "shareDesc"; a successful share is traced for "vtourId".
 */
public class X5WebViewActivity extends BaseActivity {

    private WebView webView;
    private String webUrl;
    private String shareTitle;
    private String shareDesc;
    private long vtourId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        webUrl = getIntent().getStringExtra("webUrl");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareDesc = getIntent().getStringExtra("shareDesc");
        // A missing vtourId extra gives 0, which is then traced as "0".
        vtourId = getIntent().getLongExtra("vtourId", 0);
        setTitleText(getIntent().getStringExtra("titile"));
        setBackButton(null);
        setRightButton("分享", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built anew on each tap. Menu index 0 picks WEIXIN and any other
                // index picks WEIXIN_CIRCLE.
                new AlertDialog.Builder(X5WebViewActivity.this)
                        .setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                share(which == 0 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE);
                            }
                        }).show();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
    }

    /**
     * Created with the activity, before onCreate runs. Its callbacks read webUrl and vtourId only
     * when they fire, so they see the values set in onCreate.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功!");
            ShareUtil shareUtil = new ShareUtil(X5WebViewActivity.this, webUrl, String.valueOf(vtourId));
            shareUtil.traceShare();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("分享失败!");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("取消分享!");
        }
    };

    public void share(SHARE_MEDIA platform) {
        ShareContent shareContent = new ShareContent();
        shareContent.mTargetUrl = webUrl;
        // The image is the app's launcher icon, the same for every share.
        shareContent.mMedia = new UMImage(this, R.mipmap.ic_launcher);
        shareContent.mTitle = shareTitle;
        shareContent.mText = shareDesc;
        ShareCommon.share(this, platform, shareContent, umShareListener);
    }
}
