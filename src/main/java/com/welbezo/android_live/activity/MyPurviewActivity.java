/*
 * Loads the member's role and marks which of two role images applies: the ordinary one or the
 * authenticated one. onCreate fills in the instruction text first, then requests the role. The
 * response flips one selection marker to visible and picks a selected or unselected picture for
 * each image.
 */
package com.welbezo.android_live.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.PurviewModel;
import com.welbezo.android_live.common.Constant;

public class MyPurviewActivity extends BaseActivity {
    private ImageView ordinarySelect, purviewSelect, ordinaryImage, purviewImage;
    private TextView methodText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purview);
        initView();
        getPurview();
    }

    private void initView() {
        setBackButton(null);
        setTitleText("我的权限");
        ordinarySelect = (ImageView) findViewById(R.id.ordinarySelect);
        purviewSelect = (ImageView) findViewById(R.id.purviewSelect);
        ordinaryImage = (ImageView) findViewById(R.id.ordinaryImage);
        purviewImage = (ImageView) findViewById(R.id.purviewImage);
        methodText = (TextView) findViewById(R.id.methodText);
        // Html.fromHtml turns the font tags into coloured text spans, so the highlighted words
        // show in colour.
        String methodStr = "请关注微信服务号：示例服务号(<font color=#FA6464>exampleService</font>)，输入“<font color=#FA6464>认证身份</font>”，然后按对应指导操作即可";
        methodText.setText(Html.fromHtml(methodStr));
    }

    /**
     * 获取用户权限
     */
    private void getPurview() {
        // The member id comes from the login user, so a logged-in user must exist before this
        // screen opens.
        String url = Constant.host_vtour + "member/" + app.getLoginUser().getCustomId() + "/my_role";
        ApiUtility.getUserPurview(url, this, 1, new NetTools.OnRequest<PurviewModel>() {
            @Override
            public Class<?> getT() {
                return PurviewModel.class;
            }

            @Override
            public void onSuccess(PurviewModel obj) {
                if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                    // Only an exact match with this role code counts as ordinary. Any other code
                    // shows the authenticated marker and its selected image instead.
                    if (obj.getBody().getData().getCode().equals("ROL252978129172172800")) {
                        ordinarySelect.setVisibility(View.VISIBLE);
                        ordinaryImage.setImageResource(R.mipmap.icon_ordinary_purview);
                        purviewImage.setImageResource(R.mipmap.icon_authentication_purview_n);
                    } else {
                        purviewSelect.setVisibility(View.VISIBLE);
                        purviewImage.setImageResource(R.mipmap.icon_authentication_purview_s);
                        ordinaryImage.setImageResource(R.mipmap.icon_ordinary_purview_n);
                    }
                }
            }

            // Nothing on the screen changes on a timeout or an error.
            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(int code, String errStr) {

            }

            @Override
            public void onLog(String arg) {
            }
        });
    }
}
