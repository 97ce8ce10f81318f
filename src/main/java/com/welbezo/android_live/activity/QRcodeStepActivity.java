/*
 * Lets the user pick a template and then scan a QR code to start the upload flow. initView
 * restores a garden name saved earlier in the "live_temp" preferences, opens SearchGardenActivity
 * for a new pick, and starts a ZXing scan through CustomScanAct. onActivityResult sorts returns by
 * result code. Code 100 carries the picked template, and its fields are written to "live_temp".
 * Any other return that is not a bare cancel is treated as a scan. A scan containing "unionid="
 * opens ImageStepActivity and closes this screen, and any other scan result starts the scanner
 * again.
 */
package com.welbezo.android_live.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welbezo.android_live.R;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.view.StepView;
import com.welbezo.android_live.zxing.view.CustomScanAct;

public class QRcodeStepActivity extends BaseActivity {

  private TextView tv_gardenName;

  private TextView selectGarden;

  /**
   * Set only from the stored name at start-up; a pick returned later updates the views and
   * preferences but not this field.
   */
  private String templeName;

  /**
   * Built in code, told showView(1) once, and added to stepLayout.
   */
  private StepView stepView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qrcode_step);
    initView();
  }

  private void initView() {
    setBackButton(null);
    setTitleText("上传制作");
    tv_gardenName = (TextView) findViewById(R.id.tv_gardenName);
    selectGarden = (TextView) findViewById(R.id.selectGarden);
    stepView = new StepView(this);
    stepView.showView(1);
    LinearLayout stepLayout = (LinearLayout) findViewById(R.id.stepLayout);
    stepLayout.addView(stepView);
    // onActivityResult writes the same private "live_temp" file, so a garden picked in an earlier
    // session shows up here.
    SharedPreferences prefs = getApplicationContext().getSharedPreferences("live_temp", Context.MODE_PRIVATE);
    String savedGardenName = prefs.getString("gardenName", null);
    // A name stored earlier is shown with "重新选择"; the picker opens from the control either way.
    if(savedGardenName != null && savedGardenName.length() > 0){
       templeName = savedGardenName;
      tv_gardenName.setText("已选择："+templeName);
      selectGarden.setText("重新选择");
    }
    selectGarden.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent showTemp = new Intent(QRcodeStepActivity.this,SearchGardenActivity.class);
        // The reply is matched by result code in onActivityResult, not by this request code.
        startActivityForResult(showTemp,100);
      }
    });
    findViewById(R.id.scanText).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Accepts every barcode format, shows no prompt and allows rotation, with CustomScanAct as
        // the capture screen; the result arrives in onActivityResult.
        IntentIntegrator scan = new IntentIntegrator(QRcodeStepActivity.this);
        scan.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("")
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScanAct.class)
                .initiateScan();
      }
    });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 100 is the one SearchGardenActivity sets when a row is tapped.
    if (resultCode == 100) {
      tv_gardenName.setText("已选择："+data.getStringExtra("gardenName"));
      selectGarden.setText("重新选择");
      String stageTitle = data.getStringExtra("stageTitle");
      String weixinTitle = data.getStringExtra("weixinTitle");
      String weixinNotes = data.getStringExtra("weixinNotes");
      // loupan_id and gardenId both fall back to 0 when the extra is missing.
      int loupan_id = data.getIntExtra("loupan_id",0);
      SharedPreferences sp = this.getSharedPreferences("live_temp", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString("gardenName", data.getStringExtra("gardenName"));
      editor.putInt("gardenId", data.getIntExtra("gardenId", 0));
      editor.putString("stageTitle", stageTitle);
      editor.putString("weixinTitle", weixinTitle);
      editor.putString("weixinNotes", weixinNotes);
      editor.putInt("loupan_id", loupan_id);
      // commit writes synchronously and blocks until the preferences file is saved.
      editor.commit();
    } else if (data == null && resultCode == 0) {
    } else {
      // A null result with code 0, as when the picker is left with back, is skipped above and
      // never reaches this branch, so no scan is relaunched for it.
      IntentResult scanResult =
              IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
      if (scanResult != null) {
        //扫描结果解析
        if (scanResult.getContents() != null && scanResult.getContents().contains("unionid=")) {
          // Reads two &-separated key=value pairs with unionid first. For example,
          // "unionid=abc&userName=Tom" gives unionid "abc" and userName "Tom"; a missing pair or
          // value gives "".
          String[] pairs = scanResult.getContents().split("&");
          Intent intent = new Intent(QRcodeStepActivity.this, ImageStepActivity.class);
          intent.putExtra("unionid", CommonUtil.pairValue(pairs, 0));
          intent.putExtra("userName", CommonUtil.pairValue(pairs, 1));
          startActivity(intent);
          // Finishing here means that pressing back in ImageStepActivity does not return to this
          // page.
          finish();
        } else {
          // A result with no contents or without "unionid=" simply reopens the scanner.
          IntentIntegrator scan = new IntentIntegrator(QRcodeStepActivity.this);
          scan.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                  .setPrompt("")
                  .setOrientationLocked(false)
                  .setCaptureActivity(CustomScanAct.class)
                  .initiateScan();
        }
      } else {
        // parseActivityResult returns null for request codes other than the scanner's own, so
        // those are passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }
}
