/*
 * Loads the logged-in user's upload records from the server into a list, and offers a bottom share
 * sheet that sends a chosen record to the WEIXIN or WEIXIN_CIRCLE target through ShareCommon.
 * onCreate builds every view and listener in initView before getUploadData starts the request, so
 * the list and empty-state views already exist when the callback arrives. shareListener stores a
 * record's URL, title and description and then toggles the popup, and the two sheet options call
 * share, which packs those stored fields into a ShareContent. popupWindow also serves as the open
 * flag: it is non-null while a sheet is built and shown, and the activity window stays dimmed
 * until closePopupWindow clears it.
 */
package com.welbezo.android_live.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.welbezo.android_live.R;
import com.welbezo.android_live.adapter.RecordAdapter;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.sharelibrary.common.ShareCommon;

public class UploadRecordActivity extends BaseActivity {
    private ListView recordListView;
    private RecordAdapter adapter;
    private PopupWindow popupWindow;
    private View popupWindow_view_share;
    /**
     * Share target URL set by shareListener and read by share().
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    /**
     * Prompt overlay shown right after a share option is tapped. It is hidden again by any share
     * result, a tap on it, a key event on the sheet, a touch on the sheet, or the popup being
     * dismissed.
     */
    private LinearLayout layout_prompt_main;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_record);
        initView();
        getUploadData();
    }

    private void initView() {
        setBackButton(null);
        setTitleText("上传记录");
        recordListView = (ListView) findViewById(R.id.recordListView);
        layout_prompt_main=(LinearLayout)findViewById(R.id.layout_prompt_main);
        //分享
        LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused as the content of every popup that
        // initPopuptWindow builds.
        popupWindow_view_share=inflater.inflate(R.layout.popup_window_share, null);
        LinearLayout bootLayout_share = (LinearLayout) popupWindow_view_share.findViewById(R.id.bootLayout);
        bootLayout_share.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back-key press dismisses the popup, but every key event hides the prompt.
                // Returning false leaves the event unconsumed.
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
                // Any touch on the sheet's content closes it and hides the prompt. The event is
                // not consumed.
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
                share(SHARE_MEDIA.WEIXIN);
                // The prompt appears after the share has been handed off, and umShareListener
                // hides it again when the outcome arrives.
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

    private void getUploadData(){
        // Every outcome except onLog dismisses this progress dialog. A callback that only logs
        // leaves it showing.
        showProgress("加载中...");
        // Requests host_vtour + "author/" + customId + "/journal".
        String url= Constant.host_vtour+"author/"+app.getLoginUser().getCustomId()+"/journal";
        ApiUtility.getUploadData(url,this,1, new NetTools.OnRequest<UploadDataModel>() {
            @Override
            public Class<?> getT() {
                return UploadDataModel.class;
            }

            @Override
            public void onSuccess(UploadDataModel obj) {
                dismissProgress();
                // The list is shown only when body data holds at least one item. A null response,
                // a null body or data, or an empty list all show noDataLayout instead. A fresh
                // RecordAdapter is created on each success.
                if(obj!=null&&obj.getBody()!=null&&obj.getBody().getData()!=null&&obj.getBody().getData().size()>0){
                    findViewById(R.id.noDataLayout).setVisibility(View.GONE);
                    recordListView.setVisibility(View.VISIBLE);
                    adapter=new RecordAdapter(UploadRecordActivity.this,obj.getBody().getData());
                    recordListView.setAdapter(adapter);
                }else{
                    findViewById(R.id.noDataLayout).setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTimeOut() {
                // A timeout only hides the progress dialog, with no toast, so the list and empty
                // views keep their layout defaults.
                dismissProgress();
            }

            @Override
            public void onLog(String arg) {

            }

            @Override
            public void onError(int code, String errStr) {
                dismissProgress();
                showToast(errStr);
            }
        });
    }


    /**
     * The fields are stored before the popup is toggled, because share() reads them later. If a
     * sheet is already open, showPopupWindow closes it, and this call does not reopen it.
     */
    public void shareListener(String url,String shareTitle,String shareDesc){
        this.shareUrl=url;
        this.shareTitle=shareTitle;
        this.shareDesc=shareDesc;
        showPopupWindow(popupWindow_view_share, "share");
    }
    private void showPopupWindow(View popupWindow_view,String pType) {
        // Toggle: an open popup is closed, and otherwise a new one is built and shown.
        if (popupWindow != null) {
            closePopupWindow();
        } else {
            initPopuptWindow(popupWindow_view,pType);
            if (pType.equals("share")) {
                // The "share" sheet is anchored at the bottom centre of boot_layout. Any other
                // type is centred.
                popupWindow.showAtLocation((View) findViewById(R.id.boot_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }else{
                popupWindow.showAtLocation((View) findViewById(R.id.boot_layout), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Clearing the field lets the next showPopupWindow build a new window rather than close one.
     * Setting alpha back to 1.0 undoes the 0.4 dim applied in initPopuptWindow.
     */
    private void closePopupWindow() {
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
            // The sheet is full display width and 30% of display height, truncated; for example, a
            // 1920 px tall display gives 576 px. The final true makes the popup focusable.
            height =(int) (display.getHeight()*0.3);
            popupWindow = new PopupWindow(popupWindow_view, display.getWidth(), height, true);
        }
        popupWindow.setOutsideTouchable(true);
        // Dismissal from an outside touch or the back key also goes through closePopupWindow, so
        // the field, the window alpha and the prompt are all reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                closePopupWindow();
                layout_prompt_main.setVisibility(View.GONE);
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.black_shape));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the sheet is up.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
    }


    //友盟

    UMShareListener umShareListener = new UMShareListener(){
        // Each outcome shows a toast and hides the prompt overlay. None of them closes the popup.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功!");
            layout_prompt_main.setVisibility(View.GONE);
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
        // The target URL, title and description come from the most recent shareListener call. The
        // image is always the app launcher icon.
        shareContent.mTargetUrl = shareUrl;
        shareContent.mMedia = new UMImage(this, R.mipmap.ic_launcher);
        shareContent.mTitle=shareTitle;
        shareContent.mText=shareDesc;
        ShareCommon.share(this,platform,shareContent,umShareListener);
    }
}
