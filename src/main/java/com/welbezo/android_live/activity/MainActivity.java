/*
 * The home screen for a logged-in user: it switches between an upload tab and a list of upload
 * records, keeps the chosen garden (楼盘), and turns a scanned customer code into an upload screen.
 * On each onResume it checks for a login user with a non-empty custom id, and sends the user to
 * LoginActivity if there is none. Otherwise it reloads the records and restores the garden from
 * the "live_temp" preferences that onActivityResult writes after a search. A scan can only start
 * once gardenId is nonzero. The scan result, together with gardenId, is passed to
 * UploadDataActivity.
 */
package com.welbezo.android_live.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welbezo.android_live.R;
import com.welbezo.android_live.adapter.RecordAdapter;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.common.ActivityManager;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.common.UserUtil;
import com.welbezo.android_live.zxing.view.CustomScanAct;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView unloginText, titleText, uploadDataText, uploadRecordText, scanText, selectGarden, gardenName;
    private ListView recordListView;
    private LinearLayout uploadLayout;
    private RecordAdapter adapter;
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast, since the current time is far above 2000 ms.
     */
    private long mExitTime = 0;

    //用户选择的楼盘ID
    private int gardenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every creation, before any view is bound; it does not touch the views.
        initRecorder();
        initView();
        // Only runs from onCreate, so the user data is refreshed once per creation. Its result
        // goes to UserUtil and does not change this screen.
        getUserMsg();
    }

    private void initView() {
        unloginText = (TextView) findViewById(R.id.unloginText);
        titleText = (TextView) findViewById(R.id.titleText);
        uploadDataText = (TextView) findViewById(R.id.uploadDataText);
        uploadLayout = (LinearLayout) findViewById(R.id.uploadLayout);
        uploadRecordText = (TextView) findViewById(R.id.uploadRecordText);
        recordListView = (ListView) findViewById(R.id.recordListView);
        scanText = (TextView) findViewById(R.id.scanText);
        selectGarden = (TextView) findViewById(R.id.selectGarden);
        gardenName = (TextView) findViewById(R.id.gardenName);
        // setFlags replaces all paint flags, which clears anti-aliasing, so anti-aliasing is
        // switched back on in the next line.
        selectGarden.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        selectGarden.getPaint().setAntiAlias(true);//抗锯齿
        uploadDataText.setOnClickListener(this);
        uploadRecordText.setOnClickListener(this);
        scanText.setOnClickListener(this);
        selectGarden.setOnClickListener(this);
        unloginText.setOnClickListener(this);
    }

    /**
     * Starts the microphone at 44100 Hz mono 16-bit PCM, stops it straight away and releases it.
     * No audio is read from it.
     */
    private void initRecorder() {
        int bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        mRecorder.startRecording();
        mRecorder.stop();
        mRecorder.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from LoginActivity or SearchGardenActivity reloads
        // the records and the garden label.
        if (LiveApplication.getInstance().getLoginUser() != null
                && !TextUtils.isEmpty(LiveApplication.getInstance().getLoginUser().getCustomId())) {
            getUploadData();
            //获取本地保存的楼盘信息
            SharedPreferences sp = getApplicationContext().getSharedPreferences("live_temp", Context.MODE_PRIVATE);
            String savedGardenName = sp.getString("gardenName", null);
            // A missing key (null) and an empty stored name are both treated as "no garden
            // chosen".
            if (savedGardenName != null && savedGardenName.length() > 0) {
                gardenName.setText("已选择：" + sp.getString("gardenName", "") + "，");
                // The default of 0 is the same "nothing chosen" value that the scan button checks,
                // so a name stored without an id still blocks scanning.
                gardenId = sp.getInt("gardenId", 0);
                selectGarden.setText("重新选择");
            } else {
                gardenName.setText("未选择楼盘，");
                gardenId = 0;
                selectGarden.setText("搜索定位");
            }
        } else {
            // This activity is not finished, so it stays under the login screen and checks the
            // login again when it resumes.
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View view) {
        // The two tab buttons only swap which of uploadLayout and recordListView is visible, swap
        // the highlight colour and change the title. No data is loaded here.
        switch (view.getId()) {
            case R.id.uploadDataText:
                uploadLayout.setVisibility(View.VISIBLE);
                recordListView.setVisibility(View.GONE);
                uploadDataText.setTextColor(getResources().getColor(R.color.theme_color));
                uploadRecordText.setTextColor(getResources().getColor(R.color.gray_text_7F7F7F));
                titleText.setText("上传素材");
                break;

            case R.id.uploadRecordText:
                uploadLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.VISIBLE);
                uploadDataText.setTextColor(getResources().getColor(R.color.gray_text_7F7F7F));
                uploadRecordText.setTextColor(getResources().getColor(R.color.theme_color));
                titleText.setText("上传记录");
                break;

            case R.id.scanText:
                // gardenId is 0 until a garden is restored in onResume or returned by the search
                // screen.
                if(gardenId != 0){
                    IntentIntegrator intentIntegrator = new IntentIntegrator(this);
                    // Accepts every barcode format, shows no prompt text, lets the screen rotate
                    // and uses CustomScanAct. The result comes back to onActivityResult under
                    // IntentIntegrator.REQUEST_CODE.
                    intentIntegrator
                            .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                            .setPrompt("")
                            .setOrientationLocked(false)
                            .setCaptureActivity(CustomScanAct.class)
                            .initiateScan();
                } else showToast("请选择楼盘");
                break;

            case R.id.unloginText:
                // The session is cleared before the login screen opens. When this activity resumes
                // later, onResume checks the login again.
                LiveApplication.getInstance().logOut();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                break;

            case R.id.selectGarden:
                Intent intent = new Intent(MainActivity.this, SearchGardenActivity.class);
                // Request code 100 is matched in onActivityResult. The search screen must answer
                // with result code 100 and the extras "gardenName" and "gardenId", or the
                // selection is ignored.
                startActivityForResult(intent, 100);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 and the scanner's request code are handled; results for any other
        // code are dropped.
        switch (requestCode) {
            case 100:
                if (resultCode == 100) {
                    gardenName.setText("已选择：" + data.getStringExtra("gardenName") + "，");
                    gardenId = data.getIntExtra("gardenId", 0);
                    selectGarden.setText("重新选择");
                    //保存楼盘到本地
                    SharedPreferences sp = getSharedPreferences("live_temp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("gardenName", data.getStringExtra("gardenName"));
                    editor.putInt("gardenId", gardenId);
                    // onResume runs right after this callback and reads these same keys, so what
                    // it shows matches what is stored here.
                    editor.commit();
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                // The scanned text carries userId=…&userName=…, as the customer's QR code gives it.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // Contents are null when the scan is cancelled. Text without "userId=" is ignored,
                // so only customer codes open the upload screen.
                if (scanResult != null && scanResult.getContents() != null && scanResult.getContents().contains("userId=")) {
                    // The values are taken by position. For example, "userId=12&userName=Li" gives
                    // pairs[0]="userId=12" and pairs[1]="userName=Li". The scanned text must
                    // therefore list userId first and userName second.
                    String[] pairs = scanResult.getContents().split("&");
                    Intent intent = new Intent(MainActivity.this, UploadDataActivity.class);
                    intent.putExtra("gardenId", gardenId);
                    intent.putExtra("userId", CommonUtil.pairValue(pairs, 0));
                    intent.putExtra("userName", CommonUtil.pairValue(pairs, 1));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取上传记录
     */
    private void getUploadData() {
        showProgress("加载中...");
        // Asks for page 0 with a page size of 200, so at most that many records are listed; no
        // further pages are requested.
        String url = Constant.host + "garden/custom/lstPanorama?PageSize=200&PageIndex=0&userId="
                + app.getLoginUser().getCustomId() + "&type=1";
        ApiUtility.getUploadData(url, this, 1, new NetTools.OnRequest<UploadDataModel>() {
            @Override
            public Class<?> getT() {
                return UploadDataModel.class;
            }

            @Override
            public void onSuccess(UploadDataModel obj) {
                dismissProgress();
                // If the body or its data is missing, the old adapter is kept, so the list from
                // the previous load stays on screen.
                if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                        // A new adapter is built on every load, replacing the old rows instead of
                        // adding to them.
                        adapter = new RecordAdapter(MainActivity.this, obj.getBody().getData());
                        recordListView.setAdapter(adapter);
                }
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }

            @Override
            public void onError(int code, String errStr) {
                dismissProgress();
                showToast(errStr);
            }

            @Override
            public void onLog(String arg) {

            }
        });
    }

    /**
     * 获取用户信息，保存到本地
     */
    private void getUserMsg() {
        if(LiveApplication.getInstance().getLoginUser() != null){
            String url = Constant.host + "custom/info?mobile="
                    + LiveApplication.getInstance().getLoginUser().getCustomMobile();
            ApiUtility.selectUserId(url, this, 1, new NetTools.OnRequest<Login>() {
                @Override
                public Class<?> getT() {
                    return Login.class;
                }

                @Override
                public void onSuccess(Login obj) {
                    // Only a complete response updates the stored user. Timeouts and errors below
                    // are ignored without any message.
                    if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                        //设置保存本地的用户数据
                        UserUtil.getInstance(MainActivity.this).login(obj.getBody().getData());
                    }
                }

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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event counts, so holding the button does not act as the second
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // For example, with mExitTime 0, a press at 10000 ms gives 10000 > 2000, so the toast
            // shows and mExitTime becomes 10000. A press at 11500 ms gives 1500, so the app exits.
            // A press at 12500 ms would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast("再按一次退出");
                mExitTime = System.currentTimeMillis();
            } else {
                // Closes the activities held by ActivityManager before the process ends.
                ActivityManager.getInstance().exit();
                System.exit(0);
                finish();
            }
            // Consumes the event, so the default back handling never closes the screen on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
