/*
 * Looks up a customer by mobile number and, once the customer is found, passes them on to
 * ImageStepActivity. The search button checks the number with CommonUtil.isMobile, and only then
 * does selectUser query custom/info. A reply with a non-empty union id shows userLayout and stores
 * unionid and userName. Tapping userLayout sends those two values, plus the gardenId received at
 * launch, on to the next screen and closes this one.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.common.Constant;

public class SelectUserActivity extends BaseActivity {

  private EditText telephoneEdit;

  private TextView userIdText;

  private String unionid;

  private String userName;

  /**
   * Read from the launching Intent; it is 0 if the caller sent none.
   */
  private int gardenId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_user);
    gardenId = getIntent().getIntExtra("gardenId", 0);
    initView();
  }

  private void initView() {
    setBackButton(null);
    setTitleText("查询用户");
    telephoneEdit = (EditText) findViewById(R.id.telephoneEdit);
    userIdText = (TextView) findViewById(R.id.userIdText);
    findViewById(R.id.selectText).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (CommonUtil.isMobile(telephoneEdit.getText().toString()))
          selectUser();
        else {
          showToast("不是有效的手机号码");
        }
      }
    });
    // The listener is set at start-up, but userLayout becomes visible only after a successful
    // lookup, so the values forwarded are those of the last match.
    findViewById(R.id.userLayout).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(SelectUserActivity.this, ImageStepActivity.class);
        intent.putExtra("gardenId", gardenId);
        intent.putExtra("unionid", unionid);
        intent.putExtra("userName", userName);
        startActivity(intent);
        showToast("选择用户成功！");
        finish();
      }
    });
  }

  private void selectUser() {
    showProgress("查询中...");
    // The checked number is appended as the mobile query parameter.
    String url = Constant.host + "custom/info?mobile=" + telephoneEdit.getText().toString();
    ApiUtility.selectUserId(url, this, 1, new NetTools.OnRequest<Login>() {
      @Override public Class<?> getT() {
        return Login.class;
      }

      @Override public void onSuccess(Login obj) {
        dismissProgress();
        // An empty union id means the customer exists but cannot be chosen yet, so a toast asks
        // them to follow the service account.
        if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
          if (obj.getBody().getData().getUnionId() != null && !obj.getBody()
              .getData()
              .getUnionId()
              .equals("")) {
            findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
            userIdText.setText("用户昵称：" + obj.getBody().getData().getCustomNickName());
            unionid = obj.getBody().getData().getUnionId();
            userName = obj.getBody().getData().getCustomNickName();
          } else {
            showToast("请用户先关注服务号“示例助手”");
          }
        } else {
          showToast("用户不存在");
        }
      }

      // A timeout only closes the progress dialog and shows no message.
      @Override public void onTimeOut() {
        dismissProgress();
      }

      // Every request error is reported as a missing user, whatever its code.
      @Override public void onError(int code, String errStr) {
        dismissProgress();
        showToast("用户不存在");
      }

      @Override public void onLog(String arg) {

      }
    });
  }
}
