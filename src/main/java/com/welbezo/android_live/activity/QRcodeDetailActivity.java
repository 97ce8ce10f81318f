/*
 * Displays one panorama record passed in the "panorama" extra. It shows the avatar, nick name and
 * template name, plus a QR code built from the panorama URL. The extra is read in onCreate before
 * initView, which reads every field from it.
 */
package com.welbezo.android_live.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.wight.CircleImageView;
import com.welbezo.android_live.wight.ZXingCode;

/*
 * 二维码展示view
 */
public class QRcodeDetailActivity extends BaseActivity {
    private ImageView qrImage;
    private UploadDataModel.Panorama panorama;
    private TextView userNameText, stageNameText;
    private CircleImageView civ_avatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_detail);
        // Must be set before initView runs, because initView dereferences panorama for every field
        // it shows.
        panorama = (UploadDataModel.Panorama) getIntent().getSerializableExtra("panorama");
        initView();
    }

    private void initView() {
        setBackButton(null);
        setTitleText("查看二维码");
        qrImage = (ImageView) findViewById(R.id.qrImage);
        userNameText = (TextView) findViewById(R.id.userNameText);
        stageNameText = (TextView) findViewById(R.id.stageNameText);
        civ_avatarUrl = (CircleImageView) findViewById(R.id.civ_avatarUrl);
        // The avatar is cached on disk but not in memory, decoded as RGB_565 (two bytes per
        // pixel), and scaled by whole-number sample sizes. An empty URL shows the default icon.
        ImageLoader.getInstance().displayImage(panorama.getAvatarUrl(), civ_avatarUrl,
                new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
        userNameText.setText(panorama.getNickName());
        stageNameText.setText(panorama.getTemplateName());
        // The panorama URL is encoded into a 400 by 400 pixel QR bitmap on the main thread each
        // time the screen is created.
        Bitmap bitmap = ZXingCode.createQRImage(panorama.getPanoramaUrl(), 400, 400);
        qrImage.setImageBitmap(bitmap);
    }
}
