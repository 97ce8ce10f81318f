/*
 * Shows a finished panorama's owner and a QR code for its link, and shares that link to WeChat
 * chat or Moments. The Panorama passed in the launching Intent feeds every view. The avatar loads
 * through Universal Image Loader, alongside the nickname and a registered or unregistered label. A
 * 300×300 QR bitmap is built by ZXingCode. Both share buttons call share(), which builds a Umeng
 * ShareContent and hands it to ShareCommon together with umShareListener. A successful share is
 * then recorded through ShareUtil.traceShare.
 */
package com.welbezo.android_live.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.welbezo.android_live.R;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.common.ShareUtil;
import com.welbezo.android_live.wight.CircleImageView;
import com.welbezo.android_live.wight.ZXingCode;
import com.welbezo.sharelibrary.common.ShareCommon;

public class ShareActivity extends BaseActivity{

    private TextView tv_pyq,tv_wx;

    private IWXAPI wxApi;

    private CircleImageView userImage;

    private ImageView qrImage;

    private TextView userNameText;

    private TextView isRegisterText;

    private UploadDataModel.Panorama panorama;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // init dereferences this value without a check, so the launching Intent must carry a
        // "panorama" extra.
        panorama = (UploadDataModel.Panorama) getIntent().getSerializableExtra("panorama");
        init();
    }

    private void init(){
        setBackButton(null);
        setTitleText("分享");
        userNameText = (TextView) findViewById(R.id.userNameText);
        isRegisterText = (TextView) findViewById(R.id.isRegisterText);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        // The avatar is cached on disk but not in memory, decoded as RGB_565 and subsampled by an
        // integer factor; a null or empty URL shows icon_default.
        ImageLoader.getInstance().displayImage(panorama.getAvatarUrl(), userImage,
                new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.mipmap.icon_default)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
        userNameText.setText(panorama.getNickName());
        if(panorama.isRegister()){
            isRegisterText.setText("注册用户");
        }else {
            isRegisterText.setText("非注册用户");
        }
        qrImage = (ImageView) findViewById(R.id.qrImage);
        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_pyq = (TextView) findViewById(R.id.tv_pyq);
        // When the panorama URL is null or empty, no QR bitmap is set.
        if (!TextUtils.isEmpty(panorama.getPanoramaUrl())) {
            Bitmap bitmap =
                    ZXingCode.createQRImage(panorama.getPanoramaUrl(), 300, 300);
            qrImage.setImageBitmap(bitmap);
        }
        tv_wx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN);
            }
        });

        tv_pyq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        // Registers this app with the WeChat SDK, passing the same id string to both calls.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }
    /**
     * This initializer runs before onCreate, but the callbacks only read panorama after a share,
     * by which time it is set.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功!");
            // Reports the share using the panorama URL and the panorama id converted to a string.
            ShareUtil shareUtil =
                    new ShareUtil(ShareActivity.this,panorama.getPanoramaUrl(),String.valueOf(panorama.getPanoramaId()));
            shareUtil.traceShare();
        }

        @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("分享失败!");
        }

        @Override public void onCancel(SHARE_MEDIA share_media) {
            showToast("取消分享!");
        }
    };

    /**
     * Builds the share card from the panorama URL as link, the launcher icon as image, and the
     * title and describes text. The platform argument chooses WeChat chat or Moments.
     */
    public void share(SHARE_MEDIA platform) {
        ShareContent sContent = new ShareContent();
        sContent.mTargetUrl = panorama.getPanoramaUrl();
        sContent.mMedia = new UMImage(this, R.mipmap.ic_launcher);
        sContent.mTitle = panorama.getTitle();
        sContent.mText = panorama.getDescribes();
        ShareCommon.share(ShareActivity.this,platform, sContent,umShareListener);
    }
}
