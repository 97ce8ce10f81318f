/*
 * Shows the result of a finished upload: a QR code for the url passed in the intent, and a share
 * sheet that sends that url, with its title and description, to WEIXIN or WEIXIN_CIRCLE. onCreate
 * reads the url, shareTitle, shareDesc and vtourId extras before calling initView, because both
 * the QR image and the share content are built from them. The popup handling uses the same toggle
 * as the record list, where popupWindow is non-null while a sheet is open and the activity window
 * is dimmed. A successful share also reports url and vtourId through ShareUtil.traceShare, and
 * both the done button and the back key start HomePageActivity.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.welbezo.android_live.R;
import com.welbezo.android_live.common.ShareUtil;
import com.welbezo.android_live.wight.ZXingCode;
import com.welbezo.sharelibrary.common.ShareCommon;

public class UploadSuccessActivity extends BaseActivity {
    private String url;
    private ImageView qrImage;
    private String vtourId;
    private String shareTitle;
    private String shareDesc;
    private Button shareButton;
    private IWXAPI wxApi;
    private PopupWindow popupWindow;
    private View popupWindow_view_share;
    private LinearLayout layout_prompt_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_success);
        url=getIntent().getStringExtra("url");
        shareTitle=getIntent().getStringExtra("shareTitle");
        shareDesc=getIntent().getStringExtra("shareDesc");
        vtourId=getIntent().getStringExtra("vtourId");
        initView();

    }

    private void initView() {
        setBackButton(0);
        setTitleText("上传成功");
        setRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UploadSuccessActivity.this,HomePageActivity.class));

            }
        });

        qrImage = (ImageView) findViewById(R.id.qrImage);
        // Encodes the intent's url into a 400 by 400 QR bitmap. This is the same url that share()
        // sends.
        Bitmap bitmap = ZXingCode.createQRImage(url, 400, 400);
        qrImage.setImageBitmap(bitmap);
        shareButton=(Button)findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads popupWindow_view_share only when clicked, after initView has inflated
                // it further down. A second tap while the sheet is open closes it.
                showPopupWindow(popupWindow_view_share, "share");
            }
        });
        layout_prompt_main=(LinearLayout)findViewById(R.id.layout_prompt_main);
        //分享
        LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        popupWindow_view_share=inflater.inflate(R.layout.popup_window_share, null);
        LinearLayout bootLayout_share = (LinearLayout) popupWindow_view_share.findViewById(R.id.bootLayout);
        bootLayout_share.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back-key press dismisses the popup, and every key event hides the prompt
                // without consuming the event.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    popupWindow.dismiss();
                }
                layout_prompt_main.setVisibility(View.GONE);
                return false;
            }
        });
        popupWindow_view_share.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the sheet content closes it and hides the prompt. The event is not
                // consumed.
                closePopupWindow();
                layout_prompt_main.setVisibility(View.GONE);
                return false;
            }
        });

        layout_prompt_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_prompt_main.setVisibility(View.GONE);
            }
        });

        TextView tv_wx = (TextView)popupWindow_view_share.findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt stays visible until umShareListener receives an outcome or the user
                // taps it.
                share(SHARE_MEDIA.WEIXIN);
                layout_prompt_main.setVisibility(View.VISIBLE);
            }
        });
        TextView tv_pyq = (TextView)popupWindow_view_share.findViewById(R.id.tv_pyq);
        tv_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                layout_prompt_main.setVisibility(View.VISIBLE);
            }
        });

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back, with a repeat count of 0, opens HomePageActivity.
        // Returning true stops the default back handling from running for that press. Repeats from
        // a held key fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(this,HomePageActivity.class));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showPopupWindow(View popupWindow_view,String pType) {
        // Toggle: an open sheet is closed, and otherwise a new one is built and shown at the
        // bottom centre.
        if (popupWindow != null) {
            closePopupWindow();
        } else {
            initPopuptWindow(popupWindow_view,pType);
            if (pType.equals("share")) {
                popupWindow.showAtLocation((View) findViewById(R.id.boot_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }else{
                popupWindow.showAtLocation((View) findViewById(R.id.boot_layout), Gravity.CENTER, 0, 0);
            }
        }
    }

    private void closePopupWindow() {
        // Nulling the field lets the next tap build a fresh popup. Alpha 1.0 restores the window
        // from the 0.4 dim.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
        }
    }

    protected void initPopuptWindow(View popupWindow_view ,String pType) {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int height = 0;
        if (pType.equals("share")) {
            // The sheet is 30% of display height at full width; for example, a 2400 px tall
            // display gives 720 px.
            height =(int) (display.getHeight()*0.3);
            popupWindow = new PopupWindow(popupWindow_view, display.getWidth(), height, true);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Any dismissal, including an outside touch, resets the popup field, the alpha and
                // the prompt overlay.
                closePopupWindow();
                layout_prompt_main.setVisibility(View.GONE);
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.black_shape));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
    }


    //友盟

    UMShareListener umShareListener = new UMShareListener(){
        // Only a successful share reports to ShareUtil, using the same url and vtourId read from
        // the intent. Errors and cancels only show a toast and hide the prompt.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功!");
            layout_prompt_main.setVisibility(View.GONE);
            ShareUtil shareUtil = new ShareUtil(UploadSuccessActivity.this,url,vtourId);
            shareUtil.traceShare();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("分享失败!");
            layout_prompt_main.setVisibility(View.GONE);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("取消分享!");
            layout_prompt_main.setVisibility(View.GONE);
        }
    };

    public void share(SHARE_MEDIA platform){
        ShareContent shareContent = new ShareContent();
        // Shares the upload's url from the intent, rather than any per-row value.
        shareContent.mTargetUrl = this.url;
        shareContent.mMedia = new UMImage(this, R.mipmap.ic_launcher);
        shareContent.mTitle=shareTitle;
        shareContent.mText=shareDesc;
        ShareCommon.share(this,platform,shareContent,umShareListener);
    }
}
