/*
 * Detail screen for one customer of a vtour. The ids arrive as the coustomerId and vtourId extras,
 * and getCustomerDetail fetches the record and fills the views. The attention icon toggles the
 * following state through the focus and cancel_focus endpoints. The loaded customer object is the
 * shared state: the click handler reads its focused flag, and each successful toggle updates that
 * flag and the icon together, so the next tap calls the opposite endpoint. Each request shows the
 * progress dialog first, and the success, timeout and error callbacks all dismiss it.
 */
package com.welbezo.android_live.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.CustomerDetail;
import com.welbezo.android_live.api.model.CustomerModel;
import com.welbezo.android_live.api.model.StringModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.wight.CircleImageView;

import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity {

    private ImageView isAttentionImage;
    private TextView isRegisterText;
    private CircleImageView userImage;
    private TextView userNameText;
    private TextView lastTimeText;
    private TextView isShareText;
    private TextView userTelephoneText;
    private TextView workNameText;

    /**
     * Both ids come only from the launching intent and go into every request URL.
     */
    private String vtourId;
    private String coustomerId;


    /**
     * Null until the detail request succeeds with data; the focus and cancel handlers write its
     * focused flag back.
     */
    private CustomerModel.customer customer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);

        // The extras are read before initView and the request, because every URL below is built
        // from them.
        coustomerId = getIntent().getStringExtra("coustomerId");
        vtourId = getIntent().getStringExtra("vtourId");

        initView();

        getCustomerDetail();
    }

    private void initView() {
        setTitleText("客户详情");
        setBackButton(null);

        isRegisterText = (TextView) findViewById(R.id.isRegisterText);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        userNameText = (TextView) findViewById(R.id.userNameText);
        lastTimeText = (TextView) findViewById(R.id.lastTimeText);
        isShareText = (TextView) findViewById(R.id.isShareText);
        userTelephoneText = (TextView) findViewById(R.id.userTelephoneText);
        workNameText = (TextView) findViewById(R.id.workNameText);
        isAttentionImage = (ImageView) findViewById(R.id.isAttentionImage);
        isAttentionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle goes by the cached focused flag, which the focus and cancel success
                // handlers keep in step with the icon. Until the detail has loaded there is none.
                if (customer == null) {
                    return;
                }
                if (customer.isFocused()){
                    cancalAttention();
                }else{
                    submitAttention();
                }
            }
        });
    }

    private void getCustomerDetail() {
        showProgress("加载中...");
        // The path joins the login user's custom id, the member id and the vtour id into one URL
        // under host_vtour.
        String url = Constant.host_vtour + "perm/" + app.getLoginUser().getCustomId() + "/res/RES252978129172172800/member/" + coustomerId + "/vtour/" + vtourId;
        ApiUtility.getCustomerDetail(url,
                this, 1, new NetTools.OnRequest<CustomerDetail>() {
                    @Override
                    public Class<?> getT() {
                        return CustomerDetail.class;
                    }

                    @Override
                    public void onSuccess(CustomerDetail obj) {
                        dismissProgress();
                        // The views are filled only when the body and its data are present.
                        // Otherwise they keep their layout content and customer stays null, so
                        // taps on the icon do nothing.
                        if (null != obj && null != obj.getBody() && null != obj.getBody().getData()) {

                            customer=obj.getBody().getData();
                            // The avatar is cached on disk only and decoded as RGB_565, which uses
                            // 2 bytes per pixel instead of 4 for ARGB_8888. It is downsampled by
                            // an integer sample factor, and the default icon is shown for an empty
                            // url.
                            ImageLoader.getInstance().displayImage(customer.getAvatarUrl(), userImage, new DisplayImageOptions.Builder()
                                    .cacheInMemory(false)
                                    .cacheOnDisk(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .showImageForEmptyUri(R.mipmap.icon_default)
                                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());

                            userNameText.setText(customer.getNickName());
                            lastTimeText.setText("最后访问时间：" + customer.getLastLoginTime());
                            if (customer.isShare()) {
                                isShareText.setText("是否分享：是");
                            } else {
                                isShareText.setText("是否分享：否");
                            }
                            userTelephoneText.setText("用户电话：" + customer.getMobile());
                            workNameText.setText("观看作品：" + customer.getTemplateName());
                            // The icon mirrors the server's focused flag: icon_attention_s means
                            // followed and icon_attention_edit means not followed, matching what
                            // the toggle success handlers set.
                            if (customer.isFocused()){
                                isAttentionImage.setImageResource(R.mipmap.icon_attention_s);
                            }else{
                                isAttentionImage.setImageResource(R.mipmap.icon_attention_edit);
                            }
                            if (customer.isRegister()) {
                                isRegisterText.setText("注册用户");
                            } else {
                                isRegisterText.setText("非注册用户");
                            }
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout only closes the dialog and shows no message, unlike onError,
                        // which shows the server text.
                        dismissProgress();
                    }

                    @Override
                    public void onError(int errId, String errMsg) {
                        showToast(errMsg);
                        dismissProgress();
                    }

                    @Override
                    public void onLog(String log) {
                    }
                });
    }


    /**
     * Follows this customer by calling member/{vtourId}/{customId}/{coustomerId}/focus with an
     * empty JSON body. With vtourId v1, custom id c9 and member m5, the path ends in
     * member/v1/c9/m5/focus.
     */
    private void submitAttention(){
        showProgress("提交中...");
        JSONObject param=new JSONObject();
        try {
        ApiUtility.attentionUser(Constant.host_vtour + "member/"+vtourId+"/"+app.getLoginUser().getCustomId()+"/"+coustomerId+"/focus",
                this,param,new NetTools.OnRequest<StringModel>() {
            @Override
            public Class<?> getT() {
                return StringModel.class;
            }

            @Override
            public void onSuccess(StringModel obj) {
                dismissProgress();
                // Success requires a non-null data field in the body. Only then do the cached flag
                // and the icon switch to followed, so the next tap goes to cancel.
                if (null!=obj&&null!=obj.getBody()&&null!=obj.getBody().getData()){
                    showToast("关注成功");
                    customer.setIsFocused(true);
                    isAttentionImage.setImageResource(R.mipmap.icon_attention_s);
                }
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }

            @Override
            public void onError(int errId, String errMsg) {
                dismissProgress();
                showToast(errMsg);
            }

            @Override
            public void onLog(String log) {

            }
        });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Mirror of submitAttention that calls the cancel_focus path of the same URL. On success it
     * sets the flag to false and the icon back to icon_attention_edit, so the next tap follows
     * again.
     */
    private void cancalAttention(){
        showProgress("提交中...");
        JSONObject param=new JSONObject();
        try {
            ApiUtility.cancalAttention(Constant.host_vtour + "member/" + vtourId + "/" + app.getLoginUser().getCustomId() + "/" + coustomerId + "/cancel_focus",
                    this, param, new NetTools.OnRequest<StringModel>() {
                        @Override
                        public Class<?> getT() {
                            return StringModel.class;
                        }

                        @Override
                        public void onSuccess(StringModel obj) {
                            dismissProgress();
                            if (null != obj && null != obj.getBody() && null != obj.getBody().getData()) {
                                showToast("取消关注成功");
                                customer.setIsFocused(false);
                                isAttentionImage.setImageResource(R.mipmap.icon_attention_edit);
                            }
                        }

                        @Override
                        public void onTimeOut() {
                            dismissProgress();
                        }

                        @Override
                        public void onError(int errId, String errMsg) {
                            dismissProgress();
                            showToast(errMsg);
                        }

                        @Override
                        public void onLog(String log) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
